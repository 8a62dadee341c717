/*
 * Shows the About screen with the app version, company details, phone and website links, and a
 * hidden tools row that a long press on the logo reveals. Tapping update sends a version-check
 * task tagged with priority 35. onTaskResult picks that reply out by the same priority and passes
 * its XML body to parseVersionXml, which builds a VersionInfo and opens an UpdateDialog. Log
 * upload runs on its own worker thread. Both direct-download entries hand off to
 * DirectApkDownload.show.
 */
package com.zalrilio.hotel.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUWebviewActivty;
import com.zalrilio.hotel.activity.setting.model.VersionInfo;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.log.LogPaths;
import com.zalrilio.hotel.log.LogUploader;
import com.zalrilio.hotel.task.VersionCheckRequest;
import com.zalrilio.hotel.update.UpdateDialog;
import com.zalrilio.hotel.update.model.UpdateInfo;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.ClickThrottle;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AboutActivity extends TaiUActivity implements View.OnClickListener {

    // 公司信息
    private TextView companyInfo;
    // 版本
    private TextView version;
    // 更新
    private TextView update;
    // 下载
    private TextView download;
    /**
     * Row holding the direct-download entry; initViews hides it on the named device types.
     */
    private View downloadLayout;
    // tel
    private TextView tel;
    // web site
    private TextView website;
    // tool
    private LinearLayout tool;
    // ftpUpload
    private TextView ftpUpload;

    /**
     * Long-pressing this view reveals the hidden tool row.
     */
    private TextView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        // Views are looked up only after setContentView has inflated the layout, otherwise
        // findViewById would find nothing.
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.about);
    }

    private void initViews() {
        logo = findViewById(R.id.tv_logo);
        logo.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // tool is assigned later in initViews, but this listener only runs after initViews
                // has finished, so the field is set by then. Returning false reports the long
                // press as not handled.
                tool.setVisibility(View.VISIBLE);
                return false;
            }
        });
        update = findViewById(R.id.tv_update);
        update.setOnClickListener(this);
        ftpUpload = findViewById(R.id.tv_ftp_upload);
        ftpUpload.setOnClickListener(this);
        tel = findViewById(R.id.tv_tel);
        tel.setOnClickListener(this);
        download = findViewById(R.id.tv_download);
        download.setOnClickListener(this);
        //version
        version = findViewById(R.id.tv_version);
        version.setText("版本号" + AppInfoUtils.getVersionName(this, true));
        findViewById(R.id.ll_version).setOnClickListener(this);
        //web site
        website = findViewById(R.id.tv_website);
        website.setOnClickListener(this);
        tool = findViewById(R.id.ll_tool);
        tool.setOnClickListener(this);
        // The tool row starts hidden and is only shown by the long press on the logo.
        tool.setVisibility(View.GONE);
        downloadLayout = findViewById(R.id.ll_download);//直接下载安装包的布局
        companyInfo = findViewById(R.id.tv_company_info);
        // The year placeholder in the string resource is filled at runtime from getCurrentYear.
        companyInfo.setText(getString(R.string.about_company_info, getCurrentYear()));

        // Each named device type hides the direct-download row; any other stored value reaches the
        // final else and shows it.
        String equipmentType = TaiUSP.getInstance().getPreferencesVal("sp_save_equipment_type", "");
        if (DeviceUtils.DeviceType.LKL.getType().equals(equipmentType)) {
            downloadLayout.setVisibility(View.GONE);
        } else if (DeviceUtils.DeviceType.LCSW.getType().equals(equipmentType)) {
            downloadLayout.setVisibility(View.GONE);
        } else if (DeviceUtils.DeviceType.JICAI.getType().equals(equipmentType)) {
            downloadLayout.setVisibility(View.GONE);

        } else if (DeviceUtils.DeviceType.LIANDI_A8.getType().equals(equipmentType)) {
            // 联迪A8
            downloadLayout.setVisibility(View.GONE);

        }  else if (DeviceUtils.DeviceType.XDL.getType().equals(equipmentType)) {
            // XDL
            downloadLayout.setVisibility(View.GONE);

        } else if (DeviceUtils.DeviceType.SUNMI.getType().equals(equipmentType)) {
            // 商米
            downloadLayout.setVisibility(View.GONE);

        } else {
            // 其他设备
            downloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * get current year
     */
    public static String getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        // Concatenating with an empty string turns the int year into its decimal text.
        return calendar.get(Calendar.YEAR) + "";
    }

    @Override
    public void onTaskResult(TimeoutStringTask timeoutStringTask, NetResponse netResponse) {
        // Priority 35 is the tag requestVersionCheck sets, so only the version-check reply is
        // handled here and other task results are ignored.
        if (timeoutStringTask.getPriority() == 35) {
            // 0x23 version check
            if (netResponse.isSuccess()) {
                parseVersionXml((String) netResponse.getData());
            } else {
                // A failed reply may carry an error code that DataUtils.parseErrorCode turns into
                // a message; the generic failure toast covers both an empty body and an empty
                // message.
                String responseData = (String) netResponse.getData();
                if (!TextUtils.isEmpty(responseData)) {
                    String msg = DataUtils.parseErrorCode(responseData);
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);
                    } else {
                        showToast("获取版本更新失败");
                    }
                } else {
                    showToast("获取版本更新失败");
                }
            }
        }
    }

    /**
     * 解析xml 版本文件
     */
    private void parseVersionXml(String response) {
        // Stays null unless an xml start tag is seen, and only a non-null record leads to the
        // update dialog below.
        VersionInfo versionInfo = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            InputStream in = toInputStream(response);
            // An empty reply has no version to offer.
            if (in == null) {
                return;
            }
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, so each comparison below puts the constant
                // first.
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // The xml root creates the record; each child tag fills one field from its
                        // text via nextText, which leaves the parser on the matching end tag.
                        if ("xml".equals(nodeName)) {
                            versionInfo = new VersionInfo();
                        } else if ("app".equals(nodeName)) {
                            versionInfo.app = parser.nextText();
                        } else if ("vername".equals(nodeName)) {
                            versionInfo.verName = parser.nextText();
                        } else if ("ver".equals(parser.getName())) {
                            versionInfo.ver = parser.nextText();
                        } else if ("updatetime".equals(parser.getName())) {
                            versionInfo.updateTime = parser.nextText();
                        } else if ("filename".equals(parser.getName())) {
                            versionInfo.fileName = parser.nextText();
                        } else if ("downurl".equals(parser.getName())) {
                            versionInfo.downUrl = parser.nextText();
                        } else if ("content".equals(parser.getName())) {
                            versionInfo.content = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("xml".equals(nodeName)) {
                            // Closing the root tag logs the parsed record.
                            LogUtils.debug("检查版本信息" + versionInfo);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtils.debug("XmlPullParserException");
            if (!TextUtils.isEmpty(response)) {
                showToast(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.debug("IOException");
            if (!TextUtils.isEmpty(response)) {
                showToast(response);
            }
        }
        if (versionInfo != null) {
            // The parsed fields are copied into UpdateInfo one by one. An empty app value falls
            // back to a fixed label.
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setVersion(versionInfo.app);
            updateInfo.setFilePath(versionInfo.downUrl);
            updateInfo.setUrl(versionInfo.ver);
            updateInfo.setMd5(versionInfo.verName);
            updateInfo.setFileName(versionInfo.content);
            if (TextUtils.isEmpty(updateInfo.getVersion())) {
                updateInfo.setVersion("云帆智能POS");
            }
            // The dialog is built non-cancelable and shown with the assembled info.
            new UpdateDialog.Builder(this).setCancelable(false).build().show(updateInfo);
        }
    }

    /**
     * Returns null for a null or empty body, which parseVersionXml treats as nothing to parse.
     * Otherwise it wraps the string's bytes, encoded with the platform default charset.
     */
    public static InputStream toInputStream(String responseBody) {
        if (TextUtils.isEmpty(responseBody)) {
            return null;
        }
        InputStream in = new ByteArrayInputStream(responseBody.getBytes());
        return in;
    }

    /**
     * 请求APP 版本
     */
    private void requestVersionCheck() {
        // The priority must match the check in onTaskResult. The request sends the current version
        // code, has a 3000 ms timeout and is tried once.
        VersionCheckRequest request = new VersionCheckRequest();
        request.setPriority(35);
        request.setVersion(AppInfoUtils.getVersionCode(this));
        request.setTimeout(3000);
        request.setAttempts(1);
        request.setName("正在发送数据，请稍候……");
        startTask(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.ll_tool:
                startActivity(new Intent(this, ToolTestActivity.class));
                break;
            case R.id.tv_tel://联系方式
                // ACTION_CALL needs the CALL_PHONE grant at runtime. Without it, the user is told
                // to enable it in settings instead of the call starting.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    showToast("请去设置的应用管理中检查该软件是否有电话权限!");
                    return;
                }
                final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.about_company_phone)));
                startActivity(callIntent);
                break;
            case R.id.tv_update://检查更新
                // Only devices classed as OTHER ask the server; every other device type gets a
                // toast pointing to the app store.
                DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType();
                if (deviceType == DeviceUtils.DeviceType.OTHER) {
                    requestVersionCheck();
                } else {
                    showToast("检查到新版本升级，请到应用商店搜\"云帆\"更新");
                }
                break;
            case R.id.tv_ftp_upload://FTP上传日志file upload
                uploadLogFile();
                break;
            case R.id.tv_website://网站
                Intent intent = new Intent(this, TaiUWebviewActivty.class);
                // The website address is passed to the webview activity under the
                // INTENT_FOR_WEBVIEW_URL extra.
                intent.putExtra("INTENT_FOR_WEBVIEW_URL", getString(R.string.about_company_website));
                startActivity(intent);
                break;
            case R.id.tv_download://下载安装包
                downloadApk();
                break;
            case R.id.ll_version://快速点击下载安装包
                // The version row starts the download only when ClickThrottle.isFastClick returns
                // true, so an ordinary single tap does nothing here.
                if(ClickThrottle.isFastClick()){
                    downloadApk();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传日志文件
     */
    private void uploadLogFile() {
        final String logDir = LogPaths.getLogDir();
        final String logName = LogPaths.getLogFileName();
        // The path is the directory string joined directly to the file name, so the directory
        // value is expected to end with a separator.
        final File logFile = new File(logDir + logName);
        if (!logFile.exists()) {
            Toast.makeText(this, "暂无日志文件！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload runs off the main thread. Looper.prepare lets this thread show toasts, and
        // Looper.loop at the end keeps its message queue running so they can be displayed.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(AboutActivity.this, "日志文件正在上传！", Toast.LENGTH_SHORT).show();

                String upLoadFileResult = LogUploader.upload(logDir, logName);

                // Only the result "1" counts as success; any other value, including null, shows
                // the failure toast.
                if ("1".equals(upLoadFileResult)) {
                    Toast.makeText(AboutActivity.this, "上传日志成功...", Toast.LENGTH_SHORT).show();
                    //删除文件，为了下面的日志记录
                    if (logFile.exists()) {
                        logFile.delete();
                    } else {
                        try {
                            logFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(AboutActivity.this, "上传日志失败,请稍后重试...", Toast.LENGTH_SHORT).show();
                }
                Looper.loop();
            }

        }).start();
    }

    private void downloadApk() {
        DirectApkDownload.show(this);
    }
}

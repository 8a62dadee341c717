/*
 * Drives the startup screen. On Android 6.0 and later it first requests missing runtime
 * permissions. Online, it sends a version-check request and parses the XML reply to choose between
 * an in-app update dialog, an app-store notice, or entering the app. Offline, it goes to enterApp
 * or to login, depending on TaiUDBOper.checkLocalDBIsException(). enterApp either opens first-run
 * device-type setup or starts InitialService, whose progress returns as events handled in
 * onEventMainThread. Results from the network callback and the parser are funneled through the
 * handler's message codes 1, 2 and 3.
 */
package com.zalrilio.hotel.initial;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.login.DeviceTypeActivity;
import com.zalrilio.hotel.activity.login.LoginActivity;
import com.zalrilio.hotel.activity.setting.model.VersionInfo;
import com.zalrilio.hotel.db.TaiUDBOper;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.VersionCheckRequest;
import com.zalrilio.hotel.update.UpdateDialog;
import com.zalrilio.hotel.update.model.UpdateInfo;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.LogUtils;
import com.zalrilio.hotel.view.NetErrDialog;
import com.zalrilio.hotel.view.NormalDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitialActivity extends TaiUActivity {

    /**
     * Tips panel, kept hidden until enterApp shows it for the sync phase.
     */
    private LinearLayout llTips;
    /**
     * Receives progress text through handler message 1.
     */
    private TextView tvTips;
    /**
     * Loading overlay, shown during the version check and data initialisation and hidden when a
     * network error dialog appears.
     */
    private FrameLayout loadingLayout;
    private TextView loadingMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        llTips = (LinearLayout) findViewById(R.id.ll_tips);
        llTips.setVisibility(View.GONE);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        loadingLayout = (FrameLayout) findViewById(R.id.fl_init_loading);
        loadingMsg = (TextView) findViewById(R.id.loading_msg);
        loadingMsg.setVisibility(View.VISIBLE);
        loadingMsg.setText("正在检查版本，请稍候……");
        // Runtime permission requests exist only from Android 6.0 (M) on. Earlier versions grant
        // permissions at install time, so loading can start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            startLoad();
        }
    }

    /**
     * Event 323 carries a text payload, which is forwarded as handler message 1 to update the tips
     * line. Events 151 and 327 enter the app, 308 and 344 show the network error dialog, 256 opens
     * login and 152 closes this screen.
     */
    @Override
    public void onEventMainThread(EventMessage eventMessage) {
        switch (eventMessage.id) {
            case 151:
                enterApp();
                break;
            case 327:
                enterApp();
                break;
            case 323:
                handler.obtainMessage(1, eventMessage.data).sendToTarget();
                break;
            case 308:
                showNetError((String) eventMessage.data);
                break;
            case 256:
                goToLogin();
                break;
            case 344://服务器联接错误
                // An empty message makes showNetError fall back to the default network error
                // string.
                showNetError("");
                break;
            case 152:
                finish();
                break;
        }
    }

    /**
     * Hides the overlay and offers a single-button error dialog. Cancelling exits the whole
     * application. Confirming enters the app when checkLocalDBIsException() is true, and otherwise
     * opens login.
     */
    private void showNetError(String error) {
        loadingLayout.setVisibility(View.GONE);
        NetErrDialog netErrDialog = new NetErrDialog(this);
        netErrDialog.setListener(new NetErrDialog.NetErrListener() {
            @Override
            public void onCancel() {
                TaiUApplication.getInstance().exitApp();
            }

            @Override
            public void onConfirm() {
                if (TaiUDBOper.checkLocalDBIsException()) {
                    enterApp();
                } else {
                    goToLogin();
                }
            }
        });
        netErrDialog.showOkOnly(TextUtils.isEmpty(error) ? TaiUApplication.getInstance().getString(R.string.network_neterror) : error, false);
    }

    /**
     * Finishes this activity after starting login, so back navigation does not return to the
     * startup screen.
     */
    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the base confirm handling first, then continues startup through enterApp.
     */
    @Override
    public void onConfirm() {
        super.onConfirm();
        enterApp();
    }

    /**
     * Only the task tagged with priority 35 is handled, which is the priority set in
     * requestVersionInfo. A failed request sends message 2, which enters the app without any
     * version decision.
     */
    @Override
    public void onTaskResult(TimeoutStringTask task, NetResponse response) {
        if (task.getPriority() == 35) {
            if (response.isSuccess()) {
                checkVersion((String) response.getData());
            } else {
                handler.obtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * Walks the reply with a pull parser. The <xml> start tag creates the VersionInfo, and each
     * known child tag fills one field from its text. Parse errors show the raw reply as a toast.
     * The finally block then always picks the next step.
     */
    private void checkVersion(String str) {
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
        VersionInfo versionInfo = null;

        try {
            InputStream xml = stringToStream(str);
            // Returning here still runs the finally block, where a null versionInfo sends message
            // 2 and the app is entered.
            if (xml == null) return;
            parser.setInput(xml, "UTF-8"); //设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("xml".equals(nodeName)) {
                            versionInfo = new VersionInfo();
                        } else if ("app".equals(nodeName)) {
                            // nextText() reads the element's text and leaves the parser on its end
                            // tag.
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
                            LogUtils.debug("检查版本信息" + versionInfo);
                        }
                        break;
                }
                // Advances past the current event, including an end tag left by nextText(), until
                // END_DOCUMENT stops the loop.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            LogUtils.debug("XmlPullParserException");
            // The raw reply is shown only when it is non-empty, so an empty reply gives no toast.
            if (!TextUtils.isEmpty(str))
                showToast(str);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.debug("IOException");
            if (!TextUtils.isEmpty(str))
                showToast(str);
        } finally {
            // The remote ver is compared as an integer with the installed version code. For
            // example, ver "12" against an installed code of 11 counts as newer. A reply with no
            // ver, or one not newer, falls through to message 2.
            if (versionInfo != null) {
                int version = AppInfoUtils.getVersionCode(this);
                if (versionInfo.ver != null && DataUtils.safeParseInt(versionInfo.ver) > version) {
                    // Devices of type OTHER get the in-app update dialog. Every other device type
                    // is sent to handler message 3, the app-store notice.
                    boolean flag = DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.OTHER;
                    if (flag) {
                        UpdateInfo updateInfo = new UpdateInfo();
                        updateInfo.setVersion(versionInfo.app);
                        updateInfo.setFilePath(versionInfo.downUrl);
                        updateInfo.setUrl(versionInfo.ver);
                        updateInfo.setMd5(versionInfo.verName);
                        updateInfo.setFileName(versionInfo.content);
                        // Without an app name in the reply, the dialog gets a fixed default name.
                        if (TextUtils.isEmpty(updateInfo.getVersion())) {
                            updateInfo.setVersion("星辰智能POS");
                        }
                        // The dialog is built non-cancelable, and no path here continues to
                        // enterApp after showing it.
                        new UpdateDialog.Builder(this)
                                .setCancelable(false)
                                .build()
                                .show(updateInfo);

                    } else {
                        handler.obtainMessage(3).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(2).sendToTarget();
                }
            } else {
                handler.obtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * Returns null for null or empty input. Otherwise it wraps the bytes of the string in the
     * platform default charset, which on Android is UTF-8 and matches the encoding given to the
     * parser.
     */
    public static InputStream stringToStream(String in) {
        if (TextUtils.isEmpty(in)) return null;
        InputStream is = new ByteArrayInputStream(in.getBytes());
        return is;
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that constructs the activity,
     * the main thread. Code 1 sets the tips text, 2 enters the app and 3 shows the app-store
     * update notice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (null != tvTips) {
                        tvTips.setText((String) msg.obj);
                    }
                    break;
                case 2:
                    enterApp();
                    break;
                case 3:
                    // Only the right button has an action, and it enters the app. The left-button
                    // callback does nothing.
                    final NormalDialog dialog = new NormalDialog(InitialActivity.this);
                    dialog.setListener(new NormalDialog.ButtonListener() {

                        @Override
                        public void onRightClick() {
                            enterApp();
                        }

                        @Override
                        public void onLeftClick() {

                        }
                    });
                    dialog.setButtonsVisible("检查到新版本升级，请到应用商店搜\"星辰\"更新", false, true);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The overlay is hidden as the activity is torn down.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Collects every listed permission that is not yet granted and requests them together with
     * request code 0, which onRequestPermissionsResult handles. When all are granted, nothing is
     * requested and loading starts at once.
     */
    private void checkPermissions() {
        // Check for permissions
        List<String> unauthorizedPermissions = new ArrayList<>();
        // Collects every permission that is not yet granted. The requested list and the
        // rationale-based list are filled side by side.
        List<String> permissionsToRequestAccessTo = new ArrayList<>();
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            unauthorizedPermissions.add("WRITE_EXTERNAL_STORAGE");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.READ_EXTERNAL_STORAGE")) {
            unauthorizedPermissions.add("READ_EXTERNAL_STORAGE");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.MOUNT_UNMOUNT_FILESYSTEMS")) {
            unauthorizedPermissions.add("MOUNT_UNMOUNT_FILESYSTEMS");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.RECEIVE_BOOT_COMPLETED")) {
            unauthorizedPermissions.add("RECEIVE_BOOT_COMPLETED");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.READ_LOGS")) {
            unauthorizedPermissions.add("READ_LOGS");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.INTERNET")) {
            unauthorizedPermissions.add("INTERNET");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.READ_PHONE_STATE")) {
            unauthorizedPermissions.add("READ_PHONE_STATE");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "com.android.launcher.permission.INSTALL_SHORTCUT")) {
            unauthorizedPermissions.add("INSTALL_SHORTCUT");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.ACCESS_WIFI_STATE")) {
            unauthorizedPermissions.add("ACCESS_WIFI_STATE");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.ACCESS_NETWORK_STATE")) {
            unauthorizedPermissions.add("ACCESS_NETWORK_STATE");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.CHANGE_WIFI_STATE")) {
            unauthorizedPermissions.add("CHANGE_WIFI_STATE");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.CHANGE_NETWORK_STATE")) {
            unauthorizedPermissions.add("CHANGE_NETWORK_STATE");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.CHANGE_WIFI_MULTICAST_STATE")) {
            unauthorizedPermissions.add("CHANGE_WIFI_MULTICAST_STATE");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.CHANGE_CONFIGURATION")) {
            unauthorizedPermissions.add("CHANGE_CONFIGURATION");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.CAMERA")) {
            unauthorizedPermissions.add("CAMERA");
        }
        if (!addMissingPermission(permissionsToRequestAccessTo, "android.permission.VIBRATE")) {
            unauthorizedPermissions.add("VIBRATE");
        }

        // The request result arrives in onRequestPermissionsResult with code 0, which decides
        // whether loading starts.
        if (permissionsToRequestAccessTo.size() > 0) {
            if (unauthorizedPermissions.size() > 0) {
                String text = "You need to grant access to " + unauthorizedPermissions.get(0);
                for (int i = 1; i < unauthorizedPermissions.size(); i++) {
                    text += ", " + unauthorizedPermissions.get(i);
                }
            }

            // Then ask for permissions to the user
            requestPermissions(permissionsToRequestAccessTo.toArray(new String[permissionsToRequestAccessTo.size()]), 0);
        } else {
            startLoad();
        }
    }

    /**
     * Adds the permission to the list when it is not granted. Returns false only when it is not
     * granted and no rationale should be shown, meaning a first request or a permanent denial.
     * NewApi lint is suppressed because these calls exist only from API 23, and this is reached
     * only through the M branch of onCreate.
     */
    @SuppressLint("NewApi")
    private boolean addMissingPermission(List<String> permissions, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Every entry defaults to 0, which equals PackageManager.PERMISSION_GRANTED, so
                // any permission missing from the result arrays counts as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put("android.permission.WRITE_EXTERNAL_STORAGE", 0);
                perms.put("android.permission.READ_EXTERNAL_STORAGE", 0);
                perms.put("android.permission.MOUNT_UNMOUNT_FILESYSTEMS", 0);
                perms.put("android.permission.RECEIVE_BOOT_COMPLETED", 0);
                perms.put("android.permission.READ_LOGS", 0);
                perms.put("android.permission.INTERNET", 0);
                perms.put("com.android.launcher.permission.INSTALL_SHORTCUT", 0);
                perms.put("android.permission.ACCESS_WIFI_STATE", 0);
                perms.put("android.permission.ACCESS_NETWORK_STATE", 0);
                perms.put("android.permission.CHANGE_WIFI_STATE", 0);
                perms.put("android.permission.CHANGE_WIFI_MULTICAST_STATE", 0);
                perms.put("android.permission.CHANGE_NETWORK_STATE", 0);
                perms.put("android.permission.CHANGE_CONFIGURATION", 0);
                perms.put("android.permission.CAMERA", 0);
                perms.put("android.permission.VIBRATE", 0);

                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Only the two storage permissions and the camera permission decide the outcome.
                // For example, a camera result of PERMISSION_DENIED (-1) leads to the toast, and
                // startLoad is never called.
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    // Storage and camera permissions granted
                    System.out.println("重新加载LauncherActivity");

                    startLoad();
                } else {
                    // Permission Denied
                    Toast.makeText(this, "请打开设置权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startLoad() {
        decideNextStep();
    }

    /**
     * With a network, it checks the version first. Without one, it follows the same local-database
     * branch as the error dialog.
     */
    private void decideNextStep() {
        if (isNetworkConnected()) {
            requestVersionInfo();
        } else {
            if (TaiUDBOper.checkLocalDBIsException()) {
                enterApp();
            } else {
                goToLogin();
            }
        }
    }

    /**
     * Priority 35 is the tag onTaskResult matches, and the reply is passed to checkVersion. The
     * request carries the installed version code, a timeout of 3000 and zero retry attempts.
     */
    private void requestVersionInfo() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingMsg.setText("正在检查版本，请稍候……");
        VersionCheckRequest request = new VersionCheckRequest();
        request.setVersion(AppInfoUtils.getVersionCode(this));
        request.setPriority(35);
        request.setTimeout(3000);
        request.setAttempts(0);
        startTask(request);

    }

    /**
     * The overlay text depends on checkLocalDBIsException(). Other steps then depend on the stored
     * first-run flag.
     */
    private void enterApp() {
        loadingLayout.setVisibility(View.VISIBLE);
        if (TaiUDBOper.checkLocalDBIsException()) {
            loadingMsg.setText("正在初始化数据，请稍候……");
        } else {
            loadingMsg.setText("正在同步数据，请稍候……");
        }
        // When the flag is false or has never been written, the first-run setup path runs.
        boolean isFirstRun = TaiUSP.getInstance().getPreferencesVal("sp_is_first_run", false);
        //设置默认收银机类型及收银万能码设置默认开启
        if (!isFirstRun) {
            // Before the setup screen opens, device type 1 and the pay-type-union flag are stored
            // as defaults.
            TaiUSP.getInstance().putPreferencesVal("sp_device_type", 1);
            TaiUSP.getInstance().putPreferencesVal("sp_pay_type_union", true);
            // DeviceTypeActivity is opened with the first-run extra set, and this activity is not
            // finished here.
            Intent intent = new Intent(this, DeviceTypeActivity.class);
            intent.putExtra("INTENT_FIRST_DEVICE_TYPE", true);
            startActivity(intent);
        } else {
            try {
                tvTips.setText("");
                llTips.setVisibility(View.VISIBLE);

                boolean isOnline = isNetworkConnected();
                if (isOnline) {
                    // The intent has no "intent_update_data_from" extra, so InitialService syncs
                    // with that flag false. Progress comes back as events 323, 151 and others.
                    Intent intent = new Intent(TaiUApplication.getInstance(), InitialService.class);
                    startService(intent);
                } else {
                    NetErrDialog netErrDialog = new NetErrDialog(this);
                    netErrDialog.setListener(new NetErrDialog.NetErrListener() {
                        @Override
                        public void onCancel() {
                            finish();
                        }

                        @Override
                        public void onConfirm() {
                            if (TaiUDBOper.checkLocalDBIsException()) {
                                enterApp();
                            } else {
                                goToLogin();
                            }
                        }
                    });
                    netErrDialog.showOkOnly(getString(R.string.network_neterror), false);
                    loadingLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // An exception during the sync phase is only logged, and the screen stays as it
                // is.
                LogUtils.error("InitialActivity", e);
            }
        }
    }
}

/*
 * Edits the network settings. onCreate fills four fields from TaiUSP. Confirming saves the trimmed
 * values and starts an InstallReportTask carrying device and app details. The task is kept in a
 * field so the base activity's confirm callback can retry it. The screen stays open until event
 * 291 arrives; the back button closes it without saving.
 */
package com.zalrilio.hotel.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.InstallReportTask;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络设置：服务器地址（SP_NET_SETTING_IP，如 http://192.168.1.100:8090）、公司编号
 * （SP_NET_SETTING_CUSNO）、公司密钥（SP_NET_SETTING_SIGN）和 POS 编号（sp_pos）。
 * Saving stores the four values and registers the device with the server (PDAREG); the
 * registration's reply arrives as event 291 and closes the screen.
 */
public class NetTypeActivity extends TaiUActivity implements View.OnClickListener {

    private EditText addressEdit;
    private EditText cusNoEdit;
    private EditText signEdit;
    private EditText posEdit;
    /**
     * Null until the first confirm; onConfirm checks it before retrying.
     */
    private InstallReportTask installTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_type_layout);
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.net_type_title);
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        TaiUSP sp = TaiUSP.getInstance();
        addressEdit = (EditText) findViewById(R.id.et_net_address);
        // With an empty-string default, a key that was never saved shows as an empty field.
        addressEdit.setText(sp.getPreferencesVal("SP_NET_SETTING_IP", ""));
        cusNoEdit = (EditText) findViewById(R.id.et_net_cusno);
        cusNoEdit.setText(sp.getPreferencesVal("SP_NET_SETTING_CUSNO", ""));
        signEdit = (EditText) findViewById(R.id.et_net_sign);
        signEdit.setText(sp.getPreferencesVal("SP_NET_SETTING_SIGN", ""));
        posEdit = (EditText) findViewById(R.id.et_net_pos);
        posEdit.setText(sp.getPreferencesVal("sp_pos", ""));
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        switch (event.id) {
            case 291:
                // 设备注册完成
                showToast(getString(R.string.net_type_registered));
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                saveAndRegister();
                break;
        }
    }

    private void saveAndRegister() {
        // Values are trimmed, so spaces typed around an entry are not stored.
        String address = addressEdit.getText().toString().trim();
        String cusNo = cusNoEdit.getText().toString().trim();
        String sign = signEdit.getText().toString().trim();
        String pos = posEdit.getText().toString().trim();
        TaiUSP sp = TaiUSP.getInstance();
        // All four values are stored before registration starts, so they stay saved even if the
        // request then fails.
        sp.putPreferencesVal("SP_NET_SETTING_IP", address);
        sp.putPreferencesVal("SP_NET_SETTING_CUSNO", cusNo);
        sp.putPreferencesVal("SP_NET_SETTING_SIGN", sign);
        sp.putPreferencesVal("sp_pos", pos);

        Map<String, String> params = new HashMap<String, String>();
        // CL carries the stored login name, or an empty string if none was saved.
        params.put("CL", sp.getPreferencesVal("sp_login_name", ""));
        params.put("POS", pos);
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(this));
        // The version code is turned into a String by concatenation, because the params map holds
        // only strings.
        params.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(this, false));
        // Each confirm builds a new task and replaces the field, so a later retry repeats the
        // latest submission.
        installTask = new InstallReportTask(this);
        // The company number and sign travel to the task separately from the params map.
        installTask.setInstallInfo(params, cusNo, sign);
        installTask.submit();
    }

    @Override
    public void onConfirm() {
        // super runs first. The retry applies only once a registration has been started on this
        // screen.
        super.onConfirm();
        // 网络异常弹窗的重试
        if (installTask != null) {
            installTask.retry();
        }
    }
}

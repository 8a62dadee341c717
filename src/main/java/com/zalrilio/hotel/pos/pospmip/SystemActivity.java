/*
 * Reads terminal details through a bound device service and shows each result with showInfo.
 * onAidlBound converts the bound a_2 into a b and stores it in deviceService. Each button handler
 * checks that field first, so a press before binding shows a not-connected message instead of
 * calling. A RemoteException is printed and reported as a failure message.
 */
package com.zalrilio.hotel.pos.pospmip;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.velrorio.cloudpos.aidl.a_2;
import com.velrorio.cloudpos.aidl.system.b;
import com.zalrilio.hotel.R;

public class SystemActivity extends BaseTestActivity {

    /**
     * This stays null until onAidlBound succeeds. If that conversion throws, it stays null and
     * every getter reports no connection.
     */
    private b deviceService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the layout is already set when the base
        // class's onCreate runs.
        setContentView(R.layout.smart_pos_system_activity);
        super.onCreate(savedInstanceState);
    }

    // 获取终端序列号
    public void getTerminalSn(View view) {
        if (deviceService == null) { showInfo("服务未连接"); return; }
        try {
            String serialNo = deviceService.a();
            showInfo("读取到的终端序列号为" + (serialNo == null ? "null"
                    : serialNo));
        } catch (RemoteException e) {
            e.printStackTrace();
            showInfo("读取终端序列号异常");
        }
    }

    // 获取IMSI 号
    public void getIMSI(View view) {
        if (deviceService == null) { showInfo("服务未连接"); return; }
        try {
            String imsi = deviceService.f();
            showInfo("读取到的IMSI号为" + imsi);
        } catch (RemoteException e) {
            e.printStackTrace();
            showInfo("读取IMSI号码失败");
        }
    }

    // 获取 IMEI 号
    public void getIMEI(View view) {
        if (deviceService == null) { showInfo("服务未连接"); return; }
        try {
            String imei = deviceService.g();
            showInfo("读取到的IMEI号为" + imei);
        } catch (RemoteException e) {
            e.printStackTrace();
            showInfo("读取IMEI失败");
        }
    }

    // 获取Android OS 版本信息
    public void getAndroidOsVersion(View view) {
        if (deviceService == null) { showInfo("服务未连接"); return; }
        try {
            // On failure the stack trace is printed and a message is shown.
            String osVersion = deviceService.l();
            showInfo("读取到的Android OS版本信息为" + osVersion);
        } catch (RemoteException e) {
            e.printStackTrace();
            showInfo("读取Android OS版本信息失败");
        }
    }

    @Override
    public void onAidlBound(a_2 service) {
        try {
            // The result of service.a() is turned by b.a.a into the object the getters call. If a
            // RemoteException is thrown, deviceService keeps its earlier value.
            deviceService = b.a.a(service.a());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

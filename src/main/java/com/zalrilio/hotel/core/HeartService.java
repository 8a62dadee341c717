/*
 * Fetches table status from the server in two stages. Each beat submits VIEWTB through an
 * OrderRequest with priority 1. An accepted submission (RT=1) yields an SSID, and the poll
 * runnable then fetches the reply with a ReadReqTask at priority 2, 300 ms apart. One listener
 * serves both stages and tells them apart only by that priority. All work runs on a main-looper
 * handler, and the running flag, set in onStartCommand and cleared in onDestroy, stops both
 * runnables and discards late replies.
 */
package com.zalrilio.hotel.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.OrderRequest;
import com.zalrilio.hotel.task.ReadReqTask;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 心跳服务：主界面运行期间（启动时一次，之后每隔 INTERVAL 一次）向服务端查询全部台位状态（VIEWTB），
 * 回复随事件293交给主界面刷新台位。不弹加载框，失败时等下一次心跳。
 */
public class HeartService extends Service {

    /**
     * 心跳间隔
     */
    public static final long INTERVAL = 30 * 1000L;

    private Handler handler;
    private boolean running;
    /**
     * Polls made since the last accepted submission; reset on each acceptance and capped at 24.
     */
    private int pollCount;
    /**
     * SSID from the last accepted submission, which every following poll asks for.
     */
    private String ssid;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            requestTables();
            // Rescheduled even when requestTables sent nothing, so beats keep their 30-second
            // cadence while offline.
            handler.postDelayed(this, INTERVAL);
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            pollCount++;
            ReadReqTask request = new ReadReqTask();
            // Priority 2 is what the listener uses to recognise a poll reply.
            request.setPriority(2);
            request.setAttempts(0);
            request.setParams(cusNo(), ssid, "utf-8", "TU");
            request.setResponseListener(listener);
            request.execute();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find running already set and add no second beat chain.
        if (!running) {
            running = true;
            // 启动时先查一次，之后每隔 INTERVAL 一次
            handler.post(beat);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Null removes every pending beat and poll posted to this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 提交 VIEWTB（全部分区）
     */
    private void requestTables() {
        if (!TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            return;
        }
        TaiUSP sp = TaiUSP.getInstance();
        Map<String, String> args = new HashMap<String, String>();
        args.put("DEPT", "");
        args.put("CL", sp.getPreferencesVal("sp_login_name", ""));
        args.put("POS", sp.getPreferencesVal("sp_pos", ""));
        args.put("UID", DeviceUtils.getUid());
        args.put("IMEI", DeviceUtils.getImei(this));
        args.put("VERCODE", AppInfoUtils.getVersionCode(this) + "");
        args.put("VERNAME", AppInfoUtils.getVersionName(this, false));

        String cusNo = cusNo();
        String signKey = sp.getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN");
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest request = new OrderRequest();
        request.setPriority(1);
        request.toHttps("ORDER");
        request.setAttempts(0);
        // The second argument joins cusNo, the sign key and the timestamp; the same timestamp is
        // also passed on its own.
        request.setRequestArgs(cusNo, cusNo + signKey + timestamp, DataUtils.encodeParams("VIEWTB", args), timestamp);
        request.setResponseListener(listener);
        request.execute();
    }

    private String cusNo() {
        return TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSNO");
    }

    private final NetTask.ResponseListener listener = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> task, NetResponse response) {
            if (!running) {
                return;
            }
            String data = (String) response.getData();
            if (task.getPriority() == 1) {
                // Only a successful, non-empty reply containing RT=1 starts polling; any other
                // submission reply is dropped and the next beat tries again.
                if (response.isSuccess() && !TextUtils.isEmpty(data) && data.contains("RT=1")) {
                    ssid = DataUtils.parseParams(data).get("SSID");
                    pollCount = 0;
                    handler.postDelayed(poll, 300);
                }
            } else if (response.isSuccess()) {
                // A successful poll carries the table data. A failed poll whose data has no RT
                // value is not ready yet and is polled again while pollCount is below 24, so at
                // most 24 polls follow one submission. A failed reply with RT, or with no data,
                // ends polling.
                EventBus.getDefault().post(new EventMessage(293, data));
            } else if (!TextUtils.isEmpty(data) && TextUtils.isEmpty(DataUtils.parseParams(data).get("RT"))
                    && pollCount < 24) {
                // 回复还没准备好，继续轮询（最多24次）
                handler.postDelayed(poll, 300);
            }
        }
    };
}

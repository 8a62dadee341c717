package com.zalrilio.hotel.task;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.update.network.NetworkStatus;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 团购券点餐（COUADDDC）
 *
 * Orders the chosen dishes of a verified group-buy voucher for a table. The callback hears the
 * outcome once: an empty text when the server has added the dishes, else the reason.
 */
public class CouponAddTask extends BaseTask {
    private final String tag = "CouponAddTask";
    private NetTask request;

    /**
     * 结果回调
     */
    public interface ResultCallback {
        /**
         * @param error "" when the dishes were added, else the reason
         */
        void onError(String error);
    }

    private ResultCallback callbackListener;

    private String table;
    private String serial;
    private int quantity;
    private String people;
    private String name;
    private String ids;
    private String dishText;

    /**
     * 轮询使用
     */
    private volatile int retryCount = 0;

    private String ssid;

    /**
     * 公司ID
     */
    public String cusNo;

    /**
     * 公司Key
     */
    public String sign;

    public CouponAddTask(Activity activity) {
        this.activity = activity;

        TaiUSP taiuSP = TaiUSP.getInstance();
        this.cusNo = taiuSP.getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSNO");
        this.sign = taiuSP.getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN");
    }

    /**
     * @param table    台号
     * @param serial   券的流水号（查券返回的 SRC）
     * @param quantity 使用的券数
     * @param people   人数
     * @param name     券名
     * @param ids      使用的券号，逗号分隔
     * @param dishText 所选菜品（DataUtils.buildGroupCouponText）
     */
    public void fillParams(String table, String serial, int quantity, String people, String name, String ids, String dishText) {
        this.table = table;
        this.serial = serial;
        this.quantity = quantity;
        this.people = people;
        this.name = name;
        this.ids = ids;
        this.dishText = dishText;
    }

    public void setCallback(ResultCallback callback) {
        this.callbackListener = callback;
    }

    /**
     * 提交团购券点餐
     */
    public void submitCoupon() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", table);
        args.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        args.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        args.put("UID", DeviceUtils.getUid());
        args.put("IMEI", DeviceUtils.getImei(activity));
        args.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        args.put("VERNAME", AppInfoUtils.getVersionName(activity, false));
        args.put("SRC", serial == null ? "" : serial);
        args.put("NUM", quantity + "");
        args.put("PEOPLE", people);
        args.put("TICKET", name == null ? "" : name);
        args.put("PAGEID", ids);
        args.put("DCDATA", dishText);
        String system = String.valueOf(System.currentTimeMillis());
        OrderRequest task = new OrderRequest();
        task.setPriority(1);
        task.toHttps("ORDER");
        task.setAttempts(2);
        task.setName("正在下单，请稍候……");
        task.setRequestArgs(cusNo, cusNo + sign + system, DataUtils.encodeParams("COUADDDC", args), system);
        task.setResponseListener(callback);
        request = task;
        execute(request);
    }

    /**
     * 重试请求数据
     */
    public void retry() {
        if (request == null) {
            showToast(activity.getString(R.string.network_request_failure));
            return;
        }

        if (new NetworkStatus(activity).isConnected()) {
            execute(request);
        } else {
            showToast(activity.getString(R.string.network_withoutnet));
        }
    }

    /**
     * 轮询结果
     */
    public void pollResult(String ssid) {
        if (retryCount * 300 == 7200) {
            retryCount = 0;
            return;
        }

        retryCount++;
        SystemClock.sleep(300L);

        ReadReqTask readReq = new ReadReqTask();
        readReq.setPriority(2);
        readReq.setParams(cusNo, ssid, "utf-8", "TU");
        readReq.setName("等待服务器回复，请稍候……");
        readReq.setAttempts(2);
        readReq.setResponseListener(callback);
        execute(readReq);
    }

    private final NetTask.ResponseListener callback = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> task, NetResponse response) {
            switch (task.getPriority()) {
                case 1:
                    if (response.isSuccess()) {
                        String message = (String) response.getData();
                        if (TextUtils.isEmpty(message) || !message.contains("RT=1")) {
                            break;
                        }
                        Map<String, String> result = DataUtils.parseParams(message);
                        ssid = result.get("SSID");

                        pollResult(ssid);
                    } else {
                        handleResult((String) response.getData(), response.getCode() == 100);
                    }
                    break;
                case 2:
                    if (response.isSuccess()) {
                        dismissLoading();
                        resetRetry();
                        if (callbackListener != null) {
                            callbackListener.onError("");
                        }
                    } else {
                        if (retryCount * 300 == 7200) {
                            dismissLoading();
                            resetRetry();
                            showMessage("");
                            return;
                        }
                        dismissLoading();
                        resetRetry();
                        String message = (String) response.getData();
                        String errorCode = DataUtils.parseErrorCode(message);
                        if (TextUtils.isEmpty(errorCode)) {
                            errorCode = TextUtils.isEmpty(message) ? activity.getString(R.string.network_request_failure) : message;
                        }
                        if (callbackListener != null) {
                            callbackListener.onError(errorCode);
                        }
                    }
                    break;
            }
        }
    };

    public synchronized void showToast(CharSequence text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 重置请求次数
     */
    public void resetRetry() {
        retryCount = 0;
    }

    private <T> void execute(NetTask<T> task) {
        if (task == null) {
            return;
        }
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            task.setLifecycleListener(lifecycleCallback);
            task.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }

    private NetTask.TaskLifecycleListener lifecycleCallback = new NetTask.TaskLifecycleListener() {
        @Override
        public <T> void onStart(NetTask<T> task) {
            if (task.getAttempts() == 0) return;
            LogUtils.debug(tag, "mTaskLifecycleCallbacks = " + task.getName());
            if (getTaiuActivity() != null) {
                getTaiuActivity().showLoading(task.getShouldCache(), task.getName());
            } else if (getFragmentActivity() != null) {
                getFragmentActivity().showLoading(task.getShouldCache(), task.getName());
            }
        }

        @Override
        public <T> void onFinish(NetTask<T> task) {
            if (task.getAttempts() == 2) {
                return;
            }
            dismissLoading();
        }
    };
}

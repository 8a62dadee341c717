/*
 * Consumes one or more coupons against an order in two network steps. submitConsume sends a COUXQ
 * request carrying the order, batch, source, operator, first ticket, coupon text and device and
 * version fields. A successful reply containing RT=1 yields an SSID, and pollResult reads that
 * SSID back with a ReadReqTask. A single shared responseListener tells the two replies apart by
 * priority, then either hands the parsed reply text to the ConsumeCallback or shows an error. Call
 * setOrderParams, and setListener if a result is wanted, before submitConsume.
 */
package com.zalrilio.hotel.task;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.main.model.CouponModel;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费卡券。支持单张，多张。
 */
public class CouponConsumeTask extends BaseTask {

    /**
     * Receives the text DataUtils.parseErrorCode derives from a successful poll reply; failure
     * paths show toasts instead and do not call it.
     */
    public interface ConsumeCallback {
        void onResult(String message);
    }

    /**
     * Read from preferences once in the constructor, so a later change to the stored settings is
     * not seen by an existing task; cusNo also identifies the caller in the poll request.
     */
    private final String cusNo;
    private final String signKey;

    private String orderNo;
    private String tradeBatch;
    private String source;
    private List<CouponModel> coupons;
    private ConsumeCallback listener;
    private String ssid;
    /**
     * Counts polls since the last reset; pollResult stops once it equals 24, because 24 × 300 =
     * 7200.
     */
    private volatile int retryCount = 0;
    private NetTask currentRequest;

    /**
     * Both the submission and the poll use this listener, so it dispatches on the priority each
     * builder sets: 1 for the submission, 2 for the poll.
     */
    private final NetTask.ResponseListener responseListener = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> request, NetResponse response) {
            if (request.getPriority() == 1) { // 请求处理
                if (response.isSuccess()) {
                    String data = (String) response.getData();
                    // A successful submission reply without RT=1 starts no poll and never reaches
                    // the callback.
                    if (!TextUtils.isEmpty(data) && data.contains("RT=1")) {
                        Map<String, String> result = DataUtils.parseParams(data);
                        ssid = result.get("SSID");
                        pollResult(ssid);
                    }
                } else {
                    // The flag passed to BaseTask.handleResult is true only for response code 100.
                    handleResult((String) response.getData(), response.getCode() == 100);
                }
            } else if (request.getPriority() == 2) { // 轮询结果
                if (response.isSuccess()) {
                    // Dismissal happens here because the lifecycle onFinish skips it for requests
                    // still reporting 2 attempts.
                    dismissLoading();
                    resetRetry();
                    if (listener != null) {
                        listener.onResult(DataUtils.parseErrorCode((String) response.getData()));
                    }
                } else {
                    handleResponse((String) response.getData());
                }
            }
        }
    };

    public CouponConsumeTask(Activity activity) {
        this.activity = activity;
        cusNo = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSTOMER_NO");
        signKey = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN_KEY");
    }

    public void setOrderParams(String orderNo, String tradeBatch, String source, List<CouponModel> coupons) {
        this.orderNo = orderNo;
        this.tradeBatch = tradeBatch;
        this.source = source;
        this.coupons = coupons;
    }

    public void setListener(ConsumeCallback listener) {
        this.listener = listener;
    }

    public void submitConsume() {
        // A null or empty list returns without a request or any feedback. TICKET takes only the
        // first coupon's ticket, while QUANDATA and PAGENUMS cover the whole list, so three
        // coupons give PAGENUMS=3.
        if (coupons == null || coupons.isEmpty()) return;

        Map<String, String> params = new HashMap<>();
        params.put("NO", orderNo);
        params.put("TB", tradeBatch);
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name",""));
        params.put("SRC", source);
        params.put("TICKET", coupons.get(0).ticket);
        params.put("QUANDATA", DataUtils.buildCouponText(coupons));
        params.put("PAGENUMS", String.valueOf(coupons.size()));
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(activity));
        params.put("VERCODE", AppInfoUtils.getVersionCode(activity)+"");
        params.put("VERNAME", AppInfoUtils.getVersionName(activity,false));
        // One timestamp feeds both the signature string (cusNo + signKey + timestamp) and the
        // separate timestamp argument, so the two always match.
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setPriority(1);
        orderRequest.toHttps("ORDER");
        String postData = DataUtils.encodeParams("COUXQ", params);
        orderRequest.setAttempts(2);
        orderRequest.setName("消券中...");
        orderRequest.setRequestArgs(cusNo, cusNo + signKey + timestamp, postData, timestamp);
        orderRequest.setResponseListener(responseListener);
        currentRequest = orderRequest;
        startRequest(orderRequest);
    }

    /**
     * The cap is checked before incrementing, so with retryCount at 24 it resets to 0 and returns
     * without polling. Otherwise the calling thread blocks for 300 ms before a priority-2 read for
     * the SSID goes out.
     */
    private void pollResult(String ssid) {
        if (retryCount * 300 == 7200) {
            retryCount = 0;
            return;
        }
        retryCount++;
        SystemClock.sleep(300);
        ReadReqTask queryRequest = new ReadReqTask();
        queryRequest.setPriority(2);
        queryRequest.setParams(cusNo, ssid, "utf-8", "TU");
        queryRequest.setName("等待服务器回复，请稍候……");
        queryRequest.setAttempts(2);
        queryRequest.setResponseListener(responseListener);
        startRequest(queryRequest);
    }

    /**
     * At the cap it dismisses, resets and shows an empty message. A reply with no RT field is
     * shown raw. A reply with RT is shown as its parsed error text, and only a non-empty text
     * resets the counter.
     */
    private void handleResponse(String content) {
        if (retryCount * 300 == 7200) {
            dismissLoading();
            resetRetry();
            showMessage("");
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            Map<String, String> result = DataUtils.parseParams(content);
            if (TextUtils.isEmpty(result.get("RT"))) {
                dismissLoading();
                showToast(content);
                resetRetry();
            } else {
                dismissLoading();
                String errorText = DataUtils.parseErrorCode(content);
                if (!TextUtils.isEmpty(errorText)) {
                    showToast(errorText);
                    resetRetry();
                }
            }
        } else {
            dismissLoading();
        }
    }

    public void resetRetry() {
        retryCount = 0;
    }

    /**
     * A null request is ignored. When the application service reports no connection, only a toast
     * appears and no listener callback fires.
     */
    private <T> void startRequest(NetTask<T> request) {
        if (request == null) return;
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            request.setLifecycleListener(new NetTask.TaskLifecycleListener() {
                @Override
                public <T> void onStart(NetTask<T> req) {
                    // Requests with 0 attempts show no indicator; otherwise the first non-null
                    // activity accessor shows one, titled with the request name.
                    if (req.getAttempts() == 0) return;
                    if (getTaiuActivity() != null) {
                        getTaiuActivity().showLoading(req.getShouldCache(), req.getName());
                    } else if (getFragmentActivity() != null) {
                        getFragmentActivity().showLoading(req.getShouldCache(), req.getName());
                    }
                }

                @Override
                public <T> void onFinish(NetTask<T> req) {
                    // Both builders here set 2 attempts, so while a request still reports 2 the
                    // indicator stays up until the response handler dismisses it.
                    if (req.getAttempts() == 2) return;
                    dismissLoading();
                }
            });
            request.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }

    /**
     * Synchronized on the task instance, so overlapping calls from this task create their toasts
     * one at a time.
     */
    private synchronized void showToast(CharSequence message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}

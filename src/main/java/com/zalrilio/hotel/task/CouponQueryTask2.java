/*
 * Checks coupons for a trade batch and page, then passes the verified fields to a QueryCallback.
 * submitQuery sends a COUYQ request with the batch, page, operator, an empty source and device and
 * version fields. A reply containing RT=1 supplies the SSID that pollResult reads back with a
 * ReadReqTask. The shared responseListener separates submission replies (priority 1) from poll
 * replies (priority 2), and failures end in handleResult, handleResponse or a toast. Call
 * setQueryParams, and setListener if results are wanted, before submitQuery.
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
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡券查验。回调中携带全部信息。
 */
public class CouponQueryTask2 extends BaseTask {

    /**
     * The arguments take reply keys in order: NO as no, SRC as src, SRCNAME as plat, QUANDATA as
     * body and AMTNOPAY as bal.
     */
    public interface QueryCallback {
        void onResult(String no, String src, String plat, String body, String bal);
    }

    /**
     * Both values are read from preferences once at construction; the placeholder defaults apply
     * when nothing is stored.
     */
    private final String cusNo;
    private final String signKey;

    private String tradeBatch;
    private String page;
    private QueryCallback listener;
    private String ssid;
    /**
     * Holds the number of polls since the last reset; reaching 24 (24 × 300 = 7200) ends polling.
     */
    private volatile int retryCount = 0;
    private NetTask currentRequest;

    /**
     * Priority is the only thing that distinguishes the submission reply from the poll reply, so
     * the values set in submitQuery and pollResult must stay 1 and 2.
     */
    private final NetTask.ResponseListener responseListener = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> request, NetResponse response) {
            if (request.getPriority() == 1) {
                if (response.isSuccess()) {
                    String data = (String) response.getData();
                    // A successful reply lacking RT=1 leads to no poll and no callback.
                    if (!TextUtils.isEmpty(data) && data.contains("RT=1")) {
                        Map<String, String> result = DataUtils.parseParams(data);
                        ssid = result.get("SSID");
                        pollResult(ssid);
                    }
                } else {
                    // Failed submissions go to BaseTask.handleResult, with the flag true only when
                    // the response code is 100.
                    handleResult((String) response.getData(), response.getCode() == 100);
                }
            } else if (request.getPriority() == 2) {
                if (response.isSuccess()) {
                    dismissLoading();
                    resetRetry();
                    // The reply is parsed once here, and a null map or null listener skips the
                    // callback, though the indicator is still dismissed and the counter reset.
                    Map<String, String> result = DataUtils.parseParams((String) response.getData());
                    if (result != null && listener != null) {
                        listener.onResult(
                                result.get("NO"),
                                result.get("SRC"),
                                result.get("SRCNAME"),
                                result.get("QUANDATA"),
                                result.get("AMTNOPAY")
                        );
                    }
                } else {
                    handleResponse((String) response.getData());
                }
            }
        }
    };

    public CouponQueryTask2(Activity activity) {
        this.activity = activity;
        cusNo = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSTOMER_NO");
        signKey = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN_KEY");
    }

    public void setQueryParams(String tradeBatch, String page) {
        this.tradeBatch = tradeBatch;
        this.page = page;
    }

    public void setListener(QueryCallback listener) {
        this.listener = listener;
    }

    /**
     * There is no guard: tradeBatch and page go into the map as they stand, null included if
     * setQueryParams was never called.
     */
    public void submitQuery() {
        Map<String, String> params = new HashMap<>();
        params.put("TB", tradeBatch);
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name",""));
        params.put("SRC", "");
        params.put("PAGE", page);
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(activity));
        params.put("VERCODE", AppInfoUtils.getVersionCode(activity)+"");
        params.put("VERNAME", AppInfoUtils.getVersionName(activity,false));
        // The timestamp is used in both the signature string and its own argument, so it is
        // captured once.
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setPriority(1);
        orderRequest.toHttps("ORDER");
        String postData = DataUtils.encodeParams("COUYQ", params);
        orderRequest.setAttempts(2);
        orderRequest.setName("查验券中...");
        orderRequest.setRequestArgs(cusNo, cusNo + signKey + timestamp, postData, timestamp);
        orderRequest.setResponseListener(responseListener);
        currentRequest = orderRequest;
        startRequest(orderRequest);
    }

    /**
     * With retryCount already at 24 it resets and returns with no request. Otherwise it increments
     * the counter, sleeps the calling thread 300 ms, and sends a priority-2 read of the SSID.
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
     * Used for failed polls: the cap case shows an empty message after resetting. Content with no
     * RT key is toasted as is. Content with RT is toasted as its parsed error text, and the
     * counter is cleared only when that text is non-empty.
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
     * Execution depends on the application's connection service; when it reports offline, only the
     * network-error toast appears.
     */
    private <T> void startRequest(NetTask<T> request) {
        if (request == null) return;
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            request.setLifecycleListener(new NetTask.TaskLifecycleListener() {
                @Override
                public <T> void onStart(NetTask<T> req) {
                    // A request reporting 0 attempts shows no indicator; otherwise the request
                    // name becomes its text.
                    if (req.getAttempts() == 0) return;
                    if (getTaiuActivity() != null) {
                        getTaiuActivity().showLoading(req.getShouldCache(), req.getName());
                    } else if (getFragmentActivity() != null) {
                        getFragmentActivity().showLoading(req.getShouldCache(), req.getName());
                    }
                }

                @Override
                public <T> void onFinish(NetTask<T> req) {
                    // Requests still at 2 attempts keep the indicator; the response handler
                    // dismisses it instead.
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
     * Synchronized on this task, so toast creation from concurrent callbacks of one task is
     * serialized.
     */
    private synchronized void showToast(CharSequence message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}

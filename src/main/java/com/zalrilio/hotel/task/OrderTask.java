package com.zalrilio.hotel.task;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 退菜任务：把退菜明细(DCDATA 中数量为负)发给服务器(BACKDC)，成功后发 306 刷新查单。
 */
public class OrderTask extends BaseTask {

    public String cusNo;
    public String signKey;
    private Map<String, String> details;
    private OrderItem orderItem;
    private String quantity;
    private volatile int retryCount = 0;
    private NetTask currentRequest;
    private String ssid;

    private final NetTask.ResponseListener responseListener = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> request, NetResponse response) {
            // Priority 1 is the submit, 2 a poll of its result.
            if (request.getPriority() == 1) {
                if (response.isSuccess()) {
                    String data = (String) response.getData();
                    if (!TextUtils.isEmpty(data) && data.contains("RT=1")) {
                        ssid = DataUtils.parseParams(data).get("SSID");
                        pollResult(ssid);
                    }
                } else {
                    handleResult((String) response.getData(), response.getCode() == 100);
                }
            } else if (request.getPriority() == 2) {
                if (response.isSuccess()) {
                    dismissLoading();
                    resetRetry();
                    String message = DataUtils.parseErrorCode((String) response.getData());
                    if (TextUtils.isEmpty(message) && orderItem != null) {
                        message = "已退菜：" + orderItem.desc + " x" + DataUtils.trimTrailingZeros(quantity);
                    }
                    showToast(message);
                    EventBus.getDefault().post(new EventMessage(306));
                } else {
                    // At 24 polls the error dialog offers a retry; a refusal (RT=0) shows its ERR.
                    if (retryCount * 300 == 7200) {
                        dismissLoading();
                        resetRetry();
                        showMessage("");
                        return;
                    }
                    String content = (String) response.getData();
                    dismissLoading();
                    if (!TextUtils.isEmpty(content)) {
                        if (TextUtils.isEmpty(DataUtils.parseParams(content).get("RT"))) {
                            showToast(content);
                            resetRetry();
                        } else {
                            String errorText = DataUtils.parseErrorCode(content);
                            if (!TextUtils.isEmpty(errorText)) {
                                showToast(errorText);
                                resetRetry();
                            }
                        }
                    }
                }
            }
        }
    };

    private final NetTask.TaskLifecycleListener lifecycleCallback = new NetTask.TaskLifecycleListener() {
        @Override
        public <T> void onStart(NetTask<T> req) {
            if (req.getAttempts() == 0) return;
            if (getFragmentActivity() != null) {
                getFragmentActivity().showLoading(req.getShouldCache(), req.getName());
            }
        }

        @Override
        public <T> void onFinish(NetTask<T> req) {
            // Two attempts keep the dialog open; the reply handling closes it.
            if (req.getAttempts() == 2) return;
            dismissLoading();
        }
    };

    public OrderTask(Activity activity) {
        this.activity = activity;
        this.cusNo = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSTOMER_NO");
        this.signKey = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN_KEY");
    }

    /**
     * @param details TB, CL, DESC, SNO, DCDATA and the device fields, sent as they are
     */
    public void setDetails(Map<String, String> details) {
        this.details = details;
    }

    /** The dish returned and the quantity typed, for the message after success. */
    public void setOrder(OrderItem orderItem, String quantity) {
        this.orderItem = orderItem;
        this.quantity = quantity;
    }

    public void submit() {
        Map<String, String> params = new HashMap<>();
        if (details != null) {
            params.putAll(details);
        }
        if (!params.containsKey("POS")) {
            params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setPriority(1);
        orderRequest.toHttps("ORDER");
        orderRequest.setAttempts(2);
        orderRequest.setName("正在退菜，请稍候……");
        orderRequest.setRequestArgs(cusNo, cusNo + signKey + timestamp, DataUtils.encodeParams("BACKDC", params), timestamp);
        orderRequest.setResponseListener(responseListener);
        currentRequest = orderRequest;
        resetRetry();
        startRequest(orderRequest);
    }

    /** Sends the last submit again, with its timestamp and signature. */
    public void retryRequest() {
        if (currentRequest == null) {
            showToast(activity.getString(R.string.network_request_failure));
            return;
        }
        resetRetry();
        startRequest(currentRequest);
    }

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

    public synchronized void showToast(CharSequence msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void resetRetry() {
        retryCount = 0;
    }

    private <T> void startRequest(NetTask<T> request) {
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            request.setLifecycleListener(lifecycleCallback);
            request.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }
}

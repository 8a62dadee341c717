package com.zalrilio.hotel.task;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.activity.main.model.CodeInfo;
import com.zalrilio.hotel.activity.main.pay.EnumPayType;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 微信/支付宝付款码支付(MICROPAY)。成功发 352(CodeInfo: code=TRADENO, name=PAYNO,
 * description=OPENID, unit=USERACC, remark=JSNO)，失败发 354。
 */
public class SubmitPayTask2 extends BaseTask {

    public String cusNo;
    public String signKey;
    private EnumPayType payType;
    private String orderNo;
    private String amount;
    private String payCode;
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
                    EventBus.getDefault().post(new EventMessage(354));
                }
            } else if (request.getPriority() == 2) {
                if (response.isSuccess()) {
                    dismissLoading();
                    resetRetry();
                    Map<String, String> result = DataUtils.parseParams((String) response.getData());
                    CodeInfo codeInfo = new CodeInfo();
                    codeInfo.code = result.get("TRADENO");
                    codeInfo.name = result.get("PAYNO");
                    codeInfo.description = result.get("OPENID");
                    codeInfo.unit = result.get("USERACC");
                    codeInfo.remark = result.get("JSNO");
                    EventBus.getDefault().post(new EventMessage(352, codeInfo));
                } else {
                    if (retryCount * 300 == 7200) {
                        dismissLoading();
                        resetRetry();
                        showMessage("");
                        EventBus.getDefault().post(new EventMessage(354));
                        return;
                    }
                    String content = (String) response.getData();
                    dismissLoading();
                    if (!TextUtils.isEmpty(content)) {
                        if (TextUtils.isEmpty(DataUtils.parseParams(content).get("RT"))) {
                            showToast(content);
                        } else {
                            showToast(DataUtils.parseErrorCode(content));
                        }
                    }
                    resetRetry();
                    EventBus.getDefault().post(new EventMessage(354));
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

    public SubmitPayTask2(Activity activity) {
        this.activity = activity;
        this.cusNo = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSTOMER_NO");
        this.signKey = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN_KEY");
    }

    /**
     * @param payType WECHATPAY_PAY or ALI_PAY
     * @param orderNo 帐单号(INO)
     * @param amount  金额
     * @param payCode 顾客付款码
     */
    public void setPayParams(EnumPayType payType, String orderNo, String amount, String payCode) {
        this.payType = payType;
        this.orderNo = orderNo;
        this.amount = amount;
        this.payCode = payCode;
    }

    public void sendPayRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("PAYTYPE", payType != null ? payType.getType() : "");
        params.put("INO", orderNo);
        params.put("AMT", amount);
        params.put("PAYCODE", payCode);
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(activity));
        params.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(activity, false));
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setPriority(1);
        orderRequest.toHttps("ORDER");
        orderRequest.setAttempts(2);
        orderRequest.setName("正在支付，请稍候……");
        orderRequest.setRequestArgs(cusNo, cusNo + signKey + timestamp, DataUtils.encodeParams("MICROPAY", params), timestamp);
        orderRequest.setResponseListener(responseListener);
        currentRequest = orderRequest;
        resetRetry();
        startRequest(orderRequest);
    }

    /** Sends the last pay request again, with its timestamp and signature. */
    public void retry() {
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
        queryRequest.setName("等待支付结果，请稍候……");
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
            EventBus.getDefault().post(new EventMessage(354));
        }
    }
}

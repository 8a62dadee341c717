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
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 关台：账单已无需付款时关闭桌台(CLOSETB)，可带所用优惠券。关台后桌台按系统设置
 * "买单后启用台号打扫状态"置为打扫(CNFN)或空闲(ENFN)，并发 309(KeyValue: 提示, 小票内容)。
 */
public class CleanTask2 extends BaseTask {

    public String cusNo;
    public String signKey;
    private String tableNo;
    private double couponAmount;
    private List<CouponModel> coupons;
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
                    Map<String, String> result = DataUtils.getParsedParams();
                    if (result != null && "Y".equals(result.get("TBCLOSE"))) {
                        boolean clean = new DaoTrSysdata().queryIsSupportScan("买单后启用台号打扫状态");
                        new DaoTrTable().updateStatusByTable(tableNo, clean ? "CNFN" : "ENFN");
                        KeyValue keyValue = new KeyValue();
                        keyValue.key = TextUtils.isEmpty(message) ? "关台成功" : message;
                        keyValue.value = result.get("PRNDATA");
                        showToast(keyValue.key);
                        EventBus.getDefault().post(new EventMessage(309, keyValue));
                    } else {
                        showToast(message);
                    }
                } else {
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

    public CleanTask2(Activity activity) {
        this.activity = activity;
        this.cusNo = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSTOMER_NO");
        this.signKey = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN_KEY");
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    /**
     * @param tableNo      台号
     * @param couponAmount 优惠券抵扣金额
     * @param coupons      所用优惠券
     */
    public void setCheckout(String tableNo, double couponAmount, List<CouponModel> coupons) {
        this.tableNo = tableNo;
        this.couponAmount = couponAmount;
        this.coupons = coupons;
    }

    public void submitCheckout() {
        Map<String, String> params = new HashMap<>();
        params.put("TB", tableNo);
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        params.put("QUANAMT", couponAmount + "");
        params.put("QUANDATA", coupons != null && !coupons.isEmpty() ? DataUtils.buildCouponText(coupons) : "");
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(activity));
        params.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(activity, false));
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setPriority(1);
        orderRequest.toHttps("ORDER");
        orderRequest.setAttempts(2);
        orderRequest.setName("正在关台，请稍候……");
        orderRequest.setRequestArgs(cusNo, cusNo + signKey + timestamp, DataUtils.encodeParams("CLOSETB", params), timestamp);
        orderRequest.setResponseListener(responseListener);
        currentRequest = orderRequest;
        resetRetry();
        startRequest(orderRequest);
    }

    /** Sends the last close request again, with its timestamp and signature. */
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

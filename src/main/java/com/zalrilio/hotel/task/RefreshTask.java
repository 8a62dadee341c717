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
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 刷新台位状态（VIEWTB）。回复的表格行为 c_table, c_status, i_no，整段回复随事件293交给界面。
 */
public class RefreshTask extends BaseTask {

    /**
     * 分区名，""表示全部
     */
    private String dept = "";
    private volatile int retryCount = 0;
    private String ssid;
    public String cusNo;
    public String signKey;
    // 当前请求，重试时原样再发
    private NetTask currentRequest;

    public RefreshTask(Activity activity) {
        this.activity = activity;
        TaiUSP taiuSP = TaiUSP.getInstance();
        this.cusNo = taiuSP.getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSNO");
        this.signKey = taiuSP.getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN");
    }

    public void setDept(String dept) {
        this.dept = dept == null ? "" : dept;
    }

    /**
     * 生成查询请求，由 executeCurrent 发出
     */
    public void sendViewRequest() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("DEPT", dept);
        args.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        args.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        args.put("UID", DeviceUtils.getUid());
        args.put("IMEI", DeviceUtils.getImei(activity));
        args.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        args.put("VERNAME", AppInfoUtils.getVersionName(activity, false));

        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest request = new OrderRequest();
        request.setPriority(1);
        request.toHttps("ORDER");
        request.setAttempts(2);
        request.setName("正在刷新台位，请稍候……");
        request.setRequestArgs(cusNo, cusNo + signKey + timestamp, DataUtils.encodeParams("VIEWTB", args), timestamp);
        request.setResponseListener(responseListener);
        currentRequest = request;
    }

    /**
     * 发出 sendViewRequest 生成的请求
     */
    public void executeCurrent() {
        resetRetry();
        startRequest(currentRequest);
    }

    /**
     * 重发上一次的请求
     */
    public void retryCurrent() {
        if (currentRequest == null) {
            showToast(activity.getString(R.string.network_request_failure));
            return;
        }
        executeCurrent();
    }

    private void pollResult(String ssid) {
        // 最多轮询24次（24 × 300 ms = 7200 ms）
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

    private final NetTask.ResponseListener responseListener = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> task, NetResponse response) {
            switch (task.getPriority()) {
                case 1:
                    if (response.isSuccess()) {
                        String data = (String) response.getData();
                        if (!TextUtils.isEmpty(data) && data.contains("RT=1")) {
                            ssid = DataUtils.parseParams(data).get("SSID");
                            pollResult(ssid);
                        }
                    } else {
                        handleResult((String) response.getData(), response.getCode() == 100);
                    }
                    break;
                case 2:
                    if (response.isSuccess()) {
                        dismissLoading();
                        resetRetry();
                        EventBus.getDefault().post(new EventMessage(293, response.getData()));
                    } else {
                        onPollFailure((String) response.getData());
                    }
                    break;
            }
        }
    };

    /**
     * 轮询失败：达到上限弹网络错误框；没有RT的回复直接提示；有RT时提示ERR
     */
    private void onPollFailure(String content) {
        if (retryCount * 300 == 7200) {
            dismissLoading();
            resetRetry();
            showMessage("");
            return;
        }
        dismissLoading();
        if (TextUtils.isEmpty(content)) {
            return;
        }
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

    public synchronized void showToast(CharSequence msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void resetRetry() {
        retryCount = 0;
    }

    private <T> void startRequest(NetTask<T> request) {
        if (request == null) return;
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            request.setLifecycleListener(lifecycleCallback);
            request.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }

    private final NetTask.TaskLifecycleListener lifecycleCallback = new NetTask.TaskLifecycleListener() {
        @Override
        public <T> void onStart(NetTask<T> task) {
            if (task.getAttempts() == 0) return;
            if (getFragmentActivity() != null) {
                getFragmentActivity().showLoading(task.getShouldCache(), task.getName());
            }
        }

        @Override
        public <T> void onFinish(NetTask<T> task) {
            // 两次尝试的请求在回复处理中关闭加载框
            if (task.getAttempts() == 2) {
                return;
            }
            dismissLoading();
        }
    };
}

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
import com.zalrilio.hotel.update.network.NetworkStatus;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 临时菜下单（TEMPDC）
 *
 * Sends one off-menu dish straight to the server. When the server has added it, its message is
 * shown and 273 is posted (the temporary-dish screen closes); a refusal shows the reason and the
 * screen stays open.
 */
public class AddTempFoodTask extends BaseTask {
    private final String tag = "AddTempFoodTask";
    private NetTask request;

    /**
     * 请求类型，2 = 临时菜下单
     */
    private int type;

    private Map<String, String> params = new HashMap<String, String>();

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

    public AddTempFoodTask(Activity activity, int type) {
        this.activity = activity;
        this.type = type;

        TaiUSP taiuSP = TaiUSP.getInstance();
        this.cusNo = taiuSP.getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSNO");
        this.sign = taiuSP.getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN");
    }

    /**
     * The command arguments as the screen built them (TB, CL, POS, DESC, CLASS, UNIT, PRICE, QNT,
     * KIT, CMT, SNO and the device fields).
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * 提交临时菜
     */
    public void start() {
        String system = String.valueOf(System.currentTimeMillis());
        OrderRequest task = new OrderRequest();
        task.setPriority(1);
        task.toHttps("ORDER");
        task.setAttempts(2);
        task.setName("正在发送数据，请稍候……");
        task.setRequestArgs(cusNo, cusNo + sign + system, DataUtils.encodeParams("TEMPDC", params), system);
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
                        String errorCode = DataUtils.parseErrorCode((String) response.getData());
                        showToast(TextUtils.isEmpty(errorCode) ? "临时菜下单成功!" : errorCode);
                        EventBus.getDefault().post(new EventMessage(273));
                    } else {
                        if (retryCount * 300 == 7200) {
                            dismissLoading();
                            resetRetry();
                            showMessage("");
                            return;
                        }
                        String message = (String) response.getData();
                        if (!TextUtils.isEmpty(message)) {
                            Map<String, String> result = DataUtils.parseParams(message);
                            dismissLoading();
                            if (TextUtils.isEmpty(result.get("RT"))) {
                                showToast(message);
                                resetRetry();
                            } else {
                                String errorCode = DataUtils.parseErrorCode(message);
                                if (!TextUtils.isEmpty(errorCode)) {
                                    showToast(errorCode);
                                    resetRetry();
                                }
                            }
                        } else {
                            dismissLoading();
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

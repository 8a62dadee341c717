/*
 * Reports device install data to the server and waits for the outcome. setInstallInfo supplies the
 * field map and replaces the company ID and key read in the constructor. submit then sends a
 * priority-1 OrderRequest under the PDAREG command. A priority-1 reply with RT=1 yields an SSID
 * for pollResult, which sends a priority-2 ReadReqTask to the same callback. A successful read is
 * posted on the default EventBus as an EventMessage with code 291 carrying the raw body, while
 * failures become toasts or an empty timeout message.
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
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.LogUtils;
import com.zalrilio.hotel.update.network.NetworkStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 安装信息上报
 *
 */
public class InstallReportTask extends BaseTask {
    private final String tag = "InstallTask";
    /**
     * Last submit task from sendInstall. retry re-runs this object as built, and before any
     * submit, retry only shows a failure toast.
     */
    private NetTask request;

    /**
     * Field map for the PDAREG request; it stays null until setInstallInfo is called.
     */
    private Map<String, String> params;

    /**
     * 轮询使用
     */
    private volatile int retryCount = 0;

    /**
     * Taken from the RT=1 submit reply; pollResult receives the value as a parameter.
     */
    private String ssid;
    /**
     * 等待队列
     */
    private List<Object> pending;
    /**
     * 公司ID
     */
    public String cusNo;

    /**
     * 公司Key
     */
    public String sign;

    /**
     * Company ID and key come from preferences here, but setInstallInfo overwrites both. The
     * request therefore uses the values from the last setInstallInfo call whenever one was made.
     */
    public InstallReportTask(Activity activity) {
        this.activity = activity;
        TaiUSP taiuSP = TaiUSP.getInstance();
        this.cusNo = taiuSP.getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSNO");
        this.sign = taiuSP.getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN");

        pending = new ArrayList<Object>();
    }


    public void setInstallInfo(Map<String, String> args, String cusNo, String sign) {
        // Keeps a reference to args rather than a copy, so changes the caller makes to that map
        // before submit appear in the encoded request.
        this.params = args;
        this.cusNo = cusNo;
        this.sign = sign;
    }

    public boolean hasPending() {
        return !pending.isEmpty();
    }

    /**
     * 对外提供的注册请求
     */
    public void submit() {
        sendInstall();
    }

    /**
     * 请求数据到服务器
     */
    private void sendInstall() {
        // The same timestamp is used in the signature input cusNo + sign + time and as the last
        // argument; e.g. C1, K9 and 123 give C1K9123.
        String system = String.valueOf(System.currentTimeMillis());
        OrderRequest task = new OrderRequest();
        // Priority 1 marks this reply as the submit reply in the callback.
        task.setPriority(1);
        task.toHttps("ORDER");
        task.setAttempts(2);
        task.setName("正在发送数据，请稍候……");
        task.setRequestArgs(cusNo, cusNo + sign + system, DataUtils.encodeParams("PDAREG", params), system);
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

        // Decides between re-running and a no-network toast; execute repeats the check through the
        // application's connection service.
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
        // Polling ends after 24 calls (24 × 300 = 7200): the counter is cleared and no read is
        // sent.
        if (retryCount * 300 == 7200) {
            retryCount = 0;
            return;
        }

        retryCount++;
        // Blocks the calling thread for 300 ms before each read request.
        SystemClock.sleep(300L);

        ReadReqTask readReq = new ReadReqTask();
        // Priority 2 sends the reply to the poll branch of the callback.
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
            // Priority 1 is the submit reply and 2 is the poll reply; other priorities do nothing.
            switch (task.getPriority()) {
                case 1:
                    if (response.isSuccess()) {
                        String message = (String) response.getData();
                        // A successful submit without RT=1 is still reported to the user: the
                        // parsed error code if there is one, otherwise a fixed QR-code warning. No
                        // poll starts in that case.
                        if (TextUtils.isEmpty(message) || !message.contains("RT=1")) {
                            String alertInfo = DataUtils.parseErrorCode(message);
                            if (!TextUtils.isEmpty(alertInfo)) {
                                showToast(alertInfo);
                            }else{
                                showToast("二维码异常，请更换！");
                            }
                            break;
                        }
                        Map<String, String> params = DataUtils.parseParams(message);
                        ssid = params.get("SSID");
                        pollResult(ssid);
                    } else {
                        // Failed submits go to the base handleResult, with the flag true only for
                        // response code 100.
                        handleResult((String) response.getData(), response.getCode() == 100);
                    }
                    break;
                case 2:
                    if (response.isSuccess()) {
                        // Clears loading and the counter, then posts the raw body under event code
                        // 291 for subscribers to parse.
                        dismissLoading();
                        String message = (String) response.getData();
                        resetRetry();
                        de.greenrobot.event.EventBus.getDefault().post(new EventMessage(291, message));
                    } else {
                        // Checks the 24-poll limit before reading the body; at the limit, an empty
                        // message replaces any error toast.
                        if (retryCount * 300 == 7200) {
                            dismissLoading();
                            resetRetry();
                            showMessage("");
                            return;
                        }
                        // An empty body only closes loading and keeps the counter. A body without
                        // RT is toasted as it is. When RT is present, a toast and reset follow
                        // only if an error code parses.
                        String message = (String) response.getData();
                        if (!TextUtils.isEmpty(message)) {
                            Map<String, String> params = DataUtils.parseParams(message);
                            String rtCode = params.get("RT");
                            // 如果不存在RT参数，则直接弹异常提示信息
                            if (TextUtils.isEmpty(rtCode)) {
                                dismissLoading();
                                showToast(message);
                                resetRetry();
                            } else {
                                dismissLoading();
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
            hasPending();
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
        // Null tasks are ignored. When the application's connection service reports offline, the
        // task is not run and a network-error toast is shown.
        if (task == null) {
            return;
        }
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            // One shared lifecycle listener is reused for every run.
            task.setLifecycleListener(lifecycleCallback);
            task.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }

    /**
     * Shows loading with the task's name unless attempts is 0, and logs the name at debug level.
     * onFinish returns early for attempts 2, the value every task here sets, so the callbacks
     * dismiss loading themselves.
     */
    private NetTask.TaskLifecycleListener lifecycleCallback = new NetTask.TaskLifecycleListener() {
        @Override public <T> void onStart(NetTask<T> task) {
            if (task.getAttempts() == 0) return;
            LogUtils.debug(tag, "mTaskLifecycleCallbacks = " + task.getName());
            if (getTaiuActivity() != null) {
                getTaiuActivity().showLoading(task.getShouldCache(), task.getName());
            } else if (getFragmentActivity() != null) {
                getFragmentActivity().showLoading(task.getShouldCache(), task.getName());
            }
        }

        @Override public <T> void onFinish(NetTask<T> task) {
            if (task.getAttempts() == 2) {
                return;
            }
            dismissLoading();
        }
    };
}

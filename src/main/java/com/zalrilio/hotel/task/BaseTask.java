package com.zalrilio.hotel.task;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.TaiUFragmentActivity;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.update.network.NetworkStatus;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.LogUtils;

import java.util.Map;

/**
 * Base of the tasks that run a server command for a screen: submit (OrderRequest), then poll
 * (ReadReqTask). It reaches the screen's loading dialog, error dialog and toasts.
 *
 * A task built with {@link #BaseTask(Activity)} can leave the whole round to this class: it sends
 * its command with {@link #sendCommand}, resends it with {@link #resendCommand}, and hears the
 * outcome in {@link #onCommandReply} (and, where it differs from the usual handling, the other
 * on... hooks). Tasks that run the round themselves use the no-argument constructor.
 */
public class BaseTask {

    /** The screen the task works for; set by every subclass constructor. */
    protected Activity activity;

    /** Company number and key, read when the task is made. */
    private String cusNo;
    private String signKey;

    /** Text of the loading dialog while polling. */
    protected String pollText = "等待服务器回复，请稍候……";

    /**
     * true: sending or resending the command leaves the poll count as it is (the ordering tasks,
     * like KvsReportTask); false: each send starts the count again.
     */
    protected boolean keepPollsOnSend = false;

    /** Polls of the current round; at 24 (24 × 300 ms = 7200 ms) the round gives up. */
    private volatile int pollCount = 0;

    /** The last command built, sent again as it is (same time and signature) on retry. */
    private NetTask lastCommand;

    /** For tasks that run the submit-and-poll round themselves. */
    public BaseTask() {
    }

    /**
     * For tasks that leave the round to this class: company number and key come from the
     * preferences, with placeholder defaults.
     */
    protected BaseTask(Activity activity) {
        this(activity, "YOUR_CUSNO", "YOUR_SIGN");
    }

    /**
     * @param cusNoDefault   company number when none is stored
     * @param signKeyDefault company key when none is stored
     */
    protected BaseTask(Activity activity, String cusNoDefault, String signKeyDefault) {
        this.activity = activity;
        TaiUSP taiuSP = TaiUSP.getInstance();
        this.cusNo = taiuSP.getPreferencesVal("SP_NET_SETTING_CUSNO", cusNoDefault);
        this.signKey = taiuSP.getPreferencesVal("SP_NET_SETTING_SIGN", signKeyDefault);
    }

    /** The activity when it is a TaiUActivity, else null. */
    protected TaiUActivity getTaiuActivity() {
        return activity instanceof TaiUActivity ? (TaiUActivity) activity : null;
    }

    /** The activity when it is a TaiUFragmentActivity (TaiUActivity included), else null. */
    protected TaiUFragmentActivity getFragmentActivity() {
        return activity instanceof TaiUFragmentActivity ? (TaiUFragmentActivity) activity : null;
    }

    /** Closes the screen's loading dialog. */
    protected void dismissLoading() {
        if (getTaiuActivity() != null) {
            getTaiuActivity().dismissLoading();
        } else if (getFragmentActivity() != null) {
            getFragmentActivity().dismissLoading();
        }
    }

    /**
     * The screen's error dialog with msg ("" = the network error text); its confirm calls the
     * screen's onConfirm, where screens retry.
     */
    protected void showMessage(String msg) {
        if (getTaiuActivity() != null) {
            getTaiuActivity().showProgressMessage(msg);
        } else if (getFragmentActivity() != null) {
            getFragmentActivity().showProgressMessage(msg);
        } else if (activity != null) {
            toast(TextUtils.isEmpty(msg) ? activity.getString(R.string.network_neterror) : msg);
        }
    }

    /**
     * A failed submit: closes the loading dialog, then a network error (no connection, time-out)
     * opens the error dialog with retry; any other failure shows the reply's ERR text, or the
     * reply itself when it has none, as a toast.
     */
    protected void handleResult(String data, boolean networkError) {
        dismissLoading();
        if (networkError) {
            showMessage("");
            return;
        }
        String message = DataUtils.parseErrorCode(data);
        if (TextUtils.isEmpty(message)) {
            message = data;
        }
        if (TextUtils.isEmpty(message) && activity != null) {
            message = activity.getString(R.string.network_request_failure);
        }
        toast(message);
    }

    private void toast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (getFragmentActivity() != null) {
            getFragmentActivity().showToast(msg);
        } else if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds the clerk and device arguments most commands carry: CL, POS, UID, IMEI, VERCODE,
     * VERNAME (in this order).
     */
    protected void putClientArgs(Map<String, String> args) {
        args.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        args.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        args.put("UID", DeviceUtils.getUid());
        args.put("IMEI", DeviceUtils.getImei(activity));
        args.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        args.put("VERNAME", AppInfoUtils.getVersionName(activity, false));
    }

    /**
     * Builds the command (OrderRequest, priority 1, signed with cusNo + key + time) and keeps it
     * as the last command, without sending it.
     *
     * @param command     the command name, e.g. "VIEWTB"
     * @param args        its arguments
     * @param loadingText text of the loading dialog while it is sent
     */
    protected void prepareCommand(String command, Map<String, String> args, String loadingText) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest request = new OrderRequest();
        request.setPriority(1);
        request.toHttps("ORDER");
        request.setAttempts(2);
        request.setName(loadingText);
        request.setRequestArgs(cusNo, cusNo + signKey + timestamp, DataUtils.encodeParams(command, args), timestamp);
        request.setResponseListener(commandListener);
        lastCommand = request;
    }

    /**
     * Builds the command (see prepareCommand) and sends it.
     */
    protected void sendCommand(String command, Map<String, String> args, String loadingText) {
        prepareCommand(command, args, loadingText);
        sendLastCommand();
    }

    /**
     * Sends the last command built (nothing when there is none).
     */
    protected void sendLastCommand() {
        if (!keepPollsOnSend) {
            resetPolls();
        }
        startRequest(lastCommand);
    }

    /**
     * 重发上一次的请求；没有时提示请求失败
     */
    protected void resendCommand() {
        if (lastCommand == null) {
            showTaskToast(activity.getString(R.string.network_request_failure));
            return;
        }
        sendLastCommand();
    }

    /**
     * Like resendCommand, but first checks the network itself: without one it only shows the
     * no-network text.
     */
    protected void resendCommandIfOnline() {
        if (lastCommand != null && !new NetworkStatus(activity).isConnected()) {
            showTaskToast(activity.getString(R.string.network_withoutnet));
            return;
        }
        resendCommand();
    }

    /**
     * 重置轮询次数
     */
    protected void resetPolls() {
        pollCount = 0;
    }

    /**
     * The poll succeeded (RT=1); the loading dialog is closed and the poll count reset already.
     *
     * @param reply the reply's fields (DataUtils.parseParams)
     * @param body  the reply as it came
     */
    protected void onCommandReply(Map<String, String> reply, String body) {
    }

    /**
     * The poll was answered without RT=1. Usual handling: close the loading dialog; a reply
     * without RT is shown as it is, one with RT (the server refused) shows its ERR; either resets
     * the poll count (an empty reply or one with RT but no ERR leaves it).
     */
    protected void onCommandRefused(String body) {
        dismissLoading();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        if (TextUtils.isEmpty(DataUtils.parseParams(body).get("RT"))) {
            showTaskToast(body);
            resetPolls();
        } else {
            String errorText = DataUtils.parseErrorCode(body);
            if (!TextUtils.isEmpty(errorText)) {
                showTaskToast(errorText);
                resetPolls();
            }
        }
    }

    /**
     * A poll failed after 24 polls: closes the loading dialog, resets the count and opens the
     * network error dialog, whose confirm lets the screen retry.
     */
    protected void onPollsUsedUp() {
        dismissLoading();
        resetPolls();
        showMessage("");
    }

    /**
     * The submit failed (networkError: no connection or time-out); see handleResult.
     */
    protected void onSubmitFailed(String body, boolean networkError) {
        handleResult(body, networkError);
    }

    /**
     * A request was not sent because there is no network.
     */
    protected void onNoNetwork() {
        showTaskToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
    }

    /**
     * Called just before each request of the round (submit or poll) goes out.
     */
    protected void onRequestStarting() {
    }

    /**
     * A toast of msg; nothing for an empty msg.
     */
    protected void showTaskToast(CharSequence msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void pollResult(String ssid) {
        // 最多轮询24次（24 × 300 ms = 7200 ms）
        if (pollCount * 300 == 7200) {
            pollCount = 0;
            return;
        }
        pollCount++;
        SystemClock.sleep(300);
        ReadReqTask queryRequest = new ReadReqTask();
        queryRequest.setPriority(2);
        queryRequest.setParams(cusNo, ssid, "utf-8", "TU");
        queryRequest.setName(pollText);
        queryRequest.setAttempts(2);
        queryRequest.setResponseListener(commandListener);
        startRequest(queryRequest);
    }

    private <T> void startRequest(NetTask<T> request) {
        if (request == null) return;
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            onRequestStarting();
            request.setLifecycleListener(loadingCallback);
            request.execute();
        } else {
            onNoNetwork();
        }
    }

    private final NetTask.ResponseListener commandListener = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> task, NetResponse response) {
            // Priority 1 is the submit, 2 a poll of its result.
            switch (task.getPriority()) {
                case 1:
                    if (response.isSuccess()) {
                        String data = (String) response.getData();
                        if (!TextUtils.isEmpty(data) && data.contains("RT=1")) {
                            pollResult(DataUtils.parseParams(data).get("SSID"));
                        }
                    } else {
                        onSubmitFailed((String) response.getData(), response.getCode() == 100);
                    }
                    break;
                case 2:
                    if (response.isSuccess()) {
                        dismissLoading();
                        resetPolls();
                        String data = (String) response.getData();
                        onCommandReply(DataUtils.parseParams(data), data);
                    } else if (pollCount * 300 == 7200) {
                        onPollsUsedUp();
                    } else {
                        onCommandRefused((String) response.getData());
                    }
                    break;
            }
        }
    };

    private final NetTask.TaskLifecycleListener loadingCallback = new NetTask.TaskLifecycleListener() {
        @Override
        public <T> void onStart(NetTask<T> task) {
            if (task.getAttempts() == 0) return;
            LogUtils.debug(BaseTask.this.getClass().getSimpleName(), "mTaskLifecycleCallbacks = " + task.getName());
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

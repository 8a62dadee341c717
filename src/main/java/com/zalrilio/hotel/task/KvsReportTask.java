/*
 * Sends a KVS report for a table, type, type name and optional message, then polls for the
 * server's verdict. setKvsInfo stores the values, and submit builds a priority-1 OrderRequest
 * under the KVSSEND command with login, POS, device and app-version fields added. A priority-1
 * reply containing RT=1 supplies the SSID that pollResult uses for a priority-2 ReadReqTask, and
 * both replies return through one callback keyed on priority. A successful read only produces a
 * toast when an error code parses. Failed reads show error toasts, or an empty message at the
 * 24-poll limit.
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
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.LogUtils;
import com.zalrilio.hotel.update.network.NetworkStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * KVS
 *
 */
public class KvsReportTask extends BaseTask {
    private final String tag = "KVSBeginTask";
    /**
     * Last submit task from sendKvs. retry re-runs this object as built, and before any submit,
     * retry only shows a failure toast.
     */
    private NetTask request;

    /**
     * 表单名
     */
    private String table;

    /**
     * These three are set by setKvsInfo and read only when sendKvs builds the request; msg is sent
     * only when it is non-empty.
     */
    private String kvsType;
    private String kvsTypeName;
    private String msg;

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
     * Company ID and key are read once from preferences, with the given default strings when
     * unset; nothing else in this class reassigns them.
     */
    public KvsReportTask(Activity activity) {
        this.activity = activity;

        TaiUSP taiuSP = TaiUSP.getInstance();
        this.cusNo = taiuSP.getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSNO");
        this.sign = taiuSP.getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN");

        pending = new ArrayList<Object>();
    }


    /**
     * 设置请求参数
     *
     * @param table 数据表名
     */
    public void setKvsInfo(String table, String kvsType, String kvsTypeName, String msg) {
        // Only stores the values; nothing is sent until submit.
        this.table = table;
        this.kvsType = kvsType;
        this.kvsTypeName = kvsTypeName;
        this.msg = msg;
    }

    public boolean hasPending() {
        return !pending.isEmpty();
    }

    /**
     * 对外提供的请求
     */
    public void submit() {
        sendKvs();
    }

    /**
     * 请求数据到服务器
     */
    private void sendKvs() {
        // Login name and POS fall back to empty strings when not stored. KVSTYPE and KVSTYPENAME
        // are put as given, even when null.
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", table);
        args.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        args.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        args.put("UID", DeviceUtils.getUid());
        args.put("IMEI", DeviceUtils.getImei(activity));
        args.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        args.put("VERNAME", AppInfoUtils.getVersionName(activity, false));
        args.put("KVSTYPE", this.kvsType);
        args.put("KVSTYPENAME", this.kvsTypeName);
        // MSG is left out of the map when msg is null or empty, rather than being sent as an empty
        // value.
        if (!TextUtils.isEmpty(this.msg)) {//描述
            args.put("MSG", this.msg);
        }
        // One timestamp serves as both the signature input suffix and the last argument; e.g. C1,
        // K9 and 123 give C1K9123.
        String system = String.valueOf(System.currentTimeMillis());
        OrderRequest task = new OrderRequest();
        // Priority 1 marks this reply as the submit reply in the callback.
        task.setPriority(1);
        task.toHttps("ORDER");
        task.setAttempts(2);
        task.setName("正在发送数据，请稍候……");
        task.setRequestArgs(cusNo, cusNo + sign + system, DataUtils.encodeParams("KVSSEND", args), system);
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
        // Priority 2 sends this reply to the poll branch of the callback.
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
                        // A successful submit without RT=1 just breaks out, with no toast, no poll
                        // and no explicit dismissal of loading.
                        if (TextUtils.isEmpty(message) || !message.contains("RT=1")) {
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
                        dismissLoading();
                        // On a successful read, the body is only checked for an error code, which
                        // is toasted if present; the counter is reset either way.
                        String errorCode = DataUtils.parseErrorCode((String) response.getData());
                        if (!TextUtils.isEmpty(errorCode)) {
                            showToast(errorCode);
                        }
                        resetRetry();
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
            // One shared lifecycle listener is reused for every run, including retries.
            task.setLifecycleListener(lifecycleCallback);
            task.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }

    /**
     * Shows loading with the task's name unless attempts is 0, and logs the name at debug level.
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
            // Returns early for attempts 2, the value every task here sets, so loading stays until
            // a response branch calls dismissLoading.
            if (task.getAttempts() == 2) {
                return;
            }
            dismissLoading();
        }
    };
}

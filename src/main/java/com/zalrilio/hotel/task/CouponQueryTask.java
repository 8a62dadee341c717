/*
 * Sends a coupon lookup for a table, order number and page to the server, then polls for the
 * answer and passes the parsed fields to a QueryResultListener. queryCoupon builds a priority-1
 * OrderRequest, and one shared callback tells the replies apart by priority. A priority-1 reply
 * containing RT=1 yields an SSID, which pollResult uses to send a priority-2 ReadReqTask. A
 * successful priority-2 reply resets retryCount and goes to the listener, while a failed one goes
 * through handleResponse. Call setRequestInfo, and setListener if results are wanted, before
 * queryCoupon, because the arguments are read when the request is built.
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
import com.zalrilio.hotel.update.network.NetworkStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 券码查询
 *
 */
public class CouponQueryTask extends BaseTask {

    /**
     * 回调请求结果监听
     */
    public interface QueryResultListener {
        /**
         * Receives the fields of a successful poll reply in this order: SRC, SRCNAME, PAGEID,
         * TICKET, RULERID, TOTNUMS, DESCDATA.
         */
        void onResult(String src, String srcName, String pageId, String ticket, String rulerId, String totNums, String descData);
    }


    /**
     * Used only in the priority-2 success branch; when it is null, poll results are dropped after
     * the loading indicator is dismissed.
     */
    private QueryResultListener listener;


    /**
     * Last submit task built by queryCoupon. retry re-executes this same object without calling
     * setRequestArgs again, so a retry carries the arguments and timestamp set when the task was
     * built.
     */
    private NetTask request;

    /**
     * 公司ID
     */
    private final String cusNo;

    /**
     * 公司Key
     */
    private final String sign;


    /**
     * 表名
     */
    private String table;

    /**
     * 预定单号
     */
    private String orderNum;

    /**
     * 页码
     */
    private String pageCode;

    /**
     * 轮询使用 retryCount * poll = 查询时长
     */
    private volatile int retryCount = 0;

    /**
     * SSID from the latest priority-1 reply that contained RT=1; pollResult receives it as a
     * parameter rather than reading this field.
     */
    private String ssid;

    /**
     * Company ID and key are read from preferences once, with the given default strings when
     * unset; both are final, so later preference changes do not reach this instance.
     */
    public CouponQueryTask(Activity activity) {
        this.activity = activity;

        TaiUSP taiuSP = TaiUSP.getInstance();
        this.cusNo = taiuSP.getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSNO");
        this.sign = taiuSP.getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN");
    }

    public void setRequestInfo(String table, String orderNum, String pageCode) {
        // Only stores the values; nothing is sent until queryCoupon reads them into the argument
        // map.
        this.table = table;
        this.orderNum = orderNum;
        this.pageCode = pageCode;
    }
    public void setListener(QueryResultListener listener){
        this.listener = listener;
    }

    /**
     * 请求数据到服务器
     */
    public void queryCoupon() {
        // The map is encoded under the COUYQDC command. SRC is always sent empty, and CL falls
        // back to an empty string when no login name is stored.
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", table);
        args.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        args.put("NUM", orderNum);
        args.put("SRC", "");
        args.put("PAGE", pageCode);
        args.put("UID", DeviceUtils.getUid());
        args.put("IMEI", DeviceUtils.getImei(activity));
        args.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        args.put("VERNAME", AppInfoUtils.getVersionName(activity, false));
        // One timestamp feeds both the signature input and the last request argument, so the two
        // always match; e.g. cusNo C1, sign K9 and time 123 give the signature input C1K9123.
        String system = String.valueOf(System.currentTimeMillis());
        OrderRequest task = new OrderRequest();
        // Priority 1 is how the callback recognises the submit reply, so it must stay different
        // from the poll task's priority 2.
        task.setPriority(1);
        task.toHttps("ORDER");
        task.setAttempts(2);
        task.setName("查验券中...");
        task.setRequestArgs(cusNo, cusNo + sign + system, DataUtils.encodeParams("COUYQDC", args), system);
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

        // Checks connectivity with NetworkStatus to choose the no-network toast; execute then
        // checks again through the application's connection service and shows its own toast if
        // that reports offline.
        if (new NetworkStatus(activity).isConnected()) {
            execute(request);
        } else {
            showToast(activity.getString(R.string.network_withoutnet));
        }
    }

    /**
     * 轮询结果
     */
    private void pollResult(String ssid) {
        // Stops after 24 polls (24 × 300 = 7200): the counter is cleared and no read task is sent.
        // The test is an exact match, so it relies on retryCount rising by one per call from zero.
        if (retryCount * 300 == 7200) {
            retryCount = 0;
            return;
        }

        retryCount++;
        // Blocks the calling thread for 300 ms before each read, which spaces the polls apart.
        SystemClock.sleep(300L);

        ReadReqTask readReq = new ReadReqTask();
        // Priority 2 sends this reply to the poll branch of the shared callback.
        readReq.setPriority(2);
        readReq.setParams(cusNo, ssid, "utf-8", "TU");
        readReq.setName("等待服务器回复，请稍候……");
        readReq.setAttempts(2);
        readReq.setResponseListener(callback);
        execute(readReq);
    }

    /**
     * 处理请求相应
     *
     * @param response body内容
     */
    private void handleResponse(String response) {
        // Uses the same 24-poll limit as pollResult. When the limit is reached, loading is closed,
        // the counter is cleared and an empty message is shown, and the body is not parsed.
        if (retryCount * 300 == 7200) {
            dismissLoading();
            resetRetry();
            showMessage("");
            return;
        }

        // An empty body only closes the loading indicator and keeps retryCount as it is.
        if (!TextUtils.isEmpty(response)) {
            Map<String, String> params = DataUtils.parseParams(response);
            String rtCode = params.get("RT");
            // 如果不存在RT参数，则直接弹异常提示信息
            if (TextUtils.isEmpty(rtCode)) {
                dismissLoading();
                showToast(response);
                resetRetry();
            } else {
                // When an RT value is present, a toast and a counter reset happen only if an error
                // code parses; otherwise loading closes silently and the count is kept.
                dismissLoading();
                String errorCode = DataUtils.parseErrorCode(response);
                if (!TextUtils.isEmpty(errorCode)) {
                    showToast(errorCode);
                    resetRetry();
                }
            }
        } else {
            dismissLoading();
        }
    }

    /**
     * Priority tells the two kinds of reply apart: 1 is the submit task from queryCoupon and 2 is
     * the read task from pollResult. Any other priority falls through with no action.
     */
    private final NetTask.ResponseListener callback = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> task, NetResponse response) {
            switch (task.getPriority()) {
                case 1:
                    if (response.isSuccess()) {
                        String message = (String) response.getData();
                        // A successful submit without RT=1 in its body ends here with no toast, no
                        // poll and no explicit dismissal of loading.
                        if (TextUtils.isEmpty(message) || !message.contains("RT=1")) {
                            return;
                        }
                        Map<String, String> params = DataUtils.parseParams(message);
                        ssid = params.get("SSID");
                        pollResult(ssid);
                    } else {
                        // Failed submits go to the base class's handleResult, with the flag true
                        // only for response code 100.
                        handleResult((String) response.getData(), response.getCode() == 100);
                    }
                    break;
                case 2:
                    if (response.isSuccess()) {
                        // Clears loading and the counter before handing off, so the next query
                        // counts from zero.
                        dismissLoading();
                        resetRetry();
                        String message = (String) response.getData();
                        Map<String, String> map = DataUtils.parseParams(message);
                        if(map!=null && listener != null){
                            listener.onResult(map.get("SRC"), map.get("SRCNAME"),
                                    map.get("PAGEID"), map.get("TICKET"),
                                    map.get("RULERID"), map.get("TOTNUMS"),
                                    map.get("DESCDATA"));
                        }
                    } else {
                        handleResponse((String) response.getData());
                    }
                    break;
            }
        }
    };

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
            // A new adapter is attached on every run, including retries of the same task.
            task.setLifecycleListener(new LifecycleAdapter());
            task.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }

    /**
     * Drives the shared loading indicator from the task lifecycle. Tasks with attempts 0 show
     * nothing, and onFinish returns early for attempts 2, the value set on every task built here,
     * which leaves dismissal to the response callback.
     */
    private class LifecycleAdapter implements NetTask.TaskLifecycleListener {
        @Override public <T> void onStart(NetTask<T> task) {
            if (task.getAttempts() == 0) {
                return;
            }
            if (getTaiuActivity() != null) {
                // The taiu activity is preferred, and the fragment activity is used only when it
                // is null; if both are null, no loading is shown.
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
    }

    /**
     * Synchronized on this instance, so concurrent callers create and show toasts one at a time.
     */
    private synchronized void showToast(CharSequence text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

}

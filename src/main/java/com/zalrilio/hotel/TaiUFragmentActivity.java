package com.zalrilio.hotel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.lib.volley.net.task.TimeoutStringTask;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.task.OrderRequest;
import com.zalrilio.hotel.task.ReadReqTask;
import com.zalrilio.hotel.update.network.NetworkStatus;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.view.NetErrDialog;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Base of every screen: toasts, the loading dialog, the network-error dialog, EventBus
 * registration, and the submit-and-poll exchange with the restaurant server (a submit has
 * priority 1, each poll priority 2; both answer in onTaskResult).
 */
public class TaiUFragmentActivity extends FragmentActivity {

    private ProgressDialog loadingDialog;
    private NetErrDialog netErrDialog;
    private NetTask<?> currentTask;
    private int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPreLoad();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        onPostLoad();
        super.onDestroy();
    }

    /** Registers this screen for EventBus events; calling it again does nothing. */
    public void onPreLoad() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /** Unregisters this screen from EventBus; calling it again does nothing. */
    public void onPostLoad() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(EventMessage event) {
    }

    public void showToast(String msg) {
        showToast((CharSequence) msg);
    }

    public void showToast(CharSequence msg) {
        if (!isFinishing() && !TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading() {
        showLoading(false, "正在加载，请稍候……");
    }

    public void showLoading(boolean cancelable, String msg) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (shouldFinishOnDismiss()) {
                        finish();
                    }
                }
            });
        }
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setMessage(msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showLoadingDialog(boolean cancelable, String msg) {
        showLoading(cancelable, msg);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Whether the screen closes when the loading dialog is cancelled with back. */
    protected boolean shouldFinishOnDismiss() {
        return false;
    }

    /**
     * The network-error dialog with msg (empty: the network error text); its confirm calls
     * onConfirm and onRetry.
     */
    public void showProgressMessage(String msg) {
        if (isFinishing()) {
            return;
        }
        if (netErrDialog == null) {
            netErrDialog = new NetErrDialog(this);
            netErrDialog.setListener(new NetErrDialog.NetErrListener() {
                @Override
                public void onConfirm() {
                    TaiUFragmentActivity.this.onConfirm();
                    onRetry();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        netErrDialog.setMessage(TextUtils.isEmpty(msg) ? getString(R.string.network_neterror) : msg);
    }

    public void showErrorMessage(String error) {
        showProgressMessage(error);
    }

    /** Confirm of the network-error dialog; screens retry their own request here. */
    public void onConfirm() {
    }

    /** Second retry hook of the network-error dialog. */
    public void onRetry() {
    }

    public boolean isNetworkConnected() {
        return new NetworkStatus(this).isConnected();
    }

    /** Starts a task whose reply comes back in onTaskResult. */
    public <T> void startTask(NetTask<T> task) {
        if (!isNetworkConnected()) {
            showToast(getString(R.string.network_neterror));
            return;
        }
        currentTask = task;
        task.setResponseListener(new NetTask.ResponseListener() {
            @Override
            public <R> void onResponse(NetTask<R> t, NetResponse response) {
                onTaskResult((TimeoutStringTask) t, response);
            }
        });
        task.setLifecycleListener(new NetTask.TaskLifecycleListener() {
            @Override
            public <R> void onStart(NetTask<R> t) {
                if (t.getAttempts() != 0) {
                    showLoading(t.getShouldCache(), t.getName());
                }
            }

            @Override
            public <R> void onFinish(NetTask<R> t) {
                if (t.getAttempts() != 2) {
                    dismissLoading();
                }
            }
        });
        task.execute();
    }

    /** Every reply of a task started through startTask, sendOrderRequest or pollResponse. */
    public void onTaskResult(TimeoutStringTask task, NetResponse response) {
    }

    /** Submits a server command (priority 1). */
    public void sendOrderRequest(String cmd, Map<String, String> params) {
        String cusNo = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "");
        String signKey = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", "");
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest request = new OrderRequest();
        request.setPriority(1);
        request.toHttps("ORDER");
        request.setAttempts(2);
        request.setName("正在发送数据，请稍候……");
        request.setRequestArgs(cusNo, cusNo + signKey + timestamp, DataUtils.encodeParams(cmd, params), timestamp);
        resetRequestCount();
        startTask(request);
    }

    /** Asks for the reply of a submitted command (priority 2), at most 24 times 300 ms. */
    public void pollResponse(String ssid) {
        if (requestCount * 300 == 7200) {
            resetRequestCount();
            return;
        }
        requestCount++;
        SystemClock.sleep(300);
        ReadReqTask request = new ReadReqTask();
        request.setPriority(2);
        request.setParams(TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", ""), ssid, "utf-8", "TU");
        request.setName("等待服务器回复，请稍候……");
        request.setAttempts(2);
        startTask(request);
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void resetRequestCount() {
        requestCount = 0;
    }

    /** Sends the last request again. */
    public void retryCurrentTask() {
        if (currentTask != null) {
            startTask(currentTask);
        }
    }

    public void retryRequest() {
        retryCurrentTask();
    }

    public void cancelRequest() {
        currentTask = null;
        dismissLoading();
    }

    /** Called when a submit-and-poll exchange is over. */
    public void onRequestComplete() {
    }

    /** Keeps the system keyboard away from a field that the app's own keypad fills. */
    public void disableSoftInput(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
    }

    public void forbidSoftInput(EditText editText) {
        disableSoftInput(editText);
    }
}

package com.zalrilio.hotel.task;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUFragmentActivity;
import com.zalrilio.hotel.utils.DataUtils;

/**
 * Base of the tasks that run a server command for a screen: submit (OrderRequest), then poll
 * (ReadReqTask). It reaches the screen's loading dialog, error dialog and toasts.
 */
public class BaseTask {

    /** The screen the task works for; set by every subclass constructor. */
    protected Activity activity;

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
}

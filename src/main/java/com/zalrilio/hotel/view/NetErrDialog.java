/*
 * Centered two-button message dialog that reports cancel or confirm through NetErrListener and
 * then closes. Content is set with setMessage or showOkOnly, both of which show the dialog first
 * so the views from onCreate exist. Touching outside does not close it, so a button must be used.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalrilio.hotel.R;

public class NetErrDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private Button leftButton, rightButton;

    /**
     * Package-private and may stay null, in which case clicks only dismiss.
     */
    NetErrListener listener;

    public NetErrDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_net_err_layout);
        titleView = findViewById(R.id.tv_cdialog_title);
        leftButton = findViewById(R.id.btn_cdialog_left);
        rightButton = findViewById(R.id.btn_cdialog_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cdialog_left: //取消
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_cdialog_right: //确认
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
        dismiss();
    }

    public void setMessage(String message) {
        this.show();
        // An empty or null message keeps the title text already in the layout or from an earlier
        // call.
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        }
    }

    /**
     * Hides the cancel button and relabels the right one with str_ok; nothing here makes the left
     * button visible again, so later setMessage calls on this instance still show one button.
     */
    public void showOkOnly(String message,boolean showButton) {
        this.show();
        leftButton.setVisibility(View.GONE);
        rightButton.setText(R.string.str_ok);
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
        }
    }

    public void setListener(NetErrListener listener) {
        this.listener = listener;
    }

    /**
     * 弹窗行为监听
     */
    public interface NetErrListener {
        void onConfirm();

        void onCancel();
    }
}

/*
 * Displays a message with a single confirm button. showMessage and showColoredMessage open the
 * dialog, hide the left button, and show the title text or hide it when the message is empty. Only
 * the right button reports to MessageListener.onConfirm; the close view just dismisses. Outside
 * touches do not close the dialog.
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

public class MessageDialog extends Dialog implements View.OnClickListener {
    private Context context;
    MessageListener listener;
    private TextView titleView;
    private Button leftButton;

    public MessageDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_merge);

        titleView = (TextView) findViewById(R.id.tv_cdialog_title);
        TextView closeView = (TextView) findViewById(R.id.tv_cdialog_close);
        leftButton = (Button) findViewById(R.id.btn_cdialog_left);
        Button rightButton = (Button) findViewById(R.id.btn_cdialog_right);
        // Both labels are set here, although both show methods hide the left button afterwards.
        leftButton.setText("关闭");
        rightButton.setText("确定");
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cdialog_right:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
        // Every click path ends here, so a confirm also closes the dialog.
        dismiss();
    }


    public void showMessage(String message) {
        show();
        // This runs after show() because leftButton is assigned in onCreate, which the first show
        // triggers.
        leftButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // An empty or null message hides the title instead of showing a blank line.
            titleView.setVisibility(View.GONE);
        }
    }

    public void showColoredMessage(String message, boolean isError) {
        show();
        leftButton.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);
            // The colour stays on this TextView after the call. showMessage never resets it, so a
            // later plain message on the same instance keeps this colour.
            titleView.setTextColor(context.getResources().getColor(R.color.pub_color_seveneen));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }


    public interface MessageListener {
        void onConfirm();
    }
}

/*
 * General message dialog with left and right buttons that report through ButtonListener and then
 * close. setMessage shows it and sets the text; setButtonsVisible also chooses which buttons
 * appear. Touching outside does not close it.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalrilio.hotel.R;

/**
 * 通用弹窗
 */
public class NormalDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private Button leftButton, rightButton;
    private View dividerView;

    /**
     * Package-private and may be null, in which case clicks only dismiss.
     */
    ButtonListener listener;

    public NormalDialog(Context context) {
        super(context, R.style.dialog_order_merge);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal_layout);
        titleView = findViewById(R.id.tv_cdialog_title);
        leftButton = findViewById(R.id.btn_cdialog_left);
        dividerView = findViewById(R.id.view_cdialog_btn_divider);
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
                    listener.onLeftClick();
                }
                break;
            case R.id.btn_cdialog_right: //确认
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
            default:
                break;
        }
        // Dismisses after every click, whether or not a listener is set.
        this.dismiss();
    }

    public void setMessage(String message) {
        // show() runs first so titleView exists; the message is applied as given, so an empty one
        // blanks the title.
        this.show();
        titleView.setText(message);
    }

    /**
     * Each button follows its flag, but the divider is only ever hidden here: calling with (false,
     * true) and then (true, true) on the same instance shows both buttons with no divider.
     */
    public void setButtonsVisible(String message, boolean showLeft, boolean showConfirm) {
        setMessage(message);
        if (!showLeft) {
            leftButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        if (!showConfirm) {
            rightButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    /**
     * 弹窗行为监听
     */
    public interface ButtonListener {
        void onLeftClick();

        void onRightClick();
    }
}

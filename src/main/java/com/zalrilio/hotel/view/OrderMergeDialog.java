/*
 * Centered confirmation dialog with a title, two labelled buttons and a close control, reporting
 * button choices through ActionListener. setTexts shows the dialog and then fills all three texts,
 * so it is the way callers open it. Any click closes it; touching outside does not.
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

public class OrderMergeDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private Button leftButton, rightButton;
    private ActionListener listener;

    public OrderMergeDialog(Context context) {
        super(context, R.style.dialog_order_merge);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_merge);
        titleView = findViewById(R.id.tv_cdialog_title);
        // Kept local because it only needs a click handler; it reaches the default branch and
        // dismisses with no callback.
        TextView closeView = findViewById(R.id.tv_cdialog_close);
        leftButton = findViewById(R.id.btn_cdialog_left);
        rightButton = findViewById(R.id.btn_cdialog_right);

        closeView.setOnClickListener(this);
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
            case R.id.btn_cdialog_left:
                if (listener != null) {
                    listener.onLeftClick();
                }
                break;
            case R.id.btn_cdialog_right:
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
            case R.id.tv_cdialog_close:
            default:
                break;
        }
        // Runs for every clicked view, after the matching callback if any.
        dismiss();
    }

    public void setTexts(String title, String leftTxt, String rightTxt) {
        // show() first so onCreate has found the views that are filled next.
        this.show();
        titleView.setText(title);
        leftButton.setText(leftTxt);
        rightButton.setText(rightTxt);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * 弹窗行为监听
     */
    public interface ActionListener {
        void onLeftClick();

        void onRightClick();
    }
}

/*
 * Modal confirm dialog with a title and two buttons, where either button calls the matching
 * ConfirmListener method, if one is set, and then dismisses. Callers set the listener and call
 * showDialog or showDialogWithColor, which show the dialog before filling texts because the views
 * are only looked up in onCreate.
 */
package com.zalrilio.hotel.utils;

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

/**
 * 确定取消对话框
 * <p/>
 * 这是一个模态对话框
 *
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private Context context;
    ConfirmListener listener;

    public interface ConfirmListener{
        void onLeftClick();
        void onRightClick();
    }

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_err_layout);
        titleView = (TextView) findViewById(R.id.tv_cdialog_title);
        leftButton = (Button) findViewById(R.id.btn_cdialog_left);
        rightButton = (Button) findViewById(R.id.btn_cdialog_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        //居中显示，点击外部不能取消
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Only outside touches are blocked; the back key can still cancel the dialog, and then
        // neither listener method runs.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cdialog_left: {
                if(listener != null){
                    listener.onLeftClick();
                }
            }
            break;
            case R.id.btn_cdialog_right: {
                if(listener != null){
                    listener.onRightClick();
                }
            }
            break;
        }
        // Dismissal follows the callback, so the listener runs while the dialog is still showing;
        // with no listener a click just closes it.
        dismiss();
    }


    public void showDialogWithColor(String title, String left, String right, boolean withAnim){
        // Order matters: Dialog runs onCreate on its first show, so the view fields are null until
        // this call returns.
        show();
        // An empty title leaves all three texts as the layout defines them; button labels are
        // applied only together with a title.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            // The colour stays on the view for later showDialog calls on the same instance.
            titleView.setTextColor(context.getResources().getColor(R.color.color_ff6664));
            leftButton.setText(left);
            rightButton.setText(right);
        }
    }

    public void showDialog(String title, String left, String right){
        show();
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            leftButton.setText(left);
            rightButton.setText(right);
        }
    }

   public void setListener(ConfirmListener l){
        listener = l;
   }

}

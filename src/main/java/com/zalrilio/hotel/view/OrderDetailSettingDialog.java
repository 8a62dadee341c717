/*
 * Bottom sheet offering a yes, no or default choice for an order-detail setting. The choice is
 * reported to OnOrderDetailSelectedListener as the plain label "是", "否" or "默认", so receivers must
 * match these exact strings. Each row tap ends in dismiss, and the cancel row and outside taps
 * close the sheet without a callback.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalrilio.hotel.R;

public class OrderDetailSettingDialog extends Dialog implements View.OnClickListener {

    private LinearLayout orderDetailLayout;
    private LinearLayout notOrderDetailLayout;
    private LinearLayout defaultSettingLayout;
    private LinearLayout cancelLayout;

    private OnOrderDetailSelectedListener listener;

    public OrderDetailSettingDialog(Context context) {
        super(context, R.style.dialog_float_up);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_order_is_dialog);

        orderDetailLayout = (LinearLayout) findViewById(R.id.ll_order_is_detail);
        notOrderDetailLayout = (LinearLayout) findViewById(R.id.ll_order_not_detail);
        defaultSettingLayout = (LinearLayout) findViewById(R.id.ll_setting_default);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);

        orderDetailLayout.setOnClickListener(this);
        notOrderDetailLayout.setOnClickListener(this);
        defaultSettingLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // ll_setting_default sends "默认"; OrderTypeDialog uses the same id and label, but each
        // dialog has its own listener.
        switch (v.getId()) {
            case R.id.ll_order_is_detail:
                if(listener != null) {
                    listener.onOrderDetailSelected("是");
                }
                break;
            case R.id.ll_order_not_detail:
                if(listener != null) {
                    listener.onOrderDetailSelected("否");
                }
                break;
            case R.id.ll_setting_default:
                if(listener != null) {
                    listener.onOrderDetailSelected("默认");
                }
                break;
        }
        // Runs after every row tap, so the sheet never stays open once a row is pressed.
        dismiss();
    }

    public interface OnOrderDetailSelectedListener {
        void onOrderDetailSelected(String keyboardType);
    }

    public void setListener(OnOrderDetailSelectedListener listener) {
        this.listener = listener;
    }
}

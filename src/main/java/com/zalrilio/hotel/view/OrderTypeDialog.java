/*
 * Bottom sheet for choosing the order page layout. The choice is reported to
 * OnOrderTypeSelectedListener as the plain label "九宫格" (grid), "列表" (list) or "默认" (default). The
 * listener field is read at click time, so setListener works whether it is called before or after
 * show. Any row tap dismisses the sheet; cancel and outside taps send nothing.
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

public class OrderTypeDialog extends Dialog implements View.OnClickListener {

    private LinearLayout gridLayout;
    private LinearLayout listLayout;
    private LinearLayout defaultSettingLayout;
    private LinearLayout cancelLayout;

    private OnOrderTypeSelectedListener listener;

    public OrderTypeDialog(Context context) {
        super(context, R.style.dialog_float_up);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_order_type);

        gridLayout = (LinearLayout) findViewById(R.id.ll_order_page_grid);
        listLayout = (LinearLayout) findViewById(R.id.ll_order_page_list);
        defaultSettingLayout = (LinearLayout) findViewById(R.id.ll_setting_default);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);

        gridLayout.setOnClickListener(this);
        listLayout.setOnClickListener(this);
        defaultSettingLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // The cancel row has no case and only dismisses, and a null listener drops the choice
        // without notice.
        switch (v.getId()) {
            case R.id.ll_order_page_grid:
                if(listener != null) {
                    listener.onOrderTypeSelected("九宫格");
                }
                break;
            case R.id.ll_order_page_list:
                if(listener != null) {
                    listener.onOrderTypeSelected("列表");
                }
                break;
            case R.id.ll_setting_default:
                if(listener != null) {
                    listener.onOrderTypeSelected("默认");
                }
                break;
        }
        dismiss();
    }

    public interface OnOrderTypeSelectedListener {
        void onOrderTypeSelected(String keyboardType);
    }

    public void setListener(OnOrderTypeSelectedListener listener) {
        this.listener = listener;
    }
}

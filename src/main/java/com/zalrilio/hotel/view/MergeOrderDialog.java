/*
 * Asks whether to merge an order. showOrder opens the dialog, stores the Tr_cata and formats its
 * c_desc into the title. The left and right buttons pass that stored order to the matching
 * MergeOrderListener method. Every click, including the close view, dismisses the dialog, and
 * outside touches do not cancel it.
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
import com.zalrilio.hotel.db.model.Tr_cata;

public class MergeOrderDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Tr_cata order;
    MergeOrderListener listener;
    private TextView titleView;
    public MergeOrderDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_merge);

        titleView = (TextView) findViewById(R.id.tv_cdialog_title);
        TextView closeView = (TextView) findViewById(R.id.tv_cdialog_close);
        Button leftButton = (Button) findViewById(R.id.btn_cdialog_left);
        Button rightButton = (Button) findViewById(R.id.btn_cdialog_right);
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
        switch (v.getId()){
            case R.id.btn_cdialog_left:
                if (listener != null){
                    // order is whatever showOrder last stored; if the dialog was opened with plain
                    // show(), it is null here.
                    listener.onLeftAction(order);
                }
                break;
            case R.id.btn_cdialog_right:
                if (listener != null){
                    listener.onRightAction(order);
                }
                break;
        }
        dismiss();
    }

    public void showOrder(Tr_cata order) {
        // show() comes first because the first show runs onCreate, which assigns the titleView
        // used two lines below.
        show();
        this.order = order;
        // order must not be null, because its c_desc is read here to fill
        // R.string.str_is_merge_order.
        titleView.setText(context.getString(R.string.str_is_merge_order,order.c_desc));
    }

    public void setListener(MergeOrderListener listener) {
        this.listener = listener;
    }


    public interface MergeOrderListener{
        void onLeftAction(Tr_cata order);
        void onRightAction(Tr_cata order);
    }
}

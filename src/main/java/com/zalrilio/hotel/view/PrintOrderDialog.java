/*
 * Shows order text with Close and Print buttons. The preference sp_print_type, read from TaiUSP
 * with a default of 0, decides two things: whether Print is visible, and whether the title uses
 * the R.string.str_printer_data format or the raw key. showOrderInfo opens the dialog and fills it
 * from a KeyValue. Print passes that KeyValue to PrintOrderListener.onPrint, and any click
 * dismisses the dialog.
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
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.db.TaiUSP;

public class PrintOrderDialog extends Dialog implements View.OnClickListener {
    private Button printButton;
    private Context context;
    private KeyValue orderInfo;
    PrintOrderListener listener;
    private TextView titleView;
    public PrintOrderDialog(Context context) {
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
        printButton = (Button) findViewById(R.id.btn_cdialog_right);
        leftButton.setText("关闭");
        printButton.setText("打印");
        leftButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // print type 1 enables printing
        int sp_print_type = TaiUSP.getInstance().getPreferencesVal("sp_print_type", 0);
        // Only the value 1 shows Print. 0, which is the default when nothing is stored, and every
        // other value hide it.
        if (sp_print_type == 1){
            printButton.setVisibility(View.VISIBLE);
        }else {
            printButton.setVisibility(View.GONE);
        }
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cdialog_right:
                if (listener != null){
                    // orderInfo comes from the last showOrderInfo call.
                    listener.onPrint(orderInfo);
                }
                break;
        }
        dismiss();
    }

    public void showOrderInfo(KeyValue order) {
        // show() must come before the view updates, because the first show runs onCreate, which
        // creates titleView and printButton.
        show();
        this.orderInfo = order;
        // With a null order or key, the title and button keep their earlier state, and onPrint
        // would receive that null order.
        if (order != null && order.key != null){
            // The preference is read again here, so a change made after the dialog was created
            // takes effect on each show.
            int sp_print_type = TaiUSP.getInstance().getPreferencesVal("sp_print_type", 0);
            if (sp_print_type == 1){
                printButton.setVisibility(View.VISIBLE);
                titleView.setText(context.getString(R.string.str_printer_data,order.key));
            }else {
                printButton.setVisibility(View.GONE);
                titleView.setText(order.key);
            }
        }
    }

    public void setListener(PrintOrderListener listener) {
        this.listener = listener;
    }


    public interface PrintOrderListener{
        void onPrint(KeyValue order);
    }
}

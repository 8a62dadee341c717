/*
 * Tells the user that a table already has an order and offers three choices. The choice is
 * reported to OnFastOrderActionListener as an action code: 1 to continue ordering, 2 to reset, 0
 * to cancel. The dialog is opened through showOrderedTable, which shows it and then fills the
 * title from the table and order numbers. A click on any of the three buttons closes the dialog
 * after the listener is told.
 */
package com.zalrilio.hotel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrilio.hotel.R;

public class FastOrderedDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private String tableName;
    private Context ownerContext;

    OnFastOrderActionListener listener;

    public FastOrderedDialog(Context context) {
        super(context, R.style.dialog_order_merge);
        ownerContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fast_ordered_layout);

        titleView = (TextView) findViewById(R.id.tv_cdialog_title);

        TextView continueOrderButton = (TextView) findViewById(R.id.btn_continue_order);
        TextView resetOrderButton = (TextView) findViewById(R.id.btn_reset_order);
        TextView cancelButton = (TextView) findViewById(R.id.btn_cancel);
        continueOrderButton.setOnClickListener(this);
        resetOrderButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Outside touches do not dismiss this dialog, so an accidental tap beside it cannot skip
        // the choice.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue_order:
                if (listener != null) {
                    listener.onAction(1);
                }
                break;
            case R.id.btn_reset_order:
                if (listener != null) {
                    listener.onAction(2);
                }
                break;
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.onAction(0);
                }
                break;
            default:
        }
        // Runs for every click, even when no listener is set, so the dialog closes after any
        // choice.
        dismiss();
    }

    public void showOrderedTable(String tableNo, String orderNo) {
        // Shown before setText because titleView is bound in onCreate, which runs on the first
        // show. The title string is formatted with tableNo first and orderNo second.
        show();
        tableName = tableNo;
        titleView.setText(ownerContext.getString(R.string.fast_order_ordered_table, tableNo, orderNo));
    }

    public interface OnFastOrderActionListener {
        void onAction(int action);
    }

    public void setListener(OnFastOrderActionListener listener) {
        this.listener = listener;
    }
}

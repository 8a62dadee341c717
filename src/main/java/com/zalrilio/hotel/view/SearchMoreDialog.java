/*
 * Bottom-anchored menu, laid out by R.layout.dialog_search_more, with printer and reminder actions
 * plus cancel. Printer and reminder taps call the matching SearchMoreListener method; cancel has
 * no case. Every tap, and any touch outside, closes the dialog.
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

public class SearchMoreDialog extends Dialog implements View.OnClickListener {
    private LinearLayout printerLayout;
    private LinearLayout reminderLayout;
    private LinearLayout cancelLayout;
    /**
     * Null until setListener is called; the rows still close the dialog without it.
     */
    private SearchMoreListener listener;

    public SearchMoreDialog(Context context) {
        super(context, R.style.dialog_float_up);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_more);

        printerLayout = (LinearLayout) findViewById(R.id.ll_tv_printer);
        reminderLayout = (LinearLayout) findViewById(R.id.ll_tv_reminder);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);

        printerLayout.setOnClickListener(this);
        reminderLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Touching outside closes the menu without calling the listener.
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_tv_printer:
                if (listener != null){
                    listener.onPrinter();
                }
                break;
            case R.id.ll_tv_reminder:
                if (listener != null){
                    listener.onReminder();
                }
                break;
        }
        // Single exit for every row, reached after the callback, if there is one.
        dismiss();
    }

    public void setListener(SearchMoreListener listener) {
        this.listener = listener;
    }

    public interface SearchMoreListener {
        void onReminder();
        void onPrinter();
    }
}

/*
 * Lets the user choose between "http" and "https" from a bottom sheet and passes the chosen scheme
 * string to OnNetTypeSelectedListener. The cancel row and outside taps close the sheet without a
 * callback. A tap on any row dismisses the sheet after the switch.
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

public class NetTypeDialog extends Dialog implements View.OnClickListener {

    private LinearLayout httpLayout;
    private LinearLayout httpsLayout;
    private LinearLayout cancelLayout;

    private OnNetTypeSelectedListener listener;

    public NetTypeDialog(Context context) {
        super(context, R.style.dialog_float_up);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_net_type);

        httpLayout = (LinearLayout) findViewById(R.id.ll_http);
        httpsLayout = (LinearLayout) findViewById(R.id.ll_https);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);

        httpLayout.setOnClickListener(this);
        httpsLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Only the two scheme rows have cases; ll_cancel reaches dismiss with no callback, and so
        // does any tap when no listener is set.
        switch (v.getId()) {
            case R.id.ll_http:
                if(listener != null) {
                    listener.onNetTypeSelected("http");
                }
                break;
            case R.id.ll_https:
                if(listener != null) {
                    listener.onNetTypeSelected("https");
                }
                break;
        }
        dismiss();
    }

    public interface OnNetTypeSelectedListener {
        void onNetTypeSelected(String netType);
    }

    public void setListener(OnNetTypeSelectedListener listener) {
        this.listener = listener;
    }
}

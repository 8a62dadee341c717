/*
 * Bottom-anchored chooser for a POS device type. The int posType, given to the constructor or to
 * showWithType, decides whether the Sunmi and Jicai rows are offered. Each device row maps to one
 * DeviceUtils.DeviceType value, which is passed to PosTypeListener.onPosTypeSelected. The cancel
 * row reports nothing, and every tap dismisses the dialog.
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
import com.zalrilio.hotel.utils.DeviceUtils;

public class PosTypeDialog extends Dialog implements View.OnClickListener {
    private LinearLayout lklLayout;
    private LinearLayout lcswLayout;
    private LinearLayout xdlLayout;
    private LinearLayout liandiLayout;
    private LinearLayout jicaiLayout;
    private LinearLayout sunmiLayout;
    private LinearLayout noneLayout;
    private LinearLayout cancelLayout;
    /**
     * Defaults to -1, which matches neither 1 nor 3, so both the Sunmi and Jicai rows are shown.
     */
    private int posType = -1;
    private PosTypeListener listener;

    public PosTypeDialog(Context context,int posType) {
        super(context, R.style.dialog_float_up);
        // Read by onCreate on the first show; showWithType may replace it later.
        this.posType = posType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pos_type);

        lklLayout = (LinearLayout) findViewById(R.id.ll_pos_type_lkl);
        lcswLayout = (LinearLayout) findViewById(R.id.ll_pos_type_lcsw);
        jicaiLayout = (LinearLayout) findViewById(R.id.ll_pos_type_jicai);
        liandiLayout = (LinearLayout) findViewById(R.id.ll_pos_type_liandi);
        xdlLayout = (LinearLayout) findViewById(R.id.ll_pos_type_xdl);
        sunmiLayout = (LinearLayout) findViewById(R.id.ll_pos_type_sunmi);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        noneLayout = (LinearLayout) findViewById(R.id.ll_pos_type_none);

        // pos types 1 and 3 hide the Sunmi and Jicai options
        if (posType == 1 || posType == 3){
            sunmiLayout.setVisibility(View.GONE);
            jicaiLayout.setVisibility(View.GONE);
        }else {
            // Example: posType 2 or the default -1 lands here and both rows are shown. Setting
            // VISIBLE explicitly matters because showWithType reuses the same views after hiding
            // them.
            sunmiLayout.setVisibility(View.VISIBLE);
            jicaiLayout.setVisibility(View.VISIBLE);
        }

        lklLayout.setOnClickListener(this);
        lcswLayout.setOnClickListener(this);
        xdlLayout.setOnClickListener(this);
        jicaiLayout.setOnClickListener(this);
        liandiLayout.setOnClickListener(this);
        noneLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        sunmiLayout.setOnClickListener(this);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.setCanceledOnTouchOutside(true);
    }

    public void showWithType(int posType) {
        // super.show() runs first so that, on the first show, onCreate has created the rows.
        // onCreate applies the old posType, and the lines below overwrite that with the new one.
        super.show();
        this.posType = posType;
        // Same rule as in onCreate; any change to which rows are hidden must be made in both
        // places.
        if (posType == 1 || posType == 3){
            sunmiLayout.setVisibility(View.GONE);
            jicaiLayout.setVisibility(View.GONE);
        }else {
            sunmiLayout.setVisibility(View.VISIBLE);
            jicaiLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_pos_type_jicai:
                if (listener != null){
                    listener.onPosTypeSelected(DeviceUtils.DeviceType.JICAI);
                }
                break;
            case R.id.ll_pos_type_lcsw:
                if (listener != null){
                    listener.onPosTypeSelected(DeviceUtils.DeviceType.LCSW);
                }
                break;
            case R.id.ll_pos_type_liandi:
                if (listener != null){
                    listener.onPosTypeSelected(DeviceUtils.DeviceType.LIANDI_A8);
                }
                break;
            case R.id.ll_pos_type_lkl:
                if (listener != null){
                    listener.onPosTypeSelected(DeviceUtils.DeviceType.LKL);
                }
                break;
            case R.id.ll_pos_type_none:
                if (listener != null){
                    // The none row reports DeviceType.OTHER.
                    listener.onPosTypeSelected(DeviceUtils.DeviceType.OTHER);
                }
                break;
            case R.id.ll_pos_type_sunmi:
                if (listener != null){
                    listener.onPosTypeSelected(DeviceUtils.DeviceType.SUNMI);
                }
                break;
            case R.id.ll_pos_type_xdl:
                if (listener != null){
                    listener.onPosTypeSelected(DeviceUtils.DeviceType.XDL);
                }
                break;
        }
        // ll_cancel has no case, so cancel only reaches this dismiss.
        dismiss();
    }

    public void setListener(PosTypeListener listener) {
        this.listener = listener;
    }


    public interface PosTypeListener{
        void onPosTypeSelected(DeviceUtils.DeviceType deviceType);
    }
}

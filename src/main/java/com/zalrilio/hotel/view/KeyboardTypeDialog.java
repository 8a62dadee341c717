/*
 * Offers a bottom-anchored choice of input keyboard type and reports the pick to
 * OnKeyboardTypeSelectedListener. The pick is sent as a display label rather than a code: "智能",
 * "无", "数字", "拼音" or "系统自带". Receivers must compare against these exact strings, so editing a
 * label here changes what they receive. Every tap on a row closes the sheet, and the cancel row
 * sends nothing.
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

public class KeyboardTypeDialog extends Dialog implements View.OnClickListener {

    private LinearLayout keyboardNoneLayout;
    private LinearLayout keyboardNumLayout;
    private LinearLayout keyboardPyLayout;
    private LinearLayout keyboardAbcLayout;
    private LinearLayout keyboardSystemLayout;
    private LinearLayout cancelLayout;

    private OnKeyboardTypeSelectedListener listener;

    public KeyboardTypeDialog(Context context) {
        super(context, R.style.dialog_float_up);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_keyboard_type);

        keyboardAbcLayout = (LinearLayout) findViewById(R.id.ll_keyboard_type_abc);
        keyboardNumLayout = (LinearLayout) findViewById(R.id.ll_keyboard_type_num);
        keyboardPyLayout = (LinearLayout) findViewById(R.id.ll_keyboard_type_py);
        keyboardNoneLayout = (LinearLayout) findViewById(R.id.ll_keyboard_type_none);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        keyboardSystemLayout = (LinearLayout) findViewById(R.id.ll_keyboard_type_system);
        keyboardAbcLayout.setOnClickListener(this);
        keyboardNumLayout.setOnClickListener(this);
        keyboardPyLayout.setOnClickListener(this);
        keyboardNoneLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        keyboardSystemLayout.setOnClickListener(this);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Tapping outside the sheet dismisses it without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Six rows are wired to this handler but only five have cases; the ll_cancel row falls
        // through the switch and only dismisses.
        switch (v.getId()) {
            case R.id.ll_keyboard_type_abc:
                if(listener != null) {
                    listener.onKeyboardTypeSelected("智能");
                }
                break;
            case R.id.ll_keyboard_type_none:
                if(listener != null) {
                    listener.onKeyboardTypeSelected("无");
                }
                break;
            case R.id.ll_keyboard_type_num:
                if(listener != null) {
                    listener.onKeyboardTypeSelected("数字");
                }
                break;
            case R.id.ll_keyboard_type_py:
                if(listener != null) {
                    listener.onKeyboardTypeSelected("拼音");
                }
                break;
            case R.id.ll_keyboard_type_system:
                if(listener != null) {
                    listener.onKeyboardTypeSelected("系统自带");
                }
                break;
        }
        // Dismiss sits after the switch, so both a choice and a cancel close the sheet; with a
        // null listener the choice is simply dropped.
        dismiss();
    }

    public interface OnKeyboardTypeSelectedListener {
        void onKeyboardTypeSelected(String keyboardType);
    }

    public void setListener(OnKeyboardTypeSelectedListener listener) {
        this.listener = listener;
    }
}

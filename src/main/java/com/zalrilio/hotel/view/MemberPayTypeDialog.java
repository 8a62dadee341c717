/*
 * Bottom sheet that lets a member payment go on by scan, member card or manual input, reporting
 * the choice through MemberPayListener. Callers show it with setPayType, which also decides
 * whether the input row is offered. Every click closes the sheet, including the cancel row, which
 * has no callback.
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
import com.zalrilio.hotel.activity.main.pay.EnumPayType;

/**
 * 会员支付类型弹窗
 */
public class MemberPayTypeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private LinearLayout scanLayout, memberCardLayout, inputLayout, cancelLayout;

    private MemberPayListener listener;

    public MemberPayTypeDialog(Context context) {
        super(context, R.style.dialog_float_up);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_paytype);

        scanLayout = findViewById(R.id.ll_scan);
        memberCardLayout = findViewById(R.id.ll_memberCard);
        inputLayout = findViewById(R.id.ll_input);
        cancelLayout = findViewById(R.id.ll_cancel);

        scanLayout.setOnClickListener(this);
        memberCardLayout.setOnClickListener(this);
        inputLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // Puts the dialog at the bottom with content height; tapping outside cancels it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    public void setPayType(EnumPayType enumPayType) {
        // show() runs first so onCreate has found inputLayout. CLOUD_MEMBER_PAY hides the input
        // row and CLOUD_MEMBER_COIN_PAY shows it; any other type, null included, keeps the row's
        // current visibility.
        this.show();
        if (EnumPayType.CLOUD_MEMBER_PAY == enumPayType) {
            inputLayout.setVisibility(View.GONE);
        } else if (EnumPayType.CLOUD_MEMBER_COIN_PAY == enumPayType) {
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Callbacks are skipped when no listener is set; cancel and any other id fall through to
        // dismiss.
        switch (v.getId()) {
            case R.id.ll_scan:
                if (listener != null) {
                    listener.onScan();
                }
                break;
            case R.id.ll_memberCard:
                if (listener != null) {
                    listener.onMemberCard();
                }
                break;
            case R.id.ll_input:
                if (listener != null) {
                    listener.onInput();
                }
                break;
        }
        this.dismiss();
    }

    /**
     * May be set before or after showing, since it is only read when a row is clicked.
     */
    public void setListener(MemberPayListener listener) {
        this.listener = listener;
    }

    /**
     * 点击行为监听
     */
    public interface MemberPayListener {
        void onScan();

        void onMemberCard();

        void onInput();
    }
}

/*
 * Bottom sheet for picking a scan payment, mapping the three rows to ALI_PAY, WECHATPAY_PAY and
 * QQ_PAY and passing the choice to PayTypeListener. It is opened with show() and closes on any row
 * click or on a touch outside.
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
 * 扫码支付方式选择弹窗
 */
public class PosScanDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LinearLayout alipayLayout, wechatLayout, qqLayout, cancelLayout;

    private PayTypeListener listener;

    public PosScanDialog(Context context) {
        super(context, R.style.dialog_float_up);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lcsw_pos_scan);

        alipayLayout = findViewById(R.id.ll_alipay);
        wechatLayout = findViewById(R.id.ll_wechat);
        qqLayout = findViewById(R.id.ll_qqpay);
        cancelLayout = findViewById(R.id.ll_cancel);

        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // Puts the dialog at the bottom with content height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Cancel has no case, so it only dismisses; with no listener set, the pay rows do the
        // same.
        switch (v.getId()) {
            case R.id.ll_alipay:
                if (listener != null) {
                    listener.onPayTypeSelected(EnumPayType.ALI_PAY);
                }
                break;
            case R.id.ll_wechat:
                if (listener != null) {
                    listener.onPayTypeSelected(EnumPayType.WECHATPAY_PAY);
                }
                break;
            case R.id.ll_qqpay:
                if (listener != null) {
                    listener.onPayTypeSelected(EnumPayType.QQ_PAY);
                }
                break;
        }
        this.dismiss();
    }

    /**
     * Read only at click time, so it may be set before or after show().
     */
    public void setListener(PayTypeListener listener) {
        this.listener = listener;
    }

    /**
     * 点击行为监听
     */
    public interface PayTypeListener {
        void onPayTypeSelected(EnumPayType payType);
    }
}

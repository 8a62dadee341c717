/*
 * Launches an external payment app for a card or scan payment and reports launch problems as
 * toasts. startPay builds an explicit Intent to a fixed component and fills a Bundle whose pay_tp
 * and proc_cd values depend on the pay type. It starts that Intent for a result, so the caller's
 * onActivityResult receives the outcome under requestCode. showPayError is the shared error path
 * for unsupported pay types and failed launches.
 */
package com.zalrilio.hotel.pos.newland;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUFragmentActivity;
import com.zalrilio.hotel.activity.main.pay.EnumPayType;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;

public class NewlandPayLauncher {

    public static void startPay(Activity from, EnumPayType payType, String payMoney, String outTradeNo, int requestCode) {
        try {
            ComponentName cpn = new ComponentName("com.newland.caishen",
                    "com.newland.caishen.ui.activity.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(cpn);
            Bundle bundle = new Bundle();
            bundle.putString("msg_tp", "0200");

            // Only POS_SCAN_PAY and UNION_PAY are supported; any other type shows an error and
            // returns before anything is launched.
            if (payType == EnumPayType.POS_SCAN_PAY) {
                bundle.putString("pay_tp", "1");
            } else if (payType == EnumPayType.UNION_PAY) {
                bundle.putString("pay_tp", "0");
            } else {
                showPayError(from, "支付传入参数异常");
                return;
            }

            bundle.putString("proc_tp", "00");

            // No else branch is needed here because unsupported types have already returned above.
            if (payType == EnumPayType.POS_SCAN_PAY) {
                bundle.putString("proc_cd", "660000");
            } else if (payType == EnumPayType.UNION_PAY) {
                bundle.putString("proc_cd", "000000");
            }

            bundle.putString("amt", DataUtils.formatMoney(payMoney));
            String timeStamp = DataUtils.currentTimestamp();

            // One timestamp is appended to the order number and also sent as time_stamp, so the
            // two fields agree; outTradeNo "A1" with timestamp "T" gives order_no "A1T".
            bundle.putString("order_no", outTradeNo + timeStamp);
            bundle.putString("appid", AppInfoUtils.getAppId((Context) from));
            bundle.putString("time_stamp", timeStamp);
            intent.putExtras(bundle);
            from.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            showPayError(from, "该设备未按装新大陆收单服务");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            showPayError(from, "调用新大陆银联统一支付异常");
        }
    }

    public static void showPayError(Activity activity, String msg) {
        // An activity of neither base type gets no message, so the error is dropped silently.
        if (activity instanceof TaiUActivity) {
            ((TaiUActivity) activity).showToast(msg);
        } else if (activity instanceof TaiUFragmentActivity) {
            ((TaiUFragmentActivity) activity).showToast(msg);
        }
    }
}

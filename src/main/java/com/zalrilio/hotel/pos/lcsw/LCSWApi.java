/*
 * Launches activities of an external payment app, each named by an explicit component, to take
 * wallet and card payments and to print a receipt. Each call is started for a result, so the
 * calling activity gets the outcome in onActivityResult under the request code it passed. Every
 * entry point turns its inputs into string intent extras. Any exception while building or
 * launching the intent is caught, printed and reported through showToast instead of propagating.
 */
package com.zalrilio.hotel.pos.lcsw;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zalrilio.hotel.TaiUActivity;
import com.zalrilio.hotel.TaiUFragmentActivity;
import com.zalrilio.hotel.activity.main.pay.EnumPayType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LCSWApi {

    /**
     * Transaction kinds for the card payment call; getType supplies the string sent as the "type"
     * extra.
     */
    public enum PAY_STATUS {
        SALE("SALE"),
        VOID("VOID");

        private final String type;

        private PAY_STATUS(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    // 调用手机支付
    public static void startMobilePay(Activity activity, EnumPayType payType, double amount, int requestCode) {
        try {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            // terminal_trace is a fresh random UUID with its hyphens removed, so each mobile
            // payment launch carries a distinct 32-character reference.
            String strRef = UUID.randomUUID().toString();
            strRef = strRef.replace("-", "");
            // The amount is sent as a whole number of cents in a string, rounded down: 12.345
            // becomes 1234.5 after moving the point, then 1234.
            bundle.putString("total_fees", "" + BigDecimal.valueOf(amount).movePointRight(2).setScale(0, RoundingMode.FLOOR).intValue());
            // Only the three listed wallet types set pay_type; any other EnumPayType leaves the
            // extra absent.
            if (payType == EnumPayType.ALI_PAY) {
                bundle.putString("pay_type", "020");
            } else if (payType == EnumPayType.WECHATPAY_PAY) {
                bundle.putString("pay_type", "010");
            } else if (payType == EnumPayType.QQ_PAY) {
                bundle.putString("pay_type", "060");
            }
            bundle.putString("toorder_body", "");
            bundle.putString("terminal_trace", strRef);
            bundle.putString("goods_detail", "");
            // The same bundle is attached as the nested "bundle" extra and also merged into the
            // top-level extras, so the target can read the values either way.
            intent.putExtra("bundle", bundle);
            intent.setComponent(new ComponentName("cn.lcsw.lcpos", "cn.lcsw.lcpos.activity.Capture_Topay_Activity"));
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "调用利楚移动支付异常");
        }
    }

    // 调用刷卡
    public static void startSwipeCardPay(Activity activity, PAY_STATUS status, double amount, int requestCode) {
        try {
            Intent intent = new Intent();
            // Same cent conversion as startMobilePay, but the values go straight into the intent
            // extras without a bundle.
            intent.putExtra("total_fees", "" + BigDecimal.valueOf(amount).movePointRight(2).setScale(0, RoundingMode.FLOOR).intValue());
            intent.putExtra("type", status.getType());
            // Unlike the mobile call, every card launch sends the same fixed trace string.
            intent.putExtra("terminal_trace", "000001");
            intent.putExtra("show_result", "0");
            intent.setComponent(new ComponentName(
                    "cn.lcsw.lcpos",
                    "cn.lcsw.lcpos.activity.Exported_SwipeCard_Activity"));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "调用利楚银联统一支付异常");
        }
    }

    // 调用打印机
    public static void printReceipt(Activity activity, String response, int requestCode) {
        JSONObject job = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            // The whole response string becomes one centered text element; it is wrapped in the
            // "spos" array and sent as serialized JSON in the print_content extra.
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("content-type", "txt");
            mJSONObject.put("content", response);
            mJSONObject.put("size", "2");
            mJSONObject.put("position", "center");
            mJSONObject.put("offset", "0");
            mJSONObject.put("bold", "0");
            mJSONObject.put("italic", "0");
            mJSONObject.put("height", "-1");
            arr.put(mJSONObject);
            job.put("spos", arr);
            Intent intent = new Intent();
            intent.putExtra("print_content", job.toString());
            intent.setComponent(new ComponentName(
                    "cn.lcsw.lcpos",
                    "cn.lcsw.lcpos.activity.Exported_Payresult_Activity"));
            activity.startActivityForResult(intent, requestCode);
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(activity, "利楚打印数据异常");
        } catch (Exception e) {
            e.printStackTrace();
            showToast(activity, "调用利楚打印异常");
        }
    }

    /**
     * The message is shown only when the activity derives from one of the two app base classes;
     * for any other activity nothing is shown.
     */
    public static void showToast(Activity activity, String msg) {
        if (activity instanceof TaiUActivity) {
            ((TaiUActivity) activity).showToast(msg);
        } else if (activity instanceof TaiUFragmentActivity) {
            ((TaiUFragmentActivity) activity).showToast(msg);
        }
    }

}

/*
 * Decides whether a payment method is allowed by a checkout string made of letter flags.
 */
package com.zalrilio.hotel.activity.main.pay;

import android.text.TextUtils;

public class PayTypeChecker {



    /**
     * A null or empty checkout string allows every payment type. Otherwise payType is compared
     * with six labels, each tied to a letter that must appear somewhere in the string: cloud
     * member V, member card C, WeChat W, Alipay A, UnionPay Y and POS scan P. Any other label,
     * including cash, is refused. For example, "WA" allows WeChat and Alipay but not member card.
     */
    public static boolean supportsPayType(final String checkOutType, final String payType) {
        if (TextUtils.isEmpty(checkOutType)) {
            return true;
        }
        if (EnumPayType.CLOUD_MEMBER_PAY.getType().equals(payType)) {
            return checkOutType.indexOf("V")>=0;
        } else if (EnumPayType.MEMBER_CARD_PAY.getType().equals(payType)) {
            return checkOutType.indexOf("C")>=0;
        } else if (EnumPayType.WECHATPAY_PAY.getType().equals(payType)) {
            return checkOutType.indexOf("W")>=0;
        } else if (EnumPayType.ALI_PAY.getType().equals(payType)) {
            return checkOutType.indexOf("A")>=0;
        } else if (EnumPayType.UNION_PAY.getType().equals(payType)) {
            return checkOutType.indexOf("Y")>=0;
        } else if (EnumPayType.POS_SCAN_PAY.getType().equals(payType)) {
            return checkOutType.indexOf("P")>=0;
        }
        return false;
    }

}

/*
 * Payment methods, each carrying a Chinese display label returned by getType. PayTypeChecker
 * matches incoming payment strings against these labels, so changing a label changes which input
 * matches.
 */
package com.zalrilio.hotel.activity.main.pay;

public enum  EnumPayType {

    BANK_PAY("银行卡"),
    UNION_PAY("银联卡"),
    POS_SCAN_PAY("POS扫码"),
    WECHATPAY_PAY("微信支付"),
    ALI_PAY("支付宝"),
    MEMBER_CARD_PAY("会员卡"),
    CLOUD_MEMBER_PAY("云会员"),
    CLOUD_MEMBER_COIN_PAY("云会员积分"),
    CHARGE_PAY("挂帐"),
    QQ_PAY("QQ支付"),
    CASH_PAY("现金");

    private final String type;

    EnumPayType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}

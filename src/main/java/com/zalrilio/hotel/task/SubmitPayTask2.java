/*
 * Pays a bill with a customer's WeChat or Alipay code through MICROPAY. setPayParams stores the
 * type, bill number, amount and code, sendPayRequest sends them, and retry resends the same
 * request. A reply handled as success posts 352 with the trade fields packed into a CodeInfo. A
 * refusal, used-up polls, a failed submit or no network each end in 354, so the pay screen hears
 * of each way the payment can fail.
 */
package com.zalrilio.hotel.task;

import android.app.Activity;
import android.text.TextUtils;

import com.zalrilio.hotel.activity.main.model.CodeInfo;
import com.zalrilio.hotel.activity.main.pay.EnumPayType;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 微信/支付宝付款码支付(MICROPAY)。成功发 352(CodeInfo: code=TRADENO, name=PAYNO,
 * description=OPENID, unit=USERACC, remark=JSNO)，失败发 354。
 */
public class SubmitPayTask2 extends BaseTask {

    private EnumPayType payType;
    private String orderNo;
    private String amount;
    private String payCode;

    public SubmitPayTask2(Activity activity) {
        super(activity, "YOUR_CUSTOMER_NO", "YOUR_SIGN_KEY");
        // Overrides the inherited pollText with this payment's waiting text.
        pollText = "等待支付结果，请稍候……";
    }

    /**
     * @param payType WECHATPAY_PAY or ALI_PAY
     * @param orderNo 帐单号(INO)
     * @param amount  金额
     * @param payCode 顾客付款码
     */
    public void setPayParams(EnumPayType payType, String orderNo, String amount, String payCode) {
        this.payType = payType;
        this.orderNo = orderNo;
        this.amount = amount;
        this.payCode = payCode;
    }

    public void sendPayRequest() {
        Map<String, String> params = new HashMap<>();
        // A null payType sends PAYTYPE as "" instead of failing on getType().
        params.put("PAYTYPE", payType != null ? payType.getType() : "");
        params.put("INO", orderNo);
        params.put("AMT", amount);
        params.put("PAYCODE", payCode);
        putClientArgs(params);
        sendCommand("MICROPAY", params, "正在支付，请稍候……");
    }

    /** Sends the last pay request again, with its timestamp and signature. */
    public void retry() {
        resendCommand();
    }

    @Override
    protected void onCommandReply(Map<String, String> result, String body) {
        // A key missing from the reply leaves its CodeInfo field null.
        CodeInfo codeInfo = new CodeInfo();
        codeInfo.code = result.get("TRADENO");
        codeInfo.name = result.get("PAYNO");
        codeInfo.description = result.get("OPENID");
        codeInfo.unit = result.get("USERACC");
        codeInfo.remark = result.get("JSNO");
        EventBus.getDefault().post(new EventMessage(352, codeInfo));
    }

    /** Any refusal fails the payment: its text is shown, then 354. */
    @Override
    protected void onCommandRefused(String content) {
        // This override does not call super, so it dismisses the loading view and resets the polls
        // itself before posting 354.
        dismissLoading();
        if (!TextUtils.isEmpty(content)) {
            // A body with no RT field is not in key-value form, so it is shown as it came.
            // Otherwise only its ERR text is shown.
            if (TextUtils.isEmpty(DataUtils.parseParams(content).get("RT"))) {
                showTaskToast(content);
            } else {
                showTaskToast(DataUtils.parseErrorCode(content));
            }
        }
        resetPolls();
        EventBus.getDefault().post(new EventMessage(354));
    }

    @Override
    protected void onPollsUsedUp() {
        // The base handling runs first, then 354 reports the failed payment.
        super.onPollsUsedUp();
        EventBus.getDefault().post(new EventMessage(354));
    }

    @Override
    protected void onSubmitFailed(String body, boolean networkError) {
        super.onSubmitFailed(body, networkError);
        EventBus.getDefault().post(new EventMessage(354));
    }

    @Override
    protected void onNoNetwork() {
        super.onNoNetwork();
        EventBus.getDefault().post(new EventMessage(354));
    }
}

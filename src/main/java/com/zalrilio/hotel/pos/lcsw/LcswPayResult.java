/*
 * Holds the fields of a payment result reply, filled by parsing a JSON string in the constructor.
 * Each field is read with optString, so a missing key yields an empty string. Input that is not
 * valid JSON leaves every field null once the exception has been printed.
 */
package com.zalrilio.hotel.pos.lcsw;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析利楚支付结果
 */
public class LcswPayResult {

    public String resultCode;// 支付完成结果代码
    public String payType;// 类型
    public String merchantName;// 商户名称
    public String merchantNo;// 商户号
    public String terminalId;// 终端号
    public String terminalTrace;// 终端流水
    public String terminalTime;// 终端日期时间
    public String totalFee;// 总金额
    public String endTime;// 支付结束时间
    public String outTradeNo;
    public String operaterId;
    public String userId;

    public LcswPayResult(String msg) {
        try {
            JSONObject job = new JSONObject(msg);
            resultCode = job.optString("result_code");
            payType = job.optString("pay_type");
            merchantName = job.optString("merchant_name");
            merchantNo = job.optString("merchant_no");
            terminalId = job.optString("terminal_id");
            terminalTrace = job.optString("terminal_trace");
            terminalTime = job.optString("terminal_time");
            totalFee = job.optString("total_fee");
            endTime = job.optString("end_time");
            outTradeNo = job.optString("out_trade_no");
            // Read from the key "operaterid", which has no underscore, unlike the other keys.
            operaterId = job.optString("operaterid");
            userId = job.optString("user_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}

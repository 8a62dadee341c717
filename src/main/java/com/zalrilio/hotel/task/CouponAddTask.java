package com.zalrilio.hotel.task;

import android.app.Activity;
import android.text.TextUtils;

import com.zalrilio.hotel.R;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 团购券点餐（COUADDDC）
 *
 * Orders the chosen dishes of a verified group-buy voucher for a table. The callback hears the
 * outcome once: an empty text when the server has added the dishes, else the reason.
 */
public class CouponAddTask extends BaseTask {

    /**
     * 结果回调
     */
    public interface ResultCallback {
        /**
         * @param error "" when the dishes were added, else the reason
         */
        void onError(String error);
    }

    private ResultCallback callbackListener;

    private String table;
    private String serial;
    private int quantity;
    private String people;
    private String name;
    private String ids;
    private String dishText;

    public CouponAddTask(Activity activity) {
        super(activity);
        keepPollsOnSend = true;
    }

    /**
     * @param table    台号
     * @param serial   券的流水号（查券返回的 SRC）
     * @param quantity 使用的券数
     * @param people   人数
     * @param name     券名
     * @param ids      使用的券号，逗号分隔
     * @param dishText 所选菜品（DataUtils.buildGroupCouponText）
     */
    public void fillParams(String table, String serial, int quantity, String people, String name, String ids, String dishText) {
        this.table = table;
        this.serial = serial;
        this.quantity = quantity;
        this.people = people;
        this.name = name;
        this.ids = ids;
        this.dishText = dishText;
    }

    public void setCallback(ResultCallback callback) {
        this.callbackListener = callback;
    }

    /**
     * 提交团购券点餐
     */
    public void submitCoupon() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", table);
        putClientArgs(args);
        args.put("SRC", serial == null ? "" : serial);
        args.put("NUM", quantity + "");
        args.put("PEOPLE", people);
        args.put("TICKET", name == null ? "" : name);
        args.put("PAGEID", ids);
        args.put("DCDATA", dishText);
        sendCommand("COUADDDC", args, "正在下单，请稍候……");
    }

    /**
     * 重试请求数据
     */
    public void retry() {
        resendCommandIfOnline();
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        if (callbackListener != null) {
            callbackListener.onError("");
        }
    }

    @Override
    protected void onCommandRefused(String message) {
        dismissLoading();
        resetPolls();
        String errorCode = DataUtils.parseErrorCode(message);
        if (TextUtils.isEmpty(errorCode)) {
            errorCode = TextUtils.isEmpty(message) ? activity.getString(R.string.network_request_failure) : message;
        }
        if (callbackListener != null) {
            callbackListener.onError(errorCode);
        }
    }
}

/*
 * Closes a table whose bill is settled, sending CLOSETB with any coupons used through BaseTask's
 * submit-and-poll round. setCheckout, or setTableNo alone (amount 0, no coupons), must come before
 * submitCheckout. The reply is acted on only when TBCLOSE is Y; otherwise just its message is
 * shown and the local table keeps its status.
 */
package com.zalrilio.hotel.task;

import android.app.Activity;
import android.text.TextUtils;

import com.zalrilio.hotel.activity.main.model.CouponModel;
import com.zalrilio.hotel.activity.main.model.KeyValue;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrSysdata;
import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 关台：账单已无需付款时关闭桌台(CLOSETB)，可带所用优惠券。关台后桌台按系统设置
 * "买单后启用台号打扫状态"置为打扫(CNFN)或空闲(ENFN)，并发 309(KeyValue: 提示, 小票内容)。
 */
public class CleanTask2 extends BaseTask {

    private String tableNo;
    private double couponAmount;
    private List<CouponModel> coupons;

    public CleanTask2(Activity activity) {
        // Unlike the other tasks, these placeholder defaults apply when no company number or key
        // is stored.
        super(activity, "YOUR_CUSTOMER_NO", "YOUR_SIGN_KEY");
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    /**
     * @param tableNo      台号
     * @param couponAmount 优惠券抵扣金额
     * @param coupons      所用优惠券
     */
    public void setCheckout(String tableNo, double couponAmount, List<CouponModel> coupons) {
        this.tableNo = tableNo;
        this.couponAmount = couponAmount;
        this.coupons = coupons;
    }

    public void submitCheckout() {
        Map<String, String> params = new HashMap<>();
        params.put("TB", tableNo);
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        // The amount goes as Java's double text: 12.5 becomes "12.5" and 10 becomes "10.0".
        params.put("QUANAMT", couponAmount + "");
        // A null or empty coupon list sends an empty QUANDATA instead of calling buildCouponText.
        params.put("QUANDATA", coupons != null && !coupons.isEmpty() ? DataUtils.buildCouponText(coupons) : "");
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(activity));
        params.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        params.put("VERNAME", AppInfoUtils.getVersionName(activity, false));
        sendCommand("CLOSETB", params, "正在关台，请稍候……");
    }

    /** Sends the last close request again, with its timestamp and signature. */
    public void retry() {
        resendCommand();
    }

    @Override
    protected void onCommandReply(Map<String, String> result, String body) {
        String message = DataUtils.parseErrorCode(body);
        if ("Y".equals(result.get("TBCLOSE"))) {
            boolean clean = new DaoTrSysdata().queryIsSupportScan("买单后启用台号打扫状态");
            new DaoTrTable().updateStatusByTable(tableNo, clean ? "CNFN" : "ENFN");
            KeyValue keyValue = new KeyValue();
            // With no ERR text the toast and the event's key fall back to 关台成功; the value is the
            // reply's PRNDATA receipt text.
            keyValue.key = TextUtils.isEmpty(message) ? "关台成功" : message;
            keyValue.value = result.get("PRNDATA");
            showTaskToast(keyValue.key);
            EventBus.getDefault().post(new EventMessage(309, keyValue));
        } else {
            // A reply without TBCLOSE=Y and without ERR text shows nothing.
            showTaskToast(message);
        }
    }
}

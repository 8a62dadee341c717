package com.zalrilio.hotel.task;

import android.app.Activity;
import android.text.TextUtils;

import com.zalrilio.hotel.activity.main.model.OrderItem;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 退菜任务：把退菜明细(DCDATA 中数量为负)发给服务器(BACKDC)，成功后发 306 刷新查单。
 */
public class OrderTask extends BaseTask {

    private Map<String, String> details;
    private OrderItem orderItem;
    private String quantity;

    public OrderTask(Activity activity) {
        super(activity, "YOUR_CUSTOMER_NO", "YOUR_SIGN_KEY");
    }

    /**
     * @param details TB, CL, DESC, SNO, DCDATA and the device fields, sent as they are
     */
    public void setDetails(Map<String, String> details) {
        this.details = details;
    }

    /** The dish returned and the quantity typed, for the message after success. */
    public void setOrder(OrderItem orderItem, String quantity) {
        this.orderItem = orderItem;
        this.quantity = quantity;
    }

    public void submit() {
        Map<String, String> params = new HashMap<>();
        if (details != null) {
            params.putAll(details);
        }
        if (!params.containsKey("POS")) {
            params.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        }
        sendCommand("BACKDC", params, "正在退菜，请稍候……");
    }

    /** Sends the last submit again, with its timestamp and signature. */
    public void retryRequest() {
        resendCommand();
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        String message = DataUtils.parseErrorCode(body);
        if (TextUtils.isEmpty(message) && orderItem != null) {
            message = "已退菜：" + orderItem.desc + " x" + DataUtils.trimTrailingZeros(quantity);
        }
        showTaskToast(message);
        EventBus.getDefault().post(new EventMessage(306));
    }
}

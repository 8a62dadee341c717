package com.zalrilio.hotel.task;

import android.app.Activity;
import android.text.TextUtils;

import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 临时菜下单（TEMPDC）
 *
 * Sends one off-menu dish straight to the server. When the server has added it, its message is
 * shown and 273 is posted (the temporary-dish screen closes); a refusal shows the reason and the
 * screen stays open.
 */
public class AddTempFoodTask extends BaseTask {

    /**
     * 请求类型，2 = 临时菜下单
     */
    private int type;

    private Map<String, String> params = new HashMap<String, String>();

    public AddTempFoodTask(Activity activity, int type) {
        super(activity);
        this.type = type;
        keepPollsOnSend = true;
    }

    /**
     * The command arguments as the screen built them (TB, CL, POS, DESC, CLASS, UNIT, PRICE, QNT,
     * KIT, CMT, SNO and the device fields).
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * 提交临时菜
     */
    public void start() {
        sendCommand("TEMPDC", params, "正在发送数据，请稍候……");
    }

    /**
     * 重试请求数据
     */
    public void retry() {
        resendCommandIfOnline();
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        String errorCode = DataUtils.parseErrorCode(body);
        showTaskToast(TextUtils.isEmpty(errorCode) ? "临时菜下单成功!" : errorCode);
        EventBus.getDefault().post(new EventMessage(273));
    }
}

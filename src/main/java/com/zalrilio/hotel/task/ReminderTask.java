/*
 * Sends HURRY to hurry a whole table or one dish on it. setTableAndDesc picks both and
 * startReminder sends them. The reply handler shows the server's ERR text, then posts 297, and
 * retryLast resends the previous request.
 */
package com.zalrilio.hotel.task;

import android.app.Activity;

import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 催菜（HURRY）：整台（菜名为空）或单个菜。成功后提示服务端的回复，发事件297。
 */
public class ReminderTask extends BaseTask {

    private String tableNo;
    // 菜名，""表示整台
    private String dishDesc = "";

    public ReminderTask(Activity activity) {
        super(activity);
    }

    /**
     * @param tableNo  台号
     * @param dishDesc 菜名，""表示整台催菜
     */
    public void setTableAndDesc(String tableNo, String dishDesc) {
        this.tableNo = tableNo;
        // null becomes "", so DESC is sent as the empty value that stands for the whole table
        // rather than as null.
        this.dishDesc = dishDesc == null ? "" : dishDesc;
    }

    /**
     * 提交HURRY
     */
    public void startReminder() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", tableNo);
        args.put("DESC", dishDesc);
        putClientArgs(args);
        sendCommand("HURRY", args, "正在发送数据，请稍候……");
    }

    /**
     * 重发上一次的请求
     */
    public void retryLast() {
        resendCommand();
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        showTaskToast(DataUtils.parseErrorCode(body));
        EventBus.getDefault().post(new EventMessage(297));
    }
}

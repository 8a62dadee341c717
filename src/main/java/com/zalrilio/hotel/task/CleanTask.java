/*
 * Clears a table by sending CLEANTB via BaseTask and polling for the answer; a confirmed reply
 * writes the returned STATUS into the local table list and notifies listeners, while refusals, no
 * network and used-up polls fall to BaseTask's defaults. setTableName must be called before
 * submit.
 */
package com.zalrilio.hotel.task;

import android.app.Activity;

import com.zalrilio.hotel.db.dao.DaoTrTable;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 清台（CLEANTB）。成功后按回复里台位的新状态更新本地台位表，发事件305。
 */
public class CleanTask extends BaseTask {

    private String tableName;

    public CleanTask(Activity activity) {
        super(activity);
    }

    /**
     * @param tableName 台号
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * 提交CLEANTB
     */
    public void submit() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", tableName);
        putClientArgs(args);
        sendCommand("CLEANTB", args, "正在发送数据，请稍候……");
    }

    /**
     * 重发上一次的请求
     */
    public void resend() {
        resendCommand();
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        // The ERR text is shown as a toast when present; an empty one shows nothing.
        showTaskToast(DataUtils.parseErrorCode(body));
        // 按回复中的台位新状态（STATUS）更新本地台位表
        new DaoTrTable().updateStatusByTable(tableName, reply.get("STATUS"));
        EventBus.getDefault().post(new EventMessage(305));
    }
}

/*
 * Cancels a table's opening through BaseTask's submit-and-poll round: start sends a signed
 * CANCELTB, and onCommandReply runs only after a poll answers RT=1, while refusals and time-outs
 * keep the base handling. setTableNo must come before start, because the table number is read when
 * the command is built.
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
 * 取消开台（CANCELTB）。成功后按回复里台位的新状态更新本地台位表，发事件295。
 */
public class CancelFoundingTask extends BaseTask {

    private String tableNo;

    public CancelFoundingTask(Activity activity) {
        super(activity);
    }

    /**
     * @param tableNo 台号
     */
    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    /**
     * 提交CANCELTB
     */
    public void start() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", tableNo);
        // Clerk and device fields follow TB, and each send resets the poll count because
        // keepPollsOnSend stays false here.
        putClientArgs(args);
        sendCommand("CANCELTB", args, "正在发送数据，请稍候……");
    }

    /**
     * 重发上一次的请求
     */
    public void retry() {
        resendCommand();
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        // An empty ERR text shows no toast, since showTaskToast skips empty messages.
        showTaskToast(DataUtils.parseErrorCode(body));
        // 按回复中的台位新状态（STATUS）更新本地台位表
        new DaoTrTable().updateStatusByIno(tableNo, "", reply.get("STATUS"));
        EventBus.getDefault().post(new EventMessage(295));
    }
}

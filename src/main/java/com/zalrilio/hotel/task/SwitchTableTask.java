/*
 * Moves a table's bill to another table with SWITCHTB. setTables stores both numbers, start sends
 * them as TB and TBNEW, and retry resends. On reply, the server's ERR text is shown and both local
 * table rows are updated from the reply. Then 304 is posted so screens can reload.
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
 * 转台（SWITCHTB）：把原台的单转到新台。成功后按回复更新本地两个台位的状态，发事件304。
 */
public class SwitchTableTask extends BaseTask {

    private String fromTable;
    private String toTable;

    public SwitchTableTask(Activity activity) {
        super(activity);
    }

    /**
     * @param fromTable 原台号
     * @param toTable   新台号
     */
    public void setTables(String fromTable, String toTable) {
        this.fromTable = fromTable;
        this.toTable = toTable;
    }

    /**
     * 提交SWITCHTB
     */
    public void start() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", fromTable);
        args.put("TBNEW", toTable);
        putClientArgs(args);
        sendCommand("SWITCHTB", args, "正在发送数据，请稍候……");
    }

    /**
     * 重发上一次的请求
     */
    public void retry() {
        resendCommand();
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        showTaskToast(DataUtils.parseErrorCode(body));
        // 按回复更新本地台位表：原台的新状态（STATUS），新台的单号（INO）和状态（STATUSNEW）
        DaoTrTable tableDao = new DaoTrTable();
        // The old table's bill number is cleared with "". A key missing from the reply is passed
        // on as null.
        tableDao.updateStatusByIno(fromTable, "", reply.get("STATUS"));
        tableDao.updateStatusByIno(toTable, reply.get("INO"), reply.get("STATUSNEW"));
        EventBus.getDefault().post(new EventMessage(304));
    }
}

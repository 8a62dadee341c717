/*
 * Changes the guest count of an open table: the open-table screen's parameters go as FIXGNUM
 * through BaseTask's submit-and-poll round. A confirmed reply updates the local table and closes
 * that screen through events.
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
 * 修改开台人数（FIXGNUM），参数与开台（OPEN）相同，人数为GNUM。成功后按回复里台位的新状态更新本地台位表，
 * 发事件275（刷新台位）和272（关闭开台界面）。
 */
public class FixGnumTask extends BaseTask {

    private Map<String, String> extraParams = new HashMap<String, String>();

    public FixGnumTask(Activity activity) {
        super(activity);
    }

    /**
     * @param params 开台界面整理好的参数（TB, GNUM, GNAME, GTYPE, SAL, SERV, CL, POS…）
     */
    public void setExtraParams(Map<String, String> params) {
        this.extraParams = params;
    }

    /**
     * 提交FIXGNUM
     */
    public void submit() {
        // A copy is sent, so later changes to the caller's map do not alter the command, but the
        // reply still reads TB from that map.
        sendCommand("FIXGNUM", new HashMap<String, String>(extraParams), "正在发送数据，请稍候……");
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        showTaskToast(DataUtils.parseErrorCode(body));
        // 按回复中的台位新状态（STATUS）更新本地台位表
        new DaoTrTable().updateStatusByTable(extraParams.get("TB"), reply.get("STATUS"));
        EventBus.getDefault().post(new EventMessage(275, ""));
        EventBus.getDefault().post(new EventMessage(272));
    }
}

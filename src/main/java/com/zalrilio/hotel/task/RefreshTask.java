/*
 * Fetches table states with VIEWTB in two steps: sendViewRequest prepares the request for the
 * chosen area and executeCurrent sends it. retryCurrent resends the last one. The whole reply body
 * goes out with event 293 for the screen to read.
 */
package com.zalrilio.hotel.task;

import android.app.Activity;

import com.zalrilio.hotel.event.EventMessage;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 刷新台位状态（VIEWTB）。回复的表格行为 c_table, c_status, i_no，整段回复随事件293交给界面。
 */
public class RefreshTask extends BaseTask {

    /**
     * 分区名，""表示全部
     */
    private String dept = "";

    public RefreshTask(Activity activity) {
        super(activity);
    }

    public void setDept(String dept) {
        // null is stored as "", so DEPT is never null and an empty value asks for every area.
        this.dept = dept == null ? "" : dept;
    }

    /**
     * 生成查询请求，由 executeCurrent 发出
     */
    public void sendViewRequest() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("DEPT", dept);
        putClientArgs(args);
        prepareCommand("VIEWTB", args, "正在刷新台位，请稍候……");
    }

    /**
     * 发出 sendViewRequest 生成的请求
     */
    public void executeCurrent() {
        sendLastCommand();
    }

    /**
     * 重发上一次的请求
     */
    public void retryCurrent() {
        resendCommand();
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        EventBus.getDefault().post(new EventMessage(293, body));
    }
}

/*
 * Asks the server to print a table's bill with BILLPRN. setTableNo stores the table and startPrint
 * builds and sends the request. The reply handler shows the server's ERR text, then posts 294.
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
 * 底联打印（BILLPRN）：服务端在自己的打印机上打出台位的账单，并在ERR中说明。完成后发事件294。
 */
public class PrintTask extends BaseTask {

    private String tableNo;

    public PrintTask(Activity activity) {
        super(activity);
    }

    /**
     * @param tableNo 台号
     */
    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    /**
     * 提交BILLPRN
     */
    public void startPrint() {
        Map<String, String> args = new HashMap<String, String>();
        // tableNo goes in as stored, so it is null here if setTableNo was never called.
        args.put("TB", tableNo);
        putClientArgs(args);
        sendCommand("BILLPRN", args, "正在发送数据，请稍候……");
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
        EventBus.getDefault().post(new EventMessage(294));
    }
}

package com.zalrilio.hotel.task;

import android.app.Activity;
import android.text.TextUtils;

import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.utils.DataUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 点菜下单（ORDERDC）
 *
 * Sends the cart of a table to the server. SP_ORDER_RUN is set while the order is on its way.
 * When the server has taken it, the cart lines and the bill header of the table are removed (for
 * side dishes, auto=true, the side-dish list stays and the header gets a new serial), then 5377 is
 * posted for a fast-food order and 336 with the server's message for any other. A refusal posts
 * 340 with the reason.
 */
public class ToOrderFoodTask extends BaseTask {

    private String table;
    private String sno;
    private String cmtHead;
    private List<Tr_billdetail> details;
    private String orderNum;
    private boolean isAutoOrder;
    private boolean isFastOrder;
    private String fastType;
    private boolean auto;

    public ToOrderFoodTask(Activity activity) {
        super(activity);
        keepPollsOnSend = true;
    }

    /**
     * @param table       台号
     * @param sno         点菜单流水号（重发时不变，服务器据此认出重复的单）
     * @param cmtHead     整单备注
     * @param details     点菜内容
     * @param orderNum    人数（自动开台、快餐）
     * @param isAutoOrder 空台直接点菜，服务器先开台
     * @param isFastOrder 快餐
     * @param fastType    T=堂食 O=外卖
     * @param auto        发送的是配菜单
     */
    public void setOrderParams(String table, String sno, String cmtHead, List<Tr_billdetail> details, String orderNum,
                               boolean isAutoOrder, boolean isFastOrder, String fastType, boolean auto) {
        this.table = table;
        this.sno = sno;
        this.cmtHead = cmtHead;
        this.details = details;
        this.orderNum = orderNum;
        this.isAutoOrder = isAutoOrder;
        this.isFastOrder = isFastOrder;
        this.fastType = fastType;
        this.auto = auto;
    }

    /**
     * 下单
     */
    public void submit() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("TB", table);
        putClientArgs(args);
        args.put("SNO", sno);
        args.put("CMTHEAD", cmtHead == null ? "" : cmtHead);
        args.put("DCDATA", DataUtils.buildBillDetailsText(details));
        args.put("NUM", orderNum == null ? "" : orderNum);
        args.put("AUTO", isAutoOrder ? "1" : "0");
        args.put("FAST", isFastOrder ? "1" : "0");
        args.put("FASTTYPE", fastType == null ? "" : fastType);
        // Kept so that retry() resends the same order with the same serial.
        sendCommand("ORDERDC", args, "正在下单，请稍候……");
    }

    /**
     * 重试下单
     */
    public void retry() {
        resendCommandIfOnline();
    }

    /**
     * The server has the order: the sent lines leave the cart.
     */
    private void onOrdered(String message) {
        if (auto) {
            new DaoTrBill().updateSnoByTable(table, "" + System.currentTimeMillis());
        } else {
            new DaoTrBillDetail().deleteByTableNum(table);
            new DaoTrBill().deleteByTableNum(table);
        }
        if (isFastOrder) {
            EventBus.getDefault().post(new EventMessage(5377, message));
        } else {
            EventBus.getDefault().post(new EventMessage(336, message));
        }
    }

    @Override
    protected void onRequestStarting() {
        TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", true);
    }

    @Override
    protected void onSubmitFailed(String body, boolean networkError) {
        TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", false);
        super.onSubmitFailed(body, networkError);
    }

    @Override
    protected void onCommandReply(Map<String, String> reply, String body) {
        TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", false);
        onOrdered(DataUtils.parseErrorCode(body));
    }

    @Override
    protected void onPollsUsedUp() {
        dismissLoading();
        resetPolls();
        TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", false);
        showMessage("");
    }

    @Override
    protected void onCommandRefused(String message) {
        dismissLoading();
        resetPolls();
        TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", false);
        // A refusal carries its reason in ERR; a reply without one is shown as it came.
        String errorCode = DataUtils.parseErrorCode(message);
        EventBus.getDefault().post(new EventMessage(340,
                TextUtils.isEmpty(errorCode) ? message : errorCode));
    }
}

package com.zalrilio.hotel.task;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.db.dao.DaoTrBill;
import com.zalrilio.hotel.db.dao.DaoTrBillDetail;
import com.zalrilio.hotel.db.model.Tr_billdetail;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.update.network.NetworkStatus;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.LogUtils;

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
    private final String tag = "ToOrderFoodTask";
    private NetTask request;

    private String table;
    private String sno;
    private String cmtHead;
    private List<Tr_billdetail> details;
    private String orderNum;
    private boolean isAutoOrder;
    private boolean isFastOrder;
    private String fastType;
    private boolean auto;

    /**
     * 轮询使用
     */
    private volatile int retryCount = 0;

    private String ssid;

    /**
     * 公司ID
     */
    public String cusNo;

    /**
     * 公司Key
     */
    public String sign;

    public ToOrderFoodTask(Activity activity) {
        this.activity = activity;

        TaiUSP taiuSP = TaiUSP.getInstance();
        this.cusNo = taiuSP.getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSNO");
        this.sign = taiuSP.getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN");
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
        args.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name", ""));
        args.put("POS", TaiUSP.getInstance().getPreferencesVal("sp_pos", ""));
        args.put("UID", DeviceUtils.getUid());
        args.put("IMEI", DeviceUtils.getImei(activity));
        args.put("VERCODE", AppInfoUtils.getVersionCode(activity) + "");
        args.put("VERNAME", AppInfoUtils.getVersionName(activity, false));
        args.put("SNO", sno);
        args.put("CMTHEAD", cmtHead == null ? "" : cmtHead);
        args.put("DCDATA", DataUtils.buildBillDetailsText(details));
        args.put("NUM", orderNum == null ? "" : orderNum);
        args.put("AUTO", isAutoOrder ? "1" : "0");
        args.put("FAST", isFastOrder ? "1" : "0");
        args.put("FASTTYPE", fastType == null ? "" : fastType);
        String system = String.valueOf(System.currentTimeMillis());
        OrderRequest task = new OrderRequest();
        task.setPriority(1);
        task.toHttps("ORDER");
        task.setAttempts(2);
        task.setName("正在下单，请稍候……");
        task.setRequestArgs(cusNo, cusNo + sign + system, DataUtils.encodeParams("ORDERDC", args), system);
        task.setResponseListener(callback);
        // Kept so that retry() resends the same order with the same serial.
        request = task;
        execute(request);
    }

    /**
     * 重试下单
     */
    public void retry() {
        if (request == null) {
            showToast(activity.getString(R.string.network_request_failure));
            return;
        }

        if (new NetworkStatus(activity).isConnected()) {
            execute(request);
        } else {
            showToast(activity.getString(R.string.network_withoutnet));
        }
    }

    /**
     * 轮询结果
     */
    public void pollResult(String ssid) {
        if (retryCount * 300 == 7200) {
            retryCount = 0;
            return;
        }

        retryCount++;
        SystemClock.sleep(300L);

        ReadReqTask readReq = new ReadReqTask();
        readReq.setPriority(2);
        readReq.setParams(cusNo, ssid, "utf-8", "TU");
        readReq.setName("等待服务器回复，请稍候……");
        readReq.setAttempts(2);
        readReq.setResponseListener(callback);
        execute(readReq);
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

    private final NetTask.ResponseListener callback = new NetTask.ResponseListener() {
        @Override
        public <T> void onResponse(NetTask<T> task, NetResponse response) {
            switch (task.getPriority()) {
                case 1:
                    if (response.isSuccess()) {
                        String message = (String) response.getData();
                        if (TextUtils.isEmpty(message) || !message.contains("RT=1")) {
                            break;
                        }
                        Map<String, String> params = DataUtils.parseParams(message);
                        ssid = params.get("SSID");

                        pollResult(ssid);
                    } else {
                        TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", false);
                        handleResult((String) response.getData(), response.getCode() == 100);
                    }
                    break;
                case 2:
                    if (response.isSuccess()) {
                        dismissLoading();
                        resetRetry();
                        TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", false);
                        onOrdered(DataUtils.parseErrorCode((String) response.getData()));
                    } else {
                        if (retryCount * 300 == 7200) {
                            dismissLoading();
                            resetRetry();
                            TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", false);
                            showMessage("");
                            return;
                        }
                        dismissLoading();
                        resetRetry();
                        TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", false);
                        // A refusal carries its reason in ERR; a reply without one is shown as it
                        // came.
                        String message = (String) response.getData();
                        String errorCode = DataUtils.parseErrorCode(message);
                        EventBus.getDefault().post(new EventMessage(340,
                                TextUtils.isEmpty(errorCode) ? message : errorCode));
                    }
                    break;
            }
        }
    };

    public synchronized void showToast(CharSequence text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 重置请求次数
     */
    public void resetRetry() {
        retryCount = 0;
    }

    private <T> void execute(NetTask<T> task) {
        if (task == null) {
            return;
        }
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            TaiUSP.getInstance().putPreferencesVal("SP_ORDER_RUN", true);
            task.setLifecycleListener(lifecycleCallback);
            task.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }

    private NetTask.TaskLifecycleListener lifecycleCallback = new NetTask.TaskLifecycleListener() {
        @Override
        public <T> void onStart(NetTask<T> task) {
            if (task.getAttempts() == 0) return;
            LogUtils.debug(tag, "mTaskLifecycleCallbacks = " + task.getName());
            if (getTaiuActivity() != null) {
                getTaiuActivity().showLoading(task.getShouldCache(), task.getName());
            } else if (getFragmentActivity() != null) {
                getFragmentActivity().showLoading(task.getShouldCache(), task.getName());
            }
        }

        @Override
        public <T> void onFinish(NetTask<T> task) {
            if (task.getAttempts() == 2) {
                return;
            }
            dismissLoading();
        }
    };
}

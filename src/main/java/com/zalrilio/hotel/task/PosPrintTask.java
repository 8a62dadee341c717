/*
 * Fetches reprint data for a trade batch and sends it to the printer matching the current device
 * type. sendPrintRequest posts a CASHPRN request, and a reply containing RT=1 gives an SSID for
 * pollResult. A successful poll posts an EventMessage, decodes the optional QR fields and calls
 * printByDevice. The constructor builds one response listener and one lifecycle listener that
 * every request shares. currentRequest keeps the last submission for retryLastRequest, and
 * setTradeBatch must be called before startPrint.
 */
package com.zalrilio.hotel.task;

import android.app.Activity;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.task.NetTask;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;
import com.zalrilio.hotel.MainActivity;
import com.zalrilio.hotel.R;
import com.zalrilio.hotel.TaiUApplication;
import com.zalrilio.hotel.db.TaiUSP;
import com.zalrilio.hotel.event.EventMessage;
import com.zalrilio.hotel.pos.lcsw.LCSWApi;
import com.zalrilio.hotel.printer.PrinterLauncher;
import com.zalrilio.hotel.utils.AppInfoUtils;
import com.zalrilio.hotel.utils.BinaryTextCodec;
import com.zalrilio.hotel.utils.DataUtils;
import com.zalrilio.hotel.utils.DeviceUtils;
import com.zalrilio.hotel.utils.LogUtils;
import com.zalrilio.hotel.update.network.NetworkStatus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POS 补打帐单任务。支持拉卡拉、联迪等不同设备。
 */
public class PosPrintTask extends BaseTask {

    private final String logTag = "PosPrintTask";
    /**
     * Read from preferences once in the constructor; sendPrintRequest signs with them and
     * pollResult sends cusNo.
     */
    public String cusNo;
    public String signKey;
    private String tradeBatch;
    /**
     * Polls since the last reset; the response handler and pollResult treat 24 (24 × 300 = 7200)
     * as the limit.
     */
    private volatile int retryCount = 0;
    /**
     * Created empty in the constructor; hasPendingItems reports whether it holds anything.
     */
    private List<Object> pendingItems;
    private NetTask.TaskLifecycleListener lifecycleCallback;
    private NetTask.ResponseListener responseListener;
    /**
     * Assigned only in sendPrintRequest, so retryLastRequest resends the CASHPRN submission and
     * never a poll.
     */
    private NetTask currentRequest;
    private String ssid;

    public PosPrintTask(Activity activity) {
        // The listeners are built before activity is assigned, but their bodies read the field
        // when they run, not when they are created.
        this.responseListener = new NetTask.ResponseListener() {
            @Override
            public <T> void onResponse(NetTask<T> request, NetResponse response) {
                if (request.getPriority() == 1) {
                    if (response.isSuccess()) {
                        String data = (String) response.getData();
                        // A successful submission reply without RT=1 starts no poll.
                        if (!TextUtils.isEmpty(data) && data.contains("RT=1")) {
                            Map<String, String> result = DataUtils.parseParams(data);
                            ssid = result.get("SSID");
                            pollResult(ssid);
                        }
                    } else {
                        // The flag passed to BaseTask.handleResult is true only for response code
                        // 100.
                        handleResult((String) response.getData(), response.getCode() == 100);
                    }
                } else if (request.getPriority() == 2) {
                    if (response.isSuccess()) {
                        dismissLoading();
                        // The returned error text is not used; the print fields are read
                        // afterwards through DataUtils.getParsedParams().
                        DataUtils.parseErrorCode((String) response.getData());
                        resetRetry();
                        // This is posted before PRNDATA is checked, so subscribers receive
                        // EventMessage 294 even when the reply has nothing to print.
                        EventBus.getDefault().post(new EventMessage(294));
                        Map<String, String> parsed = DataUtils.getParsedParams();
                        if (parsed != null) {
                            String printData = parsed.get("PRNDATA");
                            if (!TextUtils.isEmpty(printData)) {
                                String qrcodeMf = parsed.get("QRMF");
                                String qrcodeCmt = parsed.get("QRMFCMT");
                                String qrcodeTg = parsed.get("QRTG");
                                String qrcodeTgCmt = parsed.get("QRTGCMT");
                                // The QR values start as the raw fields. A non-empty field is
                                // replaced by its BinaryTextCodec decoding, turned into a String
                                // with the platform default charset. Null or empty values and both
                                // comment fields pass through unchanged.
                                String qrcodeMfEx = qrcodeMf;
                                String qrcodeTgEx = qrcodeTg;
                                if (!TextUtils.isEmpty(qrcodeMf)) qrcodeMfEx = new String(BinaryTextCodec.decode(qrcodeMf));
                                if (!TextUtils.isEmpty(qrcodeTg)) qrcodeTgEx = new String(BinaryTextCodec.decode(qrcodeTg));
                                printByDevice(printData, qrcodeMfEx, qrcodeCmt, qrcodeTgEx, qrcodeTgCmt);
                            } else {
                                showToast("请求补打帐单数据为空!");
                            }
                        } else {
                            showToast("请求补打帐单数据为空!");
                        }
                    } else {
                        // A failed poll at 24 resets and shows an empty message, returning before
                        // hasPendingItems runs. Otherwise content with no RT key is shown raw, and
                        // content with RT shows its parsed error text, resetting the counter only
                        // when that text is non-empty.
                        if (retryCount * 300 == 7200) {
                            dismissLoading();
                            resetRetry();
                            showMessage("");
                            return;
                        }
                        String content = (String) response.getData();
                        if (!TextUtils.isEmpty(content)) {
                            Map<String, String> result = DataUtils.parseParams(content);
                            if (TextUtils.isEmpty(result.get("RT"))) {
                                dismissLoading();
                                showToast(content);
                                resetRetry();
                            } else {
                                dismissLoading();
                                String errorText = DataUtils.parseErrorCode(content);
                                if (!TextUtils.isEmpty(errorText)) {
                                    showToast(errorText);
                                    resetRetry();
                                }
                            }
                        } else {
                            dismissLoading();
                        }
                    }
                }
                // Runs after every other path for either priority; the return value is not used
                // here.
                hasPendingItems();
            }
        };
        this.lifecycleCallback = new NetTask.TaskLifecycleListener() {
            @Override
            public <T> void onStart(NetTask<T> req) {
                // Requests with 0 attempts show no indicator; others are logged under logTag and
                // shown with their name.
                if (req.getAttempts() == 0) return;
                LogUtils.debug(logTag, "mTaskLifecycleCallbacks = " + req.getName());
                if (getTaiuActivity() != null) {
                    getTaiuActivity().showLoading(req.getShouldCache(), req.getName());
                } else if (getFragmentActivity() != null) {
                    getFragmentActivity().showLoading(req.getShouldCache(), req.getName());
                }
            }

            @Override
            public <T> void onFinish(NetTask<T> req) {
                // Both builders here set 2 attempts, so while a request still reports 2 the
                // indicator stays up until the response handler calls dismissLoading.
                if (req.getAttempts() == 2) return;
                dismissLoading();
            }
        };

        this.activity = activity;
        this.cusNo = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_CUSNO", "YOUR_CUSTOMER_NO");
        this.signKey = TaiUSP.getInstance().getPreferencesVal("SP_NET_SETTING_SIGN", "YOUR_SIGN_KEY");
        this.pendingItems = new ArrayList<>();
    }

    public void setTradeBatch(String tradeBatch) {
        this.tradeBatch = tradeBatch;
    }

    public boolean hasPendingItems() {
        return !pendingItems.isEmpty();
    }

    /**
     * Only sends the CASHPRN submission; printing happens later, from the poll reply.
     */
    public void startPrint() {
        sendPrintRequest();
    }

    /**
     * DeviceUtils.getDeviceType() is called again for each comparison and the first match wins.
     * LIANDI_A8 and SUNMI get the QR codes and comments, JICAI and XDL get only the text, and an
     * unmatched type shows a not-supported toast.
     */
    private void printByDevice(final String printData, final String qrcodeMf, final String qrcodeCmt, final String qrcodeTg, final String qrcodeTgCmt) {
        if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LKL) {
            // The printer comes from the static MainActivity.printerService field; when it is
            // null, only a toast is shown.
            com.velrorio.cloudpos.aidl.printer.AidlPrinter printerService = MainActivity.printerService;
            if (printerService != null) {
                try {
                    // The list is one blank item with 24, the data and then a blank item with 8
                    // and left alignment, then three blank items with 24.
                    printerService.printItems(new ArrayList<PrintItemObj>() {{
                        add(new PrintItemObj("", 24));
                        add(new PrintItemObj(printData, 8, false, PrintItemObj.ALIGN.LEFT));
                        add(new PrintItemObj("", 8, false, PrintItemObj.ALIGN.LEFT));
                        add(new PrintItemObj("", 24));
                        add(new PrintItemObj("", 24));
                        add(new PrintItemObj("", 24));
                    }}, new com.velrorio.cloudpos.aidl.printer.AidlPrinterListener.AidlPrinterListenerStub() {
                        @Override
                        public void onResult(int result) {
                            showToast("该设备不支持打印");
                        }

                        @Override
                        public void onComplete() {}
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                    showToast("该设备不支持打印");
                }
            } else {
                showToast("该设备不支持打印或未安装厂家预置Lakala_MidService安装包");
            }
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LCSW) {
            // Passes the text with the constant 256; the QR fields are not used for this type.
            LCSWApi.printReceipt(activity, printData, 256);
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.JICAI) {
            PrinterLauncher.startPrinter(activity, printData, DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.LIANDI_A8) {
            PrinterLauncher.startPrinterWithQr(activity, printData, qrcodeMf, qrcodeCmt, qrcodeTg, qrcodeTgCmt, DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.XDL) {
            PrinterLauncher.startPrinter(activity, printData, DeviceUtils.getDeviceType());
        } else if (DeviceUtils.getDeviceType() == DeviceUtils.DeviceType.SUNMI) {
            PrinterLauncher.startPrinterWithQr(activity, printData, qrcodeMf, qrcodeCmt, qrcodeTg, qrcodeTgCmt, DeviceUtils.getDeviceType());
        } else {
            showToast("该设备不支持打印");
        }
    }

    /**
     * No guard on tradeBatch: it goes into the map as set, null if setTradeBatch was never called.
     */
    private void sendPrintRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("TB", tradeBatch);
        params.put("CL", TaiUSP.getInstance().getPreferencesVal("sp_login_name",""));
        params.put("UID", DeviceUtils.getUid());
        params.put("IMEI", DeviceUtils.getImei(activity));
        params.put("VERCODE", AppInfoUtils.getVersionCode(activity)+"");
        params.put("VERNAME", AppInfoUtils.getVersionName(activity,false));

        // A single timestamp feeds both the signature string (cusNo + signKey + timestamp) and the
        // timestamp argument.
        String timestamp = String.valueOf(System.currentTimeMillis());
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setPriority(1);
        orderRequest.toHttps("ORDER");
        String postData = DataUtils.encodeParams("CASHPRN", params);
        orderRequest.setAttempts(2);
        orderRequest.setName("正在发送数据，请稍候……");
        orderRequest.setRequestArgs(cusNo, cusNo + signKey + timestamp, postData, timestamp);
        orderRequest.setResponseListener(responseListener);
        currentRequest = orderRequest;
        startRequest(orderRequest);
    }

    /**
     * Resends the stored request object itself, so it keeps the timestamp and signature string it
     * was built with; with no stored request, only a failure toast appears.
     */
    public void retryLastRequest() {
        if (currentRequest == null) {
            showToast(activity.getString(R.string.network_request_failure));
            return;
        }
        // There are two network checks: this one through NetworkStatus, then startRequest's through
        // the application service. Each shows its own toast.
        if (new NetworkStatus(activity).isConnected()) {
            startRequest(currentRequest);
        } else {
            showToast(activity.getString(R.string.network_withoutnet));
        }
    }

    /**
     * The cap is checked before incrementing, so at 24 the counter returns to 0 and no request
     * goes out. Otherwise the calling thread sleeps 300 ms, then a priority-2 read of the SSID is
     * sent.
     */
    public void pollResult(String ssid) {
        if (retryCount * 300 == 7200) {
            retryCount = 0;
            return;
        }
        retryCount++;
        SystemClock.sleep(300);
        ReadReqTask queryRequest = new ReadReqTask();
        queryRequest.setPriority(2);
        queryRequest.setParams(cusNo, ssid, "utf-8", "TU");
        queryRequest.setName("等待服务器回复，请稍候……");
        queryRequest.setAttempts(2);
        queryRequest.setResponseListener(responseListener);
        startRequest(queryRequest);
    }

    /**
     * Synchronized on this task, so concurrent toast calls from its callbacks are serialized.
     */
    public synchronized void showToast(CharSequence msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public void resetRetry() {
        retryCount = 0;
    }

    /**
     * Every request gets the single shared lifecycleCallback. If the application's connection
     * service reports offline, only the network-error toast appears and no listener runs.
     */
    private <T> void startRequest(NetTask<T> request) {
        if (request == null) return;
        if (TaiUApplication.getInstance().getNetConnectService().isConnected()) {
            request.setLifecycleListener(lifecycleCallback);
            request.execute();
        } else {
            showToast(TaiUApplication.getInstance().getString(R.string.network_neterror));
        }
    }
}

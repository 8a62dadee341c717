/*
 * Prints the text, optional QR codes and closing tips passed in the launching intent, then closes
 * itself. onResume hands printerCallback to PrinterManager.a().a. That listener's
 * a(PrinterService) stores the service in printerService, and its a() clears it. onDestroy hands
 * the same listener to PrinterManager.a().b and clears the field. onCreate posts message 0 with a
 * 700 ms delay, and ActivityHandler relays it to dispatchMessage, which reads the extras and picks
 * printSegments or printText; the listener attached to the last call queued on printerService
 * finishes the activity from its a(boolean).
 */
package com.sunmi.printer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.PrintResultListener;
import com.sunmi.peripheral.printer.PrinterManager;
import com.sunmi.peripheral.printer.PrinterService;
import com.sunmi.peripheral.printer.PrinterStatusListener;
import com.zalrilio.hotel.R;

import java.lang.ref.WeakReference;

public class SunmiPrinterActivity extends Activity {
    /**
     * Set and cleared only by printerCallback and onDestroy. While it is null, both print paths
     * show a toast instead of calling the service.
     */
    private PrinterService printerService;
    private ActivityHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipos_printer_layout);
        // Keeps the display on while the activity waits for printing to end.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new ActivityHandler(this);
        // The delay lets onResume run first. If printerService is still null when message 0
        // arrives, the print path shows the check toast, and the activity stays open because
        // nothing calls finish.
        handler.sendEmptyMessageDelayed(0, 700);
    }

    PrinterStatusListener printerCallback = new PrinterStatusListener() {

        @Override
        protected void a(PrinterService printer) {
            printerService = printer;
        }

        @Override
        protected void a() {
            printerService = null;
        }
    };

    /**
     * Acts only on what == 0 and ignores any other message code. Extras are read again from the
     * launching intent on every call.
     */
    public synchronized void dispatchMessage(Message msg) {
        if (msg.what == 0) {
            String data = getIntent().getStringExtra("SUNMI_PRINTER_DATA");
            String qrData1 = getIntent().getStringExtra("SUNMI_PRINTER_QRDATA1");
            String endTips1 = getIntent().getStringExtra("SUNMI_PRINTER_ENDTIPS1");

            String qrData2 = getIntent().getStringExtra("SUNMI_PRINTER_QRDATA2");
            String endTips2 = getIntent().getStringExtra("SUNMI_PRINTER_ENDTIPS2");
            if (!TextUtils.isEmpty(data)) {
                // QR data in either slot selects the segmented path. With both QR slots empty, the
                // end tips are ignored and only the text is printed. Example: data "A", qrData1
                // empty and qrData2 "Q" go to printSegments, which skips the first QR and the
                // first tips.
                if (!TextUtils.isEmpty(qrData1) || !TextUtils.isEmpty(qrData2)) {
                    printSegments(data, qrData1, endTips1, qrData2, endTips2);
                } else {
                    printText(data);
                }
            } else {
                // Missing or empty text finishes at once, whatever the other extras hold.
                Toast.makeText(this, "打印数据为空！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    /**
     * 分段打印
     */
    private void printSegments(String data, String qrData1, String endTips1, String qrData2, String endTips2) {
        if (printerService != null) {
            try {
                // Segments are issued in order. Each listener finishes only when no later
                // non-empty segment follows, so its condition must mirror the ifs below. Example:
                // qrData1 set, endTips1, qrData2 and endTips2 empty, so the activity finishes after
                // the first QR.
                printerService.b(data + "\n", new PrintResultListener() {
                    @Override
                    public void a(boolean isSuccess) {
                        if (TextUtils.isEmpty(qrData1) && TextUtils.isEmpty(qrData2)) {
                            finish();
                        }
                    }

                    // The b(int, String) and a(String) overrides are empty here and in every
                    // listener below, so those reports are dropped.
                    @Override
                    public void b(int errorCode, String msg) {
                    }

                    @Override
                    public void a(int errorCode, String msg) {
                        // This override only shows the message and code and never calls finish, so
                        // the activity stays open after such a report.
                        Toast.makeText(SunmiPrinterActivity.this, "打印异常：" + msg + "，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void a(String msgData) {

                    }
                });
                if (!TextUtils.isEmpty(qrData1)) {
                    printerService.b(1, null);
                    printerService.a(qrData1, 5, 3, new PrintResultListener() {
                        @Override
                        public void a(boolean isSuccess) {
                            // Example: endTips1 "Thanks" with qrData2 and endTips2 empty fails
                            // this check, and the tips listener below finishes instead.
                            if (TextUtils.isEmpty(endTips1) && TextUtils.isEmpty(qrData2) && TextUtils.isEmpty(endTips2)) {
                                finish();
                            }
                        }

                        @Override
                        public void b(int errorCode, String msg) {

                        }

                        @Override
                        public void a(int errorCode, String msg) {
                            Toast.makeText(SunmiPrinterActivity.this, "打印异常：" + msg + "，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void a(String msgData) {

                        }
                    });
                }

                if (!TextUtils.isEmpty(endTips1)) {
                    printerService.b(1, null);
                    // The tips get one leading newline and three trailing ones, the same trailing
                    // padding that printText adds.
                    printerService.b("\n" + endTips1 + "\n\n\n", new PrintResultListener() {
                        @Override
                        public void a(boolean isSuccess) {

                            if (TextUtils.isEmpty(qrData2) && TextUtils.isEmpty(endTips2)) {
                                finish();
                            }
                        }

                        @Override
                        public void b(int errorCode, String msg) {

                        }

                        @Override
                        public void a(int errorCode, String msg) {
                            Toast.makeText(SunmiPrinterActivity.this, "打印异常：" + msg + "，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void a(String msgData) {

                        }
                    });
                }


                if (!TextUtils.isEmpty(qrData2)) {
                    printerService.b(1, null);
                    printerService.a(qrData2, 5, 3, new PrintResultListener() {
                        @Override
                        public void a(boolean isSuccess) {
                            // Only endTips2 can still follow the second QR, so it is the only
                            // field checked.
                            if ( TextUtils.isEmpty(endTips2)) {
                                finish();
                            }
                        }

                        @Override
                        public void b(int errorCode, String msg) {

                        }

                        @Override
                        public void a(int errorCode, String msg) {
                            Toast.makeText(SunmiPrinterActivity.this, "打印异常：" + msg + "，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void a(String msgData) {

                        }
                    });
                }

                if (!TextUtils.isEmpty(endTips2)) {
                    printerService.b(1, null);
                    printerService.b("\n" + endTips2 + "\n\n\n", new PrintResultListener() {
                        @Override
                        public void a(boolean isSuccess) {
                            // This is the last possible segment, so it finishes whatever isSuccess
                            // holds.
                            finish();


                        }

                        @Override
                        public void b(int errorCode, String msg) {

                        }

                        @Override
                        public void a(int errorCode, String msg) {
                            Toast.makeText(SunmiPrinterActivity.this, "打印异常：" + msg + "，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void a(String msgData) {

                        }
                    });
                }

            } catch (RemoteException e) {
                // A RemoteException skips every segment not yet issued, and the activity is not
                // finished from here.
                e.printStackTrace();
            }
        } else {
            // The activity stays open after this toast, because this branch never calls finish.
            Toast.makeText(this, "请检查打印数据data和打印机状况", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 直接打印文本
     */
    private void printText(String data) {
        if (printerService != null) {
            try {
                // The text gets three trailing newlines, and the listener finishes whatever the
                // reported boolean is.
                printerService.b(data + "\n\n\n", new PrintResultListener() {
                    @Override
                    public void a(boolean isSuccess) {
                        finish();
                    }

                    @Override
                    public void b(int errorCode, String msg) {

                    }

                    @Override
                    public void a(int errorCode, String msg) {
                        Toast.makeText(SunmiPrinterActivity.this, "打印异常：" + msg + "，错误码：" + errorCode, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void a(String msgData) {

                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "请检查打印数据data和打印机状况", Toast.LENGTH_SHORT).show();

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume and pairs with the b call in onDestroy. InnerPrinterException
            // is only logged, so a later print can reach the null-service toast.
            PrinterManager.a().a(this, printerCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            PrinterManager.a().b(this, printerCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        // Cleared even if the b call threw, so a print attempt after destruction takes the null
        // branch.
        printerService = null;
    }

    private static class ActivityHandler extends Handler {
        /**
         * Held weakly, so a pending message does not keep a destroyed activity reachable; if the
         * activity has been collected, handleMessage drops the message.
         */
        private WeakReference<SunmiPrinterActivity> activityRef;

        public ActivityHandler(SunmiPrinterActivity activity) {
            this.activityRef = new WeakReference<SunmiPrinterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SunmiPrinterActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }
}

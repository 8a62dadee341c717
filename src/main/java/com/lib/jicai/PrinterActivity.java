/*
 * Prints one text payload, taken from the launching intent's JICAI_PRINTER_DATA extra, through a
 * bound printer service, then closes itself. onCreate binds the service, registers a receiver for
 * the service's status broadcasts and schedules a start message. One message listener handles both
 * that start and the status messages, and shows toasts for alarms. The print itself runs on a
 * TaskExecutor thread, and the service callback finishes the activity on either result. The
 * connection callbacks and the start handler share the printerService field and the state flag, so
 * a start that arrives before binding completes is replayed on connect.
 */
package com.lib.jicai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lib.jicai.handler.HandlerHolder;
import com.printer.service.PrinterCallback;
import com.printer.service.PrinterService;

public class PrinterActivity extends Activity {
    /**
     * Set to 1 when msgStartPrint runs with data but no service yet; onServiceConnected checks it,
     * resets it to 0 and posts the start once more.
     */
    private int state = 0;
    /**
     * Status broadcast actions from the printer service; statusReceiver matches each to one of the
     * message codes below.
     */
    private final String actionNormal                   = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
    private final String actionPaperless                = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
    private final String actionPaperExists              = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
    private final String actionThpHighTemp              = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
    private final String actionThpNormalTemp            = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
    private final String actionMotorHighTemp            = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
    private final String actionBusy                     = "com.iposprinter.iposprinterservice.BUSY_ACTION";

    /**
     * Message codes for printHandler; statusReceiver produces 1 to 8, while msgPrintNext and
     * msgStartPrint drive printing.
     */
    private final int msgUnknown                    = 1;
    private final int msgNormal                     = 2;
    private final int msgBusy                       = 3;
    private final int msgPaperless                  = 4;
    private final int msgPaperExists                = 5;
    private final int msgThpHighTemp                = 6;
    private final int msgThpNormalTemp              = 7;
    private final int msgMotorHighTemp              = 8;
    private final int msgPrintNext                  = 9;
    private final int msgStartPrint                 = 256;
    private HandlerHolder.SoftHandler printHandler;
    /**
     * Created in onCreate and passed to every service call made here; both of its methods finish
     * the activity.
     */
    private PrinterCallback printCallback = null;

    /**
     * Runs every printHandler message. msgUnknown, msgNormal and msgThpNormalTemp are ignored, and
     * the other alarm codes only show a toast, except the motor alarm, which also schedules a
     * retry.
     */
    private HandlerHolder.MessageListener handlerCallback = new HandlerHolder.MessageListener() {
        @Override
        public void onMessage(Message message) {
            switch (message.what) {
                case msgUnknown:
                    break;
                case msgNormal:
                    break;
                case msgBusy:
                    Toast.makeText(PrinterActivity.this, ResourceIds.StringIds.printer_is_working, Toast.LENGTH_SHORT).show();
                    break;
                case msgPaperless:
                    Toast.makeText(PrinterActivity.this, ResourceIds.StringIds.out_of_paper, Toast.LENGTH_SHORT).show();
                    break;
                case msgPaperExists:
                    Toast.makeText(PrinterActivity.this, ResourceIds.StringIds.exists_paper, Toast.LENGTH_SHORT).show();
                    break;
                case msgThpHighTemp:
                    Toast.makeText(PrinterActivity.this, ResourceIds.StringIds.printer_high_temp_alarm, Toast.LENGTH_SHORT).show();
                    break;
                case msgThpNormalTemp:
                    break;
                case msgMotorHighTemp:
                    // The retry below waits 3 * 60 * 1000 = 180000 ms, then prints the text again.
                    Toast.makeText(PrinterActivity.this, ResourceIds.StringIds.motor_high_temp_alarm, Toast.LENGTH_SHORT).show();
                    // retry after the motor has cooled down for three minutes
                    printHandler.sendEmptyMessageDelayed(msgPrintNext, 3 * 60 * 1000);
                    break;
                // Routing the retry through msgStartPrint means it re-reads the extra and
                // re-checks the connection instead of reusing an earlier state.
                case msgPrintNext:
                    printHandler.sendEmptyMessage(msgStartPrint);
                    break;
                case msgStartPrint:
                    // An empty or missing extra ends the activity at once with a toast, and no
                    // service call is made.
                    String txt = getIntent().getStringExtra("JICAI_PRINTER_DATA");
                    if (!TextUtils.isEmpty(txt)) {
                        if (printerService == null) {
                            // Not connected yet; onServiceConnected posts the start again.
                            state = 1;
                        } else {
                            printText(txt);
                        }
                    } else {
                        Toast.makeText(PrinterActivity.this, "打印数据不能为空！", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_ipos_printer_layout);
        // Keeping the screen on while this window is visible covers the 2 s start delay and any
        // 180 s cool-down retry.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The handler must exist before the receiver is registered and the bind is requested,
        // since both of their callbacks post to it.
        printHandler = new HandlerHolder.SoftHandler(handlerCallback);
        // Either outcome, a success flag or an error string, is logged and finishes the activity,
        // so the screen closes once the service reports back.
        printCallback = new PrinterCallback.Stub() {
            @Override
            public void onResult(boolean isSuccess) {
                Log.i("JCQPrinterActivity", "result:"+isSuccess+"\n");
                finish();
            }

            @Override
            public void onStringResult(String error) {
                Log.i("JCQPrinterActivity", "result:"+error+"\n");
                finish();
            }
        };
        // Explicit intent by package and action; flag 1 is Context.BIND_AUTO_CREATE, which starts
        // the service if it is not already running.
        Intent intent = new Intent();
        intent.setPackage("com.iposprinter.iposprinterservice");
        intent.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
        bindService(intent, serviceConnection, 1);
        // Only these seven actions are delivered, yet statusReceiver still maps anything else to
        // msgUnknown.
        IntentFilter printerStatusFilter = new IntentFilter();
        printerStatusFilter.addAction(actionNormal);
        printerStatusFilter.addAction(actionPaperless);
        printerStatusFilter.addAction(actionPaperExists);
        printerStatusFilter.addAction(actionThpHighTemp);
        printerStatusFilter.addAction(actionThpNormalTemp);
        printerStatusFilter.addAction(actionMotorHighTemp);
        printerStatusFilter.addAction(actionBusy);
        registerReceiver(statusReceiver, printerStatusFilter);
        // The 2 s delay gives the binding time to connect. If it has not connected by then,
        // the start is posted again once onServiceConnected runs.
        printHandler.sendEmptyMessageDelayed(msgStartPrint, 2 * 1000);
    }

    @Override
    protected void onResume() {
        Log.d("JCQPrinterActivity", "activity onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("JCQPrinterActivity", "activity onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e("JCQPrinterActivity", "activity onStop");
        super.onStop();
    }

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action becomes a zero-delay message, so all reactions run in handlerCallback;
            // for example, the motor alarm broadcast becomes msgMotorHighTemp, which shows a toast
            // and schedules the 180 s retry.
            final String action = intent.getAction();
            if (action == null) {
                Log.d("JCQPrinterActivity", "IPosPrinterStatusListener onReceive action = null");
                return;
            }
            Log.d("JCQPrinterActivity", "IPosPrinterStatusListener action = " + action);
            if (action.equals(actionNormal)) {
                printHandler.sendEmptyMessageDelayed(msgNormal, 0);
            } else if (action.equals(actionPaperless)) {
                printHandler.sendEmptyMessageDelayed(msgPaperless, 0);
            } else if (action.equals(actionBusy)) {
                printHandler.sendEmptyMessageDelayed(msgBusy, 0);
            } else if (action.equals(actionPaperExists)) {
                printHandler.sendEmptyMessageDelayed(msgPaperExists, 0);
            } else if (action.equals(actionThpHighTemp)) {
                printHandler.sendEmptyMessageDelayed(msgThpHighTemp, 0);
            } else if (action.equals(actionThpNormalTemp)) {
                printHandler.sendEmptyMessageDelayed(msgThpNormalTemp, 0);
            } else if (action.equals(actionMotorHighTemp)) {
                printHandler.sendEmptyMessageDelayed(msgMotorHighTemp, 0);
            } else {
                printHandler.sendEmptyMessageDelayed(msgUnknown, 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        Log.d("JCQPrinterActivity", "activity onDestroy");
        super.onDestroy();
        // Teardown undoes onCreate: the receiver and the binding are released, then every pending
        // message is dropped (null matches all), so a queued start or retry cannot fire after
        // destruction.
        unregisterReceiver(statusReceiver);
        unbindService(serviceConnection);
        printHandler.removeCallbacksAndMessages(null);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // While this is null, msgStartPrint waits for the next onServiceConnected.
            printerService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in a proxy for the printer interface.
            printerService = PrinterService.Stub.asInterface(service);
            if (state == 1) {
                state = 0;
                printHandler.sendEmptyMessage(msgStartPrint);
            }
        }
    };

    /**
     * Written by the connection callbacks and read by the start handler and by pool threads; null
     * whenever the service is not connected.
     */
    private PrinterService printerService;

    /**
     * Calls initPrinter on a pool thread and does nothing when no service is bound.
     */
    public void checkPrinter() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reading the field once into a local keeps the null check and the call on the
                    // same reference, even if onServiceDisconnected clears the field in between.
                    PrinterService service = printerService;
                    if (service != null) {
                        service.initPrinter(printCallback);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void printText(final String text) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The same single read as in checkPrinter guards against a disconnect between
                    // the check and the call.
                    PrinterService service = printerService;
                    if (service != null) {
                        Log.d("JCQPrinterActivity", "txt = " + text);
                        if (!TextUtils.isEmpty(text)) {
                            // Carriage returns are dropped, so CRLF line endings become single
                            // newlines: "A\r\nB" is sent as "A\nB".
                            String goodsText = text.replace("\r", "");
                            // The text is queued with font name "ST" at size 24, then performPrint
                            // asks the service to output it; both calls get printCallback, whose
                            // result closes the activity.
                            service.printTextWithFont(goodsText, "ST", 24, printCallback);
                            service.performPrint(printCallback);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

/*
 * Prints the NDL_PRINTER_DATA extra through a bound device service. onResume binds,
 * serviceConnection stores deviceService, and a message sent 700 ms after onCreate reaches
 * handlePrintMessage through PrintHandler. printText gets printerService from deviceService.e(),
 * makes one PrintItemObj per CRLF-separated line, and makes the service calls on a new thread
 * whose a() callback finishes the activity.
 */
package com.lib.newland;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.welvovan.cloudpos.aidl.printer.PrintItemObj;
import com.welvovan.cloudpos.aidl.printer.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewlandPrinterActivity extends Activity {

    public void bindDeviceService() {
        // 绑定设备物理管理控制对象
        Intent service = com.zalrilio.hotel.pos.newland.XDLBaseActivity.resolveServiceIntent(this, new Intent("nld_cloudpos_device_service"));
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * deviceService is null until onServiceConnected runs and again after onServiceDisconnected;
     * printText derives printerService from it.
     */
    com.welvovan.cloudpos.aidl.a_2 deviceService = null;
    com.welvovan.cloudpos.aidl.printer.a printerService = null;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("ContentValues", "bind device service");
            deviceService = com.welvovan.cloudpos.aidl.a_2.a.a(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("ContentValues", "unbind device service");
            deviceService = null;
        }
    };
    private PrintHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NewlandResourceIds.LayoutIds.activity_ipos_printer_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = new PrintHandler(this);
        // If the service has not connected within 700 ms, deviceService is still null,
        // printerService stays unset, and printText shows a toast instead of printing.
        handler.sendEmptyMessageDelayed(0, 700);
    }

    public synchronized void handlePrintMessage(Message msg) {
        if (msg.what == 0) {
            String content = getIntent().getStringExtra("NDL_PRINTER_DATA");
            if (!TextUtils.isEmpty(content)) {
                printText(content);
            } else {
                Toast.makeText(this, "打印数据为空！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void printText(String text) {
        try {
            // A RemoteException here is only logged and leaves printerService as it was, so the
            // null check below decides whether printing goes ahead.
            if (deviceService != null) {
                printerService = com.welvovan.cloudpos.aidl.printer.a.a_2.a(deviceService.e());
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        try {
            if (printerService != null) {
                List<PrintItemObj> data = new ArrayList<>();

                // Splitting on "\r\n" gives one left-aligned item per line, so "a\r\nb" becomes
                // two items, and text without a CRLF stays a single item.
                String[] venues = text.split("\r\n");
                for (int i = 0; i < venues.length; i++) {
                    data.add(new PrintItemObj(venues[i], com.welvovan.cloudpos.a.a.a_2.a, com.welvovan.cloudpos.a.a.b.b, PrintItemObj.ALIGN.LEFT, false, 6));
                }

                data.add(new PrintItemObj("\r"));
                data.add(new PrintItemObj("\r"));

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is copied to a local before the null check because onDestroy
                        // can set printerService to null while this thread is running.
                        final com.welvovan.cloudpos.aidl.printer.a service = printerService;
                        if (service == null)
                            return;
                        try {
                            // These remote calls run in this order on the worker thread, which
                            // keeps them off the main thread.
                            service.b();
                            service.a(data);
                            service.a(new b.a() {
                                @Override
                                public void a() throws RemoteException {
                                    Log.e("ContentValues", "打印结束");
                                    // finish() is called only from this override; the a(int)
                                    // override just logs, so the activity stays open when that
                                    // path runs.
                                    service.a(2);

                                    finish();
                                }

                                @Override
                                public void a(int error) {
                                    Log.e("ContentValues", "打印异常");
                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } else {
                Toast.makeText(this, "请检查打印数据data和打印机状况", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        bindDeviceService();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing printerService makes a print thread that has not yet copied it return early.
        unbindService(serviceConnection);
        printerService = null;
    }

    private static class PrintHandler extends Handler {
        private WeakReference<NewlandPrinterActivity> activityRef;

        public PrintHandler(NewlandPrinterActivity activity) {
            activityRef = new WeakReference<NewlandPrinterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewlandPrinterActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePrintMessage(msg);
            }
        }
    }
}

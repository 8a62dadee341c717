/*
 * Prints text taken from Intent extras, optionally followed by up to two QR blocks with tips.
 * onCreate builds a LiandiA8Printer whose onResult shows a toast and finishes the activity, then
 * sends message 0 with a delay; PrintHandler passes it to handlePrintMessage, which chooses the
 * layout and calls startPrint. bindDevice runs on every onResume and unbindDevice on onPause, and
 * the printer's retry hook calls bindDevice again.
 */
package com.lib.liandi_a8;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lib.liandi_a8.device.LiandiA8Printer;

import java.lang.ref.WeakReference;

public class A8PrinterActivity extends BaseActivity {

    private LiandiA8Printer printer;
    private PrintHandler handler2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(A8ResourceIds.LayoutIds.activity_a8_printer);

        printer = new LiandiA8Printer(this) {
            @Override
            protected void retry() {
                A8PrinterActivity.this.retry();
            }

            @Override
            protected void onResult(boolean isSuccess, String message) {
                if (isSuccess) {
                    Toast.makeText(A8PrinterActivity.this, "打印成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(A8PrinterActivity.this, "打印失败，" + message, Toast.LENGTH_SHORT).show();
                }
                // The activity closes after every result, whether success or failure.
                A8PrinterActivity.this.finish();
            }
        };

        handler2 = new PrintHandler(this);
        // The 1500 ms delay means the print request reaches handlePrintMessage after onResume has
        // already called bindDevice.
        handler2.sendEmptyMessageDelayed(0, 1500);
    }

    public synchronized void handlePrintMessage(Message msg) {
        if (msg.what == 0) {
            String content = getIntent().getStringExtra("A8_PRINTER_DATA");
            String qr1 = getIntent().getStringExtra("A8_PRINTER_QRDATA_1");
            String tips1 = getIntent().getStringExtra("A8_PRINTER_ENDTIPS_1");
            String qr2 = getIntent().getStringExtra("A8_PRINTER_QRDATA_2");
            String tips2 = getIntent().getStringExtra("A8_PRINTER_ENDTIPS_2");
            if (!TextUtils.isEmpty(content)) {
                // When both QR extras are empty the plain-text layout is used; if either one is
                // present, printTextWithQr runs and skips whichever QR or tip is empty.
                if (TextUtils.isEmpty(qr1) && TextUtils.isEmpty(qr2)) {
                    printer.printText(content);
                } else {
                    printer.printTextWithQr(content, qr1, tips1, qr2, tips2);
                }
                printer.startPrint();
            } else {
                Toast.makeText(this, "打印数据为空！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        bindDevice();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindDevice();
    }

    public void retry() {
        bindDevice();
    }

    private static class PrintHandler extends Handler {
        /**
         * The weak reference lets the delayed message arrive without keeping the activity alive;
         * if the activity has been collected, the message is ignored.
         */
        private WeakReference<A8PrinterActivity> activityRef;

        public PrintHandler(A8PrinterActivity activity) {
            activityRef = new WeakReference<A8PrinterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            A8PrinterActivity activity = activityRef.get();
            if (activity != null) {
                activity.handlePrintMessage(msg);
            }
        }
    }
}

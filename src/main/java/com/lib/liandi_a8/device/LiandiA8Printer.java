/*
 * Drives a print job through printerController, an anonymous Printer.a implementation. The
 * constructor, printText and printTextWithQr each hand a Printer.b callback to
 * printerController.a, and startPrint calls printerController.b(). The a(int) override turns an
 * error code into onResult, where 0 is success and any other code is a failure with text from
 * errorText, while f() calls retry. A8PrinterActivity calls printText or printTextWithQr before it
 * calls startPrint.
 */
package com.lib.liandi_a8.device;

import android.content.Context;
import android.text.TextUtils;

import com.landicorp.android.eptapi.device.Printer;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.c;

public abstract class LiandiA8Printer extends LiandiA8Device {

    public LiandiA8Printer(Context context) {
        super(context);
        // Field initializers run right after super(context), so printerController is already set
        // here even though it is declared further down.
        printerController.a(new Printer.b() {
            @Override
            public void a(Printer printer) {
                printer.a(true);
                printer.b(1);
            }
        });
    }

    private Printer.a printerController = new Printer.a() {

        @Override
        public void a(Printer printer) {
            printer.a(3);
        }

        @Override
        public void f() {
            retry();
        }

        @Override
        public void a(int error) {
            // Any non-zero code is a failure; for example 0xf0 yields "PRINT ERR - Paper-out, the
            // operation is invalid this time".
            if (error != 0) {
                onResult(false, "PRINT ERR - " + errorText(error));
            } else {
                onResult(true, "PRINT SUCCESS END ");
            }
        }

        // Codes that are not listed fall to default, so 5 gives "unknown error (5)"; the hex cases
        // are not in numeric order, so check the whole switch before adding one.
        public String errorText(int nErrCode) {
            String strMessage;
            switch (nErrCode) {
                case 0xe0:
                    strMessage = "Printer head lift";
                    break;
                case 0xe1:
                    strMessage = "Low voltage protect";
                    break;
                case 0xe3:
                    strMessage = "Low temperature protect";
                    break;
                case 0xf2:
                    strMessage = "Hardware fault, can not find HP signal";
                    break;
                case 0xf3:
                    strMessage = "Overheat";
                    break;
                case 0xf4:
                    strMessage = "Paper-out, permit the latter operation";
                    break;
                case 0xf6:
                    strMessage = "Black mark not found";
                    break;
                case 0xf7:
                    strMessage = "The printer is busy";
                    break;
                case 0xf8:
                    strMessage = "Black label detection to black signal";
                    break;
                case 0xfc:
                    strMessage = "Automatic positioning did not find the alignment position, the paper back to its original position";
                    break;
                case 0xfb:
                    strMessage = "The printer core fault (too fast or too slow)";
                    break;
                case 0xf0:
                    strMessage = "Paper-out, the operation is invalid this time";
                    break;
                case 0xee:
                    strMessage = "paper got jammed";
                    break;
                case 0xe6:
                    strMessage = "The printer power is open";
                    break;
                case 0xf5:
                    strMessage = "The operation buffer mode position is out of range";
                    break;
                default:
                    strMessage = "unknown error (" + nErrCode + ")";
                    break;
            }
            return strMessage;
        }
    };

    /**
     * A RequestException here triggers retry() and is reported through onResult as a failure.
     */
    public void startPrint() {
        try {
            printerController.b();
        } catch (RequestException e) {
            e.printStackTrace();
            retry();
            // retry runs before onResult, so in A8PrinterActivity the device is bound again before
            // the failure toast and finish.
            onResult(false, "PRINT ERR - " + e.getMessage());
        }
    }

    /**
     * text is captured as a final parameter so the callback can use it whenever printerController
     * invokes it.
     */
    public void printText(final String text) {
        printerController.a(new Printer.b() {
            @Override
            public void a(Printer printer) {
                Printer.Format format = new Printer.Format();
                format.a(Printer.Format.a);
                format.a(Printer.Format.f);
                printer.a(format);
                format.a(Printer.Format.e);
                printer.a(format);
                printer.a(text);
                printer.a("\n");
                printer.a("\n");
                printer.a("\n");
            }
        });
    }

    public void printTextWithQr(final String data, final String qr1, final String tips1,
                                final String qr2, final String tips2) {
        printerController.a(new Printer.b() {
            @Override
            public void a(Printer printer) {
                Printer.Format format = new Printer.Format();
                format.a(Printer.Format.a);
                format.a(Printer.Format.f);
                printer.a(format);
                format.a(Printer.Format.e);
                printer.a(format);
                printer.a(data);
                printer.a("\n");
                printer.a("\n");
                // The qr1 block runs only for a non-empty qr1 and checks tips1 inside it, so tips1
                // is dropped when qr1 is empty; qr2 and tips2 follow the same rule.
                if (!TextUtils.isEmpty(qr1)) {
                    // getBytes() with no argument uses the platform default charset, which is
                    // UTF-8 on Android.
                    printer.a(-1, new c(qr1.getBytes(), 2), -1);
                    printer.a("\n");
                    printer.a("\n");
                    if (!TextUtils.isEmpty(tips1)) {
                        printer.a(tips1);
                        printer.a("\n");
                        printer.a("\n");
                    }
                }
                if (!TextUtils.isEmpty(qr2)) {
                    printer.a(-1, new c(qr2.getBytes(), 2), -1);
                    printer.a("\n");
                    printer.a("\n");
                    if (!TextUtils.isEmpty(tips2)) {
                        printer.a(tips2);
                        printer.a("\n");
                        printer.a("\n");
                    }
                }
            }
        });
    }

    /**
     * Receives either the message built by the a(int) override or the one built in startPrint's
     * catch block.
     */
    protected abstract void onResult(boolean isSuccess, String message);

}

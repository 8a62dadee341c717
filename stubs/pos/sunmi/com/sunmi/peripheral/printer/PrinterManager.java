// Stand-in for the Sunmi built-in printer library, written from the app's calls.
package com.sunmi.peripheral.printer;

import android.content.Context;

/** Connects apps to the built-in printer. */
public class PrinterManager {
    private static final PrinterManager INSTANCE = new PrinterManager();
    private final PrinterService printer = new PrinterService.Device();

    public static PrinterManager a() { return INSTANCE; }

    /** Binds: the listener is told "connected" at once, on the calling thread. */
    public boolean a(Context context, PrinterStatusListener listener) throws InnerPrinterException {
        if (context == null || listener == null) throw new InnerPrinterException("context and listener are required");
        listener.a(printer);
        return true;
    }

    /** Unbinds: the listener is told "disconnected". */
    public void b(Context context, PrinterStatusListener listener) throws InnerPrinterException {
        if (context == null || listener == null) throw new InnerPrinterException("context and listener are required");
        listener.a();
    }
}

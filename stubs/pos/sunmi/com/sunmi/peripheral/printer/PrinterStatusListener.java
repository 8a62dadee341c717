// Stand-in for the Sunmi built-in printer library, written from the app's calls.
package com.sunmi.peripheral.printer;

/** Connection listener given to PrinterManager. */
public abstract class PrinterStatusListener {
    /** Connected: the printer to use. */
    protected abstract void a(PrinterService service);
    /** Disconnected. */
    protected abstract void a();
}

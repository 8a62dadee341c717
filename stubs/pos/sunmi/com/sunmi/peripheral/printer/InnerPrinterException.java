// Stand-in for the Sunmi built-in printer library, written from the app's calls.
package com.sunmi.peripheral.printer;

/** Failure to bind or unbind the printer service. */
public class InnerPrinterException extends Exception {
    public InnerPrinterException() {}
    public InnerPrinterException(String message) { super(message); }
}

// Stand-in for the Jicai (IPOS) printer-service SDK (AIDL), written from the app's calls.
package com.printer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import pos.device.PosDevice;

/**
 * The printer service (action "com.iposprinter.iposprinterservice.IPosPrintService", package
 * "com.iposprinter.iposprinterservice"). Stub.asInterface wraps a binder; {@link Device} is the
 * in-process service a test registers.
 */
public interface PrinterService extends IInterface {
    /** Resets the printer; reports onResult(true), or onStringResult(...) when out of paper. */
    void initPrinter(PrinterCallback callback) throws RemoteException;
    /** Adds text to the job (printed by performPrint). */
    void printTextWithFont(String text, String typeface, int size, PrinterCallback callback) throws RemoteException;
    /** Prints the job; reports onResult(true), or onStringResult(...) with nothing printed when out of paper. */
    void performPrint(PrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements PrinterService {
        static final String DESCRIPTOR = "com.printer.service.PrinterService";

        public Stub() { attachInterface(this, DESCRIPTOR); }

        /** The local service behind the binder; null for null or a binder of another process. */
        public static PrinterService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface i = binder.queryLocalInterface(DESCRIPTOR);
            if (i instanceof PrinterService) return (PrinterService) i;
            return binder instanceof PrinterService ? (PrinterService) binder : null;
        }

        @Override public IBinder asBinder() { return this; }
    }

    /** The simulated printer, backed by PosDevice. */
    class Device extends Stub {
        private final List<String> buffer = new ArrayList<>();

        @Override public void initPrinter(PrinterCallback cb) throws RemoteException {
            synchronized (this) { buffer.clear(); }
            if (cb == null) return;
            if (PosDevice.isOutOfPaper()) cb.onStringResult("out of paper"); else cb.onResult(true);
        }

        @Override public synchronized void printTextWithFont(String text, String typeface, int size, PrinterCallback cb) {
            buffer.add(text);
        }

        @Override public void performPrint(PrinterCallback cb) throws RemoteException {
            List<String> job;
            synchronized (this) { job = new ArrayList<>(buffer); buffer.clear(); }
            if (PosDevice.isOutOfPaper()) { if (cb != null) cb.onStringResult("out of paper"); return; }
            for (String s : job) PosDevice.print(s);
            if (cb != null) cb.onResult(true);
        }
    }
}

// Stand-in for the Jicai (IPOS) printer-service SDK (AIDL), written from the app's calls.
package com.printer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Result callback of the printer service; the app subclasses Stub. */
public interface PrinterCallback extends IInterface {
    /** The call succeeded (true) or failed (false). */
    void onResult(boolean isSuccess) throws RemoteException;
    /** A failure reported as a message. */
    void onStringResult(String result) throws RemoteException;

    abstract class Stub extends Binder implements PrinterCallback {
        public Stub() { attachInterface(this, "com.printer.service.PrinterCallback"); }

        @Override public IBinder asBinder() { return this; }
    }
}

// Stand-in for the Newland cloud-POS device SDK (AIDL), written from the app's calls.
package com.welvovan.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import pos.device.PosDevice;

/** Printer; a.a_2.a(IBinder) wraps the binder from the device service. */
public interface a extends IInterface {
    /** Starts a new job (clears the buffer). */
    void b() throws RemoteException;
    /** Adds lines to the job. */
    void a(List<PrintItemObj> items) throws RemoteException;
    /** Prints the job; the listener is called before this returns. */
    void a(b listener) throws RemoteException;
    /** Feeds lines. */
    void a(int lines) throws RemoteException;

    abstract class a_2 extends Binder implements a {
        static final String DESCRIPTOR = "com.welvovan.cloudpos.aidl.printer.a";

        public a_2() { attachInterface(this, DESCRIPTOR); }

        public static a a(IBinder binder) {
            if (binder == null) return null;
            IInterface i = binder.queryLocalInterface(DESCRIPTOR);
            if (i instanceof a) return (a) i;
            return binder instanceof a ? (a) binder : null;
        }

        @Override public IBinder asBinder() { return this; }
    }

    /** Prints the buffered lines into the PosDevice log, then a() - or a(error) with nothing printed when out of paper. */
    class Device extends a_2 {
        private final List<PrintItemObj> buffer = new ArrayList<>();

        @Override public synchronized void b() { buffer.clear(); }
        @Override public synchronized void a(List<PrintItemObj> items) { if (items != null) buffer.addAll(items); }
        @Override public void a(int lines) { }

        @Override public void a(b listener) throws RemoteException {
            List<PrintItemObj> job;
            synchronized (this) { job = new ArrayList<>(buffer); buffer.clear(); }
            if (PosDevice.isOutOfPaper()) { if (listener != null) listener.a(PosDevice.ERR_OUT_OF_PAPER); return; }
            for (PrintItemObj item : job) PosDevice.print(item.getText());
            if (listener != null) listener.a();
        }
    }
}

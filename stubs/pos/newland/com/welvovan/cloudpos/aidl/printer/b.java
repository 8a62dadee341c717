// Stand-in for the Newland cloud-POS device SDK (AIDL), written from the app's calls.
package com.welvovan.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Print listener; the app subclasses b.a. */
public interface b extends IInterface {
    /** Printing done. */
    void a() throws RemoteException;
    /** Printing failed with an error code. */
    void a(int error) throws RemoteException;

    abstract class a extends Binder implements b {
        public a() { attachInterface(this, "com.welvovan.cloudpos.aidl.printer.b"); }

        @Override public IBinder asBinder() { return this; }
    }
}

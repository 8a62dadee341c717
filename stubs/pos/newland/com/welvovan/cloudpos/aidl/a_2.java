// Stand-in for the Newland cloud-POS device SDK (AIDL), written from the app's calls.
package com.welvovan.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The device service ("nld_cloudpos_device_service"): hands out the sub-devices as binders.
 * a_2.a.a(IBinder) wraps a binder; {@link Device} is the in-process service a test registers.
 */
public interface a_2 extends IInterface {
    /** Magnetic-card reader ({@link com.welvovan.cloudpos.aidl.magcard.a}). */
    IBinder b() throws RemoteException;
    /** RF / M1 card reader ({@link com.welvovan.cloudpos.aidl.a.a}). */
    IBinder d() throws RemoteException;
    /** Printer ({@link com.welvovan.cloudpos.aidl.printer.a}). */
    IBinder e() throws RemoteException;

    abstract class a extends Binder implements a_2 {
        static final String DESCRIPTOR = "com.welvovan.cloudpos.aidl.a_2";

        public a() { attachInterface(this, DESCRIPTOR); }

        /** The local service behind the binder; null for null or a binder of another process. */
        public static a_2 a(IBinder binder) {
            if (binder == null) return null;
            IInterface i = binder.queryLocalInterface(DESCRIPTOR);
            if (i instanceof a_2) return (a_2) i;
            return binder instanceof a_2 ? (a_2) binder : null;
        }

        @Override public IBinder asBinder() { return this; }
    }

    /** The simulated terminal's device service, backed by PosDevice. */
    class Device extends a {
        private final IBinder magCard = new com.welvovan.cloudpos.aidl.magcard.a.Device();
        private final IBinder rfCard = new com.welvovan.cloudpos.aidl.a.a.Device();
        private final IBinder printer = new com.welvovan.cloudpos.aidl.printer.a.Device();

        @Override public IBinder b() { return magCard; }
        @Override public IBinder d() { return rfCard; }
        @Override public IBinder e() { return printer; }
    }
}

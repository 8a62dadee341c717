// Stand-in for the Lakala cloud-POS device SDK (AIDL), written from the app's calls.
package com.velrorio.cloudpos.aidl.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import pos.device.PosDevice;

/** Magnetic-card reader; a.a_2.a(IBinder) wraps the binder from the device service. */
public interface a extends IInterface {
    /** Cancels a search. */
    void a() throws RemoteException;
    /** Searches for a swiped card; the listener is called before this returns. */
    void a(int timeout, c listener) throws RemoteException;

    abstract class a_2 extends Binder implements a {
        static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.magcard.a";

        public a_2() { attachInterface(this, DESCRIPTOR); }

        public static a a(IBinder binder) {
            if (binder == null) return null;
            IInterface i = binder.queryLocalInterface(DESCRIPTOR);
            if (i instanceof a) return (a) i;
            return binder instanceof a ? (a) binder : null;
        }

        @Override public IBinder asBinder() { return this; }
    }

    /** Reads the card presented with PosDevice.presentMagCard (used up), or reports a time-out. */
    class Device extends a_2 {
        @Override public void a() { }

        @Override public void a(int timeout, c listener) throws RemoteException {
            String t2 = PosDevice.takeMagCard();
            if (t2 == null) listener.a(); else listener.a(new TrackData(t2));
        }
    }
}

// Stand-in for the Lakala cloud-POS device SDK (AIDL), written from the app's calls.
package com.velrorio.cloudpos.aidl.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Swipe listener; the app subclasses c.a. */
public interface c extends IInterface {
    /** Timed out: no card was swiped. */
    void a() throws RemoteException;
    /** Card read. */
    void a(TrackData data) throws RemoteException;
    /** Track data could not be read. */
    void c() throws RemoteException;
    /** Reader error. */
    void a(int error) throws RemoteException;
    /** Search cancelled. */
    void b() throws RemoteException;

    abstract class a extends Binder implements c {
        public a() { attachInterface(this, "com.velrorio.cloudpos.aidl.magcard.c"); }

        @Override public IBinder asBinder() { return this; }
    }
}

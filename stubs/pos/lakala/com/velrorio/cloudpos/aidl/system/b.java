// Stand-in for the Lakala cloud-POS device SDK (AIDL), written from the app's calls.
package com.velrorio.cloudpos.aidl.system;

import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import pos.device.PosDevice;

/** System-info device; b.a.a(IBinder) wraps the binder from the device service. */
public interface b extends IInterface {
    /** Terminal serial number. */
    String a() throws RemoteException;
    /** IMSI. */
    String f() throws RemoteException;
    /** IMEI. */
    String g() throws RemoteException;
    /** Android OS version. */
    String l() throws RemoteException;

    abstract class a extends Binder implements b {
        static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.system.b";

        public a() { attachInterface(this, DESCRIPTOR); }

        public static b a(IBinder binder) {
            if (binder == null) return null;
            IInterface i = binder.queryLocalInterface(DESCRIPTOR);
            if (i instanceof b) return (b) i;
            return binder instanceof b ? (b) binder : null;
        }

        @Override public IBinder asBinder() { return this; }
    }

    /** Reports PosDevice.serialNo / imsi / imei and the running OS version. */
    class Device extends a {
        @Override public String a() { return PosDevice.serialNo; }
        @Override public String f() { return PosDevice.imsi; }
        @Override public String g() { return PosDevice.imei; }
        @Override public String l() { return Build.VERSION.RELEASE; }
    }
}

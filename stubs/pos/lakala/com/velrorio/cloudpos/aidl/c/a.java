// Stand-in for the Lakala cloud-POS device SDK (AIDL), written from the app's calls.
package com.velrorio.cloudpos.aidl.c;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import pos.device.PosDevice;

/** RF (M1) card reader; a.a_2.a(IBinder) wraps the binder from the device service. */
public interface a extends IInterface {
    /** Opens the reader. */
    boolean a() throws RemoteException;
    /** Whether a card is in the field. */
    boolean c() throws RemoteException;
    /** Card type, -1 when there is no card. */
    int e() throws RemoteException;
    /** Resets (activates) the card and returns its UID. */
    byte[] a(int cardType) throws RemoteException;
    /** Authenticates a block with a key for the card with this UID; 0 = ok. */
    int a(int keyType, int block, byte[] key, byte[] uid) throws RemoteException;
    /** Reads a 16-byte block into out; returns the byte count, or negative on failure. */
    int a(int block, byte[] out) throws RemoteException;

    abstract class a_2 extends Binder implements a {
        static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.c.a";

        public a_2() { attachInterface(this, DESCRIPTOR); }

        public static a a(IBinder binder) {
            if (binder == null) return null;
            IInterface i = binder.queryLocalInterface(DESCRIPTOR);
            if (i instanceof a) return (a) i;
            return binder instanceof a ? (a) binder : null;
        }

        @Override public IBinder asBinder() { return this; }
    }

    /** Reads the card presented with PosDevice.presentM1Card (it stays until PosDevice.presentNoCard). */
    class Device extends a_2 {
        public static final int TYPE_M1 = 1;

        @Override public boolean a() { return true; }
        @Override public boolean c() { return PosDevice.hasM1Card(); }
        @Override public int e() { return PosDevice.hasM1Card() ? TYPE_M1 : -1; }
        @Override public byte[] a(int cardType) { return PosDevice.m1Uid(); }
        @Override public int a(int keyType, int block, byte[] key, byte[] uid) { return PosDevice.m1UidMatches(uid) ? 0 : -1; }

        @Override public int a(int block, byte[] out) {
            byte[] b = PosDevice.m1Block(block);
            if (b == null || out == null) return -1;
            int n = Math.min(b.length, out.length);
            System.arraycopy(b, 0, out, 0, n);
            return n;
        }
    }
}

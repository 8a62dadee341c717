/*
 * Defines the callback interface the printer service uses to report back: onResult carries an int
 * state, and onComplete carries no data. A client subclasses AidlPrinterListenerStub, whose
 * constructor attaches itself under the descriptor, and passes it in a print call. The receiving
 * side gets a proxy from asInterface, and each callback becomes a transaction that onTransact
 * turns back into a call on the client's object.
 */
package com.velrorio.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {
    void onComplete() throws RemoteException;

    void onResult(int state) throws RemoteException;

    public static abstract class AidlPrinterListenerStub extends Binder implements AidlPrinterListener {
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.printer.AidlPrinterListener";

        public AidlPrinterListenerStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it;
            // asInterface in the same process then returns this object instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinterListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof AidlPrinterListener)) {
                return new AidlPrinterListenerProxy(obj);
            }
            return (AidlPrinterListener) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The codes do not follow declaration order: 1 is onResult and 2 is onComplete. The
            // proxy below uses the same numbering, so the two must be changed together.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class AidlPrinterListenerProxy implements AidlPrinterListener {
            private IBinder remote;

            AidlPrinterListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.velrorio.cloudpos.aidl.printer.AidlPrinterListener
            public void onResult(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AidlPrinterListenerStub.DESCRIPTOR);
                    _data.writeInt(state);
                    // Flag 0 makes this a two-way call: the caller waits until the client's
                    // onResult returns, and readException rethrows an exception the client
                    // reported.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.velrorio.cloudpos.aidl.printer.AidlPrinterListener
            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AidlPrinterListenerStub.DESCRIPTOR);
                    // Sends only the interface token, because onComplete takes no arguments.
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

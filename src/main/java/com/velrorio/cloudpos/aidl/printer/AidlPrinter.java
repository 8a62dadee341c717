/*
 * Defines a Binder remote interface for a printer service with five calls: a status query,
 * printing a list of styled text items, printing a bitmap, printing raw text, and feeding paper. A
 * client turns an IBinder into an AidlPrinter with asInterface, which returns either an object in
 * the same process or a proxy. The proxy writes each call's arguments into a Parcel under a
 * numeric code. On the service side, onTransact reads them back in the same order and calls the
 * implementation. The print calls also carry an AidlPrinterListener binder that the service can
 * call back on, and both sides must agree on every code and on the order of fields.
 */
package com.velrorio.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface AidlPrinter extends IInterface {
    int getStatus() throws RemoteException;

    void printItems(List<PrintItemObj> printItemObjs, AidlPrinterListener aidlPrinterListener) throws RemoteException;

    void printBitmap(int width, int height, int orientation, Bitmap bitmap, AidlPrinterListener aidlPrinterListener) throws RemoteException;

    void printText(int fontSize, int paperType, int quality, int textLen, String text, AidlPrinterListener aidlPrinterListener) throws RemoteException;

    void feedPaper(int feedPaperLen) throws RemoteException;

    public static abstract class AidlPrinterStub extends Binder implements AidlPrinter {
        /**
         * Interface token that every proxy call writes first and every onTransact case checks with
         * enforceInterface, which throws when the token differs, so this string must be identical
         * on both ends.
         */
        private static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.printer.AidlPrinter";

        /**
         * Returns null for a null binder. If the binder lives in this process and has an
         * AidlPrinter attached under DESCRIPTOR, that object is returned and calls run directly;
         * otherwise the binder is wrapped in a proxy and each call becomes a transaction.
         */
        public static AidlPrinter asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof AidlPrinter)) {
                return new AidlPrinterProxy(obj);
            }
            return (AidlPrinter) iin;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token first, then reads arguments in exactly the order the
            // matching proxy method wrote them. writeNoException goes into the reply before any
            // result, because the proxy calls readException before reading a value.
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    printItems(data.createTypedArrayList(PrintItemObj.CREATOR), AidlPrinterListener.AidlPrinterListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    // The fourth int is a presence flag matching the proxy's
                    // writeInt(1)/writeInt(0): nonzero means a Bitmap follows in the parcel, and
                    // zero passes null to printBitmap.
                    printBitmap(data.readInt(), data.readInt(), data.readInt(), data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null, AidlPrinterListener.AidlPrinterListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the four ints, then the string, then the listener binder, mirroring
                    // the proxy's write order. textLen arrives as whatever the caller sent;
                    // nothing here compares it with the string's length.
                    printText(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readString(), AidlPrinterListener.AidlPrinterListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    feedPaper(data.readInt());
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor string and skips enforceInterface, so a caller can
                // learn which interface this binder serves without sending a token.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Any code not listed falls through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that turns each interface call into a transact on the wrapped
         * binder, using the same codes that onTransact switches on.
         */
        private static class AidlPrinterProxy implements AidlPrinter {
            private IBinder remote;

            AidlPrinterProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.velrorio.cloudpos.aidl.printer.AidlPrinter
            public int getStatus() throws RemoteException {
                // Parcels are taken from a pool and returned in finally, so they are recycled even
                // when transact or readException throws. readException rethrows an exception
                // reported by the service before the status int is read.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AidlPrinterStub.DESCRIPTOR);
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.velrorio.cloudpos.aidl.printer.AidlPrinter
            public void printItems(List<PrintItemObj> printItemObj, AidlPrinterListener aidlPrinterListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AidlPrinterStub.DESCRIPTOR);
                    _data.writeTypedList(printItemObj);
                    // A null listener is sent as a null binder, and the stub's asInterface then
                    // hands null to printItems.
                    _data.writeStrongBinder(aidlPrinterListener != null ? aidlPrinterListener.asBinder() : null);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.velrorio.cloudpos.aidl.printer.AidlPrinter
            public void printBitmap(int width, int height, int orientation, Bitmap bitmap, AidlPrinterListener aidlPrinterListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AidlPrinterStub.DESCRIPTOR);
                    _data.writeInt(width);
                    _data.writeInt(height);
                    _data.writeInt(orientation);
                    // Writes the flag that the stub's data.readInt() != 0 test expects; the
                    // bitmap's own data follows only when the flag is 1.
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(aidlPrinterListener != null ? aidlPrinterListener.asBinder() : null);
                    // Flag 0 makes this a two-way call, so it blocks until the service returns
                    // from printBitmap or reports an exception.
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.velrorio.cloudpos.aidl.printer.AidlPrinter
            public void printText(int fontSize, int paperType, int quality, int textLen, String text, AidlPrinterListener aidlPrinterListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AidlPrinterStub.DESCRIPTOR);
                    _data.writeInt(fontSize);
                    _data.writeInt(paperType);
                    _data.writeInt(quality);
                    _data.writeInt(textLen);
                    // The text is written after the four ints, which is why the stub calls
                    // readString only after its four readInt calls.
                    _data.writeString(text);
                    _data.writeStrongBinder(aidlPrinterListener != null ? aidlPrinterListener.asBinder() : null);
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.velrorio.cloudpos.aidl.printer.AidlPrinter
            public void feedPaper(int feedPaperLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(AidlPrinterStub.DESCRIPTOR);
                    _data.writeInt(feedPaperLen);
                    // No listener is sent for this call; it returns once the service's feedPaper
                    // has finished or reported an exception.
                    this.remote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}

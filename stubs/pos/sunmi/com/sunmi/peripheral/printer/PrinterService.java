// Stand-in for the Sunmi built-in printer library, written from the app's calls.
package com.sunmi.peripheral.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import pos.device.PosDevice;

/** The printer PrinterManager hands out; {@link Device} prints into the PosDevice log. */
public interface PrinterService extends IInterface {
    /** Prints text. */
    void b(String text, PrintResultListener listener) throws RemoteException;
    /** Prints a QR code. */
    void a(String data, int moduleSize, int errorLevel, PrintResultListener listener) throws RemoteException;
    /** Sets the alignment of what follows (0 left, 1 centre, 2 right). */
    void b(int alignment, PrintResultListener listener) throws RemoteException;

    /** The simulated printer: a(true) after printing, or a(ERR_OUT_OF_PAPER, "out of paper") with nothing printed. */
    class Device extends Binder implements PrinterService {
        private int alignment;

        public Device() { attachInterface(this, "com.sunmi.peripheral.printer.PrinterService"); }

        @Override public IBinder asBinder() { return this; }

        @Override public void b(String text, PrintResultListener l) throws RemoteException {
            if (outOfPaper(l)) return;
            PosDevice.print(text);
            if (l != null) l.a(true);
        }

        @Override public void a(String data, int moduleSize, int errorLevel, PrintResultListener l) throws RemoteException {
            if (outOfPaper(l)) return;
            PosDevice.printQr(data);
            if (l != null) l.a(true);
        }

        @Override public void b(int alignment, PrintResultListener l) throws RemoteException {
            this.alignment = alignment;
            if (l != null) l.a(true);
        }

        private static boolean outOfPaper(PrintResultListener l) throws RemoteException {
            if (!PosDevice.isOutOfPaper()) return false;
            if (l != null) l.a(PosDevice.ERR_OUT_OF_PAPER, "out of paper");
            return true;
        }
    }
}

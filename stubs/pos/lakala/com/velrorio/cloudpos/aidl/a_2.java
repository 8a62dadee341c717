// Stand-in for the Lakala cloud-POS device SDK (AIDL), written from the app's calls.
package com.velrorio.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velrorio.cloudpos.aidl.printer.AidlPrinter;
import com.velrorio.cloudpos.aidl.printer.AidlPrinterListener;
import com.velrorio.cloudpos.aidl.printer.PrintItemObj;

import java.util.List;

import pos.device.PosDevice;

/**
 * The device-manager service ("lkl_cloudpos_mid_service"): hands out the sub-devices as binders.
 * a_2.a.a(IBinder) wraps a binder; {@link Device} is the in-process service a test registers.
 */
public interface a_2 extends IInterface {
    /** System-info device ({@link com.velrorio.cloudpos.aidl.system.b}). */
    IBinder a() throws RemoteException;
    /** Magnetic-card reader ({@link com.velrorio.cloudpos.aidl.magcard.a}). */
    IBinder b() throws RemoteException;
    /** RF / M1 card reader ({@link com.velrorio.cloudpos.aidl.c.a}). */
    IBinder d() throws RemoteException;
    /** Printer ({@link AidlPrinter}). */
    IBinder e() throws RemoteException;

    abstract class a extends Binder implements a_2 {
        static final String DESCRIPTOR = "com.velrorio.cloudpos.aidl.a_2";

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
        private final IBinder system = new com.velrorio.cloudpos.aidl.system.b.Device();
        private final IBinder magCard = new com.velrorio.cloudpos.aidl.magcard.a.Device();
        private final IBinder rfCard = new com.velrorio.cloudpos.aidl.c.a.Device();
        private final IBinder printer = new PrinterDevice();

        @Override public IBinder a() { return system; }
        @Override public IBinder b() { return magCard; }
        @Override public IBinder d() { return rfCard; }
        @Override public IBinder e() { return printer; }
    }

    /** The printer behind e(): prints item texts into the PosDevice log, then onComplete / onResult(error). */
    class PrinterDevice extends AidlPrinter.AidlPrinterStub {
        public PrinterDevice() { attachInterface(this, "com.velrorio.cloudpos.aidl.printer.AidlPrinter"); }

        @Override public IBinder asBinder() { return this; }

        @Override public int getStatus() { return PosDevice.isOutOfPaper() ? PosDevice.ERR_OUT_OF_PAPER : 0; }

        @Override public void printItems(List<PrintItemObj> items, AidlPrinterListener l) throws RemoteException {
            if (PosDevice.isOutOfPaper()) { if (l != null) l.onResult(PosDevice.ERR_OUT_OF_PAPER); return; }
            if (items != null) for (PrintItemObj item : items) PosDevice.print(content(item));
            if (l != null) l.onComplete();
        }

        @Override public void printBitmap(int w, int h, int o, android.graphics.Bitmap bmp, AidlPrinterListener l) throws RemoteException {
            if (PosDevice.isOutOfPaper()) { if (l != null) l.onResult(PosDevice.ERR_OUT_OF_PAPER); return; }
            PosDevice.print("[bitmap " + w + "x" + h + "]");
            if (l != null) l.onComplete();
        }

        @Override public void printText(int size, int paper, int quality, int len, String text, AidlPrinterListener l) throws RemoteException {
            if (PosDevice.isOutOfPaper()) { if (l != null) l.onResult(PosDevice.ERR_OUT_OF_PAPER); return; }
            PosDevice.print(text);
            if (l != null) l.onComplete();
        }

        @Override public void feedPaper(int len) { }

        /** PrintItemObj has no getter; its parcel form starts with the text. */
        private static String content(PrintItemObj item) {
            if (item == null) return null;
            Parcel p = Parcel.obtain();
            try { item.writeToParcel(p, 0); p.setDataPosition(0); return p.readString(); } finally { p.recycle(); }
        }
    }
}

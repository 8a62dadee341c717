// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi.device;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.c;

import java.util.ArrayList;
import java.util.List;

import pos.device.PosDevice;

/**
 * Built-in printer. A job (Printer.a) collects steps (Printer.b); b() starts it: on the main looper
 * each step, then the job's own a(Printer), writes into a Printer, whose text and QR payloads go to
 * the PosDevice print log, and the job gets a(0) - or a(PosDevice.ERR_OUT_OF_PAPER) with nothing
 * printed when the paper is out.
 */
public class Printer {
    private final List<String> out = new ArrayList<>();
    private Format format = new Format();
    private boolean autoTrunc;
    private int gray;

    Printer() {}

    public void a(boolean autoTrunc) { this.autoTrunc = autoTrunc; }
    /** Print density. */
    public void b(int gray) { this.gray = gray; }
    /** Feeds the given number of lines. */
    public void a(int lines) { }
    public void a(Format format) { this.format = format; }
    /** Prints text. */
    public void a(String text) { out.add(text); }
    /** Prints a QR code (offset/size arguments are ignored). */
    public void a(int offset, c qr, int size) { out.add(PosDevice.QR + qr); }

    /** A print job. */
    public abstract static class a {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());
        private final List<b> steps = new ArrayList<>();

        /** Last step of the job, run after the added steps. */
        public abstract void a(Printer printer);
        /** The printer service went away; the caller should log in again. */
        public abstract void f();
        /** Job finished: 0 = printed, otherwise an error code. */
        public abstract void a(int error);

        public void a(b step) { synchronized (steps) { steps.add(step); } }

        /** Starts the job; the steps are used up. */
        public void b() throws RequestException {
            DeviceService.checkLogin();
            final List<b> run;
            synchronized (steps) { run = new ArrayList<>(steps); steps.clear(); }
            MAIN.post(new Runnable() {
                public void run() {
                    if (PosDevice.isOutOfPaper()) { a(PosDevice.ERR_OUT_OF_PAPER); return; }
                    Printer p = new Printer();
                    for (b s : run) s.a(p);
                    a.this.a(p);
                    for (String s : p.out) {
                        if (s.startsWith(PosDevice.QR)) PosDevice.printQr(s.substring(PosDevice.QR.length()));
                        else PosDevice.print(s);
                    }
                    a(0);
                }
            });
        }
    }

    /** One step of a job: writes to the printer. */
    public abstract static class b {
        public abstract void a(Printer printer);
    }

    /** Text format; a(int) applies one of the style constants. */
    public static class Format {
        public static final int a = 0, e = 4, f = 5;
        private final List<Integer> styles = new ArrayList<>();

        public Format() {}

        public void a(int style) { styles.add(style); }
    }
}

// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi.device;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.RequestException;

import pos.device.PosDevice;

/**
 * Magnetic-card reader. a(listener) starts a search; the result is posted to the main looper: the
 * presented card (PosDevice.presentMagCard) goes through the listener's track check and then to
 * its result method, otherwise the listener gets an error code.
 */
public class a {
    /** Error: no card was swiped (no track data). */
    public static final int ERR_NO_DATA = 2;
    /** Error: the swiped tracks were rejected by the listener's check. */
    public static final int ERR_INVALID_TRACK = 0xFF01;

    private static final a INSTANCE = new a();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int mode, option;
    private boolean flag;
    private volatile Object search; // token of the search in progress; null when none

    public static a a() { return INSTANCE; }

    /** Stores a track/mode setting. */
    public void a(int mode) throws RequestException { DeviceService.checkLogin(); this.mode = mode; }

    /** Stores a reader flag. */
    public void a(boolean flag) { this.flag = flag; }

    public void b(int option) throws RequestException { DeviceService.checkLogin(); this.option = option; }

    /** Starts a search for a card (replacing one still in progress). */
    public void a(final a_2 listener) throws RequestException {
        DeviceService.checkLogin();
        final Object token = new Object();
        search = token;
        main.post(new Runnable() {
            public void run() {
                if (search != token) return; // stopped or replaced meanwhile
                search = null;
                String t2 = PosDevice.takeMagCard();
                if (t2 == null || t2.isEmpty()) { listener.a(ERR_NO_DATA); return; }
                String[] tracks = {"", t2, ""};
                int[] states = {0, 1, 0};
                if (listener.a(states, tracks)) listener.a(new boolean[]{false, true, false}, tracks);
                else listener.a(ERR_INVALID_TRACK);
            }
        });
    }

    /** Stops the search; a result not yet delivered is dropped. */
    public void b() throws RequestException { DeviceService.checkLogin(); search = null; }

    /** Search listener. */
    public abstract static class a_2 {
        /** The reader service went away; the caller should log in again. */
        public abstract void f();
        /** The search ended with an error code. */
        public abstract void a(int error);
        /** Card read: per-track success flags and the tracks (index 1 = track 2). */
        public abstract void a(boolean[] results, String[] tracks);
        /** Check of the raw tracks before they are accepted; false rejects them. */
        public abstract boolean a(int[] states, String[] tracks);
    }
}

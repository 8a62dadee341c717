// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

/** Log-in to the terminal's device service; device calls made while logged out fail with RequestException. */
public class DeviceService {
    private static volatile boolean loggedIn;

    public static void login(Context context)
            throws RequestException, ServiceOccupiedException, ReloginException, UnsupportMultiProcess {
        if (context == null) throw new RequestException("no context");
        loggedIn = true;
    }

    public static void logout() { loggedIn = false; }

    public static boolean isLoggedIn() { return loggedIn; }

    /** Used by the device stand-ins. */
    public static void checkLogin() throws RequestException {
        if (!loggedIn) throw new RequestException("device service not logged in");
    }
}

// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi;

import android.content.Context;

import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;

/** DeviceService under its obfuscated name: a(Context) logs in, a() logs out. */
public class a_2 {
    public static void a(Context context)
            throws RequestException, ServiceOccupiedException, ReloginException, UnsupportMultiProcess {
        DeviceService.login(context);
    }

    public static void a() { DeviceService.logout(); }
}

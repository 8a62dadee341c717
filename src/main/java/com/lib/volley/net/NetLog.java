package com.lib.volley.net;

import android.util.Log;

import com.android.volley.VolleyLog;

/**
 * Log wrapper of the network layer. debug, info and warn are written only while the Volley debug
 * flag is on (NetClient.setDebug); error is always written.
 */
public final class NetLog {

    private NetLog() {
    }

    public static void debug(String tag, String msg) {
        if (VolleyLog.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, Throwable e) {
        if (VolleyLog.DEBUG) {
            Log.d(tag, String.valueOf(e), e);
        }
    }

    public static void info(String tag, String msg) {
        if (VolleyLog.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (VolleyLog.DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

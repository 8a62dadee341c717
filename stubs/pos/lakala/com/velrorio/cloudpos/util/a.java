// Stand-in for the Lakala cloud-POS device SDK (AIDL), written from the app's calls.
package com.velrorio.cloudpos.util;

import android.util.Log;

/** Debug log. */
public class a {
    public static void a(String message) { Log.d("cloudpos", String.valueOf(message)); }
}

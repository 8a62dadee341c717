// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi.remote;

import android.os.IBinder;

/**
 * Looks up the terminal's system services. There is no such service outside a Landi terminal, so
 * this finds nothing; MasterController then throws RequestException (the app's own device paths go
 * through DeviceService, which does not use MasterController).
 */
class ServiceFinder {
    static IBinder getService(String name) { return null; }
}

// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi.a;

/** The M1 (RF) card driver; the app only creates it (no call reaches it yet). */
public class a {
    public a() {}
}

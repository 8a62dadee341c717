// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi.utils;

/** A QR-code payload for the printer: the data bytes and an error-correction level. */
public class c {
    final byte[] data;
    final int level;

    public c(byte[] data, int level) { this.data = data == null ? new byte[0] : data.clone(); this.level = level; }

    /** The payload as text (UTF-8), as the printer stand-in logs it. */
    @Override public String toString() { return new String(data, java.nio.charset.StandardCharsets.UTF_8); }
}

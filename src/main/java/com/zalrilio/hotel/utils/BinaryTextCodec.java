package com.zalrilio.hotel.utils;

import android.util.Base64;

/**
 * Base64 for bytes kept or carried as text.
 */
public class BinaryTextCodec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.DEFAULT);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}

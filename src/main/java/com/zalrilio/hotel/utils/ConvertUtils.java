/*
 * Turns a null string into "" and passes any other through unchanged.
 */
package com.zalrilio.hotel.utils;

public class ConvertUtils {

    /** null becomes "". */
    public static String toSafeString(String value) {
        return value == null ? "" : value;
    }
}

/*
 * Reads a URL's scheme: it must start with a letter and continue with letters, digits, '+', '-' or
 * '.'; it comes back lower-cased, and "" means no valid scheme.
 */
package com.lib.volley.net.util;

import java.util.Locale;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * The scheme of url in lower case ("http", "https", ...), or "" when url has none.
     */
    public static String getScheme(String url) {
        if (url == null) {
            return "";
        }
        int end = url.indexOf("://");
        if (end <= 0) {
            return "";
        }
        String scheme = url.substring(0, end);
        for (int i = 0; i < scheme.length(); i++) {
            char c = scheme.charAt(i);
            boolean ok = Character.isLetter(c) || (i > 0 && (Character.isDigit(c) || c == '+' || c == '-' || c == '.'));
            if (!ok) {
                return "";
            }
        }
        return scheme.toLowerCase(Locale.ROOT);
    }
}

/*
 * Turns a Volley failure into a code, a message and the server's error text. error() sorts the
 * failure into two kinds: anything without an HTTP answer gets NETWORK_ERROR and an empty body,
 * and anything else keeps the reply's status and decodes its body. NetResponse.error reads the
 * code and body back out.
 */
package com.lib.volley.net.model;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A failed request: code is the HTTP status the server answered with, or NETWORK_ERROR (100)
 * when no HTTP answer came (no connection, time-out, unusable address); body is the text the
 * server sent with the error status, "" when there was none.
 */
public class TaiUNetError {

    public static final int NETWORK_ERROR = 100;

    private final int code;
    private final String message;
    private final String body;

    public TaiUNetError(int code, String message, String body) {
        this.code = code;
        this.message = message;
        // The body is never null, so callers can print or compare it without a check.
        this.body = body == null ? "" : body;
    }

    public static TaiUNetError error(VolleyError error) {
        if (error == null) {
            return new TaiUNetError(NETWORK_ERROR, "unknown error", "");
        }
        // Without a message the class name stands in, for example "TimeoutError".
        String message = error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
        NetworkResponse response = error.networkResponse;
        // An error that carries no response also counts as a network error, even when it is
        // neither NoConnectionError nor TimeoutError.
        if (error instanceof NoConnectionError || error instanceof TimeoutError || response == null) {
            return new TaiUNetError(NETWORK_ERROR, message, "");
        }
        String body = "";
        if (response.data != null) {
            try {
                // The body is decoded with the reply's charset, or utf-8 when none is given; an
                // unknown charset name falls back to the platform default.
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                body = new String(response.data);
            }
        }
        // For example, a 500 reply with the text "busy" gives code 500 and body "busy".
        return new TaiUNetError(response.statusCode, message, body);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getBody() {
        return body;
    }

    public boolean isNetworkError() {
        return code == NETWORK_ERROR;
    }

    @Override
    public String toString() {
        return "TaiUNetError{code=" + code + ", message=" + message + "}";
    }
}

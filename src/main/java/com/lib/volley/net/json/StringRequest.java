package com.lib.volley.net.json;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

/**
 * A request whose reply is delivered as text.
 */
public class StringRequest extends BaseRequest<String> {

    public StringRequest(int method, String url, String body,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    /**
     * timeoutMs bounds connecting and each read; a time-out is not resent, it fails the request.
     */
    public StringRequest(int method, String url, String body,
                         Response.Listener<String> listener, Response.ErrorListener errorListener,
                         int timeoutMs) {
        this(method, url, body, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
    }

    @Override
    protected String parseResponse(String text) {
        return text;
    }
}

/*
 * A generic Volley request that sends a fixed string body and turns the reply text into T through
 * the subclass's parseResponse. parseNetworkResponse runs on Volley's worker thread, records the
 * status and decodes the text, while deliverResponse reads the listener under the same lock that
 * cancel uses to clear it. As a result, a request cancelled before delivery reaches no listener.
 * Headers and content type are read when the request is sent, so they have to be set before it is
 * queued.
 */
package com.lib.volley.net.json;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A Volley request with a ready-made text body, settable headers and content type, whose reply
 * text (charset from Content-Type, UTF-8 when none is given) is turned into T by parseResponse.
 */
public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Guards listener between cancel and deliverResponse, which may run on different threads.
     */
    private final Object lock = new Object();
    private Response.Listener<T> listener;
    private final String body;
    private Map<String, String> headers;
    private String contentType;
    /**
     * Volatile because parseNetworkResponse writes it on the network thread while getStatusCode
     * may be called from any thread.
     */
    private volatile int statusCode;

    public BaseRequest(int method, String url, String body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    /**
     * Extra request headers; null means none.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Content-Type of the body; null keeps Volley's default.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * HTTP status of the reply once it has been parsed, 0 before.
     */
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers == null ? Collections.<String, String>emptyMap() : headers;
    }

    @Override
    public String getBodyContentType() {
        return contentType == null ? super.getBodyContentType() : contentType;
    }

    @Override
    public byte[] getBody() {
        // The body is always encoded as UTF-8, whatever charset the content type names; null means
        // no body.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            // Clearing the listener lets a late deliverResponse do nothing and drops the reference
            // to the caller.
            listener = null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        statusCode = response.statusCode;
        try {
            // Missing data is treated as empty, so parseResponse receives "" rather than null.
            byte[] data = response.data == null ? new byte[0] : response.data;
            // For example, "text/plain; charset=GBK" decodes as GBK, and a Content-Type without a
            // charset falls back to utf-8.
            String text = new String(data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(parseResponse(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException | RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        Response.Listener<T> l;
        synchronized (lock) {
            l = listener;
        }
        if (l != null) {
            l.onResponse(response);
        }
    }

    protected abstract T parseResponse(String text) throws JSONException;
}

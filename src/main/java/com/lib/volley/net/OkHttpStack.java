/*
 * Runs each Volley request through OkHttp and hands the reply back as Volley's HttpResponse.
 * executeRequest checks the address and derives a per-call client carrying the request's time-out.
 * It then copies both header maps, lets setMethod pick the verb and body (built by body), executes
 * synchronously, and converts status, headers and the streamed body. The client given to the
 * constructor is never altered, because each call works on a copy made with newBuilder.
 */
package com.lib.volley.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack on OkHttp. Each request runs with its own time-out (Request.getTimeoutMs())
 * for connecting, reading and writing. An address OkHttp cannot use fails like a missing
 * connection (IOException), so Volley reports it as NoConnectionError.
 */
public class OkHttpStack extends BaseHttpStack {

    /**
     * Base client from which every call's client is derived; it keeps its own time-outs because
     * only the copies get the per-request values.
     */
    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        // Rejecting null here makes a wrong setup fail at construction instead of on the first
        // request.
        if (client == null) {
            throw new IllegalArgumentException("client must not be null");
        }
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpUrl url = HttpUrl.parse(request.getUrl());
        if (url == null) {
            throw new IOException("unusable address: " + request.getUrl());
        }
        // The single value bounds connecting, each read and each write on its own, not the whole
        // call, so with 2500 ms a slow reply can take longer than 2500 ms in total.
        int timeoutMs = request.getTimeoutMs();
        OkHttpClient callClient = client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        // These are set after the request's own headers, and header() replaces an earlier value of
        // the same name, so on a clash the additional value wins.
        if (additionalHeaders != null) {
            for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        setMethod(builder, request);

        Call call = callClient.newCall(builder.build());
        // execute blocks the calling Volley network thread; an IOException from it goes straight
        // back to Volley.
        Response response = call.execute();

        List<Header> responseHeaders = new ArrayList<>();
        Headers h = response.headers();
        // Every header line is copied by index, so a name that appears twice, such as Set-Cookie,
        // stays as two entries.
        for (int i = 0; i < h.size(); i++) {
            responseHeaders.add(new Header(h.name(i), h.value(i)));
        }
        ResponseBody body = response.body();
        if (body == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // contentLength is -1 when the length is unknown, and a length above the int range (for
        // example 3 GB) is also passed on as -1 so the cast cannot wrap to a wrong size.
        long length = body.contentLength();
        return new HttpResponse(response.code(), responseHeaders,
                length > Integer.MAX_VALUE ? -1 : (int) length, body.byteStream());
    }

    /**
     * Maps Volley's method constant onto the OkHttp builder; OPTIONS and TRACE go without a body,
     * and an unknown constant throws an unchecked IllegalStateException rather than
     * AuthFailureError.
     */
    private static void setMethod(okhttp3.Request.Builder builder, Request<?> request)
            throws AuthFailureError {
        switch (request.getMethod()) {
            // The legacy constant becomes POST when getBody is non-null and GET otherwise.
            case Request.Method.DEPRECATED_GET_OR_POST: {
                byte[] body = request.getBody();
                if (body != null) {
                    builder.post(body(request, body));
                } else {
                    builder.get();
                }
                break;
            }
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                // OkHttp refuses POST, PUT and PATCH without a body, so these always get one,
                // empty when the request has none.
                builder.post(body(request, request.getBody()));
                break;
            case Request.Method.PUT:
                builder.put(body(request, request.getBody()));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(body(request, request.getBody()));
                break;
            default:
                throw new IllegalStateException("Unknown method type " + request.getMethod());
        }
    }

    private static RequestBody body(Request<?> request, byte[] content) {
        // MediaType.parse yields null for a content type it cannot read, and the body is then sent
        // without a Content-Type.
        MediaType type = MediaType.parse(request.getBodyContentType());
        return RequestBody.create(type, content == null ? new byte[0] : content);
    }
}

/*
 * Holds one process-wide Volley request queue, built lazily over an OkHttp-backed stack, and a
 * dispatcher that posts task results to the main thread. Tasks call addRequest to enqueue, and
 * their listeners route results back through dispatcher. init must run first, because the queue is
 * created from the stored Context on the first addRequest.
 */
package com.lib.volley.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.lib.volley.net.OkHttpStack;
import com.lib.volley.net.model.TaiUNetError;
import com.lib.volley.net.task.NetTask;
import com.lib.volley.net.task.ResponseDispatcher;
import com.android.volley.toolbox.Volley;

import okhttp3.OkHttpClient;

public class NetClient {

    private static NetClient instance = null;

    private RequestQueue requestQueue;
    private OkHttpStack httpStack;
    private Context context;

    /**
     * Created with the main Looper, so every delivery made through it runs on the main thread,
     * whichever thread the Volley listener fired on.
     */
    public ResponseDispatcher dispatcher = new ResponseDispatcher(new Handler(Looper.getMainLooper()));
    private boolean logEnabled = false;

    private ResultCallback callback;

    public static synchronized NetClient getInstance() {
        if (instance == null) {
            instance = new NetClient();
        }
        return instance;
    }

    /** Whether logging is enabled; request caching follows each task's own shouldCache. */
    public final boolean getLogEnabled() {
        return logEnabled;
    }

    public final void setLogEnabled(boolean value) {
        logEnabled = value;
    }


    /**
     * Only stores the Context; the queue is not built until the first request, and calling init
     * again after that does not rebuild it.
     */
    public void init(Context context) {
        this.context = context;
    }

    public void setDebug(boolean enable) {
        VolleyLog.DEBUG = enable;
    }

    /**
     * Throws if init was never called; otherwise builds the stack and queue once and reuses them
     * for every later request.
     */
    private RequestQueue getRequestQueue() {
        if (context == null) {
            throw new NullPointerException("do you forget to call init when your application create ?");
        }
        if (requestQueue == null) {

            httpStack = new OkHttpStack(
                    new OkHttpClient.Builder()
                            .build()
            );

            requestQueue = Volley.newRequestQueue(context,httpStack);
        }
        return requestQueue;
    }

    /**
     * Tag and cache flag are set before add because the queue reads shouldCache when the request
     * is added; callers pass the owning task as the tag.
     */
    public <T> void addRequest(Request<T> request, Object tag, boolean shouldCache) {
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        getRequestQueue().add(request);
    }

    public final <T> void notifyError(NetTask<T> task, TaiUNetError error) {
        if (callback != null) {
            callback.onResult(task, error);
        }
    }

    public interface ResultCallback {
        <T> void onResult(NetTask<T> task, TaiUNetError error);
    }
}

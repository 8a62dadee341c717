/*
 * Drives one network call from creation to delivery: execute builds the request via the subclass's
 * createRequest, resets retry state, fires onStart and enqueues it on NetClient. Volley then calls
 * the shared success or error listener, which either re-enqueues (retry on lost connection, or
 * redirect) or hands a NetResponse to NetClient's dispatcher. That delivery calls deliverResponse
 * on the main thread, which informs the response listener and then fires onFinish.
 */
package com.lib.volley.net.task;

import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lib.volley.net.NetClient;
import com.lib.volley.net.NetLog;
import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.model.TaiUNetError;

import java.util.Map;

public abstract class NetTask<T> {

	/**
	 * The default encoding for POST parameters.
	 */
	public static final String REQUEST_PARAMS_ENCODING = "utf-8";
	/**
	 * Evaluates to application/x-www-form-urlencoded; charset=utf-8.
	 */
	protected static final String CONTENT_TYPE = String
			.format("application/x-www-form-urlencoded; charset=%s", REQUEST_PARAMS_ENCODING);

	private int priority;
	private Object extra = null;

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return this.priority;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	private boolean canceled = false;

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	private int attempts = 1;

	public int getAttempts() {
		return attempts;
	}

	private boolean shouldCache = false;

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}


	public boolean getShouldCache() {
		return shouldCache;
	}

	/**
	 * maxRetries is snapshotted from getMaxRetries in execute, and retryCount is reset to 0 there;
	 * only connection-loss retries advance retryCount.
	 */
	private int maxRetries;
	private int retryCount;

	private String name; // 请求名

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	// 请求成功回调，将结果投递给监听者
	private Response.Listener<T> successListener = new Response.Listener<T>() {

		@Override
		public void onResponse(T response) {
			if (canceled)
				return;
			// buildResponse runs here inside the Volley listener; only the built NetResponse is
			// posted through the dispatcher.
			NetClient.getInstance().dispatcher.deliver(NetTask.this, buildResponse(response));
		}
	};

	public final Response.Listener<T> getSuccessListener() {
		return successListener;
	}

	// 网络请求错误回调，这里会对无网络重试、重定向进行处理
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (canceled) {
				return;
			}

			if (error instanceof NoConnectionError) {//网络未连接，重试
				// Counted before the check, so with getMaxRetries returning 2 the first two
				// failures retry (counts 1 and 2) and the third (count 3) is delivered as an
				// error; with the default 0, no retry happens.
				retryCount++;
				if ((retryCount <= maxRetries)) {
					// 重试
					Request<T> request = createRequest();
					// A null request from createRequest falls through to error delivery instead of
					// retrying.
					if (request != null) {
						NetClient.getInstance().addRequest(request, NetTask.this, isCacheEnabled());
						onRetry(retryCount, request);
						return;
					}
				}
			} else {
				// With no network response the status is 0 and the error is delivered directly;
				// only 301, 302 and 303 with a non-empty Location try a redirect, and the default
				// handleRedirect returns false.
				final int status = (error.networkResponse != null) ? error.networkResponse.statusCode : 0;
				if (status == 301 || status == 302 || status == 303) {// 301、302、303 重定向
					String location = error.networkResponse.headers.get("Location");
					if (!TextUtils.isEmpty(location)) {
						if (handleRedirect(location)) {
							return;
						}
					}
				}
			}
			NetClient.getInstance().dispatcher.deliverError(NetTask.this, TaiUNetError.error(error));
		}

	};


	public final Response.ErrorListener getErrorListener() {
		return errorListener;
	}

	public interface ResponseListener {
		<T> void onResponse(NetTask<T> task, NetResponse response);
	}

	private ResponseListener responseListener;

	public final void setResponseListener(ResponseListener listener) {
		responseListener = listener;
	}

	/**
	 * Called by the dispatcher for both success and error; the response listener runs before
	 * onFinish.
	 */
	public void deliverResponse(NetResponse response) {//请求结束
		if (responseListener != null) {
			responseListener.onResponse(this, response);
		}
		this.markFinished();

	}

	public boolean isCacheEnabled() {
		return shouldCache;
	}

	public Map<String, String> getHeaders() {
		return null;
	}

	public String getContentType() {
		return CONTENT_TYPE;
	}

	public abstract NetResponse buildResponse(T response);//请求成功回调

	public abstract NetResponse buildError(TaiUNetError error);//请求失败回调


	public interface TaskLifecycleListener {//生命周期监听器
		<T> void onStart(NetTask<T> task);

		<T> void onFinish(NetTask<T> task);
	}

	private TaskLifecycleListener lifecycleListener;

	public void setLifecycleListener(TaskLifecycleListener listener) {
		lifecycleListener = listener;
	}

	private boolean running;

	protected void markStarted() {
		running = true;
		if (lifecycleListener != null)
			lifecycleListener.onStart(this);
	}

	protected void markFinished() {
		running = false;
		if (lifecycleListener != null)
			lifecycleListener.onFinish(this);
	}

	/**
	 * If createRequest returns null, neither onStart nor onFinish fires and nothing is enqueued.
	 */
	public final void execute() {
		final Request<T> request = createRequest();
		if (request != null) {
			maxRetries = getMaxRetries();
			retryCount = 0;
			markStarted();
			NetClient.getInstance().addRequest(request, this, isCacheEnabled());
		} else {
			NetLog.error("execute","request is null.");
		}
	}

	public abstract Request<T> createRequest(); // 创建请求

	protected int getMaxRetries() {
		return 0;
	}

	protected void onRetry(int retryCount, Request<T> request) {
	}

	protected boolean handleRedirect(String location) {
		return false;
	}

}

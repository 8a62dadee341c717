/*
 * Base class for callbacks fed by remote replies. Subclasses give a code and handle a Parcel, and
 * every task goes through post2. post2 runs the task inline when immediate is set, hands it to the
 * TaskExecutor delegate when one is set, or else posts it to a Handler, which is the shared
 * main-thread handler by default.
 */
package com.landicorp.android.eptapi.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.landicorp.android.eptapi.utils.TaskExecutor;

public abstract class AsyncRemoteCall {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private TaskExecutor delegate = null;
	private Handler handler = null;
	private boolean immediate;
	
	public AsyncRemoteCall() {
		this(Looper.getMainLooper());
	}
	
	public AsyncRemoteCall(Looper l) {
		super();
		// Only a non-main looper gets its own handler; the main looper reuses the shared static
		// one.
		if (l != Looper.getMainLooper()) {
			handler = new Handler(l);
		}
	}
	protected final Handler getHandler() {
		return (handler == null) ? mainHandler : handler;
	}
	protected final TaskExecutor getDelegate() {
		return delegate;
	}

	public abstract int getCode();
	protected abstract void handle(Parcel data);
	public abstract void finish();
	public void cleanup() {}
	
	/**
	 * Posts the handling of the given parcel, which is recycled afterwards.
	 */
	public final void dispatch(final Parcel data) {
		post2(new Runnable() {
			public void run() {
				handle(data);
				// The parcel is recycled once handle returns, so handle must not keep it.
				data.recycle();
			}
		});
	}
	
	/**
	 * Runs the task directly, through the delegate, or on the handler.
	 */
	protected final void post2(Runnable task) {
		if (immediate) {
			task.run();
		} else if (getDelegate() != null) {
			delegate.execute(task);
		} else {
			getHandler().post(task);
		}
	}
	
	/**
	 * Posts a call to finish().
	 */
	public final void finishAsync() {
		post2(new Runnable() {
			public void run() {
				finish();
			}
		});
	}
}

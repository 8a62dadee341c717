/*
 * Moves task results onto the thread of the given Handler by wrapping each in a DeliveryRunnable
 * and posting it. A success goes straight to the task's deliverResponse. An error is first
 * reported to NetClient's global callback, then converted by the task's buildError and delivered
 * the same way.
 */
package com.lib.volley.net.task;

import android.os.Handler;

import com.lib.volley.net.NetClient;
import com.lib.volley.net.model.NetResponse;
import com.lib.volley.net.model.TaiUNetError;

import java.util.concurrent.Executor;

public class ResponseDispatcher {

	private final Executor executor;

	public ResponseDispatcher(final Handler handler) {
		// Handler.post queues the command, so delivery always runs later on the handler's looper
		// and never inline.
		executor = new Executor() {
			@Override
			public void execute(Runnable command) {
				handler.post(command);
			}
		};
	}

	public void deliver(NetTask task, NetResponse response) {
		deliver(task, response, null);
	}

	public void deliver(NetTask task, NetResponse response, Runnable runnable) {
		executor.execute(new DeliveryRunnable(task, response, runnable));
	}

	public void deliverError(NetTask task, TaiUNetError e) {
		executor.execute(new DeliveryRunnable(task, e, null));
	}

	private class DeliveryRunnable implements Runnable {
		private final NetResponse response;
		private final TaiUNetError error;
		private final Runnable completion;
		private final NetTask task;

		public DeliveryRunnable(NetTask task, NetResponse response, Runnable completion) {
			this.response = response;
			this.completion = completion;
			this.error = null;
			this.task = task;
		}

		public DeliveryRunnable(NetTask task, TaiUNetError error, Runnable completion) {
			this.error = error;
			this.response = null;
			this.completion = completion;
			this.task = task;
		}

		@Override
		public void run() {
			// If both response and error are null, nothing is delivered to the task, but
			// completion still runs.
			if(response!=null) {
                task.deliverResponse(response);
            }else if(error !=null) {

                NetClient.getInstance().notifyError(task, error);

                task.deliverResponse(task.buildError(error));
            }
            if (completion != null) {
                completion.run();
            }
		}
	}
}

// Stand-in for the Landi A8 device SDK (eptapi), written from the app's calls.
package com.landicorp.android.eptapi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs posted SDK work on a shared background thread pool. */
public class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public void execute(Runnable task) { POOL.execute(task); }
}

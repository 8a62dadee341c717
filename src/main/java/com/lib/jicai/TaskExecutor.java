/*
 * Shared fixed-size thread pool, reached through one eagerly created singleton, that runs
 * Runnables off the caller's thread.
 */
package com.lib.jicai;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private ExecutorService executor;
    private static final TaskExecutor instance = new TaskExecutor();

    private TaskExecutor() {
        // Four processors give 80 threads.
        int cpus = Runtime.getRuntime().availableProcessors() * 20;
        executor = Executors.newFixedThreadPool(cpus);
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}

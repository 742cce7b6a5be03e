/*
 * Keeps one eagerly created, process-wide cached thread pool behind a singleton; execute hands
 * each Runnable to it, so the work runs off the caller's thread on a reused or new thread.
 */
package com.pritatro.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ThreadManager instance = new ThreadManager();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static ThreadManager getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}

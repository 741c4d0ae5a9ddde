/*
 * Lazily created singleton that hands out one shared fixed pool of three threads.
 */
package com.dradabex.baselibrary.control;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the app's thread pools.
 */
public class ThreadManager {
    private static final int SHORT_POOL_SIZE = 3;
    private static ThreadManager instance;
    private ExecutorService shortPool;

    private ThreadManager() {
    }

    /**
     * Both accessors are synchronized, so concurrent first calls create a single instance and a
     * single pool.
     */
    public static synchronized ThreadManager Instance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    /**
     * 短任务线程池
     */
    public synchronized ExecutorService getShortPool() {
        // A pool shut down elsewhere is replaced with a fresh one here rather than handed out to
        // reject tasks.
        if (shortPool == null || shortPool.isShutdown()) {
            shortPool = Executors.newFixedThreadPool(SHORT_POOL_SIZE);
        }
        return shortPool;
    }
}

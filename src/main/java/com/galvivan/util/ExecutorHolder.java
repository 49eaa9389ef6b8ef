/*
 * Lazily hands out one shared TaskExecutor from an eagerly built singleton; that executor creates
 * a cached thread pool on its first execute call and runs every later Runnable on it.
 */
package com.galvivan.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池代理者
 */
public class ExecutorHolder {

    private final static ExecutorHolder instance = new ExecutorHolder();
    private TaskExecutor taskExecutor;

    private ExecutorHolder() {
    }

    public static ExecutorHolder getInstance() {
        return instance;
    }

    public synchronized TaskExecutor getTaskExecutor() {
        if (taskExecutor == null) {
            taskExecutor = new TaskExecutor();
        }
        return taskExecutor;
    }

    public class TaskExecutor {

        private ExecutorService pool;

        /**
         * Synchronized on the executor so concurrent first calls cannot create two pools.
         */
        public synchronized void execute(Runnable r) {
            if (pool == null) {
                pool = Executors.newCachedThreadPool();
            }
            pool.execute(r);
        }
    }
}

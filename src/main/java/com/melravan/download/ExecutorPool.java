/*
 * Builds a three-thread fixed pool on the first call and hands every caller that same executor;
 * synchronized stops concurrent first calls from building two.
 */
package com.melravan.download;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 文件下载任务默认使用的线程池
 */
public class ExecutorPool {
    private static final int POOL_SIZE = 3;

    private static Executor executor;

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }
        return executor;
    }
}

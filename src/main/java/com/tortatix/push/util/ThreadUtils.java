/*
 * Runs tasks on one shared cached pool of daemon threads named push-worker.
 */
package com.tortatix.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 后台线程：厂商的阻塞调用（如获取 token）在这里执行
 */
public class ThreadUtils {
    /**
     * A cached pool reuses idle threads and adds new ones when all are busy, so blocking tasks
     * don't queue behind each other; daemon threads don't keep the process from exiting.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "push-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

/*
 * Process-wide fixed pool of six threads; tasks beyond six wait in its unbounded queue and start
 * in submission order.
 */
package com.lorrarex.doraemon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */

public class ThreadPool {

    public static final ExecutorService executor = Executors.newFixedThreadPool(6);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}

/*
 * Lazily created single executor shared by network and download work. A cached pool starts a new
 * thread when none is idle and reuses idle ones, so tasks do not queue behind each other.
 */
package com.game.sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * CLASS:后台线程池
 */
public class ThreadPoolUtil {
    private static ThreadPoolUtil instance;
    private ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPoolUtil getInstance() {
        if (instance == null) {
            instance = new ThreadPoolUtil();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

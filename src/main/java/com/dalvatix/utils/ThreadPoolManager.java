package com.dalvatix.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One fixed pool shared by the screens' requests.
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    /**
     * At most 5 tasks run at once; further tasks wait in the queue in the order they were added.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(5);

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void addTask(Runnable task) {
        pool.execute(task);
    }
}

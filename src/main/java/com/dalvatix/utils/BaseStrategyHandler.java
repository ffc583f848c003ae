package com.dalvatix.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the engines: their requests run on this pool.
 */
public class BaseStrategyHandler {
    /**
     * Each handler instance has its own pool; threads are made as requests need them and reused
     * when idle.
     */
    protected ExecutorService executor = Executors.newCachedThreadPool();
}

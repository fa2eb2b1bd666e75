package com.evernote.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executors that discard tasks instead of keeping an unlimited queue.
 */
public class BackgroundExecutors {

    /**
     * Runs tasks on at most one thread with a queue of one; further tasks are discarded.
     */
    public static final Executor discardingExecutor = new ThreadPoolExecutor(0, 1, 0L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardPolicy());

}

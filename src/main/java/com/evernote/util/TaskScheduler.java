/*
 * Runs each task on one background thread after its delay, and keeps the pending future of each
 * task in a map keyed by the task. With replaceSame, an equal pending task is cancelled first.
 * cancelAll cancels every remembered future.
 */
package com.evernote.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** {@link Tasks} on a single background thread. */
public class TaskScheduler extends Tasks {
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<Runnable, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();

    @Override
    public void schedule(final Runnable task, long delayMillis, boolean replaceSame) {
        if (replaceSame) {
            ScheduledFuture<?> previous = pending.remove(task);
            if (previous != null) {
                previous.cancel(false);
            }
        }
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        // The task's lambda reads its own future from self, and it locks self first. So it waits
        // until the future is stored and mapped. remove(task, self[0]) then drops only this run's
        // entry and leaves a newer entry for an equal task.
        synchronized (self) {
            self[0] = executor.schedule(() -> {
                synchronized (self) {
                    pending.remove(task, self[0]);
                }
                task.run();
            }, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
            pending.put(task, self[0]);
        }
    }

    @Override
    public void cancelAll() {
        for (Iterator<ScheduledFuture<?>> it = pending.values().iterator(); it.hasNext(); ) {
            it.next().cancel(false);
            it.remove();
        }
    }
}

package app.rx2;

import io.reactivex.internal.operators.flowable.FlowableSingleSingle;
import io.reactivex.processors.AsyncProcessor;

import java.util.concurrent.Callable;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public final class CallableSingles {
    /**
     * Calls a Callable instance on another Scheduler and returns
     * its value or exception via a Single. If the {@code Callable}
     * runs to completion normally, its value is emitted. If it throws
     * an exception, that is emitted instead.
     * @param callable A {@code Callable} instance to execute asynchronously
     * on another Scheduler.
     * @param <R> the value type
     * @return Single instance
     */
    public static <R> Single<R> fromCallable(Callable<? extends R> callable) {
        Scheduler scheduler = Schedulers.io();

        // Create a processor to use to return the value
        AsyncProcessor processor = AsyncProcessor.create();

        // Set up the scheduler worker and Runnable to be
        // called on the scheduler worker thread
        Scheduler.Worker worker = scheduler.createWorker();
        // The task disposes the worker itself when done, so nothing here keeps it.
        Runnable task = new SubscribeTask(processor, callable, worker);

        // Scheduling happens here, so the callable starts when fromCallable is called, not at
        // subscription. It runs once however many subscribe.
        worker.schedule(task);

        return RxJavaPlugins.onAssembly(new FlowableSingleSingle<>(processor, null));
    }
}

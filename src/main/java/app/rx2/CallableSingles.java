package app.rx2;

import io.reactivex.internal.operators.flowable.d0_2;
import io.reactivex.processors.a_2;

import java.util.concurrent.Callable;

import plugins.RxJavaPlugins;
import reactive.Scheduler;
import reactive.Single;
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
        a_2 processor = a_2.o();

        // Set up the scheduler worker and Runnable to be
        // called on the scheduler worker thread
        Scheduler.Worker worker = scheduler.createWorker();
        // The task disposes the worker itself when done, so nothing here keeps it.
        Runnable task = new SubscribeTask(processor, callable, worker);

        // Scheduling happens here, so the callable starts when fromCallable is called, not at
        // subscription. It runs once however many subscribe.
        worker.schedule(task);

        return RxJavaPlugins.onAssembly(new d0_2<>(processor, null));
    }
}

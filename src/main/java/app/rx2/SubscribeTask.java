/*
 * Runs a Callable once on a scheduler worker. It pushes the result into an AsyncProcessor as one
 * value followed by completion, or as an error if the call throws. The worker is disposed either
 * way.
 */
package app.rx2;

import io.reactivex.processors.AsyncProcessor;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

class SubscribeTask implements Runnable {
    final AsyncProcessor subject;
    final Callable callable;
    final Scheduler.Worker worker;

    SubscribeTask(AsyncProcessor subject, Callable callable, Scheduler.Worker worker) {
        this.subject = subject;
        this.callable = callable;
        this.worker = worker;
    }

    @Override
    public void run() {
        try {
            Object value = callable.call();
            subject.onNext(value);
            subject.onComplete();
        }
        catch (Throwable e) {
            try {
                // The finally block disposes the worker even if onError throws, and the return
                // skips the second dispose below.
                subject.onError(e);
            }
            finally {
                worker.dispose();
            }

            return;
        }

        worker.dispose();
    }
}

/*
 * Turns a Lifecycle's state changes into an Observable that starts with the current state and
 * completes once DESTROYED is reported.
 */
package app.lifecycle.rx;

import lifecycle.Lifecycle;
import lifecycle.LifecycleCallback;

import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.Observable;

public final class LifecycleObservables {
    public static Observable<Lifecycle.State> observeLifecycle(Lifecycle lifecycle) {
        Lifecycle.State initState = lifecycle.getState();
        // An already destroyed lifecycle yields a single DESTROYED item and then completes, and no
        // observer is registered on it.
        if (initState == Lifecycle.State.DESTROYED) {
            return Observable.just(Lifecycle.State.DESTROYED);
        }

        // Seeding the subject with the current state means each new subscriber first receives the
        // latest state, then later changes.
        final BehaviorSubject<Lifecycle.State> subject = BehaviorSubject.createDefault(initState);
        final LifecycleCallback callback = new LifecycleCallback() {
            @Override
            public void onStateChanged(Lifecycle.State state, boolean saves) {
                subject.onNext(state);
                if (state == Lifecycle.State.DESTROYED) {
                    subject.onComplete();
                }
            }
        };
        lifecycle.addObserver(callback);
        return subject.hide();
    }
}

/*
 * Holds the latest published lifecycle event in a BehaviorSubject. observeVisible therefore
 * replays the current event to each new subscriber first, and it fires at once if that event is
 * already non-visible.
 */
package app.rx2;

import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

class LifecycleSubject {
    private final BehaviorSubject<LifecycleEvent> subject = BehaviorSubject.create();

    public LifecycleSubject() {}

    public Observable<LifecycleEvent> observeVisible() {
        // Emits the first event that is not visible, then completes
        return subject.filter(visibleFilter).take(1L);

    }

    /**
     * Each event reaches the current observers and becomes the value replayed to later ones.
     */
    public void publish(LifecycleEvent event) {
        subject.onNext(event);
    }

    private static final Predicate<LifecycleEvent> visibleFilter = new Predicate<LifecycleEvent>() {
        @Override
        public boolean test(LifecycleEvent lifecycleEvent) throws Exception {
            return !lifecycleEvent.mVisible;
        }
    };
}

package lifecycle;

/**
 * Something that goes through a life (e.g. a presenter): its current state, and observers told of
 * every change of it.
 */
public interface Lifecycle {

    enum State {
        INITIALIZED,
        CREATED,
        VIEW_ATTACHED,
        VIEW_DETACHED,
        DESTROYED
    }

    State getState();

    /** Adds an observer of the state changes. */
    void addObserver(LifecycleCallback callback);
}

package app.rx2;

/**
 * Implemented by an activity whose requests are tied to it with {@link PreloadHelper#rebind}: a
 * request that has not ended when the activity is started anew (after a recreation or a return
 * from the background) must be subscribed to again.
 */
public interface RebindObserver {

    /** The request started under {@code requestId} has not ended: subscribe to it again. */
    void onRebindObservable(String requestId);
}

// Stand-in for an Rx "rebind" helper library (keeps Rx work alive across activity recreation): the callback side.
package rebind;

/**
 * Implemented by an activity whose running Rx work (started with {@link RxLifecycle#rebind}) must
 * be picked up again by the new instance after a recreation.
 */
public interface RebindObserver {

    /** The work started under {@code requestId} is still running: subscribe to it again. */
    void onRebindObservable(String requestId);
}

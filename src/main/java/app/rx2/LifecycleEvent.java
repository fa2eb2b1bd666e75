/*
 * Lifecycle stages, each flagged visible or not. PAUSE still counts as visible; SAVE_STATE and
 * later do not.
 */
package app.rx2;

enum LifecycleEvent {
    CREATE(true), START(true), RESUME(true),
    PAUSE(true), SAVE_STATE(false), STOP(false), DESTROY(false);

    public final boolean mVisible;

    LifecycleEvent(boolean visible) {
        mVisible = visible;
    }
}

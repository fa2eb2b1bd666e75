package lifecycle;

/**
 * Told when a {@link Lifecycle} changes state; {@code saves} is true when the change comes after
 * the owner's own handling of it.
 */
public interface LifecycleCallback {
    void onStateChanged(Lifecycle.State state, boolean saves);
}

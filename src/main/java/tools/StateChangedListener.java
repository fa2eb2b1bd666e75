package tools;

/**
 * Told when the user changed a tool setting (tool, stamp, colour) in a tool palette.
 */
public interface StateChangedListener {

    void onStateChanged();
}

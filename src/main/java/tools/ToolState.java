package tools;

import java.util.Observable;

/**
 * Relays tool-setting changes made in the palettes to whoever observes the editor's tool state
 * (e.g. to save the last used tool).
 */
public class ToolState extends Observable implements StateChangedListener {

    /** Notifies the observers that a tool setting changed. */
    public void notifyStateChanged() {
        setChanged();
        notifyObservers();
    }

    @Override
    public void onStateChanged() {
        notifyStateChanged();
    }
}

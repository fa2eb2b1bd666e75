// Stand-in for the Tencent open SDK's listener registry (request action -> result listener).
package sdkui;

import java.util.HashMap;
import java.util.Map;

import sdkcallback.EventCallback;

/**
 * Keeps the listener registered for each open-SDK action until its result arrives.
 */
public final class UiListenerManager {

    private static final UiListenerManager INSTANCE = new UiListenerManager();

    private final Map<String, EventCallback> mListeners = new HashMap<>();

    private UiListenerManager() {
    }

    public static UiListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(String action, EventCallback listener) {
        if (listener == null) {
            mListeners.remove(action);
        } else {
            mListeners.put(action, listener);
        }
    }

    /** The listener registered for the action, removed from the registry; null when none. */
    public synchronized EventCallback getListener(String action) {
        return mListeners.remove(action);
    }
}

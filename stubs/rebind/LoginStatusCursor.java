// Stand-in for an Rx "rebind" helper library (keeps Rx work alive across activity recreation): the stream cache.
package rebind;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Process-wide store of the streams that {@link RxLifecycle#cache} keeps under a key, so a new
 * activity instance finds the work its predecessor started.
 */
public final class LoginStatusCursor {

    private static final Map<String, Observable<?>> CACHE = new HashMap<>();

    private LoginStatusCursor() {
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static synchronized <T> Observable<T> get(String key) {
        return (Observable<T>) CACHE.get(key);
    }

    static synchronized void put(String key, Observable<?> observable) {
        CACHE.put(key, observable);
    }

    /** Drops the stream kept under the key; the next caller starts new work. */
    public static synchronized void remove(String key) {
        CACHE.remove(key);
    }
}

package app.rx2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the results of requests started by a screen (in {@link ResultCache}, under a tag and a
 * key) so a recreated screen can pick them up, and ties each request to its screen's lifecycle
 * (the transformers of this package end a request once its screen is no longer visible). Set up
 * once by the application ({@link #init}).
 */
public final class PreloadHelper implements Application.ActivityLifecycleCallbacks {

    private static volatile PreloadHelper instance;

    /** The lifecycle events of each live activity. */
    private final Map<Activity, LifecycleSubject> lifecycles = new WeakHashMap<>();
    /** The cached result keys of each tag. */
    private final Map<String, Set<Object>> keysByTag = new HashMap<>();

    private PreloadHelper() {
    }

    /** Sets up the helper and follows the application's activities. */
    public static void init(@NonNull Application application) {
        if (instance == null) {
            synchronized (PreloadHelper.class) {
                if (instance == null) {
                    PreloadHelper helper = new PreloadHelper();
                    application.registerActivityLifecycleCallbacks(helper);
                    instance = helper;
                }
            }
        }
    }

    /** The helper set up by {@link #init}. */
    public static PreloadHelper getInstance() {
        PreloadHelper helper = instance;
        if (helper == null) {
            throw new IllegalStateException("PreloadHelper.init(Application) has not been called");
        }
        return helper;
    }

    /** How a request is tied to a screen: its lifecycle, its tag and key, and whether it is dropped when it ends. */
    static final class Config {
        final LifecycleSubject lifecycle;
        final String tag;
        final Object key;
        final boolean releaseOnTerminate;

        Config(LifecycleSubject lifecycle, String tag, Object key, boolean releaseOnTerminate) {
            this.lifecycle = lifecycle;
            this.tag = tag;
            this.key = key;
            this.releaseOnTerminate = releaseOnTerminate;
        }
    }

    /** Drops the cached result of one request. */
    public synchronized void release(@Nullable String tag, @Nullable Object key) {
        Set<Object> keys = keysByTag.get(tag);
        if (keys != null) {
            keys.remove(key);
            if (keys.isEmpty()) {
                keysByTag.remove(tag);
            }
        }
        if (key != null) {
            ResultCache.evictAll(Collections.singleton(key));
        }
    }

    /** Drops the cached results of every request the activity started under {@code tag}. */
    public synchronized void cancel(@Nullable Activity activity, @Nullable String tag) {
        Set<Object> keys = keysByTag.remove(tag);
        if (keys != null) {
            ResultCache.evictAll(new HashSet<>(keys));
        }
    }

    private synchronized void publish(Activity activity, LifecycleEvent event) {
        LifecycleSubject subject = lifecycles.get(activity);
        if (subject == null) {
            subject = new LifecycleSubject();
            lifecycles.put(activity, subject);
        }
        subject.publish(event);
        if (event == LifecycleEvent.DESTROY) {
            lifecycles.remove(activity);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        publish(activity, LifecycleEvent.CREATE);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        publish(activity, LifecycleEvent.START);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        publish(activity, LifecycleEvent.RESUME);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        publish(activity, LifecycleEvent.PAUSE);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        publish(activity, LifecycleEvent.STOP);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        publish(activity, LifecycleEvent.SAVE_STATE);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        publish(activity, LifecycleEvent.DESTROY);
    }
}

// Stand-in for an Rx "rebind" helper library (keeps Rx work alive across activity recreation): the rebind registry.
package rebind;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remembers, per activity class, the tags of work that is still running. When an activity of that
 * class is created again (a recreation) and implements {@link RebindObserver}, it is told to
 * subscribe to each such tag again.
 */
public final class PreloadHelper {

    private static final PreloadHelper INSTANCE = new PreloadHelper();

    private final Map<String, Set<String>> mPendingTags = new HashMap<>();
    private boolean mCallbacksRegistered;

    private PreloadHelper() {
    }

    public static PreloadHelper getInstance() {
        return INSTANCE;
    }

    synchronized void register(@NonNull Activity activity, @NonNull String tag) {
        if (!mCallbacksRegistered) {
            mCallbacksRegistered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new RebindCallbacks());
        }
        String key = activity.getClass().getName();
        Set<String> tags = mPendingTags.get(key);
        if (tags == null) {
            tags = new LinkedHashSet<>();
            mPendingTags.put(key, tags);
        }
        tags.add(tag);
    }

    /** The work under the tag has ended or is no longer wanted: no later rebind for it. */
    public synchronized void cancel(@NonNull Activity activity, @NonNull String tag) {
        Set<String> tags = mPendingTags.get(activity.getClass().getName());
        if (tags != null) {
            tags.remove(tag);
        }
    }

    synchronized List<String> pendingTags(@NonNull Activity activity) {
        Set<String> tags = mPendingTags.get(activity.getClass().getName());
        return tags == null ? new ArrayList<String>() : new ArrayList<>(tags);
    }

    private final class RebindCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            // Only a recreated instance (it has saved state) picks up its predecessor's work.
            if (savedInstanceState != null && activity instanceof RebindObserver) {
                for (String tag : pendingTags(activity)) {
                    ((RebindObserver) activity).onRebindObservable(tag);
                }
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }
}

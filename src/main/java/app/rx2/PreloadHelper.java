package app.rx2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.CompletableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Keeps the results of requests started by a screen (in {@link ResultCache}, under a tag and a
 * key) so a recreated screen can pick them up, and ties each request to its screen's lifecycle
 * (the transformers of this package end a request once its screen is no longer visible). Set up
 * once by the application ({@link #init}).
 * <p>
 * {@link #cache} runs a request once and keeps its result; {@link #rebind} ties a subscription to
 * the activity and, while the request has not ended, tells the activity (a {@link RebindObserver})
 * to subscribe again when it is started anew (after a recreation or a return from the
 * background); {@link #bindToLifecycle} ties a Completable to the activity.
 */
public final class PreloadHelper implements Application.ActivityLifecycleCallbacks {

    private static volatile PreloadHelper instance;

    /** The lifecycle events of each live activity. */
    private final Map<Activity, LifecycleSubject> lifecycles = new WeakHashMap<>();
    /** The cached result keys of each tag. */
    private final Map<String, Set<Object>> keysByTag = new HashMap<>();
    /** The tags of {@link #rebind} requests that have not ended, per activity class. */
    private final Map<String, Set<String>> pendingTags = new HashMap<>();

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

    /**
     * Runs the upstream once and keeps it, replaying its items and end to every subscriber, in
     * {@link ResultCache} under {@code key} ({@link ResultCache#getFlowable}), so a recreated
     * activity finds the request its predecessor started. The request itself is not tied to the
     * activity; its result is dropped when the activity finishes for good and, with
     * {@code releaseOnTerminate}, once a subscriber has received its end.
     */
    public <T> ObservableTransformer<T, T> cache(@NonNull final Object key, @NonNull Activity activity,
                                                 final boolean releaseOnTerminate) {
        final String activityTag = activity.getClass().getName();
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                Observable<T> cached = upstream.cache();
                if (releaseOnTerminate) {
                    cached = cached.doAfterTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            release(activityTag, key);
                        }
                    });
                }
                addKey(activityTag, key);
                return ResultCache.putFlowable(key, cached);
            }
        };
    }

    /**
     * Ends the subscription once the activity is no longer visible (see {@link LifecycleEvent}).
     * A tag whose subscription was ended that way while the request goes on stays pending: when
     * the activity is started anew (after a recreation or a return from the background) it is
     * asked through {@link RebindObserver#onRebindObservable} to subscribe again. With
     * {@code releaseOnTerminate}, the tag is cancelled once the request has ended; without it, the
     * tag stays pending until {@link #cancel}.
     */
    @SuppressWarnings("unchecked")
    public <T> ObservableTransformer<T, T> rebind(@NonNull final Activity activity, @NonNull final String tag,
                                                  final boolean releaseOnTerminate) {
        final ObservableTransformer<Object, Object> bound =
                new FlowableLifecycleTransformer(this, new Config(lifecycleOf(activity), tag, null, false));
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(final Observable<T> upstream) {
                return Observable.defer(new Callable<ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> call() {
                        final AtomicBoolean ended = new AtomicBoolean();
                        Observable<T> request = upstream.doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                ended.set(true);
                                if (releaseOnTerminate) {
                                    cancel(activity, tag);
                                }
                            }
                        });
                        return ((Observable<T>) (Observable<?>) Observable.wrap(
                                bound.apply((Observable<Object>) (Observable<?>) request)))
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        removePendingTag(activity, tag);
                                    }
                                })
                                .doFinally(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        if (!(ended.get() && releaseOnTerminate)) {
                                            addPendingTag(activity, tag);
                                        }
                                    }
                                });
                    }
                });
            }
        };
    }

    /** Ends the Completable (with a CancellationException) once the activity is no longer visible. */
    public CompletableTransformer bindToLifecycle(@NonNull Activity activity) {
        return new CompletableLifecycleTransformer(this, new Config(lifecycleOf(activity), null, null, false));
    }

    private synchronized LifecycleSubject lifecycleOf(Activity activity) {
        LifecycleSubject subject = lifecycles.get(activity);
        if (subject == null) {
            subject = new LifecycleSubject();
            lifecycles.put(activity, subject);
        }
        return subject;
    }

    private synchronized void addKey(String tag, Object key) {
        Set<Object> keys = keysByTag.get(tag);
        if (keys == null) {
            keys = new HashSet<>();
            keysByTag.put(tag, keys);
        }
        keys.add(key);
    }

    private synchronized void addPendingTag(Activity activity, String tag) {
        String name = activity.getClass().getName();
        Set<String> tags = pendingTags.get(name);
        if (tags == null) {
            tags = new LinkedHashSet<>();
            pendingTags.put(name, tags);
        }
        tags.add(tag);
    }

    private synchronized void removePendingTag(Activity activity, String tag) {
        Set<String> tags = pendingTags.get(activity.getClass().getName());
        if (tags != null) {
            tags.remove(tag);
        }
    }

    private synchronized List<String> pendingTagsOf(Activity activity) {
        Set<String> tags = pendingTags.get(activity.getClass().getName());
        return tags == null ? Collections.<String>emptyList() : new ArrayList<>(tags);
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

    /**
     * Drops the cached results of every request the activity started under {@code tag}, and the
     * tag's pending rebind.
     */
    public synchronized void cancel(@Nullable Activity activity, @Nullable String tag) {
        if (activity != null) {
            removePendingTag(activity, tag);
        }
        Set<Object> keys = keysByTag.remove(tag);
        if (keys != null) {
            ResultCache.evictAll(new HashSet<>(keys));
        }
    }

    private synchronized void publish(Activity activity, LifecycleEvent event) {
        lifecycleOf(activity).publish(event);
        if (event == LifecycleEvent.DESTROY) {
            lifecycles.remove(activity);
            if (activity.isFinishing()) {
                // Gone for good: no new instance will pick up its requests.
                String name = activity.getClass().getName();
                pendingTags.remove(name);
                cancel(activity, name);
            }
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        publish(activity, LifecycleEvent.CREATE);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        publish(activity, LifecycleEvent.START);
        if (activity instanceof RebindObserver) {
            for (String tag : pendingTagsOf(activity)) {
                ((RebindObserver) activity).onRebindObservable(tag);
            }
        }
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

// Stand-in for android-task (net.vrallev.android.task): runs Tasks on an ExecutorService and
// keeps them by key until their result has been delivered.
package net.vrallev.android.task;

import android.app.Activity;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts tasks for an activity or a fragment; the result goes to that target's @TaskResult method
 * whose id is the given annotation id (empty when none is given).
 */
public final class TaskExecutor {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private static volatile TaskExecutor sInstance;

    /** The shared executor, backed by a cached thread pool. */
    public static TaskExecutor getInstance() {
        if (sInstance == null) {
            synchronized (TaskExecutor.class) {
                if (sInstance == null) {
                    sInstance = new Builder().build();
                }
            }
        }
        return sInstance;
    }

    private final ExecutorService mExecutorService;
    private final SparseArray<Task<?>> mTasks = new SparseArray<>();

    private TaskExecutor(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    public int execute(@NonNull Task<?> task, @NonNull Activity activity) {
        return execute(task, activity, null);
    }

    public int execute(@NonNull Task<?> task, @NonNull Activity activity, @Nullable String annotationId) {
        return start(task, activity, annotationId);
    }

    public int execute(@NonNull Task<?> task, @NonNull Fragment fragment) {
        return execute(task, fragment, null);
    }

    public int execute(@NonNull Task<?> task, @NonNull Fragment fragment, @Nullable String annotationId) {
        return start(task, fragment, annotationId);
    }

    /** The task with this key, or null when it is unknown or already delivered. */
    @Nullable
    public synchronized Task<?> getTask(int key) {
        return mTasks.get(key);
    }

    /** Tasks started here whose results have not been delivered yet. */
    @NonNull
    public synchronized List<Task<?>> getAllTasks() {
        List<Task<?>> result = new ArrayList<>(mTasks.size());
        for (int i = 0; i < mTasks.size(); i++) {
            result.add(mTasks.valueAt(i));
        }
        return result;
    }

    /** Tasks of the given class started here whose results have not been delivered yet. */
    @NonNull
    public synchronized <T extends Task<?>> List<T> getAllTasks(@NonNull Class<T> type) {
        List<T> result = new ArrayList<>();
        for (int i = 0; i < mTasks.size(); i++) {
            Task<?> task = mTasks.valueAt(i);
            if (type.isInstance(task)) {
                result.add(type.cast(task));
            }
        }
        return result;
    }

    private int start(final Task<?> task, Object target, String annotationId) {
        int key = NEXT_KEY.incrementAndGet();
        task.start(this, key, target, annotationId);
        synchronized (this) {
            mTasks.put(key, task);
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
        return key;
    }

    synchronized void remove(Task<?> task) {
        mTasks.remove(task.getKey());
    }

    public static final class Builder {
        private ExecutorService mExecutorService;

        public Builder setExecutorService(ExecutorService executorService) {
            mExecutorService = executorService;
            return this;
        }

        public TaskExecutor build() {
            return new TaskExecutor(mExecutorService != null ? mExecutorService : Executors.newCachedThreadPool());
        }
    }
}

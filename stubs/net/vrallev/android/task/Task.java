// Stand-in for android-task (net.vrallev.android.task): a unit of background work whose result
// goes to a @TaskResult method of the activity or fragment it was started for.
package net.vrallev.android.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Subclasses do their work in {@link #execute()}, on a thread of the {@link TaskExecutor} that
 * runs them. The result is handed to the callback target on the main thread. If the target is not
 * usable at that moment (finished activity, detached fragment, collected), the result is kept
 * until {@link #replaceCallback(Object)} names a new target.
 *
 * @param <RESULT> the result type
 */
public abstract class Task<RESULT> {

    private final Object mLock = new Object();

    private TaskExecutor mExecutor;
    private int mKey = -1;
    private WeakReference<Object> mTarget = new WeakReference<>(null);
    private String mAnnotationId = "";

    private volatile boolean mCancelled;
    private boolean mExecuted;
    private boolean mDelivered;
    private RESULT mResult;

    /** The work; runs on a background thread. */
    protected abstract RESULT execute();

    /** The key the executor gave this task, or -1 before it was started. */
    public final int getKey() {
        return mKey;
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /** True once execute() has returned. */
    public final boolean isFinished() {
        synchronized (mLock) {
            return mExecuted;
        }
    }

    /** Sends the result to {@code target} from now on, keeping the annotation id. */
    public boolean replaceCallback(Object target) {
        String annotationId;
        synchronized (mLock) {
            annotationId = mAnnotationId;
        }
        return replaceCallback(target, annotationId);
    }

    /**
     * Sends the result to {@code target}'s @TaskResult method with {@code annotationId} from now
     * on. A result that was kept for a missing target is delivered now. Returns false when the
     * result has already been delivered, so there is nothing left to redirect.
     */
    public boolean replaceCallback(Object target, String annotationId) {
        boolean deliverNow;
        synchronized (mLock) {
            if (mDelivered) {
                return false;
            }
            mTarget = new WeakReference<>(target);
            mAnnotationId = annotationId == null ? "" : annotationId;
            deliverNow = mExecuted;
        }
        if (deliverNow) {
            postDelivery();
        }
        return true;
    }

    final void start(TaskExecutor executor, int key, Object target, String annotationId) {
        synchronized (mLock) {
            mExecutor = executor;
            mKey = key;
            mTarget = new WeakReference<>(target);
            mAnnotationId = annotationId == null ? "" : annotationId;
        }
    }

    /** Runs on the executor's thread. */
    final void run() {
        RESULT result;
        try {
            result = execute();
        } catch (RuntimeException | Error e) {
            mExecutor.remove(this);
            throw e;
        }
        synchronized (mLock) {
            mResult = result;
            mExecuted = true;
        }
        postDelivery();
    }

    private void postDelivery() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    /** Runs on the main thread. */
    private void deliver() {
        Object target;
        String annotationId;
        RESULT result;
        synchronized (mLock) {
            if (mDelivered || !mExecuted) {
                return;
            }
            target = mTarget.get();
            if (!isUsable(target)) {
                // kept until replaceCallback names a target
                return;
            }
            mDelivered = true;
            annotationId = mAnnotationId;
            result = mResult;
        }
        mExecutor.remove(this);
        if (mCancelled) {
            return;
        }
        Method method = findResultMethod(target.getClass(), annotationId, result);
        if (method == null) {
            // nobody takes this result (e.g. a task started only for its side effects)
            Log.w("TaskExecutor", "No @TaskResult method with id '" + annotationId + "' taking "
                    + (result == null ? "a result" : result.getClass().getName()) + " in " + target.getClass().getName());
            return;
        }
        try {
            method.invoke(target, result);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    private static boolean isUsable(Object target) {
        if (target == null) {
            return false;
        }
        if (target instanceof Activity) {
            Activity activity = (Activity) target;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        if (target instanceof Fragment) {
            return ((Fragment) target).isAdded();
        }
        return true;
    }

    private static Method findResultMethod(Class<?> type, String annotationId, Object result) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                TaskResult annotation = method.getAnnotation(TaskResult.class);
                if (annotation == null || !annotation.id().equals(annotationId)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1) {
                    continue;
                }
                boolean fits = result == null ? !params[0].isPrimitive() : box(params[0]).isInstance(result);
                if (fits) {
                    if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isPublic(c.getModifiers())) {
                        method.setAccessible(true);
                    }
                    return method;
                }
            }
        }
        return null;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}

package com.evernote.android.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Checks and requests the app's runtime permissions, remembers which were asked for, and tells registered
 * listeners when a permission's state changes.
 */
public final class PermissionManager {

    /** Request code used for every permission request made through this class. */
    public static final int REQUEST_CODE = 0x7e5;

    private static final String PREFS_NAME = "permission_manager";
    private static final String KEY_REQUESTED_PREFIX = "requested_";

    /** State of a permission: granted, denied but worth explaining, or denied. */
    public enum Result {
        GRANTED,
        EXPLAIN,
        DENIED
    }

    /** Gets told when the app asks for a permission and when its state changes. */
    public interface PermissionStateListener {
        void onAskForPermission(Permission permission);

        void onPermissionStateChange(Permission permission, Result state);
    }

    private static volatile PermissionManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final List<PermissionStateListener> mListeners = new CopyOnWriteArrayList<>();
    private final Map<Permission, Result> mLastStates = new EnumMap<>(Permission.class);
    private WeakReference<Activity> mResumedActivity = new WeakReference<>(null);

    private PermissionManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (mContext instanceof Application) {
            ((Application) mContext).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        for (Permission permission : Permission.values()) {
            mLastStates.put(permission, hasPermission(permission) ? Result.GRANTED : Result.DENIED);
        }
    }

    public static PermissionManager init(Context context) {
        if (sInstance == null) {
            synchronized (PermissionManager.class) {
                if (sInstance == null) {
                    sInstance = new PermissionManager(context);
                }
            }
        }
        return sInstance;
    }

    /** Makes sure the manager exists; it must have been created with a context before. */
    public static PermissionManager init() {
        return getInstance();
    }

    public static PermissionManager getInstance() {
        PermissionManager instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("PermissionManager.init(Context) was not called");
        }
        return instance;
    }

    public static PermissionManager get() {
        return getInstance();
    }

    public static PermissionManager from(Context context) {
        return init(context);
    }

    public boolean hasPermission(Permission permission) {
        for (String p : permission.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mContext, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isGranted(Permission permission) {
        return hasPermission(permission);
    }

    public boolean hasRequestedBefore(Permission permission) {
        return mPreferences.getBoolean(KEY_REQUESTED_PREFIX + permission.name(), false);
    }

    public boolean wasRequested(Permission permission) {
        return hasRequestedBefore(permission);
    }

    /** Asked for before and not granted. */
    public boolean isPermissionDenied(Permission permission) {
        return !hasPermission(permission) && hasRequestedBefore(permission);
    }

    /** Same as {@link #shouldShowRationale(Permission)}. */
    public boolean canShowRationale(Permission permission) {
        return shouldShowRationale(permission);
    }

    /**
     * @return whether the system advises to explain the permission before asking again (needs a resumed activity)
     */
    public boolean shouldShowRationale(Permission permission) {
        return shouldShowRationale(permission, mResumedActivity.get());
    }

    private boolean shouldShowRationale(Permission permission, @Nullable Activity activity) {
        if (activity == null) {
            return false;
        }
        for (String p : permission.getPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    public Result checkPermission(Permission permission) {
        return checkPermission(permission, mResumedActivity.get());
    }

    public Result checkPermission(Permission permission, @Nullable Activity activity) {
        if (hasPermission(permission)) {
            return Result.GRANTED;
        }
        Activity target = activity != null ? activity : mResumedActivity.get();
        return shouldShowRationale(permission, target) ? Result.EXPLAIN : Result.DENIED;
    }

    /** Asks for the permission from the activity in front, if there is one. */
    public void requestPermission(Permission permission) {
        Activity activity = mResumedActivity.get();
        if (activity != null) {
            requestPermission(permission, activity);
        }
    }

    public void requestPermission(Permission permission, @NonNull Activity activity) {
        markRequested(permission);
        ActivityCompat.requestPermissions(activity, permission.getPermissions(), REQUEST_CODE);
    }

    public void requestPermission(Permission permission, @NonNull androidx.fragment.app.Fragment fragment) {
        markRequested(permission);
        fragment.requestPermissions(permission.getPermissions(), REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    public void requestPermission(Permission permission, @NonNull android.app.Fragment fragment) {
        markRequested(permission);
        fragment.requestPermissions(permission.getPermissions(), REQUEST_CODE);
    }

    private void markRequested(Permission permission) {
        mPreferences.edit().putBoolean(KEY_REQUESTED_PREFIX + permission.name(), true).apply();
        for (PermissionStateListener listener : mListeners) {
            listener.onAskForPermission(permission);
        }
    }

    /**
     * Reads a permission's result out of an onRequestPermissionsResult call.
     */
    public Result getPermissionResult(Permission permission, String[] permissions, int[] grantResults) {
        boolean seen = false;
        if (permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permission.contains(permissions[i])) {
                    seen = true;
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        return shouldShowRationale(permission) ? Result.EXPLAIN : Result.DENIED;
                    }
                }
            }
        }
        return seen ? Result.GRANTED : checkPermission(permission);
    }

    public Result checkPermissionResult(Permission permission, String[] permissions, int[] grantResults) {
        return getPermissionResult(permission, permissions, grantResults);
    }

    public Result handleResult(Permission permission, String[] permissions, int[] grantResults) {
        return getPermissionResult(permission, permissions, grantResults);
    }

    public Result getPermissionState(Permission permission, String[] permissions, int[] grantResults) {
        return getPermissionResult(permission, permissions, grantResults);
    }

    /**
     * To be called from an activity's onRequestPermissionsResult: tells the listeners about every permission
     * whose state changed.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (Permission permission : Permission.values()) {
            boolean touched = false;
            if (permissions != null) {
                for (String p : permissions) {
                    if (permission.contains(p)) {
                        touched = true;
                        break;
                    }
                }
            }
            if (!touched) {
                continue;
            }
            Result state = hasPermission(permission) ? Result.GRANTED
                    : (shouldShowRationale(permission, activity) ? Result.EXPLAIN : Result.DENIED);
            Result old = mLastStates.put(permission, state);
            if (old != state) {
                for (PermissionStateListener listener : mListeners) {
                    listener.onPermissionStateChange(permission, state);
                }
            }
        }
    }

    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void addCallback(PermissionStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void registerTracker(PermissionStateListener listener) {
        addCallback(listener);
    }

    public void unregisterTracker(PermissionStateListener listener) {
        mListeners.remove(listener);
    }

    private final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            mResumedActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            if (mResumedActivity.get() == activity) {
                mResumedActivity = new WeakReference<>(null);
            }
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

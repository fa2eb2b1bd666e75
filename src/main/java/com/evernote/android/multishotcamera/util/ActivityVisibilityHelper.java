package com.evernote.android.multishotcamera.util;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Runs an activity's fragment transactions (showing and dismissing dialogs, adding and removing fragments) only
 * while the activity is resumed, when the state is not saved; asked for while paused, they wait until the activity
 * resumes. One helper per activity.
 */
public final class ActivityVisibilityHelper implements DefaultLifecycleObserver {

    private static final Map<FragmentActivity, ActivityVisibilityHelper> HELPERS = new WeakHashMap<>();

    /** Whether the activity is resumed. */
    public boolean mResumed;

    private final FragmentActivity mActivity;
    private final List<Runnable> mPending = new ArrayList<>();

    private ActivityVisibilityHelper(FragmentActivity activity) {
        mActivity = activity;
        activity.getLifecycle().addObserver(this);
    }

    public static synchronized ActivityVisibilityHelper get(@NonNull FragmentActivity activity) {
        ActivityVisibilityHelper helper = HELPERS.get(activity);
        if (helper == null) {
            helper = new ActivityVisibilityHelper(activity);
            HELPERS.put(activity, helper);
        }
        return helper;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        mResumed = true;
        List<Runnable> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        mResumed = false;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        mPending.clear();
        synchronized (ActivityVisibilityHelper.class) {
            HELPERS.remove(mActivity);
        }
    }

    private void runWhenResumed(Runnable runnable) {
        if (mResumed) {
            runnable.run();
        } else {
            mPending.add(runnable);
        }
    }

    private FragmentManager fragmentManager() {
        return mActivity.getSupportFragmentManager();
    }

    public void showDialog(@NonNull final DialogFragment dialog, @Nullable final String tag) {
        runWhenResumed(() -> dialog.show(fragmentManager(), tag));
    }

    public void dismissDialog(@Nullable final String tag) {
        runWhenResumed(() -> {
            Fragment fragment = fragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismiss();
            }
        });
    }

    public void addFragment(@IdRes int containerId, @NonNull Fragment fragment) {
        addFragment(containerId, fragment, 0, null);
    }

    public void addFragment(@IdRes final int containerId, @NonNull final Fragment fragment, final int transition,
                            @Nullable final String tag) {
        runWhenResumed(() -> fragmentManager().beginTransaction()
                .setTransition(transition)
                .add(containerId, fragment, tag)
                .commit());
    }

    public void removeFragment(@NonNull final Fragment fragment, final int transition) {
        runWhenResumed(() -> {
            if (fragment.isAdded()) {
                fragmentManager().beginTransaction()
                        .setTransition(transition)
                        .remove(fragment)
                        .commit();
            }
        });
    }
}

/*
 * Covers the camera preview with an overlay until the first preview frame arrives, and brings the
 * overlay back when the preview stops. On attach it shows itself at once and registers three
 * listeners: a lifecycle listener on the shared CameraController, a first-frame listener on the
 * activity's CameraHolder when the activity is a BaseCameraActivity, and activity lifecycle
 * callbacks on the Application. Detach removes them again. Hiding is triggered by the first frame,
 * or by the preview-started callback when no CameraHolder was found. A preview stop schedules a
 * show 500 ms later, which any hide cancels.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraEventListener;
import com.evernote.android.camera.ui.BaseCameraActivity;
import com.evernote.android.camera.ui.CameraHolder;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

public class SplashScreenView extends RelativeLayout {

    /**
     * Fade duration in milliseconds, used for both the fade in and the fade out.
     */
    private static final long DURATION = 200L;

    protected Activity mActivity;

    /**
     * Set by addFirstFrameListener. While it is null, the preview-started callback hides the
     * overlay instead of waiting for a first frame.
     */
    protected CameraHolder mCameraAdapter;
    protected CameraController mCameraHolder;
    protected Handler mHandler;
    protected View mMultiWindowHintView;

    protected VisibilityHelper mVisibilityHelper;

    private final CameraEventListener mLifecycleListener = new CameraEventListener.CameraEventAdapter() {
        @Override
        public void onCameraPreviewStartedUi() {
            if (mCameraAdapter == null) {
                // there is no first frame listener, hide now
                hide(true);
            }
        }

        // If the preview restarts within 500 ms, the resulting hide removes this pending runnable,
        // so a quick restart does not make the overlay flash.
        @Override
        public void onCameraPreviewStopped() {
            // show up if no more start callback in the next milliseconds
            mHandler.postDelayed(mShowRunnable, 500);
        }
    };

    private final CameraHolder.FirstFrameListener mFirstFrameListener = new CameraHolder.FirstFrameListener() {
        @Override
        public void onFirstFrameAvailable() {
            hide(true);
        }
    };

    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            show(false, null);
        }
    };

    public SplashScreenView(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public SplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public SplashScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public SplashScreenView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void addFirstFrameListener() {
        if (mActivity instanceof BaseCameraActivity) {
            mCameraAdapter = ((BaseCameraActivity) mActivity).getCameraAdapter();
            if (mCameraAdapter != null) {
                mCameraAdapter.addFrameListener(mFirstFrameListener);
            }
        }
    }

    /**
     * The context is cast to Activity, so the view must be inflated with an Activity context. In
     * edit mode the controller and handler stay null.
     */
    protected void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mActivity = (Activity) context;
        mVisibilityHelper = new VisibilityHelper();

        if (!isInEditMode()) {
            mCameraHolder = CameraController.getInstance();

            // initial visibility, non-zero if the camera is already open and running
            setAlpha(mCameraHolder.isClosed() ? 0f : 1f);
            // Bound to the main looper, so the delayed show always runs on the UI thread whichever
            // thread posts it.
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * The pending delayed show is removed before the GONE check, so a show queued by a preview
     * stop is cancelled even when the view is already hidden. The animated path fades alpha to 0
     * over 200 ms and sets GONE in its end action, ignoring the canceled flag.
     */
    public void hide(boolean anim) {
        mHandler.removeCallbacks(mShowRunnable);

        if (getVisibility() == GONE) {
            return;
        }

        if (anim) {
            AnimatorCompat.from(this)
                    .withLayer()
                    .alpha(0f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(DURATION)
                    .withEndAction(new AnimatorCompat.EndAction() {
                        @Override
                        public void run(boolean canceled) {
                            setVisibility(GONE);
                        }
                    });
        } else {
            setAlpha(0f);
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // show until the actual camera preview is ready
        show(false, null);

        // Null only in edit mode, where no controller is fetched.
        if (mCameraHolder != null) {
            mCameraHolder.addListener(mLifecycleListener);
        }
        addFirstFrameListener();
        ((Application) mActivity.getApplicationContext()).registerActivityLifecycleCallbacks(mVisibilityHelper);
    }

    /**
     * Unregisters in the reverse order of onAttachedToWindow before the superclass detaches, so no
     * callback reaches a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        ((Application) mActivity.getApplicationContext()).unregisterActivityLifecycleCallbacks(mVisibilityHelper);

        if (mCameraAdapter != null) {
            mCameraAdapter.removeFrameListener(mFirstFrameListener);
        }
        if (mCameraHolder != null) {
            mCameraHolder.removeListener(mLifecycleListener);
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMultiWindowHintView = findViewById(R.id.amsc_splash_multi_window_hint);
    }

    /**
     * The hint is refreshed before the early returns, so it updates even when the overlay is
     * already fully shown. Without animation, endAction runs synchronously with false. VISIBLE is
     * set after the fade starts, so a view hidden at alpha 0 fades in from 0 rather than popping
     * in.
     */
    public void show(boolean anim, final AnimatorCompat.EndAction endAction) {
        showMultiWindowHint();

        if (getVisibility() == VISIBLE && getAlpha() == 1f) {
            return;
        }

        // nothing is shown while the activity is finishing
        if (mActivity.isFinishing()) {
            return;
        }

        if (anim) {
            AnimatorCompat.from(this)
                    .withLayer()
                    .alpha(1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(DURATION)
                    .withEndAction(endAction);
        } else {
            setAlpha(1f);
            if (endAction != null) {
                endAction.run(false);
            }
        }
        setVisibility(VISIBLE);
    }

    /**
     * For example, in split screen while the activity is paused, mResumed is false and the hint
     * becomes visible. Once resumed, the hint is made invisible but keeps its space.
     */
    protected void showMultiWindowHint() {
        if (!mVisibilityHelper.mResumed && mActivity.isInMultiWindowMode()) {
            AnimatorCompat.visibility(mMultiWindowHintView, VISIBLE);
        } else {
            AnimatorCompat.visibility(mMultiWindowHintView, INVISIBLE);
        }
    }

    /**
     * Tracks the resumed state of the hosting activity only. The equals checks drop callbacks for
     * every other activity of the application.
     */
    private class VisibilityHelper implements Application.ActivityLifecycleCallbacks {

        protected boolean mResumed;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // unused
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Fetches the camera adapter again on each start of the hosting activity and attaches
            // the first-frame listener to it.
            if (activity.equals(mActivity)) {
                addFirstFrameListener();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity.equals(mActivity)) {
                mResumed = true;
                showMultiWindowHint();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity.equals(mActivity)) {
                mResumed = false;
                showMultiWindowHint();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // unused
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // unused
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // unused
        }
    }
}

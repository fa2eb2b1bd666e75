/*
 * Base for the magic camera fragments: caches the host activity and the shared camera objects
 * taken from it, forwards camera events to overridable hooks, and relays activity state changes.
 * init fills the shared fields and runs from onAttach, onCreate and onActivityCreated. The camera
 * listener is registered in onCreate and removed in onDestroy. onDetach clears mActivity, so
 * subclasses check it for null before use.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraEventListener;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.ui.CameraHolder;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;

public abstract class BaseMagicFragment extends Fragment implements BaseMagicCameraActivity.StateChangeListener, BackPressFragment {

    protected BaseMagicCameraActivity mActivity;
    protected CameraController mCameraHolder;
    protected CameraHolder mCameraAdapter;
    protected AutoFitTextureView mTextureView;
    protected State mState;
    protected MagicImageContainer mImageContainer;

    /**
     * Forwards four camera events to the protected hooks below, which do nothing unless a subclass
     * overrides them.
     */
    private CameraEventListener mLifecycleListener = new CameraEventListener.CameraEventAdapter() {

        @Override
        public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings appliedSettings) {
            BaseMagicFragment.this.onCameraSettingsChange(appliedSettings);
        }

        @Override
        public void onCameraOpened() {
            BaseMagicFragment.this.onCameraOpened();
        }

        @Override
        public void onCameraPreviewStarted() {
            BaseMagicFragment.this.onPreviewStarted();
        }

        @Override
        public void onCameraPreviewStartedUi() {
            BaseMagicFragment.this.onPreviewStartedUi();
        }
    };

    /**
     * Can be called repeatedly: each call refreshes the camera controller, adapter, texture view,
     * state and image container. mActivity is only taken from getContext when onAttach has not set
     * it.
     */
    private void init() {
        if (mActivity == null) {
            mActivity = (BaseMagicCameraActivity) getContext();
        }
        mCameraHolder = CameraController.getInstance();
        mCameraAdapter = mActivity.getCameraAdapter();
        mTextureView = mActivity.getTextureView();
        mState = mActivity.getState();
        mImageContainer = MagicImageContainer.instance();
    }

    /**
     * A detached fragment counts as having a hidden preview, so checkState in subclasses disables
     * work while detached.
     */
    protected boolean isPreviewHidden() {
        return mActivity == null || mActivity.isPreviewHidden();
    }

    /**
     * A detached fragment counts as not started.
     */
    protected boolean isPreviewStarted() {
        return mActivity != null && mActivity.isPreviewStarted();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseMagicCameraActivity) context;
        init();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCameraHolder is already set here because onAttach, which calls init, runs before
        // onCreate.
        mCameraHolder.addListener(mLifecycleListener);
        init();
    }

    @Override
    public void onDestroy() {
        // Pairs with the addListener in onCreate, so the controller keeps no listener for a
        // destroyed fragment.
        mCameraHolder.removeListener(mLifecycleListener);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    public void onExit(@NonNull MagicResultIntent resultIntent) {

    }

    public void onPreviewHidden(boolean hidden) {
        // do nothing
    }

    public void onProcessingFinished() {
        // do nothing
    }

    @Override
    public final void onStateChange(State newState, State oldState) {
        // mState is updated even while detached so it stays current; the subclass hook only runs
        // with an activity attached.
        mState = newState;
        if (mActivity != null) {
            onStateChangeExtension(newState, oldState);
        }
    }

    /**
     * Called when the camera was opened.
     */
    protected void onCameraOpened() {
        // do nothing
    }

    /**
     * Called when the camera settings did change.
     *
     * @param appliedSettings The applied settings holder.
     */
    protected void onCameraSettingsChange(@NonNull CameraSettings.AppliedSettings appliedSettings) {
        // do nothing
    }

    /**
     * Override this method to receive configuration changes.
     */
    public void onConfigurationChangedExtension(Configuration newConfig) {
        // do nothing
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected void onPreviewStarted() {
        // do nothing
    }

    protected void onPreviewStartedUi() {
        // do nothing
    }

    protected void onStateChangeExtension(State newState, State oldState) {
        // do nothing
    }
}

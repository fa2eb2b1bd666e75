/*
 * Builds the full camera screen on top of BaseMagicCameraActivity. On a first start it adds the
 * actions, hint, tray, first-launch tray and done fragments to their view containers, plus
 * settings, capture and tracking fragments that have no container; after a restore it finds the
 * ones it keeps in fields by tag. It also sizes the tray for both orientations from the navigation
 * bar heights. It answers the base class's auto-capture queries and drives the first-launch tray
 * through onImagesCleared and showFle.
 */
package com.evernote.android.multishotcamera.magic;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import logging.Logger2;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.DoneFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleTrayFragment;
import com.evernote.android.multishotcamera.magic.fragment.SonyFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrackingFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrayFragment;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.ViewUtil;

public class MagicCameraActivity extends BaseMagicCameraActivity {
    /**
     * These three are set either in the creating branch or by tag lookup in onCreate, and the
     * getters, onImagesCleared and showFle read them afterwards.
     */
    private CaptureHintFragment mCaptureHintFragment;
    private AutoCaptureFragment mAutoCaptureFragment;
    private FleTrayFragment mFleTrayFragment;

    private ViewGroup mTrayContainer, mPreviewContainer, mPreviewContainerTop;
    /**
     * Both tray sizes are in pixels and computed once in onCreate, so each orientation gets room
     * for the larger of the two navigation bars.
     */
    private int mTrayHeightPort;
    private int mTrayWidthLand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setNavigationBarColor(Color.BLACK);

        mTrayContainer = findViewById(R.id.amsc_tray_container);
        mPreviewContainer = findViewById(R.id.amsc_preview_container);
        mPreviewContainerTop = findViewById(R.id.amsc_preview_container_top);

        // The navigation bar height is read once per orientation, with the boolean choosing which
        // one.
        int navBarPort = ViewUtil.getNavBarHeight(this, true);
        int navBarLand = ViewUtil.getNavBarHeight(this, false);
        int trayHeight = (int) getResources().getDimension(R.dimen.amsc_magic_tray_height);

        // Each size is the tray height plus how far the larger bar exceeds this orientation's own
        // bar. With a tray of 100, a portrait bar of 48 and a landscape bar of 42, the portrait
        // height is 100 - 48 + 48 = 100 and the landscape width is 100 - 42 + 48 = 106.
        mTrayHeightPort = trayHeight - navBarPort + Math.max(navBarPort, navBarLand);
        mTrayWidthLand = trayHeight - navBarLand + Math.max(navBarPort, navBarLand);

        FragmentManager fm = getSupportFragmentManager();
        // Fragments are created only on a fresh start, because on a restore the FragmentManager
        // re-adds the saved ones and adding them again would duplicate them.
        if (savedInstanceState == null) {
            mAutoCaptureFragment = new AutoCaptureFragment();
            mCameraActionsFragment = new CameraActionsFragment();
            SonyFragment sonyFragment = new SonyFragment();
            mCaptureHintFragment = new CaptureHintFragment();
            DoneFragment doneFragment = new DoneFragment();
            CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
            mCameraCaptureFragment = new CameraCaptureFragment();
            TrackingFragment trackingFragment = new TrackingFragment();
            mImagePreviewFragment = new TrayFragment();

            mFleTrayFragment = new FleTrayFragment();

            // Fragments added without a container id get no view. The tag strings must match the
            // findFragmentByTag calls below. Within one container, a later add places its view
            // after the earlier ones, so FleTrayFragment follows the tray.
            fm.beginTransaction()
                    .add(R.id.amsc_preview_container, mAutoCaptureFragment, "AutoCaptureFragment")
                    .add(R.id.amsc_preview_container, mCameraActionsFragment, "CameraActionsFragment")
                    .add(R.id.amsc_preview_container, sonyFragment, "SonyFragment")
                    .add(R.id.amsc_preview_container_top, mCaptureHintFragment, "CaptureHintFragment")

                    .add(cameraSettingsFragment, "CameraSettingsFragment")
                    .add(mCameraCaptureFragment, "CameraCaptureFragment")
                    .add(trackingFragment, "TrackingFragment")
                    .add(R.id.amsc_tray_container, mImagePreviewFragment, "ImagePreviewFragment")

                    .add(R.id.amsc_tray_container, mFleTrayFragment, "FleTrayFragment")
                    .add(R.id.amsc_fullscreen_container_top, doneFragment, "DoneFragment")
                    .commit();
        } else {
            // Only the fragments held in this class's own fields are looked up again; the rest are
            // assigned in the base class's fields.
            mAutoCaptureFragment = (AutoCaptureFragment) fm.findFragmentByTag("AutoCaptureFragment");
            mCaptureHintFragment = (CaptureHintFragment) fm.findFragmentByTag("CaptureHintFragment");
            mFleTrayFragment = (FleTrayFragment) fm.findFragmentByTag("FleTrayFragment");
        }
    }

    @Override
    protected FleMagicModeFragment createFleMagicModeFragment() {
        // Returns null when auto capture is off, so no magic-mode first-launch fragment is
        // supplied in that case.
        return isAutoCaptureEnabled() ? new FleMagicModeFragment() : null;
    }

    @Override
    public boolean canStartAutoCapture() {
        // All five conditions must hold: preview running, MAGIC state, auto capture on, zero
        // images still processing, and the note size limit not reached.
        boolean previewStarted = isPreviewStarted();
        boolean magic = mState == State.MAGIC;
        boolean autoCapture = isAutoCaptureEnabled();
        int processingImages = getProcessingImageCount();
        boolean notesizeReached = mStorageHelper.hasReachedNoteSizeLimit();
        boolean res = previewStarted && magic && autoCapture && processingImages == 0 && !notesizeReached;
        Logger2.log("canStartAutoCapture %b", res);

        // The detailed line is logged only on refusal, showing which of the five conditions
        // failed.
        if (!res) {
            Logger2.log("canStartAutoCapture reason, preview started %b, state magic %b, auto capture enabled %b, processing image count %d, reached not size limit %b", previewStarted, magic, autoCapture, processingImages, notesizeReached);
        }

        return res;
    }

    @Override
    public boolean isAutoCaptureEnabled() {
        // Both the device capability check and the app setting must be true.
        return AutoCaptureCapable.isCapable() && mEvernoteAppHelper.isAutoCaptureEnabled();
    }

    @Override
    public AutoCaptureFragment getAutoCaptureFragment() {
        return mAutoCaptureFragment;
    }

    @Override
    public CaptureHintFragment getCaptureHintFragment() {
        return mCaptureHintFragment;
    }

    @Override
    public int getTrayHeightPort() {
        return mTrayHeightPort;
    }

    @Override
    public int getTrayWidthLand() {
        return mTrayWidthLand;
    }

    @Override
    public TrayFragment getImagePreviewFragment() {
        // Narrows the base class's fragment; the cast holds for the TrayFragment stored in
        // onCreate.
        return (TrayFragment) super.getImagePreviewFragment();
    }

    @Override
    public void onImagesCleared() {
        mFleTrayFragment.show();
    }

    @Override
    public boolean showFle(boolean portrait, boolean show) {
        // With show false, the mode follows the current state. With show true, portrait picks TILT
        // and landscape picks CONTRAST. The result is always true.
        if (!show) {
            mFleTrayFragment.showModeForState(mState);
        } else {
            mFleTrayFragment.showMode(portrait ? FleTrayFragment.Mode.TILT : FleTrayFragment.Mode.CONTRAST);
        }
        return true;
    }

    @Override
    protected int getContentView() {
        return R.layout.amsc_activity_magic_camera;
    }
}

/*
 * Draws the camera's on-screen controls (capture, flip camera, flash, auto/manual mode, album)
 * over the preview and routes taps to the hosting activity and camera holder. The auto/manual flag
 * is fixed in onCreate from saved state, then intent flags, then a stored preference.
 * setMagicModeEnabled asks the activity to change state, and onStateChangeExtension then shows,
 * hides, enables or disables the capture button for the new state. Touches on the actions
 * container go either to pinch zoom or to a tap detector that triggers focus or briefly reveals
 * the capture button. Flash labels are refreshed on settings changes and posted to the main-thread
 * handler, and the capture button reference is cleared in onDestroyView so late callbacks only
 * log.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.evernote.android.camera.CameraController.CameraFacing;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraSettings.FlashMode;
import com.evernote.android.camera.ui.CameraHolder;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.ZoomController;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.AutoFocusView;
import com.evernote.android.multishotcamera.magic.ui.CaptureButton;
import com.evernote.android.multishotcamera.magic.ui.SplashScreenView;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.ViewUtil;

import app.buildinfo.BuildChannel;
import logging.Logger2;
import preview.ScreenSizeHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CameraActionsFragment extends BaseMagicFragment {

    public static final String TAG = "CameraActionsFragment";

    /**
     * Bundle key for the auto/manual flag, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String MAGIC_MODE_ENABLED = "MAGIC_MODE_ENABLED";

    /**
     * Bound to the main looper so the delayed auto-hide and the posted flash-label updates run on
     * the UI thread whatever thread calls into this fragment.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Created lazily on the first touch that is not routed to zoom.
     */
    private GestureDetector mTapGestureDetector;

    /**
     * Created lazily on the first multi-pointer touch in MANUAL or SELFIE; when it exists,
     * entering MAGIC animates it back to 1x.
     */
    private ZoomController mZoomController;

    private CaptureButton mCaptureButton;

    private SplashScreenView mSplashScreenView;

    private TextView mTextViewFlash;
    private TextView mTextViewFlip;
    private TextView mTextViewMagicMode;
    private TextView mTextViewAlbum;

    // auto focus
    private AutoFocusView mAutoFocusView;
    /**
     * Set once the focus listener has been registered with the camera adapter, so registration
     * happens on the first focus request only.
     */
    private boolean mSetPreference;

    /**
     * Static so that a new toast cancels the previous one even if it came from another instance of
     * this fragment.
     */
    private static Toast sToast;

    /**
     * The user's auto/manual choice; whether MAGIC is actually entered also depends on camera
     * facing, see canStartMagicMode.
     */
    private boolean mMagicModeEnabled;

    /**
     * Same behaviour with a different layout, which must supply the same view ids that
     * onViewCreated looks up.
     */
    public static class CameraActionsSimpleFragment extends CameraActionsFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.amsc_fragment_camera_actions_simple, container, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_camera_actions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        View cameraActionsContainer = view.findViewById(R.id.amsc_camera_actions_container);
        // The listener always returns true, so this container consumes every touch on the preview
        // area.
        cameraActionsContainer.setOnTouchListener(mPreviewOnTouchListener);

        // Looked up in the activity rather than this fragment's view because the splash is outside
        // this layout.
        mSplashScreenView = (SplashScreenView) mActivity.findViewById(R.id.amsc_splash);

        mCaptureButton = view.findViewById(R.id.amsc_capture_button);
        mTextViewFlip = view.findViewById(R.id.amsc_settings_flip);
        mTextViewFlash = view.findViewById(R.id.amsc_settings_flash);

        mTextViewMagicMode = view.findViewById(R.id.amsc_settings_magic_mode);

        mAutoFocusView = view.findViewById(R.id.amsc_autoFocusView);

        mTextViewAlbum = view.findViewById(R.id.amsc_btn_album);
        // Forced visible regardless of what the layout declares.
        mTextViewAlbum.setVisibility(View.VISIBLE);

        updateFlipText();
        // Passing null makes the label read the current flash mode from the camera settings; if no
        // settings exist yet it does nothing.
        updateFlashText(null);
        updateModeText();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                if (id == R.id.amsc_capture_button) {
                    onCapturePressed();
                } else if (id == R.id.amsc_settings_flip) {
                    flipCamera();
                } else if (id == R.id.amsc_settings_flash) {
                    changeFlashMode();
                } else if (id == R.id.amsc_settings_magic_mode) {
                    // Toggles the flag; the toast text reflects the new value, even when the front
                    // camera makes the state MANUAL anyway.
                    setMagicModeEnabled(!mMagicModeEnabled);
                    String msg = getString((mMagicModeEnabled) ? R.string.amsc_automatic_mode : R.string.amsc_manual_mode);
                    showToast(mActivity, msg, Toast.LENGTH_SHORT);
                } else if (id == R.id.amsc_btn_album) {
                    launchGallery();
                }
            }
        };
        mCaptureButton.setOnClickListener(clickListener);
        mTextViewFlip.setOnClickListener(clickListener);
        mTextViewFlash.setOnClickListener(clickListener);
        mTextViewMagicMode.setOnClickListener(clickListener);

        mTextViewAlbum.setOnClickListener(clickListener);

        final int[] testImageIds = mActivity.getMagicIntent().getTestImageIds();
        // The long-press test hook is installed only in internal builds that were given test image
        // ids.
        if (testImageIds.length > 0 && BuildChannel.CURRENT.isInternalBuild()) {
            mCaptureButton.setOnLongClickListener(new View.OnLongClickListener() {

                private int mIndex;

                @Override
                public boolean onLongClick(View v) {
                    int id = testImageIds[mIndex];
                    // Cycles the ids in order and wraps, e.g. with three ids the presses use
                    // indices 0, 1, 2, 0, 1...
                    mIndex = (mIndex + 1) % testImageIds.length;

                    onCaptureLongPressed(id);
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored value wins (defaulting to true if the key is absent); otherwise forcing magic
        // mode takes precedence over forcing the default mode, and only then is the stored
        // preference used, also defaulting to true.
        if (savedInstanceState != null) {
            mMagicModeEnabled = savedInstanceState.getBoolean(MAGIC_MODE_ENABLED, true);
        } else {
            MagicIntent magicIntent = mActivity.getMagicIntent();
            if (magicIntent.isForceMagicMode()) {
                mMagicModeEnabled = true;
            } else if (magicIntent.isForceDefaultCameraMode()) {
                mMagicModeEnabled = false;
            } else {
                mMagicModeEnabled = MagicPref.getBoolean(mActivity, "WAS_MAGIC_MODE", true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(MAGIC_MODE_ENABLED, mMagicModeEnabled);
    }

    @Override
    protected void onCameraSettingsChange(@NonNull CameraSettings.AppliedSettings appliedSettings) {
        // Only flash changes matter here; the new snapshot's mode is passed so the label shows the
        // value just applied instead of re-reading settings.
        if (appliedSettings.hasSetting(CameraSettings.FLASH_MODE_KEY)) {
            updateFlashText(appliedSettings.getNewSnapshot().getFlashMode());
        }
    }

    @Override
    public void onProcessingFinished() {
        // Once processing ends in MAGIC and auto capture can run, the button goes away again.
        if (mCaptureButton != null && mState == State.MAGIC && mActivity.canStartAutoCapture()) {
            hideCaptureButton();
        }
    }

    @Override
    protected void onPreviewStartedUi() {
        updateFlipText();
        updateFlashText(null);
    }

    @Override
    public void onPreviewHidden(boolean hidden) {
        if (!hidden && mCaptureButton != null) {
            // The button is shown unless the state is MAGIC and auto capture is enabled, in which
            // case capture happens without it.
            if (mState == State.SELFIE || mState == State.MANUAL || !mActivity.isAutoCaptureEnabled()) {
                showCaptureButton();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so that state callbacks arriving after the view is gone fall into the null-check
        // branches and only log.
        mCaptureButton = null;
        super.onDestroyView();
    }

    @Override
    public void onStateChangeExtension(State state, State previousState) {
        switch (state) {
            case MAGIC: {
                // In MAGIC the button is hidden when auto capture can start; otherwise it stays
                // visible with no auto-hide.
                if (mActivity.canStartAutoCapture()) {
                    hideCaptureButton();
                } else {
                    showCaptureButton(false);
                }

                setCaptureButtonEnabled(true);
                if (mZoomController != null) {
                    // Resets any pinch zoom to 1x over 300 ms, since zoom is only processed in
                    // MANUAL and SELFIE.
                    mZoomController.animateZoom(1f, 300);
                }
                updateModeText();
                break;
            }

            case SELFIE: {
                showCaptureButton(false);
                setCaptureButtonEnabled(true);
                updateModeText();
                break;
            }

            case MANUAL: {
                showCaptureButton(false);
                setCaptureButtonEnabled(true);
                updateModeText();
                break;
            }

            case CAPTURING_MAGIC: {
                // capture not enabled
                setCaptureButtonEnabled(false);
                break;
            }

            case CAPTURING_USER: {
                setCaptureButtonEnabled(false);
                // A user capture that started from MAGIC reveals the button, which is hidden again
                // after 3 s if auto capture is still possible.
                if (previousState == State.MAGIC) {
                    showCaptureButton(true);
                }
                break;
            }
        }

        // Whenever the activity reports isFullscreenFleShowing, the button is hidden regardless of
        // what the state branch above did.
        if (mActivity != null && mActivity.isFullscreenFleShowing()) {
            hideCaptureButton();
        }
    }

    /**
     * Focuses on the preview centre, e.g. a 1080x1920 texture gives (540, 960); returns whether
     * focus was actually triggered.
     */
    public boolean autoFocus() {
        return autoFocus(mTextureView.getWidth() / 2, mTextureView.getHeight() / 2);
    }

    public void onCapturePressed() {
        mActivity.onCapturePressed(true, true);
    }

    public void onCaptureLongPressed(@RawRes int resId) {
        mActivity.onCaptureLongPressed(resId);
    }

    public void setMagicModeEnabled(boolean enabled) {
        mMagicModeEnabled = enabled;
        // MAGIC is entered only when enabled and on the back camera; with the front camera this
        // goes to MANUAL even if the flag is true.
        mActivity.changeState(canStartMagicMode() ? State.MAGIC : State.MANUAL);
        updateModeText();
    }

    public boolean canStartMagicMode() {
        return mMagicModeEnabled && mCameraHolder.getFacing() == CameraFacing.BACK;
    }

    private boolean autoFocus(float x, float y) {
        // Registers the focus callback on first use so the AutoFocusView mirrors focus progress.
        if (!mSetPreference) {
            mCameraAdapter.setFocusListener(mFocusTouchCallback);
            mSetPreference = true;
        }

        // Manual focus is allowed in SELFIE and MANUAL, or in any state where auto capture cannot
        // start; otherwise false is returned so the tap handler can reveal the capture button
        // instead.
        if (mState == State.SELFIE || mState == State.MANUAL || !mActivity.canStartAutoCapture()) {
            mCameraAdapter.triggerFocus(x, y, mTextureView.getWidth(), mTextureView.getHeight());
            return true;
        }

        return false;
    }

    private void showCaptureButton(boolean autoHide) {
        showCaptureButton();

        // Any pending hide is removed first, so repeated reveals restart the 3 s timer instead of
        // stacking hides; a call with autoHide false also cancels a pending hide.
        mHandler.removeCallbacks(mHideCaptureButton);
        if (autoHide && mActivity != null && mActivity.canStartAutoCapture()) {
            mHandler.postDelayed(mHideCaptureButton, TimeUnit.SECONDS.toMillis(3));
        }
    }

    private void showCaptureButton() {
        if (mCaptureButton != null) {
            mCaptureButton.show();
        } else {
            Logger2.d("showCaptureButton - mCaptureButton is null");
        }
    }

    private void hideCaptureButton() {
        if (mCaptureButton != null) {
            mCaptureButton.hide();
        } else {
            Logger2.d("hideCaptureButton - mCaptureButton is null");
        }
    }

    private void setCaptureButtonEnabled(boolean enabled) {
        if (mCaptureButton != null) {
            mCaptureButton.setEnabled(enabled);
        } else {
            Logger2.d("setCaptureButtonEnabled - mCaptureButton is null");
        }
    }

    private void flipCamera() {
        // The camera switch runs in the splash end action, whether the animation ended or was
        // cancelled, so it happens behind the splash.
        mSplashScreenView.show(true, new AnimatorCompat.EndAction() {
            @Override
            public void run(boolean cancel) {
                mCameraHolder.switchCamera();
            }
        });
    }

    /**
     * Cycles AUTO to TORCH to OFF to AUTO, skipping unsupported modes; e.g. with only OFF and
     * TORCH supported, OFF goes to TORCH and TORCH to OFF. Modes outside these three leave
     * newFlashMode null and nothing changes.
     */
    private void changeFlashMode() {
        CameraSettings cameraSettings = mCameraHolder.getSettings();

        // Does nothing until the preview runs and settings exist.
        if (!isPreviewStarted() || cameraSettings == null) {
            return;
        }
        FlashMode flashMode = cameraSettings.getFlashMode();
        FlashMode newFlashMode = null;
        switch (flashMode) {
            case AUTO: {
                if (cameraSettings.supportsFlashMode(FlashMode.TORCH)) {
                    newFlashMode = FlashMode.TORCH;
                } else if (cameraSettings.supportsFlashMode(FlashMode.OFF)) {
                    newFlashMode = FlashMode.OFF;
                }
                break;
            }
            case OFF: {
                if (cameraSettings.supportsFlashMode(FlashMode.AUTO)) {
                    newFlashMode = FlashMode.AUTO;
                } else if (cameraSettings.supportsFlashMode(FlashMode.TORCH)) {
                    newFlashMode = FlashMode.TORCH;
                }
                break;
            }
            case TORCH: {
                if (cameraSettings.supportsFlashMode(FlashMode.OFF)) {
                    newFlashMode = FlashMode.OFF;
                } else if (cameraSettings.supportsFlashMode(FlashMode.AUTO)) {
                    newFlashMode = FlashMode.AUTO;
                }
                break;
            }
        }

        if (newFlashMode != null) {
            // The label is not updated here; it changes when onCameraSettingsChange reports the
            // applied flash mode.
            CameraSettings.Editor editor = cameraSettings.edit();
            editor.setFlashMode(newFlashMode);
            editor.execute();
        }
    }

    private void launchGallery() {
        if (mActivity != null) {
            mActivity.exit(true, ResultType.OPEN_ALBUM);
        }
    }

    private void updateFlashText(final FlashMode flashMode) {
        final CameraSettings settings = mCameraHolder.getSettings();
        if (settings == null) {
            return;
        }

        // Read on the calling thread and captured, so the posted runnable only touches the view.
        final List<FlashMode> supportedFlashModes = settings.getSupportedFlashModes();
        final FlashMode finalFlashMode = flashMode == null ? settings.getFlashMode() : flashMode;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Fewer than two supported modes leaves nothing to cycle; INVISIBLE keeps the
                // button's layout space.
                if (finalFlashMode == null || supportedFlashModes == null || supportedFlashModes.size() < 2) {
                    // hide the flash view if we don't support flash change
                    mTextViewFlash.setVisibility(View.INVISIBLE);
                    return;
                }

                mTextViewFlash.setVisibility(View.VISIBLE);
                // TORCH and ALWAYS_FLASH both read as on, RED_EYE as auto, and any other mode as
                // off.
                switch (finalFlashMode) {
                    case TORCH:
                    case ALWAYS_FLASH: {
                        mTextViewFlash.setText(R.string.amsc_puck_flash_on);
                        break;
                    }
                    case RED_EYE:
                    case AUTO: {
                        mTextViewFlash.setText(R.string.amsc_puck_flash_auto);
                        break;
                    }
                    default: {
                        mTextViewFlash.setText(R.string.amsc_puck_flash_off);
                        break;
                    }
                }
            }
        });
    }

    private void updateFlipText() {
        // With a single camera the flip button is hidden and emptied, and the flash button takes
        // its place: portrait adds start padding, while landscape adds bottom padding, pins it to
        // the parent bottom and drops its ABOVE anchor (an anchor of 0 removes the rule).
        if (mCameraHolder.getCameraCount() < 2) {
            mTextViewFlip.setVisibility(View.INVISIBLE);
            mTextViewFlip.setPadding(0, 0, 0, 0);
            mTextViewFlip.setText("");

            final int padding = (int) getResources().getDimension(R.dimen.amsc_camera_actions_padding);
            if (ScreenSizeHelper.isDisplayPortrait(getContext())) {
                mTextViewFlash.setPadding(padding, mTextViewFlash.getPaddingTop(), mTextViewFlash.getPaddingRight(), mTextViewFlash.getPaddingBottom());
            } else {
                mTextViewFlash.setPadding(mTextViewFlash.getPaddingLeft(), mTextViewFlash.getPaddingTop(), mTextViewFlash.getPaddingRight(), padding);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTextViewFlash.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
            }
        } else {
            mTextViewFlip.setVisibility(View.VISIBLE);
        }
    }

    private void updateModeText() {
        // Can run before onViewCreated has found the view, so it only logs then.
        if (mTextViewMagicMode == null) {
            Logger2.w("updateModeText - mTextViewMagicMode is null");
            return;
        }

        // The mode toggle is hidden for the front camera, where canStartMagicMode is false
        // regardless of the flag.
        if (mCameraHolder != null && mCameraHolder.getFacing() == CameraFacing.FRONT) {
            mTextViewMagicMode.setVisibility(View.INVISIBLE);
        } else {
            mTextViewMagicMode.setVisibility(View.VISIBLE);
            mTextViewMagicMode.setText((mMagicModeEnabled) ? R.string.amsc_puck_mode_auto : R.string.amsc_puck_mode_manual);
        }
    }

    private static void showToast(Context context, String message, int duration) {
        // Cancels the previous toast so rapid mode toggles do not queue messages.
        if (sToast != null) {
            sToast.cancel();
        }

        sToast = Toast.makeText(context, message, duration);
        // Portrait places it centred at the top 32 dp down; landscape centres it vertically 64 dp
        // in from the start edge.
        if (ScreenSizeHelper.isDisplayPortrait(context)) {
            sToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, ViewUtil.dpToPixels(context, 32));
        } else {
            sToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.START, ViewUtil.dpToPixels(context, 64), 0);
        }
        sToast.show();
    }

    private final GestureDetector.OnGestureListener mTapOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Confirmed single taps only; if focus was not triggered, a tap in MAGIC reveals the
            // capture button for 3 s.
            if (!autoFocus(e.getX(), e.getY())) {
                if (mState == State.MAGIC) {
                    showCaptureButton(true);
                }
            }

            return true;
        }
    };

    private final View.OnTouchListener mPreviewOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Two or more pointers in MANUAL or SELFIE feed the zoom controller; every other touch
            // goes to the tap detector, so pinches in MAGIC are treated as taps.
            if (event.getPointerCount() > 1 && (mState == State.MANUAL || mState == State.SELFIE)) {
                if (mZoomController == null) {
                    mZoomController = new ZoomController(mActivity);
                }
                mZoomController.processTouchEvent(event);
            } else {
                if (mTapGestureDetector == null) {
                    mTapGestureDetector = new GestureDetector(mActivity, mTapOnGestureListener);
                }
                mTapGestureDetector.onTouchEvent(event);
            }

            return true;
        }
    };

    /**
     * Gives other code access to the album button.
     */
    public TextView getAlbumTextView() {
        return mTextViewAlbum;
    }

    private final CameraHolder.FocusTouchListener mFocusTouchCallback = new CameraHolder.FocusTouchListener() {
        @Override
        public void onFocus(boolean complete, boolean snap) {
            // Only the completion flag reaches the view; a touch position arrives separately
            // through onTouch.
            mAutoFocusView.onFocus(complete);
        }

        public void onCancelFocus() {
            // A cancelled focus is shown as an incomplete one.
            onFocus(false, true);
        }

        @Override
        public void onTouch(float x, float y, int planeWidth, int planeHeight) {
            mAutoFocusView.onTouch(x, y);
        }
    };

    /**
     * Posted with a 3 s delay by showCaptureButton(true) and removed each time the button is shown
     * again.
     */
    private final Runnable mHideCaptureButton = new Runnable() {
        @Override
        public void run() {
            hideCaptureButton();
        }
    };

}

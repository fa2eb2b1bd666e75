/*
 * Drives automatic document capture on top of the camera preview. onCreate builds a
 * PageCamFrameCallback that feeds frames to three consumers (auto capture, glare detection and
 * document cropping), whose callbacks reach back into the host activity. checkState switches the
 * frame callback and the auto capture consumer on or off together. It runs after state changes,
 * finished processing, preview visibility changes and each page cam history reset. setQuad posts
 * detected document outlines to the overlay frame and the capture hint on the UI thread, and
 * consumeDocumentPreview hands out the cropped preview kept after an auto capture.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import logging.Logger2;

import com.evernote.android.camera.CoordinateMapper;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.analyze.AutoCaptureConsumer;
import com.evernote.android.multishotcamera.analyze.DocumentCropperConsumer;
import com.evernote.android.multishotcamera.analyze.GlareDetectionConsumer;
import com.evernote.android.multishotcamera.analyze.PageCamFrameCallback;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.AutoCaptureFrame;
import com.evernote.android.multishotcamera.task.ResetPageCamTask;
import com.evernote.android.multishotcamera.util.BlockingMainThreadResult;
import com.evernote.android.pagecam.DocArea;

import net.vrallev.android.task.TaskResult;

public class AutoCaptureFragment extends BaseMagicFragment {

    public static final String TAG = "AutoCaptureFragment";

    /**
     * Each answer to the auto capture consumer is computed in runTask of a
     * BlockingMainThreadResult and returned from that object.
     */
    private final AutoCaptureConsumer mAutoCaptureConsumer = new AutoCaptureConsumer(new AutoCaptureConsumer.Callback() {
        @Override
        public boolean onAutoCapture() {
            return new BlockingMainThreadResult.BlockingMainThreadResultBoolean() {
                @Override
                protected Boolean runTask() {
                    // Starts a capture only while attached and when the activity allows it, and
                    // returns true only in that case. mComputeDocumentPreview is set before
                    // onCapturePressed, so the cropper keeps its next document only when the note
                    // size limit was not yet reached.
                    if (mActivity != null && mActivity.canCapture()) {
                        mComputeDocumentPreview = !mActivity.getStorageHelper().hasReachedNoteSizeLimit();
                        mActivity.onCapturePressed(false, false);
                        return true;
                    } else {
                        Logger2.logWarning("Auto capture was canceled on the UI thread");
                        return false;
                    }
                }
            }.getResultBoxed();
        }

        @Override
        public void onHintVisibilityChanged(final boolean visible) {
            new BlockingMainThreadResult<Void>() {
                @Override
                protected Void runTask() {
                    // Both arguments of setUiVisible get the same visible flag; nothing happens
                    // when the activity has no hint fragment.
                    if (mActivity.getCaptureHintFragment() != null) {
                        mActivity.getCaptureHintFragment().setUiVisible(visible, visible);
                    }
                    return null;
                }
            }.getResult();
        }
    });

    private final GlareDetectionConsumer mGlareDetectionConsumer = new GlareDetectionConsumer(
            new GlareDetectionConsumer.StateChangeCallback() {
                // Shared by both glare signals: the first showFle argument is true for a flare
                // state change and false for a quad confidence change, and the second carries the
                // new value.
                private boolean showFle(final boolean shouldCheckFlare, final boolean isEnabled) {
                    return new BlockingMainThreadResult.BlockingMainThreadResultBoolean() {
                        @Override
                        protected Boolean runTask() {
                            return mActivity != null && mActivity.showFle(shouldCheckFlare, isEnabled);
                        }
                    }.getResultBoxed();
                }

                @Override
                public boolean flareStateChanged(boolean flareEnabled) {
                    return showFle(true, flareEnabled);
                }

                @Override
                public boolean quadConfidenceChanged(boolean quadConfidenceOk) {
                    return showFle(false, quadConfidenceOk);
                }
            });

    private final DocumentCropperConsumer mDocumentCropperConsumer = new DocumentCropperConsumer(
            new DocumentCropperConsumer.Callback() {
                // Polled by the cropper consumer; true only between an auto capture under the note
                // size limit and the next computed document.
                @Override
                public boolean computeDocumentPreview() {
                    return mComputeDocumentPreview;
                }

                @Override
                public void onDocumentComputed(Bitmap previewBitmap, DocArea docArea) {
                    // Clearing the flag keeps just one preview per auto capture; the bitmap waits
                    // in mDocumentPreview until consumeDocumentPreview takes it.
                    mComputeDocumentPreview = false;
                    mDocumentPreview = previewBitmap;
                }
            });

    private PageCamFrameCallback mPageCamFrameCallback;

    private AutoCaptureFrame mAutoCaptureFrame;

    @Nullable
    private Bitmap mDocumentPreview;

    /**
     * Set on an auto capture while the note size limit isn't reached; the next computed document is then kept as
     * preview.
     */
    private boolean mComputeDocumentPreview;

    /**
     * Reused between setQuad calls: passed into getCenter and replaced by what it returns.
     */
    private Point mCenterPoint;

    /**
     * Drives both the frame callback and the auto capture consumer from one flag. forceEnable wins
     * over everything; otherwise forceDisable, a detached fragment, an activity that refuses auto
     * capture or a hidden preview each disable. Example: forceEnable false and forceDisable true
     * give false, whatever the activity says.
     */
    private void checkState(boolean forceEnable, boolean forceDisable) {
        // Read before the update only for the debug log.
        boolean frameCallbackEnabled = mPageCamFrameCallback.isEnabled();
        boolean autoCaptureEnabled = mAutoCaptureConsumer.isEnabled();

        boolean activityNull = mActivity == null;
        boolean canStartAutoCapture = mActivity != null && mActivity.canStartAutoCapture();
        boolean previewHidden = isPreviewHidden();

        boolean enable = forceEnable || !(forceDisable || activityNull || !canStartAutoCapture || previewHidden);

        Logger2.logDebug("checkState, enable %b, activity null %b, can start auto capture %b, preview hidden %b, " +
                        "frameCallbackEnabled %b, autoCaptureEnabled %b, forceEnable %b, forceDisable %b",
                enable, activityNull, canStartAutoCapture, previewHidden,
                frameCallbackEnabled, autoCaptureEnabled,
                forceEnable, forceDisable);

        boolean isEnabled = enable;
        mPageCamFrameCallback.setEnabled(isEnabled);
        mAutoCaptureConsumer.setEnabled(isEnabled);

        // In MANUAL and SELFIE any outline left on the overlay and the capture hint are cleared,
        // independent of the enable flag.
        boolean isNotSingleShot = mState == State.MANUAL || mState == State.SELFIE;
        if (isNotSingleShot) {
            if (mAutoCaptureFrame != null) {
                mAutoCaptureFrame.setQuad(null);
            }
            if (mActivity.getCaptureHintFragment() != null) {
                mActivity.getCaptureHintFragment().setUiVisible(false, false);
            }
        }
    }

    private void resetPageCamHistory() {
        // The reset task runs only while attached; checkState() then runs in
        // onPageCamReset.
        if (getActivity() != null) {
            // The string id must match the @TaskResult id on onPageCamReset; that match is how the
            // task's completion gets back to this fragment.
            new ResetPageCamTask().start(this, "resetPageCam");
        }
    }

    /**
     * @return The latest document preview, can be {@code null} if none was computed since the last call. The stored
     * preview is cleared.
     */
    @Nullable
    public Bitmap consumeDocumentPreview() {
        // Take-and-clear, so a preview is handed out once; a second call before another document
        // is computed returns null.
        Bitmap bitmap = mDocumentPreview;
        mDocumentPreview = null;
        return bitmap;
    }

    @Override
    public void onConfigurationChangedExtension(Configuration newConfig) {
        super.onConfigurationChangedExtension(newConfig);

        // Forcing disable below turns processing off right away. If it had been on, the history
        // reset later re-runs checkState without forcing through onPageCamReset, which can turn it
        // back on.
        if (mPageCamFrameCallback.isEnabled()) {
            resetPageCamHistory();
        }
        checkState(false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on mActivity already being set by the base class's onAttach, which runs before
        // onCreate; checkState and onConfigurationChangedExtension depend on the frame callback
        // created here.
        mPageCamFrameCallback = new PageCamFrameCallback(mActivity, mActivity.getMagicIntent(), mAutoCaptureConsumer, mGlareDetectionConsumer,
                mDocumentCropperConsumer);
        // RenderScript is only switched off explicitly; otherwise the callback keeps its own
        // default.
        if (!mActivity.getMagicIntent().isRenderScriptEnabled()) {
            mPageCamFrameCallback.setRenderScriptEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_auto_capture, container, false);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so setQuad and checkState skip the overlay while there is no
        // view; onViewCreated sets them again.
        mAutoCaptureFrame = null;
        mAutoCaptureConsumer.setAutoCaptureFragment(null);
        super.onDestroyView();
    }

    @TaskResult(id = "resetPageCam")
    public void onPageCamReset(Void aVoid) {
        Logger2.logDebug("onPageCamReset");
        checkState(false, false);
    }

    @Override
    public void onPreviewHidden(boolean hidden) {
        // Hiding disables at once through isPreviewHidden; showing resets the history first and
        // leaves re-enabling to onPageCamReset.
        if (hidden) {
            checkState(false, false);
        } else {
            resetPageCamHistory();
        }
    }

    @Override
    public void onProcessingFinished() {
        checkState(false, false);
    }

    @Override
    public void onStateChangeExtension(State newState, State oldState) {
        // Capture states and a stopped preview always reset the history; SELFIE and MANUAL reset
        // it only when coming from MAGIC.
        switch (newState) {
            case CAPTURING_MAGIC:
            case CAPTURING_USER:
            case PREVIEW_STOPPED:
                resetPageCamHistory();
                break;

            case SELFIE:
            case MANUAL:
                if (oldState == State.MAGIC) {
                    resetPageCamHistory();
                }
                break;
        }

        // The overlay is toggled only in preview states and only when its visibility must change.
        // It shows when the activity has auto capture on and the intent asks for the overlay.
        if (newState.isPreviewState() && mAutoCaptureFrame != null) {
            final boolean autoCaptureViewShouldBeVisible = mActivity.isAutoCaptureEnabled() && mActivity.getMagicIntent().isShowAutoCaptureOverlay();
            final int visibility = mAutoCaptureFrame.getVisibility();

            if (autoCaptureViewShouldBeVisible && visibility != View.VISIBLE) {
                mAutoCaptureFrame.setVisibility(View.VISIBLE);
                Logger2.logDebug("auto capture set view visible");
            } else if (!autoCaptureViewShouldBeVisible && visibility != View.GONE) {
                mAutoCaptureFrame.setVisibility(View.GONE);
                Logger2.logDebug("auto capture set view gone");
            }
        }
        // Runs after every state change, whatever the switch did.
        checkState(false, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAutoCaptureFrame = (AutoCaptureFrame) view.findViewById(R.id.amsc_auto_capture_frame);
        mAutoCaptureConsumer.setAutoCaptureFragment(this);
    }

    /**
     * @param duration Animation duration passed to the auto capture frame and the capture hint.
     */
    public void setQuad(final DocArea quad, final long duration) {
        // Once detached, the quad is neither mapped, drawn nor recycled here.
        if (mActivity == null) {
            return;
        }

        DocArea quadTmp = quad;
        // needsCorrection decides whether mapFocusArea is tried; if that mapping fails, the quad
        // is recycled here and null goes to the UI instead.
        if (quadTmp != null && quadTmp.needsCorrection(mAutoCaptureFrame) && !CoordinateMapper.getInstance().mapFocusArea(quadTmp)) {
            Logger2.logWarning("transformation failed");
            quadTmp.recycle();
            quadTmp = null;
        }
        // Copied into a final local so the Runnable can capture it; runOnUiThread runs the work on
        // the UI thread, directly if the caller is already on it.
        final DocArea finalQuad = quadTmp;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DocArea safeQuad = finalQuad;
                boolean valid = safeQuad != null && safeQuad.needsCorrection(mAutoCaptureFrame);
                // A quad that arrives after the consumer was disabled is dropped, so the frame is
                // given null instead of an outline.
                if (valid && !mAutoCaptureConsumer.isEnabled()) {
                    Logger2.logDebug("was valid quad, but consumer already disabled");
                    safeQuad.recycle();
                    safeQuad = null;
                }

                if (mAutoCaptureFrame != null) {
                    mAutoCaptureFrame.setNewQuadTime(duration);
                    mAutoCaptureFrame.setQuad(safeQuad);
                }

                // The hint is only moved for a quad that passed needsCorrection.
                if (mActivity != null && mActivity.getCaptureHintFragment() != null && safeQuad != null && valid) {
                    mCenterPoint = safeQuad.getCenter(mCenterPoint);
                    mActivity.getCaptureHintFragment().setCenter(mCenterPoint, duration);
                }

                // The quad is released after use; a quad nulled above was already released
                // there.
                if (safeQuad != null) {
                    safeQuad.recycle();
                }
            }
        });
    }
}

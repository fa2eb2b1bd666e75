package com.evernote.android.multishotcamera.analyze;

import androidx.annotation.NonNull;

import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.DocArea;

/**
 * Watches the auto capture frames for two hints worth showing the user: a flash reflection on
 * the page (the engine's locate flag bit 0) and whether the page is found with confidence. The
 * callback is told only when one of them changes.
 */
public class GlareDetectionConsumer extends PageCamFrameCallback.QuadConsumer {

    /** Locate flag the engine sets for a flash reflection (BCT_LT_FLASHREFL). */
    private static final int FLAG_FLASH_REFLECTION = 1;
    /** Confidence from which a found page counts as reliable. */
    private static final int MIN_CONFIDENCE = 60;

    /** Answers whether the hint was shown. */
    public interface StateChangeCallback {
        boolean flareStateChanged(boolean flareEnabled);

        boolean quadConfidenceChanged(boolean quadConfidenceOk);
    }

    private final StateChangeCallback mCallback;
    private Boolean mLastFlare;
    private Boolean mLastConfidenceOk;

    public GlareDetectionConsumer(@NonNull StateChangeCallback callback) {
        super();
        mCallback = callback;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLastFlare = null;
        mLastConfidenceOk = null;
    }

    @Override
    protected void onNewQuad(@NonNull DocArea quad, int locateFlags, @NonNull AutoCaptureState state) {
        if (isCancelled()) {
            return;
        }
        boolean flare = (locateFlags & FLAG_FLASH_REFLECTION) != 0;
        if (mLastFlare == null || mLastFlare != flare) {
            mLastFlare = flare;
            mCallback.flareStateChanged(flare);
        }
        boolean confidenceOk = quad.getConfLevel() >= MIN_CONFIDENCE;
        if (mLastConfidenceOk == null || mLastConfidenceOk != confidenceOk) {
            mLastConfidenceOk = confidenceOk;
            mCallback.quadConfidenceChanged(confidenceOk);
        }
    }
}

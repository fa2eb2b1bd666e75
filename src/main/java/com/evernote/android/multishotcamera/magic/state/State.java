package com.evernote.android.multishotcamera.magic.state;

/**
 * The camera screen's state: one of the preview modes (document detection, selfie, manual), taking a picture, or
 * the preview stopped.
 */
public enum State {
    MAGIC(true),
    SELFIE(true),
    MANUAL(true),
    CAPTURING_MAGIC(false),
    CAPTURING_USER(false),
    PREVIEW_STOPPED(false);

    private final boolean mPreviewState;

    State(boolean previewState) {
        mPreviewState = previewState;
    }

    /** @return whether the live preview is shown in this state */
    public boolean isPreviewState() {
        return mPreviewState;
    }
}

package com.evernote.android.multishotcamera.magic;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.ImageMode;

/**
 * What the business card screen returns: whether the camera should stay open, and the image mode
 * the user switched to instead of business card (if any).
 */
public class MagicBusinessCardResultIntent {

    private static final String EXTRA_CHANGE_IMAGE_MODE = "EXTRA_BC_CHANGE_IMAGE_MODE";
    private static final String EXTRA_KEEP_CAMERA_OPEN = "EXTRA_BC_KEEP_CAMERA_OPEN";

    @Nullable
    private final ImageMode mChangedMode;
    private final boolean mKeepCameraOpen;

    private MagicBusinessCardResultIntent(@Nullable ImageMode changedMode, boolean keepCameraOpen) {
        mChangedMode = changedMode;
        mKeepCameraOpen = keepCameraOpen;
    }

    /** Reads a result intent; a missing intent means: no mode change, camera closes. */
    @NonNull
    public static MagicBusinessCardResultIntent wrap(@Nullable Intent intent) {
        if (intent == null) {
            return new MagicBusinessCardResultIntent(null, false);
        }
        ImageMode mode = intent.getParcelableExtra(EXTRA_CHANGE_IMAGE_MODE);
        return new MagicBusinessCardResultIntent(mode, intent.getBooleanExtra(EXTRA_KEEP_CAMERA_OPEN, false));
    }

    /** The mode the user switched to; BUSINESS_CARD when the mode was kept. */
    @NonNull
    public ImageMode getChangedMode() {
        return mChangedMode == null ? ImageMode.BUSINESS_CARD : mChangedMode;
    }

    public boolean isKeepCameraOpen() {
        return mKeepCameraOpen;
    }

    @NonNull
    public Intent createIntent() {
        Intent intent = new Intent();
        fillIn(intent);
        return intent;
    }

    /** Puts this result's extras into [intent]. */
    public void fillIn(@NonNull Intent intent) {
        if (mChangedMode != null) {
            intent.putExtra(EXTRA_CHANGE_IMAGE_MODE, (android.os.Parcelable) mChangedMode);
        }
        intent.putExtra(EXTRA_KEEP_CAMERA_OPEN, mKeepCameraOpen);
    }

    public static class Builder {
        private ImageMode mChangeImageMode;
        private boolean mKeepCameraOpen;

        public Builder setChangeImageMode(@Nullable ImageMode mode) {
            mChangeImageMode = mode;
            return this;
        }

        public Builder setKeepCameraOpen(boolean keepCameraOpen) {
            mKeepCameraOpen = keepCameraOpen;
            return this;
        }

        public MagicBusinessCardResultIntent build() {
            return new MagicBusinessCardResultIntent(mChangeImageMode, mKeepCameraOpen);
        }
    }
}

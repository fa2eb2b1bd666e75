package com.evernote.android.multishotcamera.magic.fragment;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

/**
 * The camera screen's preview of the images taken so far (a tray). The camera tells it about new,
 * processed, changed and removed images.
 */
public abstract class ImagePreviewFragment extends BaseMagicFragment {

    /** Number of images (not deleted) the tray holds. */
    public abstract int getTraySize();

    public boolean isTrayEmpty() {
        return getTraySize() == 0;
    }

    public abstract void onImageProcessed(MagicImage image);

    public abstract void runNewImageAnimation();

    /** Options for the transition into the business card screen, or null for none. */
    @Nullable
    public abstract ActivityOptionsCompat createBusinessCardAnimationOptions(MagicImage image);

    /** The gallery was closed and the camera is shown again. */
    public abstract void onGalleryActivityResult();

    public abstract void notifyImageChanged(MagicImage image);

    public abstract void notifyImageRemoved(MagicImage image, int previousPosition);
}

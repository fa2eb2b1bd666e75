package com.evernote.android.multishotcamera.magic.task;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

import net.vrallev.android.task.Task;

/**
 * Background work on one camera image. The task keeps only the image's id and reads the current
 * image from the container when it runs, so edits made meanwhile are seen.
 *
 * @param <RESULT> the result type
 */
public abstract class MagicImageTask<RESULT> extends Task<RESULT> {

    protected final long mImageId;

    protected MagicImageTask(long imageId) {
        mImageId = imageId;
    }

    /** The container's current image with this id; fails when the image is gone. */
    @NonNull
    public static MagicImage getImage(long imageId) {
        MagicImage image = MagicImageContainer.instance().getImageById(imageId);
        if (image == null) {
            throw new IllegalStateException("Image " + imageId + " not found");
        }
        return image;
    }
}

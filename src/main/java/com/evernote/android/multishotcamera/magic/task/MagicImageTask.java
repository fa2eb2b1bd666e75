package com.evernote.android.multishotcamera.magic.task;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;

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

    /** Runs the task; its result goes to the activity's @TaskResult method with that id. */
    public final int start(@NonNull Activity activity, @Nullable String annotationId) {
        return TaskExecutor.getInstance().execute(this, activity, annotationId);
    }

    /** Runs the task; its result goes to the fragment's @TaskResult method with that id. */
    public final int start(@NonNull Fragment fragment, @Nullable String annotationId) {
        return TaskExecutor.getInstance().execute(this, fragment, annotationId);
    }

    public final int start(@NonNull Fragment fragment) {
        return start(fragment, null);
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

/*
 * Makes sure a file exists for the image's current mode at the requested rotation. An existing
 * file ends the task at once. Otherwise the mode's unturned file is decoded, turned, and written
 * in the format the transform produces. A missing source or an IOException gives false.
 */
package com.evernote.android.multishotcamera.magic.task;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.android.multishotcamera.util.BitmapTransformer;
import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;
import java.io.IOException;

import imaging.BytesConverter;
import imaging.CachedBitmapSize;
import logging.Logger2;

/**
 * Writes the file of an image turned by a rotation, made from the unturned file of the image's
 * current mode. The result is true when the turned file exists afterwards.
 */
public class RotateImageTask extends MagicImageTask<Boolean> {

    private final int mRotation;

    public RotateImageTask(@NonNull MagicImage image, int rotation) {
        super(image.getId());
        mRotation = rotation;
    }

    @Override
    protected Boolean execute() {
        MagicImage image = getImage(mImageId);
        ImageMode mode = image.getImageMode();
        MagicImageFileHelper fileHelper = image.getFileHelper();
        // Reusing an existing turned file makes repeated calls for the same rotation free.
        if (fileHelper.getFileIfExists(mode, mRotation) != null) {
            return true;
        }
        // The turn always starts from rotation 0. A request for 180 reads the unturned file, not a
        // file already turned by 90.
        File source = fileHelper.getFileIfExists(mode, 0);
        if (source == null) {
            Logger2.warn("No file to rotate for mode %s", mode);
            return false;
        }
        try {
            CachedBitmapSize original = BytesConverter.fromBytes(FileUtils.readFile(source)).build();
            CachedBitmapSize rotated = new BitmapTransformer(original).rotate(mRotation).apply(original.getFormat());
            // The target's extension comes from the turned bitmap's format, so name and content
            // agree.
            File target = fileHelper.createFileIfNecessary(mode, mRotation, "." + rotated.getFormat().getExtension());
            File dir = target.getParentFile();
            // A failed mkdirs becomes an IOException, so it ends in the logged false result.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("couldn't create " + dir);
            }
            rotated.writeTo(target);
            return true;
        } catch (IOException e) {
            // IO errors are logged and give false; a missing image throws from getImage instead.
            Logger2.INSTANCE.log(6, null, e, null);
            return false;
        }
    }
}

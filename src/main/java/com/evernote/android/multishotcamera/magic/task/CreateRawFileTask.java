/*
 * Writes the captured bytes unchanged to the image's RAW file at rotation 0, then decodes the same
 * bytes into the cache under the RAW key. The image is looked up by id when the task runs, so an
 * image removed meanwhile makes getImage throw instead of returning false.
 */
package com.evernote.android.multishotcamera.magic.task;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;
import java.io.IOException;

import imaging.BytesConverter;
import imaging.ImageFormat;
import logging.Logger2;

/**
 * Stores the picture just taken as the image's RAW file (the source of every processed mode) and
 * keeps its bytes in the cache for the processing that follows. The result is whether it was
 * stored.
 */
public class CreateRawFileTask extends MagicImageTask<Boolean> {

    private final byte[] mData;

    public CreateRawFileTask(@NonNull MagicImage image, @NonNull byte[] data) {
        super(image.getId());
        mData = data;
    }

    @Override
    protected Boolean execute() {
        MagicImage image = getImage(mImageId);
        // When the format can't be detected from the bytes, the file still gets JPEG's extension.
        ImageFormat format = ImageFormat.detect(mData);
        String extension = "." + (format == null ? ImageFormat.JPEG : format).getExtension();
        try {
            File file = image.getFileHelper().createFileIfNecessary(ImageMode.RAW, 0, extension);
            File dir = file.getParentFile();
            // The parent folder is created first, and a failed mkdirs is turned into an
            // IOException so it ends in the same logged false result as a failed write.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("couldn't create " + dir);
            }
            FileUtils.writeFile(file, mData);
            // This runs only after the write succeeded, so the cache gets the bytes only for a
            // stored file.
            MagicBitmapCache.instance().getCache()
                    .putImageWrapper(MagicCacheKey.from(image, ImageMode.RAW, 0), true, BytesConverter.fromBytes(mData).build());
            return true;
        } catch (IOException e) {
            // Any IOException here gives false; getImage's IllegalStateException is not caught.
            Logger2.INSTANCE.log(6, null, e, null);
            return false;
        }
    }
}

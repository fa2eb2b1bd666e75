/*
 * Maps one image's files to disk under a per-image directory laid out as mode/rotation/file, with
 * the file name derived from the capture timestamp. Lookups go through getFileIfExists, which
 * scans the rotation dir and remembers the files it finds; each delete method clears that memory
 * before removing dirs. Static helpers check whether a URI points into the camera's storage dirs
 * and copy EXIF data from the RAW file onto a processed JPEG.
 */
package com.evernote.android.multishotcamera.magic.image;


import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.ExifData;
import com.evernote.android.multishotcamera.util.FileUtils;

import logging.Logger2;
import imaging.ImageFormat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;


public class MagicImageFileHelper {

    /**
     * The pattern yields names of "IMG_" followed by year, month and day, an underscore, then
     * hour, minute, second and milliseconds. Locale.US keeps the output the same regardless of
     * device locale.
     */
    private static final SimpleDateFormat NAME_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.US);
    /**
     * Caches found files by mode and rotation. Only hits are stored, so a missing file is looked
     * up on disk again the next time.
     */
    private final Map<String, File> mCachedFiles;
    private final String mFileName;
    private final File mDir;

    MagicImageFileHelper(File dir, long timestamp) {
        mDir = dir;
        mFileName =
                new StringBuilder("IMG_")
                        .append(NAME_FORMAT.format(new Date(timestamp)))
                        .toString();

        mCachedFiles = new HashMap<>();
    }

    public static boolean isMagicUri(Context context, @Nullable Uri uri) {
        if (uri == null) {
            return false;
        }

        String value = uri.toString();
        if (value == null) {
            return false;
        }

        // The two "magic" dirs are the same ones the container opens under the cache and files
        // dirs. A URI counts when its string starts with either dir's file URI.
        Uri externalFiles = Uri.fromFile(new File(context.getCacheDir(), "magic"));
        Uri internalFiles = Uri.fromFile(new File(context.getFilesDir(), "magic"));
        return value.startsWith(externalFiles.toString()) || value.startsWith(internalFiles.toString());
    }

    public static void writeExifData(MagicImage image, File imageFile, ImageFormat imageFormat, ImageMode imageMode) {
        // Only processed (non-RAW) JPEG output gets EXIF data; other cases are logged and skipped.
        if (imageMode == ImageMode.RAW || imageFormat != ImageFormat.JPEG) {
            Logger2.log("Could not write exif data, imageMode %s, image type %s", imageMode, imageFormat);
        } else {
            // EXIF is taken from the RAW capture at rotation 0.
            File rawFile = image.getFileHelper().getFileIfExists(ImageMode.RAW, 0);
            if (rawFile != null) {
                ExifData exifData = new ExifData(rawFile);
                // writeExif answers the tags it set; none set counts as a failure.
                boolean success = !exifData.writeExif(imageFile.getAbsolutePath(), imageMode).isEmpty();
                Logger2.log("Wrote exif data %s", success);
            } else {
                Logger2.log("Could not write exif data, raw file was null");
            }
        }
    }

    private File getImageFileInDir(File rotationDir) {
        File[] files = rotationDir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        // A rotation dir is expected to hold a single file, so return the first one
        return files[0];
    }

    private File getImageModeDir(ImageMode imageMode) {
        return new File(mDir, imageMode.toString());
    }

    private String getKey(ImageMode imageMode, int originRotation) {
        // The key is the mode's string followed by the rotation, so a rotation of 90 appends "90".
        return imageMode.toString() + originRotation;
    }

    private File getRotationDir(ImageMode imageMode, int originRotation) {
        return new File(getImageModeDir(imageMode), String.valueOf(originRotation));
    }

    public File createFileIfNecessary(ImageMode imageMode, int originRotation, String ext) {
        // An existing file is reused. Otherwise a path inside the rotation dir is returned, and
        // neither the dir nor the file is created here.
        File file = getFileIfExists(imageMode, originRotation);
        if (file != null) {
            return file;
        }

        File rotationDir = getRotationDir(imageMode, originRotation);
        String fileName = androidx.appcompat.view.menu.a_2.appendToString(new StringBuilder(), mFileName, ext);
        return new File(rotationDir, fileName);
    }

    void deleteAllFiles() {
        mCachedFiles.clear();
        try {
            FileUtils.delete(mDir);
        } catch (IOException ex) {
            Logger2.logger.log(6, null, ex, null);
        }
    }

    void deleteFiles(ImageMode imageMode) {
        mCachedFiles.clear();
        try {
            FileUtils.delete(getImageModeDir(imageMode));
        } catch (IOException ex) {
            Logger2.logger.log(6, null, ex, null);
        }
    }

    /**
     * Keeps only the dir named after originRotation inside this mode's dir and deletes every other
     * rotation dir. A failure on one dir is logged and the rest are still processed.
     */
    void deleteOtherRotations(ImageMode imageMode, int originRotation) {
        mCachedFiles.clear();
        File imageDir = getImageModeDir(imageMode);
        File[] rotationDirs = imageDir.listFiles();
        if (rotationDirs == null || rotationDirs.length <= 0) {
            return;
        }

        String dirName = String.valueOf(originRotation);
        for (File dir : rotationDirs) {
            if (!dir.getName().equals(dirName)) {
                try {
                    FileUtils.delete(dir);
                } catch (IOException ex) {
                    Logger2.logger.log(6, null, ex, null);
                }
            }
        }
    }

    public File getFileIfExists(MagicImage image) {
        // Uses the image's current mode and rotation, so it returns the file for how the image is
        // shown now.
        return getFileIfExists(image.getImageMode(), image.getRotation());
    }

    public File getFileIfExists(ImageMode imageMode, int originRotation) {
        String cacheKey = getKey(imageMode, originRotation);
        File file = mCachedFiles.get(cacheKey);
        if (file == null) {
            File rotationDir = getRotationDir(imageMode, originRotation);
            file = getImageFileInDir(rotationDir);
            if (file != null) {
                mCachedFiles.put(cacheKey, file);
            }
        }
        return file;
    }
}

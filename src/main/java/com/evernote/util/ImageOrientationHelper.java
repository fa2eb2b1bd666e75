package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.multishotcamera.ExifData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import imaging.ImageFormat;
import logging.Logger2;

public class ImageOrientationHelper {
    protected static final Logger2 log = new Logger2(ImageOrientationHelper.class.getSimpleName(), null);

    private static final int[] orientationTable;

    static {
        orientationTable = new int[]{};
    }

    /**
     * Fix image orientation for images
     *
     * @param source  Source Uri to be scanned and fixed.
     * @return Uri of fixed image. Returns source uri if input was not changed. Make sure to cleanup returned file after use.
     */
    public static Uri fixImageOrientation(Context context, Uri source) {
        int detectedOrientationIndex = -1;
        int rotation = 0;
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(context.getContentResolver().openInputStream(source), 8 * 1024);

            // scan for the leading markers
            if (!findMarker(in, new byte[]{})) {
                return source;
            }
            if (!findMarker(in, new byte[]{})) {
                return source;
            }

            boolean motorolaByteOrder = in.read() == 'M'; // byte-order of orientation tag
            in.read(); // skip the second byte-order byte

            byte[] magic = motorolaByteOrder ? new byte[]{} : new byte[]{};

            if (!findMarker(in, magic)) {
                return source;
            }

            int first = in.read();
            int second = in.read();
            detectedOrientationIndex = (motorolaByteOrder ? (first << 8) : (second << 8)) | (motorolaByteOrder ? second : first);
            // map orientation index to rotation
            if (detectedOrientationIndex >= 0 && detectedOrientationIndex < orientationTable.length) {
                rotation = orientationTable[detectedOrientationIndex];
            }
        } catch (Exception e) {
            log.error("error parsing jpeg, detected orientation index was " + detectedOrientationIndex, e);
        } finally {
            try {
                if (in != null) {
                    // Will close this and the original stream
                    in.close();
                }
            } catch (Exception e) {
                // nop
            }
        }

        return rotateImage(context, source, rotation);
    }

    /**
     * Erase location attributes
     *
     * @param source  Source Uri to be scanned and fixed.
     * @return Uri of image with location removed (if necessary). Make sure to cleanup returned file after use if different from source uri.
     */
    public static Uri eraseLocation(Context context, Uri source) {
        try {
            String name = source.getLastPathSegment();
            if (TextUtils.isEmpty(name)) {
                name = "tmp.jpg";
            } else if (!name.endsWith(".jpg") && !name.endsWith(".jpeg")) {
                name = name + ImageFormat.JPEG.getExtension();
            }
            File tempFile = File.createTempFile("evernote", name, new File(AppComponents.file().getTempDirPath()));

            FileUtils2.copyToFile(context.getContentResolver().openInputStream(source), tempFile);
            ExifData exifData = new ExifData(tempFile);
            boolean erased = exifData.eraseLocationAttributes();

            if (erased) {
                log.debug("eraseLocationAttributes - removed attributes", null);
                return Uri.fromFile(tempFile);
            } else {
                log.debug("eraseLocationAttributes - no changes made", null);
                FileUtils2.deleteFile(tempFile.getAbsolutePath());
            }
        } catch (Exception e) {
            log.error("eraseLocationAttributes - couldn't erase location attributes", e);
        }
        return source;
    }

    /**
     * Reads stream for a specified pattern.
     *
     * @param in      InputStream to be read
     * @return false if pattern cannot be found or stream cannot be read. Otherwise true
     */
    private static boolean findMarker(InputStream in, byte[] pattern) throws IOException {
        int count = 0;
        int ch;
        while ((ch = in.read()) != -1) {
            if (ch == (pattern[count] & 0xff)) { // explicitly cast byte to unsigned
                if (++count == pattern.length) {
                    return true;
                }
            } else {
                count = 0;
            }
        }
        return false; // eof
    }

    public static Uri rotateImage(Context context, Uri source, int rotation) {
        if (rotation == 0) {
            return source;
        }
        ImageProcessingConnection connection = null;
        try {
            connection = ImageProcessingConnector.bindImageProcessingService(context);
            if (connection == null) {
                return source;
            }

            File target = new File(AppComponents.file().getTempDirPath(), System.currentTimeMillis() + ".jpg");

            boolean result = connection.savePhoto(source.toString(), target.getAbsolutePath(), rotation);

            if (result) {
                return Uri.fromFile(target);
            }
        } catch (Exception e) {
            log.error("Error fixing image rotation", e);
            CrashReporter.reportException(e);
        } finally {
            if (connection != null) {
                context.unbindService(connection);
            }
        }

        return source;
    }
}

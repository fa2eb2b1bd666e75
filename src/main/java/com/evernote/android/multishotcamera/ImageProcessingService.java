/*
 * Bound service with one remote call that reads an image from a content URI, optionally crops it
 * to a square, rotates it and flips it, then writes it as a JPEG to a file path. Every bind
 * returns the same binder instance. The call is synchronized on that binder, so concurrent
 * requests run one at a time.
 */
package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.evernote.android.multishotcamera.util.BitmapTransformer;
import com.evernote.android.multishotcamera.util.IoUtil;

import imaging.BytesConverter;
import imaging.ImageFormat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;


import logging.Logger2;

/**
 * Process an image
 */
public class ImageProcessingService extends Service {

    private final IBinder mBinder = new ImageProcessingBinder();

    public ImageProcessingService() {
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        Logger2.log("onCreate() =====================================================");
        super.onCreate();
    }

    public class ImageProcessingBinder extends IImageProcessingService.Stub {

        /**
         * Steps run in a fixed order: square crop, then rotation, then flip, so the crop is taken
         * before rotating. Returns false only on IOException; other exceptions are not caught
         * here.
         */
        @Override
        public synchronized boolean savePhotoNative(String sourcePath, String destPath, int imageRotation,
                boolean horizontalFlip,  boolean cropToSquare) {
            try {
                InputStream inputStream = getContentResolver().openInputStream(Uri.parse(sourcePath));
                byte[] imageData = IoUtil.readStream(inputStream);
                BitmapTransformer out2 = new BitmapTransformer(BytesConverter.of(imageData).toBitmap());
                if (cropToSquare) {
                    out2.cropSquare();
                }
                // A rotation of 0 skips the transform entirely.
                if(imageRotation != 0) {
                    out2.rotate(imageRotation);
                }
                if (horizontalFlip) {
                    out2.flip(true);
                }
                out2.compress().apply(ImageFormat.JPEG).writeTo(new File(destPath));
                return true;
            } catch (IOException e) {
                Logger2.error(e, "savePhotoNative");
                return false;
            }
        }
    }
}

package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.util.IntentNavigator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import navigation.Injector2;

/**
 * Helper factory to create test data.
 * Do not use the methods for production!
 */
public final class TestDataFactory {
    private TestDataFactory() {
    }

    private static MagicImageResult createBusinessCardResult(Context context, Bitmap testBitmap) throws IOException {
        // Files live under the app cache directory, so the system may delete them at any time.
        File rootStoragePath = new File(context.getCacheDir(), "test/magic-camera");
        File tempBCFile = new File(rootStoragePath, "test_business_card.png");

        // Directory and file are created if absent; either failing throws IOException before
        // anything is written.
        if (!rootStoragePath.exists() && !rootStoragePath.mkdirs()) {
            throw new IOException();
        }
        if (!tempBCFile.exists() && !tempBCFile.createNewFile()) {
            throw new IOException();
        }

        // store the bitmap as file
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempBCFile);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            testBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            // Current time serves as the result id, so results created in the same millisecond
            // would compare equal.
            return new MagicImageResult(System.currentTimeMillis(), tempBCFile.getAbsolutePath());
        } finally {
            // Closes the stream on every path, including when compress throws, after the result
            // object has already been built.
            IoUtil.close(fileOutputStream);
        }
    }

    /**
     * Create a intent to start a magic Business Card scan with the given bitmap as static image result.
     *
     * @param context A context to write the bitmap to file via {@link Context#getCacheDir()}
     * @param testBitmap A testBitmap to show instead of a real camera shot
     * @return magic camera intent with filled image result
     * @throws IOException This exception is thrown if the test bitmap cannot be written to file
     */
    public static Intent createMagicBusinessCardIntent(@NonNull Context context, Bitmap testBitmap) throws IOException {
        MagicImageResult magicImageResult = createBusinessCardResult(context, testBitmap);

        Intent businessCardIntent = ((IntentNavigator) Injector2.Companion.get(context)).createMagicCardscanIntent(context);
        businessCardIntent.putExtra("MAGIC_IMAGE_RESULT", magicImageResult);

        return businessCardIntent;
    }
}

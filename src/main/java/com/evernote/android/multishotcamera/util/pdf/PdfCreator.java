package com.evernote.android.multishotcamera.util.pdf;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.image.MagicImage;

import java.io.File;
import java.util.List;

/**
 * Writes the captured images as the pages of one PDF file.
 */
public interface PdfCreator {

    /**
     * @param images      the pages, in order
     * @param params      page format and quality
     * @param outFile     the file to write (exists, gets overwritten)
     * @param maxPageSize the longest page side, in points
     * @param maxSize     width and height of the largest image
     */
    void createDocument(@NonNull List<MagicImage> images, @NonNull PdfCreationParams params, @NonNull File outFile,
                        int maxPageSize, @NonNull int[] maxSize) throws Exception;

    final class Factory {

        private Factory() {
        }

        /**
         * The platform's PdfDocument where it exists (API 19+), which needs no license; iText
         * before that.
         */
        @NonNull
        public static PdfCreator create(@NonNull Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return new PdfCreatorPlatform();
            }
            return new PdfCreatorIText(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }
}

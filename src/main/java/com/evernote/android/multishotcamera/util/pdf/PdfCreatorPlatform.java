/*
 * Builds a PDF with Android's PdfDocument, one page per image, each bitmap scaled to fit and
 * centered. If any image was detected as a photo, the page cap shrinks to two thirds and a sample
 * size of 1 is doubled, which keeps decoded bitmaps smaller. For each image, the cache's bitmap is
 * reused when its size matches the chosen sample size; otherwise a new bitmap is decoded.
 * drawBitmapInCenter then draws it on its own page. After the last page, saveDocument writes the
 * whole document, which is closed whether or not this succeeds.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import androidx.annotation.NonNull;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.IoUtil;

import logging.Logger2;
import imaging.BytesConverter;
import imaging.CachedBitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

class PdfCreatorPlatform implements PdfCreator {

    private static final boolean DISABLE_PHOTOS = false;

    @Override
    public void createDocument(@NonNull List<MagicImage> images, @NonNull PdfCreationParams params, @NonNull File outFile, int maxPageSize, @NonNull int[] maxSize) throws Exception {
        BitmapCache<MagicCacheKey, MagicImage> cache = MagicBitmapCache.instance().getCache();

        // In case of PHOTO we reduce the page size by 1/3
        boolean photoReduced = false;
        // One PHOTO anywhere in the list shrinks every page, and the break stops the reduction
        // from applying more than once: a cap of 1600 becomes 1600 * 2 / 3 = 1066 with integer
        // division.
        for (MagicImage image: images) {
            if (image.getDetectedMode() == ImageMode.PHOTO) {
                photoReduced = true;
                maxPageSize = maxPageSize * 2 / 3;
                Logger2.debug("PDF - size reduced, detected PHOTO");
                break;
            }
        }

        PdfDocument document = new PdfDocument();
        try {
        int maxPage = Math.min(maxSize[0], maxPageSize);
        int pageWidth = maxPage;
        int pageHeight = params.getFormat().getHeight(maxPage);

        int imagePosition = 0;
        for (MagicImage image : images) {
            MagicCacheKey cacheKey = MagicCacheKey.from(image);
            CachedBitmapSize cachedBitmapSize = cache.getImageWrapper(cacheKey, false, image);

            BytesConverter bytesConverter = cachedBitmapSize.getBytesConverter();
            int sampleSize = bytesConverter.getSampleSize(
                    pageWidth / 2, pageHeight / 2, // center
                    pageWidth, pageHeight);
            // Photos are never drawn at full resolution: a sample size of 1 becomes 2, halving
            // each dimension, while larger values are kept.
            if (photoReduced && sampleSize == 1) {
                sampleSize *= 2;
            }

            Bitmap bitmap = cache.getCachedOnly(cacheKey, true);

            boolean createBitmap = true;
            if (bitmap != null) {
                // The cached bitmap is reused only if it has exactly the size this sample size
                // produces: a 3000x4000 source with sample 2 must be 1500x2000 (integer division);
                // any other size, or no cached bitmap, means a fresh decode.
                if (bitmap.getWidth() == cachedBitmapSize.getWidth() / sampleSize &&
                        bitmap.getHeight() == cachedBitmapSize.getHeight() / sampleSize) {

                    createBitmap = false;
                }
            }

            if (createBitmap) {
                bitmap = bytesConverter.decodeBitmap(
                        pageWidth / 2, pageHeight / 2, // center
                        pageWidth, pageHeight,
                        null, null);
            }

            // Page numbers are 1-based and follow the image's position in the list.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, imagePosition + 1).create();

            PdfDocument.Page page = document.startPage(pageInfo);
            try {
                Logger2.debug("PDF - drawing bitmap %dx%d, sample size %d, page size %dx%d",
                        bitmap.getWidth(), bitmap.getHeight(), sampleSize, pageWidth, pageHeight);

                drawBitmapInCenter(page.getCanvas(), bitmap);
            } finally {
                // Finishing in finally means a page is never left open, which PdfDocument rejects
                // when the next page starts or the document is written.
                document.finishPage(page);
            }
            imagePosition++;
        }

        saveDocument(document, outFile);
        } finally {
            // Closing in finally releases the document on success and on failure; it has to come
            // after saveDocument, since a closed document can't be written.
            document.close();
        }
    }

    private static void saveDocument(@NonNull PdfDocument document, @NonNull File outFile) throws IOException {
        FileOutputStream fos = null;
        try {
            File parent = outFile.getParentFile();
            // Missing parent directories are created first; if mkdirs fails, the write is
            // abandoned with an IOException.
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    throw new IOException("Couldn't create parent dir");
                }
            }

            fos = new FileOutputStream(outFile);
            document.writeTo(fos);
        } finally {
            IoUtil.close(fos);
        }
    }

    private static void drawBitmapInCenter(@NonNull Canvas canvas, @NonNull Bitmap bitmap) {
        float pageWidth = canvas.getWidth();
        float pageHeight = canvas.getHeight();
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();

        // Scale can exceed 1, which enlarges small bitmaps: a 600x800 bitmap on a 1200x1697 page
        // gives min(2.0, 2.12) = 2.0, so left = 0 and top = (1697 - 1600) / 2 = 48.5.
        float scale = Math.min(pageWidth / imageWidth, pageHeight / imageHeight);

        float left = (pageWidth - imageWidth * scale) / 2;
        float top = (pageHeight - imageHeight * scale) / 2;

        // save and restore confine the translate and scale to this one drawBitmap call.
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }
}

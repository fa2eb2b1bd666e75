/*
 * Writes the given images into a PDF file with the iText library, on pages of one fixed size
 * computed from the widest image and a size cap. The constructor loads the license from the app's
 * assets and records success in a flag, and createDocument refuses to run unless that flag is set.
 * For each image, drawImageInCenter computes a fit-to-page factor and centering offsets before the
 * image is added to the document.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import logging.Logger2;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import license.LicenseException;
import license.LicenseVerifier;

class PdfCreatorIText implements PdfCreator {

    @NonNull
    private final Context mContext;

    /**
     * Set only by init when the license asset loads without an exception; otherwise it stays false
     * and every createDocument call throws LicenseException.
     */
    private boolean LICENSE_LOADED;

    PdfCreatorIText(@NonNull Context context) {
        mContext = context;

        init();
    }

    @Override
    public void createDocument(@NonNull List<MagicImage> images, @NonNull PdfCreationParams params, @NonNull File outFile, int maxPageSize, @NonNull int[] maxSize) throws Exception {
        if (!LICENSE_LOADED) {
            throw new LicenseException("License key wasn't loaded");
        }

        BitmapCache<MagicCacheKey, MagicImage> cache = MagicBitmapCache.instance().getCache();

        // Only maxSize[0], the widest image width, is used here: a widest image of 3000 with a cap
        // of 1200 gives 1200-wide pages, and the params' format derives the height from that
        // width.
        int maxPage = Math.min(maxSize[0], maxPageSize);

        int pageWidth = maxPage;
        int pageHeight = params.getFormat().getHeight(maxPage);

        // All four margins are zero, so the whole page rectangle is available to the image.
        Document document = new Document(new Rectangle(0, 0, pageWidth, pageHeight), 0, 0, 0, 0);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outFile);
            // The writer has to be attached before open so the document's content goes to
            // fileOutputStream.
            PdfWriter.getInstance(document, fileOutputStream);

            document.open();
            // A failed check is only logged; the image loop still runs.
            if (!document.i()) {
                Logger2.error("PDF document isn't open");
            }

            for (MagicImage image: images) {
                Image imageDrawable = Image.a0(cache.getImageWrapper(image).getData());
                drawImageInCenter(document, imageDrawable, pageWidth, pageHeight);

                document.c();
            }

            // A failure while closing is logged and rethrown, so the caller doesn't take the file
            // as complete.
            try {
                document.close();
            } catch (Exception e) {
                Logger2.INSTANCE.log(6, null, e, null);
                throw e;
            }
        } finally {
            // Runs even when closing the document throws, so the stream is released on every path.
            IoUtil.close(fileOutputStream);
        }
    }

    private void drawImageInCenter(@NonNull Document document, Image image, float pageWidth, float pageHeight) throws DocumentException {
        float width = image.u();
        float height = image.o();
        // The fit factor keeps the aspect ratio: width 2000 and height 3000 on a 1200x1697 page
        // give min(0.6, 0.566) = 0.566, so the height fills the page.
        float scale = Math.min(pageWidth / width, pageHeight / height);
        image.A0(100 * scale);

        // The offsets split the leftover space evenly; in the example above x = (1200 - 1131) / 2,
        // about 34, and y is about 0.
        float x = (pageWidth - width * scale) / 2;
        float y = (pageHeight - height * scale) / 2;
        image.B0(x, y);

        document.add(image);
    }

    private void init() {
        try {
            // Exceptions, including a missing asset, are only logged and leave LICENSE_LOADED
            // false, so construction itself proceeds.
            LicenseVerifier.loadLicense(mContext.getAssets().open("itextkey.xml"));
            LICENSE_LOADED = true;

        } catch (Exception e) {
            Logger2.INSTANCE.log(6, null, e, null);
        }
    }
}

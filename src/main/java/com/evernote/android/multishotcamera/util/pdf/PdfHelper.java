/*
 * Groups PDF utilities: a header check for PDF bytes, rendering the first page of a PDF into
 * JPEG-compressed bytes, and building a PDF from every image in the shared image container.
 * createPdf makes two passes over the container: one reduces all images to the largest width and
 * height, and the other collects them into a list. zip then hands both results to a PdfCreator,
 * together with a page cap based on the VM's heap limit. The constructor calls Global.a with the
 * context and catches any Throwable, so construction proceeds even if that call fails.
 */
package com.evernote.android.multishotcamera.util.pdf;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableReduceSeedSingle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class PdfHelper {

    static final boolean USE_ITEXT_FOR_PDF_CREATION = true;

    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final ContextWrapper mContextWrapper;

    public PdfHelper(@NonNull ContextWrapper contextWrapper) {
        mContextWrapper = contextWrapper;

        initialize();
    }

    public static boolean isPdf(byte[] data) {
        // Reads at most the first five bytes, so shorter input, including an empty array, can't
        // match and returns false.
        String s = new String(data, 0, Math.min(data.length, 5), ASCII);

        return s.startsWith("%PDF-");
    }

    /**
     * The cap follows the VM heap limit in MB: below 128 gives 800, 128 to 255 gives 1200, and 256
     * or more gives 1600; for example, 192 MB yields 1200.
     */
    private static int getMaxPageSize() {
        long maxMemMB = Runtime.getRuntime().maxMemory() / 1024 / 1024;

        // 800 for min
        int maxPageSize = 800;

        if (maxMemMB >= 128 && maxMemMB < 256) {
            maxPageSize = 1200;
        } else if (maxMemMB >= 256) {
            maxPageSize = 1600;
        }
        return maxPageSize;
    }

    @Nullable
    public static byte[] pdfToPng(byte[] data) {
        Logger2.debug("Start converting PDF to PNG");
        boolean success = false;

        Document doc = new Document();
        doc.g(data, null);

        int pages = doc.c();
        // Any page count other than one is logged; a count below one returns null, while a count
        // above one continues with only the first page.
        if (pages != 1) {
            Logger2.warn("Wrong page count %d", pages);

            if (pages < 1) {
                return null;
            }
        }
        Page page = doc.b(0);

        int width = (int) doc.e(0);
        int height = (int) doc.d(0);

        final Bitmap pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas pageCanvas = new Canvas(pageBitmap);
        // Painting white first gives any area left untouched a white background instead of a
        // transparent one.
        pageCanvas.drawColor(Color.WHITE);

        Matrix matrix = new Matrix(1, -1, 0, height * 1f);
        success = page.a(pageBitmap, matrix);
        // A failed render returns null, as an empty document does.
        if (!success) {
            Logger2.warn("Couldn't create PDF to bitmap");
            return null;
        }

        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // Quality 100 keeps JPEG loss minimal; the bytes are collected in memory and returned
            // as one array.
            pageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

            return bos.toByteArray();
        } finally {
            IoUtil.close(bos);
        }
    }

    @NonNull
    public Single<File> createPdf(PdfCreationParams params) {
        BitmapCache cache = MagicBitmapCache.instance().getCache();

        final TimeTracker timeTracker = PerformanceTracker.get(7);

        // Only this stream subscribes on the io scheduler, and its doOnSubscribe starts the timer
        // when zip subscribes to the size pass.
        Observable<MagicImage> sequential = MagicImageContainer.instance().iterate(false)
                .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            timeTracker.start();
                            Logger2.debug("PDF - start creation");
                        }
                })
                .subscribeOn(Schedulers.io());

        // Determine global max size
        Single<int[]> sizeSingle = sequential.reduce(new int[2], new BiFunction<int[], MagicImage, int[]>() {
            @Override
            public int[] apply(int[] outMaxSize, MagicImage image) throws Exception {
                // The seed array is changed in place and returned on each step. Index 0 ends as
                // the largest width and index 1 as the largest height, each taken separately, so
                // they may come from different images: 3000x2000 and 1500x4000 give [3000, 4000],
                // and an empty container leaves [0, 0].
                BitmapSize bitmapSize = cache.getBitmapSize(image);

                outMaxSize[0] = Math.max(outMaxSize[0], bitmapSize.getWidth());
                outMaxSize[1] = Math.max(outMaxSize[1], bitmapSize.getHeight());

                return outMaxSize;
            }
        });

        // Create in-memory list of images
        Single<List<MagicImage>> list = MagicImageContainer.instance().iterate(false).toList();

        // Zip together - create PDF
        return Single.zip(sizeSingle, list, new BiFunction<int[], List<MagicImage>, File>() {
            @Override
            public File apply(int[] maxSize, List<MagicImage> list) throws Exception {
                // The heap-based cap and the measured maximum sizes both go to the creator, which
                // takes the smaller of the cap and the widest image as the page width.
                int maxPageSize = getMaxPageSize();

                PdfCreator pdfCreator = PdfCreator.Factory.create(mContextWrapper);
                File outFile = MagicImageContainer.instance().getPdfFileHelper().getPdfFile(mContextWrapper);

                FileUtils.createFile(outFile);

                pdfCreator.createDocument(list, params, outFile, maxPageSize, maxSize);

                return outFile;
            }
        }).doOnEvent(new BiConsumer<File, Throwable>() {
            @Override
            public void accept(File outFile, Throwable throwable) throws Exception {
                // outFile is null when the creation failed
                Logger2.debug("PDF - finish creation, file size %d", outFile != null ? outFile.length() : 0L);
                // doOnEvent fires on success and on error, so the timer is stopped either way.
                timeTracker.stop();
            }
        });
    }

    private void initialize() {
        try {
            Global.a(mContextWrapper);
        } catch (Throwable e) {
            Logger2.INSTANCE.log(6, null, e, null);
        }
    }
}

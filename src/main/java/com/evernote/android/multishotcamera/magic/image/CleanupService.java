/*
 * Deletes image files held by the image container in a background job, then warms up the PageCam
 * engine. start packs the two keep flags into an intent and enqueues it; onHandleWork reads them
 * back and passes them to clean along with a container from MagicImageContainer.create. clean
 * either trims each image to its current mode's files or deletes every file, optionally removes
 * the PDF file, and always clears the container afterwards.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import kotlin.Unit;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamProcessor;

import kotlin.jvm.functions.Function1;

public class CleanupService extends JobIntentService {

    private static final String KEEP_CURRENT_MODE = "KEEP_CURRENT_MODE";
    private static final String KEEP_PDF_FILE = "KEEP_PDF_FILE";

    public static void clean(MagicImageContainer container, boolean keepCurrentMode, boolean keepPdfFile) {
        // For each image that is not marked deleted, deleteFiles(true) keeps only its current
        // mode's files; for an image marked deleted, deleteFiles(false) removes all of its files.
        if (keepCurrentMode) {
            final int size = container.getSize(true);
            for (int i = 0; i < size; i++) {
                MagicImage localImage = container.getImage(i, true);
                localImage.deleteFiles(!localImage.isDeleted());
            }
        } else {
            container.deleteFiles();
        }
        if (!keepPdfFile) {
            container.getPdfFileHelper().deleteFile();
        }
        // Clearing happens only after the file deletions above, regardless of the flags.
        container.clear();
    }

    public static void start(Context context, boolean keepCurrentMode, boolean keepPdfFile) {
        final Intent intent = new Intent(context, CleanupService.class);
        intent.putExtra(KEEP_CURRENT_MODE, keepCurrentMode);
        intent.putExtra(KEEP_PDF_FILE, keepPdfFile);
        JobIntentService.enqueueWork(context, CleanupService.class, 2147100000, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // sleep for one second before cleaning up
        SystemClock.sleep(1000);

        // A missing extra reads as false, so an intent without flags deletes every image file and
        // the PDF.
        boolean keepCurrentMode = intent.getBooleanExtra(KEEP_CURRENT_MODE, false);
        boolean keepPdfFile = intent.getBooleanExtra(KEEP_PDF_FILE, false);
        clean(MagicImageContainer.create(this), keepCurrentMode, keepPdfFile);

        // onErrorReturnItem turns an engine failure into a normal Unit result, so blockingGet
        // waits for the init without throwing it.
        PageCam.INSTANCE.runWithEngine(PageCamMode.AUTO, true, new Function1<PageCamProcessor, Unit>() {
            @Override
            public Unit invoke(PageCamProcessor pageCamProcessor) {
                pageCamProcessor.init();
                return Unit.INSTANCE;
            }
        }).onErrorReturnItem(Unit.INSTANCE).blockingGet();
    }
}

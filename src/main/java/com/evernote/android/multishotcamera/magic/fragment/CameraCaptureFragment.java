/*
 * Turns capture requests into new images in the shared image container and drives their background
 * processing. A shot from the camera, or a raw test resource on long press, goes through
 * handleCaptureEvent. That method adds an image in PROCESSING mode, starts the raw-file and
 * tray-bitmap tasks, returns the activity to preview and queues a PageCamTask on a shared
 * executor. Task results come back through the @TaskResult methods, matched by id where one is
 * given. Those methods refresh the preview tray, delete images that failed, or route business
 * cards to card scanning. On a fresh create, images still in PROCESSING are requeued when no
 * PageCamTask is alive.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.UiThread;

import logging.Logger2;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.BaseMagicCameraActivity;
import com.evernote.android.multishotcamera.magic.fragment.dialog.NoteSizeReachedDialog;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.task.CreateRawFileTask;
import com.evernote.android.multishotcamera.magic.task.CreateTrayBitmapTask;
import com.evernote.android.multishotcamera.magic.task.PageCamTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.multishotcamera.util.PerformanceTracker;

import preview.LocationTracker;

import java.io.InputStream;
import java.util.List;

import net.vrallev.android.task.TaskResult;

public class CameraCaptureFragment extends BaseMagicFragment {

    public static final String TAG = "CameraCaptureFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requeue only on a fresh create; when the fragment is recreated from saved state, the
        // tasks are left as they are.
        if (savedInstanceState == null) {
            rescheduleTasksIfNecessary();
        }
    }

    /**
     * If any PageCamTask is still alive, nothing is requeued. Otherwise every image still in
     * PROCESSING gets a new processing task with its stored magic flag, plus a new tray bitmap.
     */
    private void rescheduleTasksIfNecessary() {
        List<PageCamTask> tasks = PageCamTask.getAll();
        if (tasks != null && !tasks.isEmpty()) {
            // tasks alive, do nothing
            return;
        }

        // Walks from the last index down to 0, passing the same flag to getSize and getImage so
        // the index range and the lookup match.
        for (int i = mImageContainer.getSize(true) - 1; i >= 0; --i) {
            MagicImage image = mImageContainer.getImage(i, true);

            if (image.getImageMode() == ImageMode.PROCESSING) {
                schedulePageCamTask(image, image.isMagicMode());

                if (getActivity() != null) {
                    // No preview bitmap exists on this path, so null is passed; the result comes
                    // back to onBitmapCreatedTrayReschedule through its id.
                    new CreateTrayBitmapTask(image, null).start(this, "createBitmapTrayReschedule");
                }
            }
        }
    }

    /**
     * Runs on its own thread so the UI thread never waits. The sound object is created and
     * released even when sound is disabled, and the one-second sleep keeps it alive while the
     * click plays.
     */
    private static void playCaptureSound() {
        // play capture sound
        new Thread() {
            @Override
            public void run() {
                MediaActionSound captureSound = new MediaActionSound();
                if (CameraUtils.isSoundEnabled()) {
                    captureSound.play(MediaActionSound.SHUTTER_CLICK);
                }
                // give the sound time to play before releasing it
                SystemClock.sleep(1000);
                captureSound.release();
            }
        }.start();
    }

    /**
     * Test capture path: it reads a raw image resource instead of using the camera and feeds its
     * bytes through handleCaptureEvent, always with auto capture false. Unlike onCapturePressed,
     * it does not check the preview state or whether the camera is open.
     */
    @UiThread
    public void onCaptureLongPressed(@RawRes final int testImageId) {
        final long maxAdditionalImages = mActivity.getStorageHelper().getMaxAdditionalImages();
        Logger2.info("onCaptureLongPressed, state %s, maxAdditionalImages %d", mState, maxAdditionalImages);

        // Zero or a negative count means the note is full: a paywall event is tracked, the size
        // dialog is shown and nothing is captured.
        if (maxAdditionalImages <= 0) {
            trackNoteSizeReachedEvent();
            ActivityVisibilityHelper.get(mActivity).showDialog(new NoteSizeReachedDialog(), "NoteSizeReachedDialog");
            return;
        }

        mActivity.changeState(State.CAPTURING_USER);
        playCaptureSound();

        final boolean isMagicMode = mState == State.MAGIC;

        new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    // Reading happens on the worker thread. Any failure is logged and the capture
                    // is dropped, and the stream is closed in finally either way.
                    inputStream = getResources().openRawResource(testImageId);
                    byte[] data = IoUtil.readStream(inputStream);
                    handleCaptureEvent(data, isMagicMode, false);

                } catch (Exception ex) {
                    Logger2.INSTANCE.log(6, null, ex, null);
                } finally {
                    IoUtil.close(inputStream);
                }
            }
        }.start();
    }

    /**
     * userInitiated chooses CAPTURING_USER or CAPTURING_MAGIC and marks non-user shots as auto
     * captures; focus is passed through to takePicture.
     */
    @UiThread
    public void onCapturePressed(final boolean userInitiated, boolean focus) {
        final long maxAdditionalImages = mActivity.getStorageHelper().getMaxAdditionalImages();
        Logger2.info("onCapturePressed, user %b, focus %b, state %s, maxAdditionalImages %d", userInitiated, focus, mState, maxAdditionalImages);

        if (maxAdditionalImages <= 0) {
            trackNoteSizeReachedEvent();
            ActivityVisibilityHelper.get(mActivity).showDialog(new NoteSizeReachedDialog(), "NoteSizeReachedDialog");
            return;
        }

        // Captures are refused unless the state is a preview state and the camera is open.
        if (!mState.isPreviewState()) {
            // state to dangerous to capture
            return;
        }
        if (mCameraHolder.isClosed()) {
            // camera not available
            return;
        }

        // Stopped inside the capture callback, so it measures the time from the request until the
        // picture data arrives.
        TimeTracker timeTracker = PerformanceTracker.get(1);
        timeTracker.start();

        boolean autoCapture = false;

        boolean magicMode = mState == State.MAGIC;
        // Example for an OCR intent: with 8 images already present, the shot is taken in non-magic
        // mode; with 9, the toast is shown and the method returns.
        final int size = MagicImageContainer.instance().getSize(false);

        // From OCR at most 9 images are accepted: at 8 images magic mode is turned off, and from 9
        // upward the limit toast is shown and no picture is taken. In this branch the state is not changed and autoCapture
        // stays false.
        if (mActivity.getMagicIntent().isFromOCR() && size >= 8) {
            mActivity.getCameraActionsFragment().setMagicModeEnabled(false);
            magicMode = false;
            if (size > 8) {
                Toast.makeText(mActivity, R.string.amsc_toast_max_9, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            mActivity.changeState(userInitiated ? State.CAPTURING_USER : State.CAPTURING_MAGIC);
            autoCapture = !userInitiated;
        }

        // Final copies are needed so the anonymous capture callback can read them.
        final boolean isMagicMode = magicMode;
        final boolean isAutoCapture = autoCapture;

        // Rotation and the last known location are applied just before each shot, so each JPEG
        // carries the current orientation and position.
        CameraSettings.Editor editor = mCameraHolder.getSettings().edit();
        editor.setJpegOrientation(CameraUtils.getPictureRotation());
        editor.setGpsLocation(LocationTracker.getInstance().getLastLocation());
        editor.execute();

        mCameraHolder.takePicture(null, new CameraController.CaptureCallback() {
            @Override
            public void onCapture(byte[] data, int width, int height) {
                // stop time tracker, create image
                timeTracker.stop();

                handleCaptureEvent(data, isMagicMode, isAutoCapture);
            }
        }, focus);
    }

    /**
     * Shared by both capture paths and may run on a background thread; the long-press path calls
     * it from its own thread. For that reason, the hint UI change at the end is posted to the UI
     * thread.
     */
    private void handleCaptureEvent(byte[] data, boolean isMagicMode, boolean isAutoCapture) {
        // The image starts in PROCESSING; its final mode is set later by the PageCamTask.
        MagicImage image = mImageContainer
                .createNewImage(data)
                .edit()
                .setImageMode(ImageMode.PROCESSING)
                .setAutoCapture(isAutoCapture)
                .setMagicMode(isMagicMode)
                .apply();

        // start raw file creation
        if (getActivity() != null) {
            // Tasks are started only while the fragment is attached to an activity.
            new CreateRawFileTask(image, data).start(this);
        }

        // change state to preview and then schedule the magic processing task
        mActivity.changeStateToPreview();
        schedulePageCamTask(image, isMagicMode);

        // get document preview fragment if necessary and retrieve preview bitmap
        // if available
        AutoCaptureFragment autoCaptureFragment = mActivity.getAutoCaptureFragment();
        // Consuming hands the auto-capture preview over once; the value is null when no
        // auto-capture fragment exists, and the tray task then gets null.
        Bitmap autoCapturePreview = (autoCaptureFragment != null) ? autoCaptureFragment.consumeDocumentPreview() : null;

        // start task that creates tray bitmap
        if (getActivity() != null) {
            new CreateTrayBitmapTask(image, autoCapturePreview).start(this, "createBitmapTrayCapture");
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CaptureHintFragment captureHintFragment = mActivity.getCaptureHintFragment();
                if (captureHintFragment != null) {
                    captureHintFragment.setUiVisible(false, false);
                }
            }
        });
    }

    /**
     * Magic mode asks the task for RAW, otherwise PHOTO. For example, a manual shot is queued with
     * ImageMode.PHOTO. The executor is a shared static, so queuing is synchronized on it.
     */
    private void schedulePageCamTask(MagicImage image, boolean isMagicMode) {
        PageCamTask task = new PageCamTask(image, isMagicMode ? ImageMode.RAW : ImageMode.PHOTO, true, mActivity.getMagicIntent());

        //noinspection SynchronizeOnNonFinalField
        synchronized (PageCamTask.PAGE_CAM_EXECUTOR) {
            PageCamTask.PAGE_CAM_EXECUTOR.execute(task, this, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request code, every live PageCamTask is pointed back at this fragment so its
        // result reaches it; all other codes go to the superclass.
        if (requestCode == 7351) {
            for (PageCamTask task : PageCamTask.getAll()) {
                task.replaceCallback(this);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @TaskResult(id = "createBitmapTrayReschedule")
    public void onBitmapCreatedTrayReschedule(CreateTrayBitmapTask.Result result) {
        Logger2.info("onBitmapCreatedTrayReschedule, result %b", (result != null));
        // Images deleted while the task ran are skipped, so the tray is not refreshed for them.
        if (result != null && !result.getMagicImage().isDeleted()) {
            mActivity.getImagePreviewFragment().notifyImageChanged(result.getMagicImage());
        }
    }

    @TaskResult(id = "createBitmapTrayCapture")
    public void onBitmapCreatedTrayCapture(CreateTrayBitmapTask.Result result) {
        Logger2.info("onBitmapCreatedTrayCapture, result %b", (result != null));
        if (result != null && !result.getMagicImage().isDeleted()) {
            mActivity.getImagePreviewFragment().runNewImageAnimation();
        }
    }

    /**
     * Black-image tracking runs only when both the activity and its app helper are present.
     */
    @TaskResult
    public void onImageProcessed(PageCamTask.Result result) {
        onImageProcessed(result.getResultImage(), result.isSuccess(), true); // pageCamTask is always true here

        BaseMagicCameraActivity activity = mActivity;
        if (activity != null) {
            EvernoteAppHelper evernoteAppHelper = activity.getEvernoteAppHelper();
            if (evernoteAppHelper != null) {
                result.trackBlackImageIssue(activity, evernoteAppHelper.getTrackingHelper());
            }
        }
    }

    /**
     * A failed result shows a toast and deletes the image. A business card that is allowed skips
     * the preview and goes to card scan. One that is not allowed is shown in the preview and then
     * handled by handleBusinessCard.
     */
    private void onImageProcessed(MagicImage image, boolean success, boolean pageCamTask) {
        Logger2.info("onImageProcessed success %b, pageCamTask %b", success, pageCamTask);
        if (!success) {
            Toast.makeText(mActivity, R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
            Logger2.error("Could not create processed image");
            mActivity.deleteImage(image);
            return;
        }

        // A deleted image never counts as a business card, so it takes the normal preview path.
        boolean isBusinessCard = image.getImageMode() == ImageMode.BUSINESS_CARD && !image.isDeleted();

        if (!isBusinessCard || !mActivity.getEvernoteAppHelper().isBusinessCardAllowed()) {
            mActivity.getImagePreviewFragment().onImageProcessed(image);
        }

        if (isBusinessCard) {
            handleBusinessCard(image);
        }
    }

    public void handleBusinessCard(MagicImage image) {
        if (mActivity.getEvernoteAppHelper().isBusinessCardAllowed()) {
            mActivity.launchCardScan(image, true);
        } else {
            // If showBusinessCardFle returns false, the image is switched to DOCUMENT mode
            // instead.
            if (!mActivity.showBusinessCardFle(image)) {
                mActivity.onModeChanged(image, ImageMode.DOCUMENT);
            }
        }
    }

    /**
     * Event value 0 is sent with the note_size paywall type.
     */
    private void trackNoteSizeReachedEvent() {
        mActivity.getEvernoteAppHelper().getTrackingHelper()
                .trackEvent("paywall-enforced", "paywall_type", "note_size", 0L);
    }
}

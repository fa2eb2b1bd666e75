package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.a_2;

import logging.Logger2;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.PerformanceTracker;
import com.evernote.android.multishotcamera.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingFragment extends BaseMagicFragment {

    @SuppressWarnings("unused")
    public static final String TAG = "TrackingFragment";

    /**
     * Bundle keys under which the two time trackers are saved and restored.
     */
    private static final String TIME_MAGIC_MODE = "TIME_MAGIC_MODE";
    private static final String TIME_PHOTO_MODE = "TIME_PHOTO_MODE";

    /**
     * Guards mExecutorService, which the lifecycle methods replace and execute() reads.
     */
    private final Object mExecutorLock = new Object();

    private ExecutorService mExecutorService;

    private TimeTracker mTimeMagicMode;
    private TimeTracker mTimePhotoMode;

    private MagicIntent mMagicIntent;

    /**
     * Facing seen at the previous preview start; it is read and updated only inside the tracking
     * runnable, so switch events compare consecutive preview starts.
     */
    private CameraController.CameraFacing mLastCameraType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        synchronized (mExecutorLock) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mImageContainer.addImageChangeListener(mImageChangeListener);
        mMagicIntent = mActivity.getMagicIntent();

        // A first creation starts with fresh trackers; a recreation restores the saved ones so the
        // accumulated times continue.
        if (savedInstanceState == null) {
            mTimeMagicMode = new TimeTracker();
            mTimePhotoMode = new TimeTracker();
        } else {
            mTimeMagicMode = savedInstanceState.getParcelable(TIME_MAGIC_MODE);
            mTimePhotoMode = savedInstanceState.getParcelable(TIME_PHOTO_MODE);
        }
    }

    @Override
    public void onDestroy() {
        ExecutorService executorService;
        synchronized (mExecutorLock) {
            executorService = mExecutorService;
            mExecutorService = null;

            // shutdown() lets tasks that are already queued finish. Because the field is nulled
            // first, any later execute() call runs its work inline rather than submitting to a
            // stopped executor.
            executorService.shutdown();
        }

        mImageContainer.removeImageChangeListener(mImageChangeListener);

        super.onDestroy();
    }

    @Override
    public void onExit(@NonNull MagicResultIntent intent) {
        // Exit is the only point where processing times and capture rates are reported.
        trackProcessingTime(intent);
    }

    @Override
    protected void onPreviewStarted() {
        // Runs on every preview start; the two parameter and capability reports guard themselves
        // with preference flags so that they fire only once.
        trackCameraTypeChanged();
        trackCameraParameters();
        trackAutoCaptureCapable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(TIME_MAGIC_MODE, mTimeMagicMode);
        outState.putParcelable(TIME_PHOTO_MODE, mTimePhotoMode);
    }

    @Override
    protected void onStateChangeExtension(State newState, State oldState) {
        // Only a direct switch between MAGIC and MANUAL counts as a mode change; for example,
        // SELFIE to MAGIC sends no mode-switch event.
        if (newState == State.MAGIC && oldState == State.MANUAL || newState == State.MANUAL && oldState == State.MAGIC) {
            trackModeChanged(newState);
        }
        // The old state is passed along because a manual capture is attributed to the mode it was
        // taken from.
        if (newState == State.CAPTURING_USER) {
            trackNewImage(false, oldState);
        } else if (newState == State.CAPTURING_MAGIC) {
            trackNewImage(true, oldState);
        }

        // Any state other than MAGIC stops this tracker, so it sums only the intervals spent in
        // MAGIC; the photo tracker works the same way for MANUAL.
        if (newState == State.MAGIC) {
            mTimeMagicMode.start();
        } else {
            mTimeMagicMode.stop();
        }

        if (newState == State.MANUAL) {
            mTimePhotoMode.start();
        } else {
            mTimePhotoMode.stop();
        }
    }

    /**
     * Submits the work while holding the lock, so onDestroy cannot shut the executor down between
     * the null check and the submission.
     */
    private void execute(Runnable runnable) {
        synchronized (mExecutorLock) {
            if (mExecutorService != null) {
                mExecutorService.execute(runnable);
                return;
            }
        }
        // no executor anymore, run on the calling thread
        runnable.run();
    }

    private TrackingHelper getTrackingHelper() {
        return mActivity.getEvernoteAppHelper().getTrackingHelper();
    }

    private void trackAutoCaptureCapable() {
        // The flag is set on the calling thread before the task is queued, so a second preview
        // start cannot queue a duplicate report.
        if (MagicPref.getBoolean(mActivity, "AUTO_CAPTURE_CAPABLE_TRACKED", false)) {
            return;
        }

        MagicPref.setBoolean(mActivity, "AUTO_CAPTURE_CAPABLE_TRACKED", true);
        execute(new Runnable() {
            @Override
            public void run() {
                boolean isCapable = AutoCaptureCapable.isCapable();
                if (isCapable) {
                    // A capable device sends one event; otherwise the reason picks the event, and
                    // a null or unlisted reason sends nothing.
                    TrackingHelper.Event.AUTO_CAPTURE_CAPABLE.track(getTrackingHelper());
                } else {
                    AutoCaptureCapable.Reason reason = AutoCaptureCapable.getReason();
                    if (reason != null) {
                        switch (reason) {
                            case SDK_VERSION:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_SDK_VERSION.track(getTrackingHelper());
                                break;
                            case HEAP_SIZE:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_HEAP.track(getTrackingHelper());
                                break;
                            case CPU_FREQUENCY:
                                TrackingHelper.Event.AUTO_CAPTURE_NOT_CAPABLE_CPU_FREQUENCY.track(getTrackingHelper());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    private void trackCameraParameters() {
        // Unlike the capability report, the flag here is set only inside the task after a back
        // camera with settings is confirmed, so front-camera preview starts keep retrying until
        // that happens.
        if (MagicPref.getBoolean(mActivity, "CAMERA_PARAMETERS_TRACKED", false)) {
            return;
        }

        execute(new Runnable() {
            @Override
            public void run() {
                final CameraSettings settings = mCameraHolder.getSettings();
                final CameraController.CameraFacing cameraType = mCameraHolder.getFacing();
                final TrackingHelper trackingHelper = getTrackingHelper();

                if (settings == null || cameraType != CameraController.CameraFacing.BACK) {
                    return;
                }

                MagicPref.setBoolean(mActivity, "CAMERA_PARAMETERS_TRACKED", true);

                // At this point the facing is always BACK, so the prefix is "back"; for example,
                // picture formats go to "picture_format_back".
                String prefix = cameraType.name().toLowerCase(Locale.US);
                // The label chooses between the legacy and API 2 names from isInitializing(), and
                // the hardware level is passed through a_2.v before being lowercased.
                trackingHelper.trackEvent("magic_mode",
                        (mCameraHolder.isInitializing() ? "hardware_level_api_1_legacy" : "hardware_level_api_2")
                                + "_" + prefix,
                        a_2.v(settings.getHardwareLevel()).toLowerCase(Locale.US),
                        0L);

                String eventName = "picture_format_" + prefix;
                for (int format : settings.getSupportedPictureFormats()) {
                    trackImageFormat(eventName, format, trackingHelper);
                }

                eventName = "preview_format_" + prefix;
                for (int format : settings.getSupportedPreviewFormats()) {
                    trackImageFormat(eventName, format, trackingHelper);
                }

                eventName = "camera_focus_" + prefix;
                List<CameraSettings.FocusMode> focusModes = settings.getSupportedFocusModes();
                // An empty focus-mode list still sends a "none" event, so the absence is recorded.
                if (focusModes.isEmpty()) {
                    trackingHelper.trackEvent("magic_mode", eventName, "none", 0L);
                } else {
                    for (CameraSettings.FocusMode focusMode : focusModes) {
                        trackingHelper.trackEvent("magic_mode", eventName, focusMode.name().toLowerCase(Locale.US), 0L);
                    }
                }
            }
        });
    }

    private void trackCameraTypeChanged() {
        execute(new Runnable() {
            @Override
            public void run() {
                CameraController.CameraFacing cameraType = mCameraHolder.getFacing();

                if (cameraType == null) {
                    // The camera type is not known yet.
                    return;
                }

                // The first known facing is only recorded, with no event; an event fires only when
                // the facing differs from the previous one.
                if (mLastCameraType != null && mLastCameraType != cameraType) {
                    switch (cameraType) {
                        case FRONT:
                            TrackingHelper.Event.SWITCH_TO_FRONT_CAM.track(getTrackingHelper());
                            break;

                        case BACK:
                            TrackingHelper.Event.SWITCH_TO_BACK_CAM.track(getTrackingHelper());
                            break;
                    }
                }
                mLastCameraType = cameraType;
            }
        });
    }

    private void trackImageFormat(String key, int format, TrackingHelper trackingHelper) {
        String formatName = CameraUtils.getImageFormatName(format);

        // A null or empty format name is reported as "Unidentified".
        if (TextUtils.isEmpty(formatName)) {
            formatName = "Unidentified";
        }

        trackingHelper.trackEvent("magic_mode", key, formatName, 0L);
    }

    private void trackImageProcessed(MagicImage magicImage) {
        execute(new Analytics(magicImage));
    }

    private void trackModeChanged(State newState) {
        execute(new Runnable() {
            @Override
            public void run() {
                switch (newState) {
                    case MANUAL:
                        TrackingHelper.Event.SWITCH_TO_MANUAL_MODE.track(getTrackingHelper());
                        break;

                    case MAGIC:
                        TrackingHelper.Event.SWITCH_TO_MAGIC_MODE.track(getTrackingHelper());
                        break;
                }
            }
        });
    }

    private void trackNewImage(final boolean autoCapture, final State oldState) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (autoCapture) {
                    TrackingHelper.Event.PICTURE_TAKEN_AUTO_CAPTURE.track(getTrackingHelper());
                } else {
                    switch (oldState) {
                        case MANUAL:
                            TrackingHelper.Event.PICTURE_TAKEN_MANUAL_MODE.track(getTrackingHelper());
                            break;

                        case MAGIC:
                            TrackingHelper.Event.PICTURE_TAKEN_MAGIC_MODE_MANUAL.track(getTrackingHelper());
                            break;

                        case SELFIE:
                            TrackingHelper.Event.PICTURE_TAKEN_FRONT_CAMERA.track(getTrackingHelper());
                            break;

                        default:
                            Logger2.warn("Tracking new image in an unrecognized state");
                            break;
                    }
                }
            }
        });
    }

    private void trackProcessingTime(@NonNull MagicResultIntent resultIntent) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The device key joins manufacturer and model with an underscore and labels every
                // event sent by this task.
                final String keyDevice = Build.MANUFACTURER + '_' + Build.MODEL;
                final TrackingHelper trackingHelper = getTrackingHelper();

                // processing time
                final long timeDocument = PerformanceTracker.get(3).getAverageTime();
                final long timePhoto = PerformanceTracker.get(6).getAverageTime();
                // Only positive averages are reported; zero means no measurement was taken.
                if (timeDocument > 0) {
                    trackingHelper.trackEvent("magic_mode", "document_processing_time_ms", keyDevice, timeDocument);
                }
                if (timePhoto > 0) {
                    trackingHelper.trackEvent("magic_mode", "photo_processing_time_ms", keyDevice, timePhoto);
                }

                // time spent in magic / photo mode
                if (mTimePhotoMode == null || mTimeMagicMode == null) {
                    return;
                }
                ArrayList<MagicImageResult> results = resultIntent.getImageResults();
                if (results == null || results.isEmpty()) {
                    return;
                }

                // Each result is counted as a document when it is in magic mode and as a photo
                // otherwise.
                int docCount = 0;
                int photoCount = 0;

                for (MagicImageResult result : results) {
                    if (result.isMagicMode()) {
                        docCount++;
                    } else {
                        photoCount++;
                    }
                }

                // Total time is the average multiplied by the count, divided by 1000; for example,
                // an average of 20000 with a count of 3 gives 60.0.
                double timeDocumentMode = mTimeMagicMode.getAverageTime() * mTimeMagicMode.getCount() / 1000.0;
                double timePhotoMode = mTimePhotoMode.getAverageTime() * mTimePhotoMode.getCount() / 1000.0;

                // A total of 3 or less is skipped, so a very short session does not yield an
                // inflated rate. With a total of 60.0 and 5 documents, round(60.0 / 60.0 * 5)
                // reports 5 per minute.
                if (timeDocumentMode > 3 && docCount > 0) {
                    long even = Math.round(60.0 / timeDocumentMode * (double) docCount);
                    trackingHelper.trackEvent("magic_mode", "documents_per_minute", keyDevice, even);
                }

                if (timePhotoMode > 3 && photoCount > 0) {
                    long even = Math.round(60.0 / timePhotoMode * (double) photoCount);
                    trackingHelper.trackEvent("magic_mode", "photos_per_minute", keyDevice, even);
                }
            }
        });
    }

    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {

        // -1 means no image is awaiting a processing result.
        private long mPendingId = -1L;

        @Override
        public void onImageAdded(MagicImage image, int index, int imageCount, boolean startUpdate) {
            // Only images added outside a start update are watched, and each new add replaces the
            // pending id, so only the latest such image is tracked.
            if (!startUpdate) {
                mPendingId = image.getId();
            }
        }

        @Override
        public void onImageUpdated(MagicImage image, int index, int imageCount, @NonNull Set<MagicImage.Field<?>> changes) {
            // The event fires once, when the watched image's mode changes to a final value;
            // resetting the id prevents repeat reports for that image.
            if (image.getId() == mPendingId && changes.contains(MagicImage.IMAGE_MODE) && image.getImageMode() != ImageMode.RAW && image.getImageMode() != ImageMode.PROCESSING) {
                mPendingId = -1L;
                trackImageProcessed(image);
            }
        }
    };

    private class Analytics implements Runnable {

        private final MagicImage mImage;

        public Analytics(MagicImage image) {
            mImage = image;
        }

        @Override
        public void run() {
            // A missing detected mode is reported as PHOTO.
            ImageMode result = mImage.getDetectedMode();
            if (result == null) {
                result = ImageMode.PHOTO;
            }
            boolean isMagicMode = mImage.isMagicMode();

            // Only magic-mode images send a "picture_processed" event; other images are ignored.
            if (isMagicMode) {
                String value = result.name().toLowerCase(Locale.US);
                getTrackingHelper().trackEvent("magic_mode", "picture_processed", value, 0L);
            }
        }
    }
}

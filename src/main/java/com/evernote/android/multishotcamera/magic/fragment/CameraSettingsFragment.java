/*
 * Configures the camera on open and on state changes, and times magic-mode processing to find out
 * which JPEG sizes are too slow. On open it stores the facing and picks a picture size capped by
 * the GPU texture limit. It prefers a size from a list filtered against the sizes stored as slow.
 * An image listener times one magic image at a time from PROCESSING until its mode changes again,
 * and a single-thread executor saves up to four durations in preferences. When the fourth slot
 * fills and the average is over 12 seconds, the current JPEG size is stored as slow and tracking
 * stops. Preview states also get a focus mode and the last saved flash mode.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.SizeSelector;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.camera.util.TimeTracker;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;

import preview.AreaRangeFilter;
import preview.FixedSizeSelector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Applies picture size, focus and flash settings to the camera and tracks the processing times of captured images.
 */
public class CameraSettingsFragment extends BaseMagicFragment {

    public static final String TAG = "CameraSettingsFragment";

    private static final String EXTRA_STOP_PROCESSING_TIME_TRACKING = "EXTRA_STOP_PROCESSING_TIME_TRACKING";
    /**
     * Lazily created and shared by all instances; it runs focus changes and duration saving one
     * after another, off the caller's thread.
     */
    private static ExecutorService executorService;
    /**
     * Times only one image at a time; the image is chosen by the listener below.
     */
    private final TimeTracker mPageCamTimeTracker = new TimeTracker();
    /**
     * Set once the average is too slow; it is kept across recreation through the saved state, so
     * timing does not restart.
     */
    private boolean mStopProcessingTimeTracking;
    private final MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {
        // Id of the image being timed; 0 stands for no image.
        private long mId;

        @Override
        public void onImageUpdated(final MagicImage image, int oldIndex, int newIndex, @NonNull Set<MagicImage.Field<?>> changedFields) {
            if (!changedFields.contains(MagicImage.IMAGE_MODE)) {
                return;
            }

            // Timing starts only when no other image is being timed, so magic images that are
            // processing at the same time are ignored.
            if (image.getImageMode() == ImageMode.PROCESSING && mId == 0 && image.isMagicMode() && !mStopProcessingTimeTracking) {
                mId = image.getId();
                mPageCamTimeTracker.start();

            } else if (image.getId() == mId) {
                mId = 0;
                mPageCamTimeTracker.stop();

                getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        saveProcessingTime(image);
                    }
                });

            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false on a fresh create.
        mStopProcessingTimeTracking = savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_STOP_PROCESSING_TIME_TRACKING, false);

        // Added here and removed in onDestroy, so the container holds the listener only while the
        // fragment exists.
        mImageContainer.addImageChangeListener(mImageChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(EXTRA_STOP_PROCESSING_TIME_TRACKING, mStopProcessingTimeTracking);
    }

    @Override
    public void onDestroy() {
        mImageContainer.removeImageChangeListener(mImageChangeListener);
        super.onDestroy();
    }

    @Override
    protected void onCameraOpened() {
        // Stored so that getLastCameraType can reopen the same facing.
        MagicPref.setString(mActivity, "LAST_CAMERA_TYPE", mCameraHolder.getFacing().toString());

        CameraSettings settings = mCameraHolder.getSettings();
        if (settings == null) {
            Logger2.warn("Settings are null, camera might be in a bad state");
            return;
        }

        // ask for supported resolutions and check them
        List<SizeSupport> supportedJpegSizes = settings.getSupportedJpegSizes();

        // First choice is taken from all supported sizes, capped by getMaxImageSize.
        SizeSupport pictureSize = new SizeSelector.MaxDimensionSelector(getMaxImageSize())
                .select(supportedJpegSizes, mTextureView.getWidth(), mTextureView.getHeight());

        // exclude slow resolutions
        supportedJpegSizes = filterSlowJpegResolutions(supportedJpegSizes);

        // select sizes again
        SizeSupport slowOptimizedPictureSize = new SizeSelector.MaxAreaSelector(8100000)
                .select(supportedJpegSizes, mTextureView.getWidth(), mTextureView.getHeight());

        // prefer the size without slow resolutions unless it is missing or larger than the first one
        if ((slowOptimizedPictureSize != null || pictureSize == null)
                && (slowOptimizedPictureSize == null || pictureSize == null
                || slowOptimizedPictureSize.getWidth() <= pictureSize.getWidth() && slowOptimizedPictureSize.getHeight() <= pictureSize.getHeight())) {

            pictureSize = slowOptimizedPictureSize;
        }

        Logger2.info("pictureSize: %s", pictureSize);
        if (pictureSize != null) {
            mCameraHolder.setJpegSizeFinder(new FixedSizeSelector(pictureSize), true);
        }
    }

    /**
     * Reports the new applied {@link CameraSettings} changes.
     *
     * @param appliedSettings The object containing all the changes we applied to the camera.
	 */
    @Override
    protected void onCameraSettingsChange(@NonNull CameraSettings.AppliedSettings appliedSettings) {
        // The flash mode is saved under a key built by createKeyForCameraType, and
        // onPreviewStarted reads it back.
        if (appliedSettings.hasSetting(CameraSettings.FLASH_MODE_KEY)) {
            Enum flashMode = appliedSettings.getNewSnapshot().getFlashMode();
            if (flashMode != null) {
                MagicPref.setString(mActivity, MagicPref.createKeyForCameraType("LAST_FLASH_MODE"), flashMode.toString());
            }
        }
    }

    /**
     * Double-checked creation, so concurrent first calls share a single executor.
     */
    private static ExecutorService getExecutorService() {
        if (executorService == null) {
            synchronized (CameraSettingsFragment.class) {
                if (executorService == null) {
                    executorService = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executorService;
    }

    /**
     * Falls back to BACK when nothing is stored. valueOf throws IllegalArgumentException if the
     * stored text matches no constant.
     */
    public static CameraController.CameraFacing getLastCameraType(@NonNull Context context) {
        String lastCameraType = MagicPref.getString(context, "LAST_CAMERA_TYPE", null);

        if (!TextUtils.isEmpty(lastCameraType)) {
            return CameraController.CameraFacing.valueOf(lastCameraType);
        } else {
            return CameraController.CameraFacing.BACK;
        }
    }

    /**
     * Null when nothing is stored, and onPreviewStarted then leaves the flash untouched.
     */
    private static CameraSettings.FlashMode getLastFlashMode(@NonNull Context context) {
        String lastFlashMode = MagicPref.getString(context, MagicPref.createKeyForCameraType("LAST_FLASH_MODE"), null);
        if (!TextUtils.isEmpty(lastFlashMode)) {
            return CameraSettings.FlashMode.valueOf(lastFlashMode);
        }

        return null;
    }

    /**
     * Sizes are stored as their toString text; getSlowJpegSizes reads them back with
     * SizeSupport.parseSize.
     */
    private void setSlowJpegSizes(Set<SizeSupport> slowJpegSizes) {
        Set<String> strings = new HashSet<>();
        for (SizeSupport sizeSupport : slowJpegSizes) {
            strings.add(sizeSupport.toString());
        }

        MagicPref.setStringSet(mActivity, "SLOW_JPEG_SIZES", strings);
    }

    private Set<SizeSupport> getSlowJpegSizes() {
        Set<SizeSupport> slowJpegSizes = new HashSet<>();
        Set<String> strings = MagicPref.getStringSet(mActivity, "SLOW_JPEG_SIZES", null);
        if (strings == null || strings.isEmpty()) {
            return slowJpegSizes;
        }

        // Entries that do not parse are logged and skipped.
        for (String sizeStr : strings) {
            try {
                slowJpegSizes.add(SizeSupport.parseSize(sizeStr));
            } catch (NumberFormatException e) {
                Logger2.INSTANCE.log(6, null, e, null);
            }
        }

        return slowJpegSizes;
    }

    /**
     * Filtering runs only after a slow size has been recorded. It keeps sizes with areas from
     * 2500000 to 8100000 and then removes the stored slow ones, which relies on the equality of
     * the parsed SizeSupport values.
     */
    private List<SizeSupport> filterSlowJpegResolutions(List<SizeSupport> supportedJpegSizes) {
        Set<SizeSupport> slowJpegSizes = getSlowJpegSizes();
        if (slowJpegSizes.isEmpty()) {
            // no slow jpeg sizes detected
            return supportedJpegSizes;
        }

        AreaRangeFilter selector = new AreaRangeFilter(2500000, 8100000);
        List<SizeSupport> filteredSizes = selector.filter(supportedJpegSizes);
        filteredSizes.removeAll(slowJpegSizes);

        // fall back to all supported sizes if nothing is left
        return filteredSizes.isEmpty() ? supportedJpegSizes : filteredSizes;
    }

    /**
     * Runs on the executor. Example: stored slots 3000, 4000, 5000, 0 and a new time of 6000 fill
     * slot 3. The total is 18000 and the average is (4500+500)/1000 = 5 seconds, which is accepted
     * and saved. A total of 60000 gives 15 seconds, which marks the size as slow.
     */
    private void saveProcessingTime(MagicImage image) {
        if (mStopProcessingTimeTracking) {
            return;
        }

        // Reset so a stale time is never used again; 0 means nothing was measured.
        long processingTime = mPageCamTimeTracker.getLastTime();
        mPageCamTimeTracker.reset();

        if (processingTime == 0) {
            return;
        }

        if (image.getDetectedMode() == null || image.getDetectedMode() == ImageMode.PHOTO) {
            return;
        }

        // ignore processing time of photos
        Logger2.info("MagicMode processing duration %d", processingTime);

        // save the current processing time in one of the 4 slots
        long[] durations = getProcessingDurations();

        int indexToSet = -1;
        long accumulatedDuration = processingTime;
        for (int i = 0; i < durations.length; ++i) {
            if (durations[i] == 0) {
                durations[i] = processingTime;
                indexToSet = i;
                break;

            } else {
                accumulatedDuration += durations[i];
            }
        }

        // The average is checked only when this shot fills the last slot; earlier slots are simply
        // saved.
        if (indexToSet != -1 && indexToSet == durations.length - 1) {
            // average duration in seconds, rounded
            long averageDuration = (accumulatedDuration / durations.length + 500) / 1000;
            if (!isAcceptableProcessingTime(averageDuration)) {
                // Clearing the stored durations together with setting the stop flag means no more
                // durations are recorded.
                MagicPref.remove(mActivity, "PROCESSING_DURATION");
                mStopProcessingTimeTracking = true;
                return;
            }
        } else if (indexToSet == -1) {
            // all slots are filled already
            return;
        }

        setProcessingDurations(durations);
    }

    /**
     * The limit is 12 seconds on the rounded average. A slower average adds the current JPEG size
     * to the slow set, which filterSlowJpegResolutions drops the next time the camera opens.
     */
    private boolean isAcceptableProcessingTime(long processingDuration) {
        if (processingDuration <= 12) {
            // everything is fine
            return true;
        }

        SizeSupport jpegSize = mCameraHolder.getJpegSize();
        Set<SizeSupport> slowJpegSizes = getSlowJpegSizes();
        slowJpegSizes.add(jpegSize);
        setSlowJpegSizes(slowJpegSizes);

        return false;
    }

    /**
     * Only positive durations are written, so empty slots are not stored.
     */
    private void setProcessingDurations(long[] durations) {
        Set<String> strings = new HashSet<>();
        for (long duration : durations) {
            if (duration > 0) {
                strings.add(String.valueOf(duration));
            }
        }

        MagicPref.setStringSet(mActivity, "PROCESSING_DURATION", strings);
    }

    /**
     * Four slots, where 0 means empty. Stored entries fill the slots from index 0 in set iteration
     * order, and unparsable entries are logged without leaving a gap.
     */
    private long[] getProcessingDurations() {
        long[] durations = new long[4];
        Set<String> strings = MagicPref.getStringSet(mActivity, "PROCESSING_DURATION", null);
        if (strings == null || strings.isEmpty()) {
            return durations;
        }

        int i = 0;
        for (String duration : strings) {
            try {
                durations[i] = Long.parseLong(duration);
                ++i;
            } catch (NumberFormatException e) {
                Logger2.INSTANCE.log(6, null, e, null);
            }
        }

        return durations;
    }

    /**
     * Never below 4096. For example, a GPU limit of 2048 gives 4096, and 8192 stays 8192.
     */
    private int getMaxImageSize() {
        int gpuMaxSize = GpuSizeView.get().getMaxSize();
        return Math.max(gpuMaxSize, 4096);
    }

    @Override
    public void onStateChangeExtension(final State newState, State oldState) {
        // The focus change runs on the executor for preview states only.
        if (newState.isPreviewState()) {
            getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    changeCameraSettings(newState);
                }
            });
        }

        // WAS_MAGIC_MODE is left unchanged for all other states.
        if (newState == State.MAGIC) {
            MagicPref.setBoolean(mActivity, "WAS_MAGIC_MODE", true);
        } else if (newState == State.MANUAL || newState == State.SELFIE) {
            MagicPref.setBoolean(mActivity, "WAS_MAGIC_MODE", false);
        }
    }

    /**
     * Does nothing until the preview has started or when no settings are available.
     */
    private void changeCameraSettings(State state) {
        CameraSettings settings = mCameraHolder.getSettings();
        if (!isPreviewStarted() || settings == null) {
            return;
        }

        CameraSettings.Editor editor = settings.edit();

        CameraSettings.FocusMode focusMode = getFocusMode(settings, state);
        if (focusMode != null) {
            editor.setFocusMode(focusMode);
        }

        editor.execute();
    }

    @Nullable
    private CameraSettings.FocusMode getFocusMode(@NonNull CameraSettings settings, State state) {
        switch (state) {
            case MAGIC:
            case SELFIE:
            case MANUAL:
                CameraSettings.FocusMode continuousPicture = CameraSettings.FocusMode.CONTINUOUS_PICTURE;
                if (settings.supportsFocusMode(continuousPicture)) {
                    return continuousPicture;
                }

                CameraSettings.FocusMode auto = CameraSettings.FocusMode.AUTO;
                if (settings.supportsFocusMode(auto)) {
                    return auto;
                }
                break;

            case CAPTURING_MAGIC:
            case CAPTURING_USER:
                // do nothing (in particular don't mess with the focus mode)
                break;
        }

        return null;
    }

    @Override
    protected void onPreviewStarted() {
        // Restores the flash mode saved for this camera type.
        CameraSettings.FlashMode flashMode = getLastFlashMode(mActivity);
        if (flashMode != null) {
            CameraSettings.Editor editor = mCameraHolder.getSettings().edit();
            editor.setFlashMode(flashMode);
            editor.execute();
        }
    }
}

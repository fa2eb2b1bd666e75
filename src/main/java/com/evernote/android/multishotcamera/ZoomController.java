/*
 * Turns pinch gestures into digital zoom on the shared CameraController, and can also animate the
 * zoom to a target on a background thread. Touch events enter through processTouchEvent, which
 * reads the camera's maximum zoom once the preview is ready and then feeds the
 * ScaleGestureDetector. At the start of a pinch the finger span and the current zoom are recorded.
 * Each scale step then maps the span ratio to a zoom between that start zoom and either the
 * maximum zoom or 1.0.
 */
package com.evernote.android.multishotcamera;

import app.util.CommonUtils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import logging.Logger2;

import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraController;

/**
 * Handles zooming with the camera
 */
public class ZoomController {

    private final CameraController mCameraHolder;
    private final ScaleGestureDetector mScaleGestureDetector;

    /**
     * Set once the max zoom has been read and never reset, so mMaxZoom comes from the first ready
     * camera only.
     */
    private boolean mCameraParametersInitialized;

    // scale gesture
    private float mInitialSpan;
    private float mMaxScaleFactor;
    private float mMinScaleFactor;
    private float mInitialZoom;
    private float mMaxZoom;

    public ZoomController(Activity activity) {
        mCameraHolder = CameraController.getInstance();

        mScaleGestureDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mInitialSpan = detector.getCurrentSpan();
                // The scale-factor bounds reset to 2.2 and 0.5 at each pinch and only widen during
                // it. Zoom therefore reaches its limit at these ratios, or at whatever wider ratio
                // the fingers reach.
                mMaxScaleFactor = 2.2f;
                mMinScaleFactor = 0.5f;

                // If the camera is not ready, mInitialZoom keeps its value from the previous
                // pinch.
                if (isCameraReady()) {
                    mInitialZoom = mCameraHolder.getSettings().getZoomDigital();
                }

                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A zero initial span would divide by zero, so such gestures are ignored.
                if (mInitialSpan > 0f && isCameraReady()) {
                    float scaleFactor = detector.getCurrentSpan() / mInitialSpan;
                    handleScale(scaleFactor);
                }

                return true;
            }
        });
    }

    /**
     * Handles the zoom on a scale gesture
     *
     * @param scaleFactor scale factor, bigger means zoom in, smaller means zoom out
     */
    private void handleScale(float scaleFactor) {
        mMaxScaleFactor = Math.max(mMaxScaleFactor, scaleFactor);
        mMinScaleFactor = Math.min(mMinScaleFactor, scaleFactor);

        float zoom;
        if (scaleFactor > 1.0f) {
            // Example: with the upper bound at 2.2, a factor of 1.6 gives progress 0.6 / 1.2 =
            // 0.5, which mapValue combines with the max and initial zoom.
            float scaleProgressRelative = (scaleFactor - 1.0f) / (mMaxScaleFactor - 1.0f);
            zoom = CommonUtils.mapValue(mMaxZoom, mInitialZoom, scaleProgressRelative, mInitialZoom);
        } else {
            float factor = 1.0f;
            // Zoom-out progress uses inverse factors. With a minimum of 0.5, a factor of 0.8 gives
            // (1.25 - 1) / (2 - 1) = 0.25, so an initial zoom of 3.0 moves a quarter of the way
            // toward 1.0 and becomes 2.5.
            float scaleProgressRelative = ((1.0f / scaleFactor) - factor) / ((1.0f / mMinScaleFactor) - factor);
            float correction = mInitialZoom - 1.0f;
            zoom = (scaleProgressRelative * correction * -1.0f) + mInitialZoom;
        }

        CameraSettings.Editor editor = mCameraHolder.getSettings().edit();
        editor.setZoomDigital(zoom);
        editor.execute();
    }

    /**
     * Initializes the max zoom once, if the camera is ready
     */
    private void initCameraParameters() {
        if (!mCameraParametersInitialized && isCameraReady()) {
            mMaxZoom = mCameraHolder.getSettings().getMaxZoomDigital();
            mCameraParametersInitialized = true;
        }
    }

    @SuppressWarnings("RedundantIfStatement")
    private boolean isCameraReady() {
        if (!mCameraHolder.isPreviewStarted()) {
            Logger2.warn("Preview not started");
            return false;
        }

        CameraSettings settings = mCameraHolder.getSettings();
        if (settings == null) {
            Logger2.warn("Camera settings null");
            return false;
        }

        if (!settings.isZoomSupported()) {
            Logger2.warn("Zoom digital not supported");
            return false;
        }

        return true;
    }

    /**
     * Sets the camera zoom in steps
     *
     * @param targetZoom target zoom value
     * @param timeInMs   time in which it should be reached, in ms
     */
    public void animateZoom(final float targetZoom, final long timeInMs) {
        // Runs on a new thread because it sleeps between steps. Each call starts its own thread,
        // so overlapping calls both write the zoom.
        new Thread() {
            @Override
            public void run() {
                CameraSettings settings = mCameraHolder.getSettings();
                if (settings == null) {
                    return;
                }

                final float initialZoom = settings.getZoomDigital();
                // About 16 ms per step: for example, 300 ms gives 19 interpolated writes (at 0,
                // 16, …, 288) before the final exact write.
                final int stepSizeInMs = 16;

                long started = 0;
                // The loop ends early if the preview stops, but the final write still runs with
                // the last settings fetched.
                while (started < timeInMs && mCameraHolder.isPreviewStarted()) {
                    settings = mCameraHolder.getSettings();
                    if (settings == null) {
                        return;
                    }

                    float progress = (float) started / (float) timeInMs;
                    float zoom = progress * (targetZoom - initialZoom) + initialZoom;

                    CameraSettings.Editor editor = settings.edit();
                    editor.setZoomDigital(zoom);
                    editor.execute();

                    SystemClock.sleep(stepSizeInMs);
                    started += stepSizeInMs;
                }

                CameraSettings.Editor editor = settings.edit();
                editor.setZoomDigital(targetZoom);
                editor.execute();
            }
        }.start();
    }

    /**
     * Process a touch event and return if the event was consumed
     *
     * @param event the touch event
     * @return {@code true} if the event was consumed
     */
    public boolean processTouchEvent(MotionEvent event) {
        // Runs before gesture handling so that mMaxZoom is set by the time onScale needs it.
        initCameraParameters();

        return mScaleGestureDetector.onTouchEvent(event);
    }
}

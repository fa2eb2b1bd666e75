/*
 * Holds the mutable state of one camera session for the controller: facing, opened and preview
 * flags, the cached texture view and chosen sizes, size selectors, the pending focus callback and
 * two counters. Every method except getFrameCallbacks and toString is synchronized on the
 * CameraState instance. A single read or write is therefore atomic, but a read followed by a write
 * is not. Frame listeners live in a nested dispatcher that implements FrameCallback itself, so one
 * object can receive frames and pass them on to every registered listener.
 */
package com.evernote.android.camera;

import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera state model object.
 *
 */
class CameraState {

    /**
     * Guards its list with the list's own lock, separate from CameraState's lock, so delivering
     * frames does not contend with the state accessors.
     */
    public static class FrameCallbackDispatcher implements CameraController.FrameCallback {

        private final List<CameraController.FrameCallback> callbacks;

        {
            callbacks = new ArrayList<>();
        }

        public void addCallback(CameraController.FrameCallback callback) {
            // Adding the dispatcher to itself would make onFrame call itself without end, so that
            // is rejected.
            if (this == callback) {
                throw new IllegalArgumentException();
            }

            synchronized (callbacks) {
                // Duplicates are ignored according to equals, so a listener registered twice still
                // gets each frame once. A null callback is accepted and stored.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }

        public boolean hasCallbacks() {
            synchronized (callbacks) {
                return !callbacks.isEmpty();
            }
        }

        public void removeCallback(CameraController.FrameCallback callback) {
            synchronized (callbacks) {
                // Removes one matching entry; removing a callback that was never registered does
                // nothing.
                callbacks.remove(callback);
            }
        }

        @Override
        public void onFrame(byte[] bytes, int width, int height, int rotation) {
            List<CameraController.FrameCallback> callbackList;

            // The list is copied under the lock and delivered outside it. A listener may then add
            // or remove callbacks from inside onFrame without a ConcurrentModificationException,
            // and slow listeners do not block registration. Such changes take effect from the next
            // frame.
            synchronized (callbacks) {
                if (callbacks.isEmpty()) {
                    return;
                }

                callbackList = new ArrayList<>(callbacks);
            }

            for (int i = 0, size = callbackList.size(); i < size; i++) {
                CameraController.FrameCallback callback = callbackList.get(i);
                // Any null added through addCallback is skipped here.
                if (callback != null) {
                    // Every listener receives the same byte array, so a change one listener makes
                    // is visible to the listeners after it.
                    callback.onFrame(bytes, width, height, rotation);
                }
            }
        }
    }

    private CameraController.CameraFacing cameraType;
    private boolean cameraOpened;

    /**
     * Both counters start at zero and only grow, by one for each call to their increment method.
     */
    private int runtimeId;
    private int previewSessionId;

    private boolean previewStarted;

    /**
     * The pending autofocus callback; OneShotFocusCallback sets it back to null once focus is
     * reported.
     */
    private CameraController.FocusCallback focusCallback;

    /**
     * The field is final and the dispatcher locks internally, which is why getFrameCallbacks needs
     * no synchronization.
     */
    private final FrameCallbackDispatcher frameCallbacks;

    private boolean camera2LegacyDevice;

    private AutoFitTextureView cachedTextureView;

    /**
     * The selectors, cached sizes and texture view are independent fields; nothing here keeps a
     * cached size in step with the selector that produced it.
     */
    private SizeSelector previewSizeFinder;
    private SizeSelector jpegSizeFinder;

    private SizeSupport cachedPreviewSize;
    private SizeSupport cachedJpegSize;

    @Override
    public String toString() {
        return "CameraState{" +
                "mCameraType=" + cameraType +
                ", mCameraOpened=" + cameraOpened +
                ", mRuntimeId=" + runtimeId +
                ", mPreviewSessionId=" + previewSessionId +
                ", mPreviewStarted=" + previewStarted +
                ", mFocusCallback=" + focusCallback +
                ", mCachedTextureView=" + cachedTextureView +
                ", mPreviewSizeFinder=" + previewSizeFinder +
                ", mJpegSizeFinder=" + jpegSizeFinder +
                ", mCachedPreviewSize=" + cachedPreviewSize +
                ", mCachedJpegSize=" + cachedJpegSize +
                ", mCamera2LegacyDevice=" + camera2LegacyDevice +
                '}';
    }

    /**
     * Only the facing is set here: flags start false, counters at zero and the other references
     * null.
     */
    public CameraState(CameraController.CameraFacing face) {
        this.cameraType = face;
        frameCallbacks = new FrameCallbackDispatcher();
    }

    public synchronized void setPreviewSizeFinder(SizeSelector sizeFinder) {
        this.previewSizeFinder = sizeFinder;
    }

    public synchronized void setPreviewStarted(boolean previewStarted) {
        this.previewStarted = previewStarted;
    }

    public synchronized void addFrameCallback(final CameraController.FrameCallback callback) {
        frameCallbacks.addCallback(callback);
    }

    public synchronized SizeSupport getCachedJpegSize() {
        return cachedJpegSize;
    }

    public synchronized SizeSupport getCachedPreviewSize() {
        return cachedPreviewSize;
    }

    public synchronized AutoFitTextureView getCachedTextureView() {
        return cachedTextureView;
    }

    public synchronized CameraController.CameraFacing getCameraType() {
        return cameraType;
    }

    public synchronized CameraController.FocusCallback getFocusCallback() {
        return focusCallback;
    }

    public FrameCallbackDispatcher getFrameCallbacks() {
        return frameCallbacks;
    }

    public synchronized SizeSelector getJpegSizeFinder() {
        return jpegSizeFinder;
    }

    public synchronized int getPreviewSessionId() {
        return previewSessionId;
    }

    public synchronized SizeSelector getPreviewSizeFinder() {
        return previewSizeFinder;
    }

    public synchronized int getRuntimeId() {
        return runtimeId;
    }

    /**
     * This takes CameraState's lock and then the dispatcher's list lock; onFrame takes only the
     * list lock.
     */
    public synchronized boolean hasFrameCallbacks() {
        return frameCallbacks.hasCallbacks();
    }

    public synchronized void incrementPreviewSessionId() {
        previewSessionId++;
    }

    public synchronized void incrementRuntimeId() {
        runtimeId++;
    }

    public synchronized boolean isCamera2LegacyDevice() {
        return camera2LegacyDevice;
    }

    public synchronized boolean isCameraOpened() {
        return cameraOpened;
    }

    public synchronized boolean isPreviewStarted() {
        return previewStarted;
    }

    public synchronized void removeFrameCallback(CameraController.FrameCallback callback) {
        this.frameCallbacks.removeCallback(callback);
    }

    public synchronized void setCachedJpegSize(SizeSupport size) {
        this.cachedJpegSize = size;
    }

    public synchronized void setCachedPreviewSize(SizeSupport size) {
        this.cachedPreviewSize = size;
    }

    public synchronized void setCachedTextureView(AutoFitTextureView textureView) {
        this.cachedTextureView = textureView;
    }

    public synchronized void setCamera2LegacyDevice(boolean camera2LegacyDevice) {
        this.camera2LegacyDevice = camera2LegacyDevice;
    }

    public synchronized void setCameraOpened(boolean cameraOpened) {
        this.cameraOpened = cameraOpened;
    }

    public synchronized void setCameraType(CameraController.CameraFacing cameraFacing) {
        this.cameraType = cameraFacing;
    }

    public synchronized void setFocusCallback(CameraController.FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    public synchronized void setJpegSizeFinder(SizeSelector sizeFinder) {
        this.jpegSizeFinder = sizeFinder;
    }

}

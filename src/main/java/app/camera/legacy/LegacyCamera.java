/*
 * Adapts the legacy android.hardware.Camera API to the CameraDevice2 interface. The constructor
 * queries every camera once and remembers the first back and first front id. open() binds a Camera
 * to a settings object and installs error and focus-move callbacks, so it must run before the
 * settings, preview, focus, capture or frame-callback methods. startPreview applies sizes, JPEG
 * orientation and the texture, then remembers the view and sizes so the picture callback can
 * restart preview. Focus progress is published through CameraDevice2.CameraParamsHolder by
 * autoFocus, cancelAutoFocus and the move listener, and release() clears the camera, id and
 * settings.
 */
package app.camera.legacy;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraController.CameraFacing;
import com.evernote.android.camera.CameraDevice2;
import com.evernote.android.camera.CameraErrorForwarder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import logging.Logger2;
import legacyalt.AltLegacyCameraSettings;
import preview.ScreenSizeHelper;

import java.util.ArrayList;
import java.util.List;

public class LegacyCamera implements CameraDevice2 {

    /**
     * A value of -1 means no camera with that facing was found; isConnected and getCameraId pass
     * this value through unchanged.
     */
    private int backCameraId = -1;
    private int frontCameraId = -1;

    /**
     * Indexed by camera id, with a null entry for each id whose info query threw, so its length
     * always equals the reported camera count.
     */
    private Camera.CameraInfo[] cameraInfos;

    /**
     * Set by open and reset to -1 by release; transformPreview does nothing while it is -1.
     */
    private int currentCameraId;
    private Camera camera;
    private LegacyCameraSettings cameraSettings;
    private AutoFitTextureView previewView;
    private SizeSupport previewSizeSupport;
    private SizeSupport pictureSizeSupport;
    /**
     * Written only by setWrapped and read only in open, so it affects the next camera opened
     * rather than the current one.
     */
    private boolean altSettingsEnabled;
    private CameraErrorForwarder errorCallback;
    /**
     * Holds the byte arrays queued with the camera for preview frames; null when no frame listener
     * is installed.
     */
    private byte[][] previewBuffers;

    public LegacyCamera() {
        List<Camera.CameraInfo> cameraInfoList = new ArrayList<>();
        for (int i = 0, n = Camera.getNumberOfCameras(); i < n; i++) {
            Camera.CameraInfo cameraInfo;
            try {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
            } catch (Exception e) {
                // A null placeholder keeps later entries aligned with their camera ids, and
                // continue skips the facing check for the failed id.
                Logger2.INSTANCE.log(6, null, e, null);
                cameraInfoList.add(null);
                continue;
            }
            cameraInfoList.add(cameraInfo);

            // Only the first camera of each facing is kept, e.g. ids 0 back, 1 front, 2 back give
            // backCameraId 0 and frontCameraId 1; other facing values are ignored.
            switch (cameraInfo.facing) {
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    if (backCameraId == -1) {
                        backCameraId = i;
                    }
                    break;
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    if (frontCameraId == -1) {
                        frontCameraId = i;
                    }
                    break;
            }
        }

        cameraInfos = cameraInfoList.toArray(new Camera.CameraInfo[cameraInfoList.size()]);
    }

    /*package*/ static void handleCameraError(LegacyCamera legacyCamera, int error) {
        String errorText = "CAMERA_ERROR_UNKNOWN";
        switch (error) {
            case Camera.CAMERA_ERROR_UNKNOWN:
                CameraErrorForwarder camError = legacyCamera.errorCallback;
                if (camError != null) {
                    camError.reportError(CameraErrorForwarder.ErrorLevel.NON_RECOVERABLE);
                } else {
                    Logger2.error(errorText);
                }
                break;
            case Camera.CAMERA_ERROR_SERVER_DIED:
                errorText = "CAMERA_ERROR_SERVER_DIED";
                if (legacyCamera.errorCallback != null) {
                    legacyCamera.errorCallback
                            .reportError(CameraErrorForwarder.ErrorLevel.RECOVERABLE);
                } else {
                    Logger2.error(errorText);
                }
                break;
        }
    }

    private int getCameraId(@NonNull CameraFacing cameraFacing) {
        switch (cameraFacing) {
            case BACK:
                return backCameraId;
            case FRONT:
                return frontCameraId;
            default:
                // Any facing other than BACK or FRONT is rejected here, and open and isConnected
                // propagate the exception.
                throw new IllegalArgumentException("not implemented");
        }
    }

    /**
     * Returns true only when the current size differs from expected and expected appears in the
     * supported list; the caller then pushes params to the camera. For example, a current
     * 1920x1080 with an expected 1280x720 that is supported sets 1280x720 and returns true, while
     * an unsupported expected size leaves params untouched and returns false.
     */
    private boolean applySize(@NonNull Camera.Parameters params, @Nullable SizeSupport expected,
                              boolean preview) {
        boolean needsChange = false;

        String tag = preview ? "preview" : "picture";

        Logger2.debug("Set size %s", tag);

        Camera.Size currentSize = preview ? params.getPreviewSize() : params.getPictureSize();
        List<Camera.Size> supportedSizes = preview ?
                params.getSupportedPreviewSizes() : params.getSupportedPictureSizes();

        if (!sizesMatch(currentSize, expected)) {
            Logger2.debug("Current %s size %dx%d is different",
                    tag, currentSize.width, currentSize.height);

            for (Camera.Size size : supportedSizes) {
                if (sizesMatch(size, expected)) {
                    needsChange = true;
                    break;
                }
            }

            if (needsChange) {
                Logger2.debug("Found matching %s size", tag);
            } else {
                Logger2.debug("Didn't find matching %s size", tag);
            }
        } else {
            Logger2.debug("Current %s size is equal %s", tag, expected);
        }

        if (needsChange) {
            Logger2.debug("Setting %s size %s", tag, expected);
            if (preview) {
                params.setPreviewSize(expected.getWidth(), expected.getHeight());
            } else {
                params.setPictureSize(expected.getWidth(), expected.getHeight());
            }
            return true;
        }

        Logger2.debug("Skip setting %s size", tag);
        return false;
    }

    /**
     * Two nulls count as a match; one null never does; otherwise width and height must both be
     * equal.
     */
    private static boolean sizesMatch(@Nullable Camera.Size currentSize,
                                      @Nullable SizeSupport expected) {
        // check if both are NULL
        if (currentSize == null && expected == null) {
            return true;
        }

        if (currentSize == null || expected == null) {
            return false;
        }

        return currentSize.width == expected.getWidth() && currentSize.height == expected.getHeight();
    }

    @Override
    public int getCameraCount() throws Exception {
        return cameraInfos.length;
    }

    @Override
    public void setFrameCallbacks(@Nullable CameraController.FrameCallback listener) throws Exception {
        if (listener != null) {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = params.getPreviewSize();
            int imageBufferSize = CameraUtils
                    .getImageBufferSize(size.width, size.height, params.getPreviewFormat());

            previewBuffers = new byte[2][];
            for (int i = 0; i < previewBuffers.length; i++) {
                previewBuffers[i] = new byte[imageBufferSize];
                camera.addCallbackBuffer(previewBuffers[i]);
            }

            camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(listener));
        } else {
            // Clear the callback
            camera.setPreviewCallbackWithBuffer(null);
            previewBuffers = null;
        }
    }

    @Override
    public void open(@NonNull CameraFacing cameraFacing) throws Exception {
        // The facing must resolve to a camera id found by the constructor, because that id indexes
        // cameraInfos when the settings object is built.
        int cameraId = getCameraId(cameraFacing);
        camera = Camera.open(cameraId);
        currentCameraId = cameraId;

        // AltLegacyCameraSettings is used when setWrapped(true) was called before this open.
        if (altSettingsEnabled) {
            cameraSettings = new AltLegacyCameraSettings(camera, cameraInfos[cameraId]);
        } else {
            cameraSettings = new LegacyCameraSettings(camera, cameraInfos[cameraId]);
        }

        // Camera errors are routed to handleCameraError, which reports them through whatever
        // forwarder is set at the time the error arrives.
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int i, Camera camera) {
                handleCameraError(LegacyCamera.this, i);
            }
        });

        // Each open installs a fresh listener, so its moving flag starts false for every camera
        // session.
        camera.setAutoFocusMoveCallback(new AutoFocusMoveListener());
    }

    @Override
    public boolean supportsDelayedRelease() {
        return true;
    }

    @Override
    public boolean isConnected(@NonNull CameraFacing cameraFacing) throws Exception {
        // Reflects only what the constructor found; it does not open the camera or check whether
        // it is in use.
        return getCameraId(cameraFacing) >= 0;
    }

    @Override
    public CameraSettings getSettings() {
        return cameraSettings;
    }

    @Override
    public void setErrorListener(@Nullable CameraErrorForwarder errorListener) {
        errorCallback = errorListener;
    }

    @Override
    public void transformPreview(final AutoFitTextureView textureView,
                                     @NonNull SizeSupport previewSize) {

        // A local copy ensures the null check and the later setDisplayOrientation call use the
        // same Camera reference.
        final Camera localCamera = camera;

        if (currentCameraId != -1 && localCamera != null) {
            int previewRotation;
            if (currentCameraId == frontCameraId) {
                // the front camera preview is mirrored, so the rotation is inverted
                previewRotation = cameraInfos[currentCameraId].orientation;
                // The front sensor is mirrored, so the sum is negated, e.g. orientation 270 with
                // getRotation2() 0 gives (360 - 270) % 360 = 90; the outer % 360 maps a sum of 0
                // to 0 instead of 360.
                previewRotation = (360 - (previewRotation + ScreenSizeHelper.getRotation2()) % 360) % 360;
            } else {
                // The back camera uses the difference, with +360 keeping it non-negative, e.g.
                // orientation 90 with getRotation2() 270 gives (90 - 270 + 360) % 360 = 180.
                previewRotation =
                        (cameraInfos[currentCameraId].orientation - ScreenSizeHelper.getRotation2() + 360) % 360;
            }

            Logger2
                    .debug("transformPreview - setDisplayOrientation %d", previewRotation);
            localCamera.setDisplayOrientation(previewRotation);

            final Matrix matrix =
                    CameraUtils.getViewFitMatrix(textureView, previewSize);

            // The matrix is built here, but View.post runs setTransform on the view's UI thread.
            textureView.post(new Runnable() {
                @Override
                public void run() {
                    textureView.setTransform(matrix);
                }
            });
        }
    }

    @Override
    public void setWrapped(boolean previewEnabled) {
        altSettingsEnabled = previewEnabled;
    }

    @Override
    public void autoFocus(@NonNull final CameraController.FocusCallback callback) {
        // SCAN is published before the request starts, and the callback replaces it with a locked
        // state matching the result before notifying the caller.
        CameraDevice2.CameraParamsHolder.setParameters(FocusState.SCAN);
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                CameraDevice2.CameraParamsHolder.setParameters(
                        success ? FocusState.FOCUSED_LOCKED : FocusState.UNFOCUSED_LOCKED);
                callback.onFocus(success, false);
            }
        });
    }

    @Override
    public void takePicture(CameraController.ShutterCallback shutterCallback,
                            final CameraController.CaptureCallback captureCallback,
                            boolean playSounds) throws Exception {

        final CameraController.ShutterCallback finalShutterCallback = shutterCallback;
        // Wraps the optional controller callback so a null shutterCallback is tolerated when the
        // camera fires onShutter.
        final Camera.ShutterCallback shutterCallbackInt = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                if (finalShutterCallback != null) {
                    finalShutterCallback.onShutter();
                }
            }
        };

        Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

                try {
                    Logger2.debug("Resume preview after taking a picture");
                    // The camera stops preview after taking a picture, so preview is restarted
                    // using the view and sizes saved by the last successful startPreview; a
                    // failure here is logged and the picture is still delivered.
                    startPreview(previewView, previewSizeSupport, pictureSizeSupport);
                } catch (Exception e) {
                    Logger2.error("Could not resume preview after picture taken", e);
                }

                int pictureWidth = -1;
                int pictureHeight = -1;

                try {
                    Camera.Size pictureSize = camera.getParameters().getPictureSize();
                    pictureWidth = pictureSize.width;
                    pictureHeight = pictureSize.height;
                } catch (Exception e) {
                    Logger2.INSTANCE.log(6, null, e, null);
                }

                // The controller's JPEG size is used only when both dimensions read from the
                // parameters are non-positive, e.g. after getParameters threw.
                if (pictureWidth <= 0 && pictureHeight <= 0
                        && CameraController.getInstance().getJpegSize() != null) {

                    SizeSupport jpegSize = CameraController.getInstance().getJpegSize();
                    pictureWidth = jpegSize.getWidth();
                    pictureHeight = jpegSize.getHeight();
                }

                // The capture callback receives the data only when both dimensions are positive;
                // otherwise a warning is logged and the picture is dropped.
                if (captureCallback != null && (pictureWidth <= 0 || pictureHeight <= 0)) {
                    Logger2.warn("picture size is invalid");
                } else if (captureCallback != null){
                    captureCallback.onCapture(data, pictureWidth, pictureHeight);
                }
            }
        };

        Logger2.debug("takePicture, shutterCallback %s, captureCallback %s", shutterCallback,
                captureCallback);

        Camera.ShutterCallback shutterCallbackParam = shutterCallbackInt;
        // When sound is disabled no shutter callback is passed to the camera, so
        // finalShutterCallback is never invoked.
        if (!CameraUtils.isSoundEnabled()) {
            shutterCallbackParam = null;
        }

        // The raw-data callback is null, so only the JPEG data reaches pictureCallback.
        camera.takePicture(shutterCallbackParam, null, pictureCallback);

        Logger2.debug("takePicture finished");
    }

    @Override
    public void cancelAutoFocus() {
        camera.cancelAutoFocus();

        CameraSettings.FocusMode focusMode = cameraSettings.getFocusMode();
        // Only continuous focus modes convert a locked state to the matching passive one; in other
        // modes, or for other states, the published focus state stays as it was.
        if (focusMode == CameraSettings.FocusMode.CONTINUOUS_PICTURE
                || focusMode == CameraSettings.FocusMode.CONTINUOUS_VIDEO) {

            FocusState focusState = CameraDevice2.CameraParamsHolder.getParameters();
            if (focusState == FocusState.FOCUSED_LOCKED) {
                CameraDevice2.CameraParamsHolder.setParameters(FocusState.FOCUSED_PASSIVE);
            } else if (focusState == FocusState.UNFOCUSED_LOCKED) {
                CameraDevice2.CameraParamsHolder.setParameters(FocusState.UNFOCUSED_PASSIVE);
            }
        }
    }

    @Override
    public void stopPreview() throws Exception {
        // Clearing the view first means a later picture callback restarts preview with a null
        // view.
        previewView = null;
        camera.stopPreview();
    }

    @Override
    public void startPreview(AutoFitTextureView textureView, @NonNull SizeSupport previewSize,
                               @NonNull SizeSupport imageSize) throws Exception {

        // Runs first so the display orientation and view transform are applied before any size
        // change.
        transformPreview(textureView, previewSize);
        Logger2.debug("Start preview - getParameters");
        Camera.Parameters params = camera.getParameters();

        // setParameters is called only when at least one of the two sizes actually changed.
        if (applySize(params, previewSize, true) | applySize(params, imageSize, false)) {
            // bitwise OR to ensure both items are evaluated
            Logger2.debug("Start preview - setParameters");
            camera.setParameters(params);
        } else {
            Logger2.debug("Didn't change sizes, skipping set parameters");
        }

        Logger2.debug("Start preview - setJpegOrientation");
        CameraSettings.Editor editor = cameraSettings.edit();
        // JPEG orientation is reapplied on every start because the display rotation may have
        // changed since the last preview.
        editor.setJpegOrientation(CameraUtils.getPictureRotation());

        editor.execute();

        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();

        Logger2.debug("Start preview - setPreviewTexture %s", surfaceTexture);
        camera.setPreviewTexture(surfaceTexture);

        Logger2.debug("Start preview - startPreview");
        camera.startPreview();

        // These are saved only after startPreview succeeds, so takePicture resumes with the last
        // configuration that worked.
        previewView = textureView;
        previewSizeSupport = previewSize;
        pictureSizeSupport = imageSize;
    }

    @Override
    public void release() throws Exception {
        // The finally block clears camera, id and settings even if release throws, so later calls
        // see an unopened device.
        try {
            if (camera != null) {
                camera.release();
            }
        } finally {
            camera = null;
            currentCameraId = -1;
            cameraSettings = null;
        }
    }

    /**
     * Translates continuous-focus movement into focus states: movement start publishes SCAN and
     * movement end publishes FOCUSED_PASSIVE, whether or not focus was actually reached. Repeated
     * notifications with the same flag are ignored.
     */
    private final class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {

        private boolean moving;

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            if (moving == start) {
                return;
            }
            moving = start;

            if (moving) {
                CameraDevice2.CameraParamsHolder.setParameters(FocusState.SCAN);
            } else {
                CameraDevice2.CameraParamsHolder.setParameters(FocusState.FOCUSED_PASSIVE);
            }
        }
    }

    /**
     * Reads the preview size and format lazily on the first frame and reuses them for every later
     * frame.
     */
    private final class PreviewFrameCallback implements Camera.PreviewCallback {

        private final CameraController.FrameCallback frameListener;
        private int previewWidth;
        private int previewHeight;
        private int previewFormat;
        /**
         * Counts failed parameter reads and is never reset, so the third failure and each later
         * one report CAMERA_ERROR_UNKNOWN.
         */
        private int errorCount;

        PreviewFrameCallback(CameraController.FrameCallback frameListener) {
            this.frameListener = frameListener;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            try {
                // Both dimensions stay at zero until one read succeeds, so getParameters is
                // retried on each frame until it works.
                if (previewWidth <= 0 || previewHeight <= 0) {
                    Camera.Parameters params;
                    try {
                        params = camera.getParameters();
                    } catch (Exception e) {
                        Logger2.INSTANCE.log(6, null, e, null);

                        // ignore this frame
                        if (++errorCount >= 3) {
                            // report repeated failures as an unknown camera error
                            handleCameraError(LegacyCamera.this, Camera.CAMERA_ERROR_UNKNOWN);
                        }
                        // Returning still runs the finally block, so the skipped frame's buffer
                        // goes back to the camera and the two-buffer rotation continues.
                        return;
                    }
                    Camera.Size previewSize = params.getPreviewSize();
                    previewWidth = previewSize.width;
                    previewHeight = previewSize.height;
                    previewFormat = params.getPreviewFormat();
                }

                // forward the frame to the listener
                frameListener.onFrame(data, previewWidth, previewHeight, previewFormat);
            } finally {
                // mark the buffer for reuse
                LegacyCamera.this.camera.addCallbackBuffer(data);
            }
        }
    }
}

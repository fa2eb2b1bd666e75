/*
 * Drives one Android camera through the camera2 API behind the CameraDevice2 interface: listing
 * cameras, opening a device, building a capture session with preview, JPEG and YUV outputs, and
 * running autofocus, precapture metering and still capture. Calls must follow the order open, then
 * startPreview, then the capture, focus and frame methods, then stopPreview and release, because
 * the later steps read the cameraDevice, captureSession, settings and reader fields that the
 * earlier steps fill. Opening and session setup are asynchronous, so each blocks the calling
 * thread on a CountDownLatch that a callback on the background camera thread releases. All camera
 * callbacks run on that handler thread, including the nested AutoFocusCallback, which turns focus
 * results into FocusState updates and one-shot focus callbacks.
 */
package app.camera.camera2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraDevice2;
import com.evernote.android.camera.CameraErrorForwarder;
import com.evernote.android.camera.CameraEvent;
import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.CameraUtils;
import com.evernote.android.camera.FocusState;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import camera2compat.Camera2SettingsLegacy;
import logging.Logger2;
import preview.ScreenSizeHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Camera API 2 implementation of the camera proxy.
 */
public class Camera2Proxy implements CameraDevice2
{
    /**
     * These five fields are package-private because SessionStateCallback reads cameraDevice,
     * frameCallback and imageReader, and writes captureSession and settings, from the camera
     * thread.
     */
    CameraDevice cameraDevice;
    CameraCaptureSession captureSession;
    Camera2Settings settings;
    /**
     * A non-null value means YUV frames are wanted; setFrameCallbacks and session configuration
     * add the imageReader surface to the base request only in that case.
     */
    CameraController.FrameCallback frameCallback;
    /**
     * The YUV reader is created in startPreview, and its frames go to imageConverter.
     */
    ImageReader imageReader;
    /**
     * This map is filled once by enumerateCameras; null means the cameras have not been listed
     * yet, which open and isConnected both check.
     */
    private Map<String, CameraCharacteristics> characteristicsById;
    private final CameraManager cameraManager;
    /**
     * These hold the first front-facing and back-facing IDs seen during enumeration; each is null
     * when no camera of that facing exists.
     */
    private String frontCameraId;
    private String backCameraId;
    private ImageReader jpegReader;
    /**
     * Every camera callback and image listener runs on this background thread and handler; they
     * are created lazily in open and retired in release.
     */
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    /**
     * This callback is recreated on each open; it holds per-session focus state and receives
     * results from the repeating request and from the focus triggers.
     */
    private AutoFocusCallback focusCallback;
    private final MediaActionSound shutterSound;
    private CameraErrorForwarder errorCallback;
    private final ImageFrameConverter imageConverter;
    /**
     * The flag is set by setWrapped and read only in open, so a change takes effect at the next
     * open.
     */
    private boolean useAltSettings;

    /**
     * The constructor only fetches the system camera service and builds helpers; listing the
     * cameras is deferred until open or isConnected needs it.
     */
    public Camera2Proxy(Context context)
    {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.imageConverter = new ImageFrameConverter(this);
        this.shutterSound = new MediaActionSound();
    }

    /**
     * Caches the characteristics for every ID and remembers the first back camera and first front
     * camera in list order; later cameras of the same facing stay in the map but are never chosen
     * by facing. A missing LENS_FACING value is read as 1 through intOrDefault.
     */
    private void enumerateCameras() throws CameraAccessException
    {
        String[] ids = cameraManager.getCameraIdList();
        characteristicsById = new HashMap<>(ids.length);
        for (String id : ids)
        {
            CameraCharacteristics chars = cameraManager.getCameraCharacteristics(id);
            characteristicsById.put(id, chars);

            int facing = Camera2Settings.intOrDefault(chars.get(CameraCharacteristics.LENS_FACING), 1);
            switch (facing)
            {
                case CameraCharacteristics.LENS_FACING_BACK:
                    // Only the first match is kept: with IDs "0" and "2" both facing back,
                    // backCameraId stays "0".
                    if (backCameraId == null)
                    {
                        backCameraId = id;
                    }
                    break;
                case CameraCharacteristics.LENS_FACING_FRONT:
                    if (frontCameraId == null)
                    {
                        frontCameraId = id;
                    }
                    break;
                // External cameras are stored in the map but never assigned a facing, so
                // getCameraId returns one only if every camera is external and the fallback below
                // picks ids[0].
                case CameraCharacteristics.LENS_FACING_EXTERNAL:
                    Logger2.info("Found external camera, ignore it");
                    break;
                default:
                    break;
            }
        }

        // in case we didn't find a front/back camera with the facing information, just assign the first we have
        if (backCameraId == null && frontCameraId == null && ids.length > 0)
        {
            backCameraId = ids[0];
        }
    }

    /**
     * Maps a CameraDevice.StateCallback error code to a severity for the registered forwarder.
     * Device, service and in-use errors are reported as recoverable; a disabled camera and any
     * unrecognised code are reported as non-recoverable. Without a forwarder, only the
     * unknown-code log happens.
     */
    static void notifyError(Camera2Proxy proxy, int error)
    {
        switch (error)
        {
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                if (proxy.errorCallback != null)
                {
                    proxy.errorCallback.reportError(CameraErrorForwarder.ErrorLevel.RECOVERABLE);
                }
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                if (proxy.errorCallback != null)
                {
                    proxy.errorCallback.reportError(CameraErrorForwarder.ErrorLevel.NON_RECOVERABLE);
                }
                break;
            default:
                Logger2.warn("Unknown error: %d", error);
                if (proxy.errorCallback != null)
                {
                    proxy.errorCallback.reportError(CameraErrorForwarder.ErrorLevel.NON_RECOVERABLE);
                }
                break;
        }
    }

    /**
     * Returns -1 for an absent key; processResult treats any negative value as a missing field by
     * testing for >= 0.
     */
    static int getIntResult(CaptureResult result, CaptureResult.Key key)
    {
        Integer res = (Integer) result.get(key);
        if (res != null)
        {
            return res;
        }
        else
        {
            return -1;
        }
    }


    /**
     * Returns null when enumeration found no camera of that facing, and isConnected relies on
     * this. Any facing other than FRONT or BACK throws IllegalArgumentException.
     */
    private String getCameraId(CameraController.CameraFacing facing)
    {
        switch (facing)
        {
            case FRONT:
                return frontCameraId;
            case BACK:
                return backCameraId;
            default:
                throw new IllegalArgumentException("not implemented");
        }
    }

    /**
     * Uses the same focusCallback and handler as setFrameCallbacks, so the repeating results keep
     * feeding the focus state machine. It needs a session from startPreview.
     */
    void startRepeating(CaptureRequest request) throws CameraAccessException
    {
        captureSession.setRepeatingRequest(request, focusCallback, cameraHandler);
    }

    /**
     * Changes the shared base builder held by settings, then restarts the repeating request so the
     * added or removed YUV target applies to the following frames. It dereferences settings,
     * imageReader and captureSession, so startPreview must have completed first.
     */
    @Override
    public void setFrameCallbacks(CameraController.FrameCallback callback) throws Exception
    {
        frameCallback = callback;

        CaptureRequest.Builder builder = settings.getBaseBuilder();
        if (callback != null)
        {
            builder.addTarget(imageReader.getSurface());
        }
        else
        {
            builder.removeTarget(imageReader.getSurface());
        }

        CaptureRequest request = builder.build();
        captureSession.setRepeatingRequest(request, focusCallback, cameraHandler);
    }

    @Override
    public void setErrorListener(CameraErrorForwarder callback)
    {
        errorCallback = callback;
    }

    /**
     * Reads the live ID list on every call, so it also counts the external cameras that the facing
     * lookup ignores.
     */
    @Override
    public int getCameraCount() throws Exception
    {
        String[] ids = cameraManager.getCameraIdList();
        return ids.length;
    }

    /**
     * Closes the JPEG reader, the YUV reader and the session in that order, carrying on after each
     * failure; when several steps throw, only the last exception is rethrown. The reader fields
     * are cleared even on failure, but captureSession keeps its reference until release.
     */
    @Override
    public void stopPreview() throws Exception
    {
        Exception exception = null;

        try
        {
            if (jpegReader != null)
            {
                jpegReader.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            jpegReader = null;
        }

        try
        {
            if (imageReader != null)
            {
                imageReader.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            imageReader = null;
        }

        try
        {
            if (captureSession != null)
            {
                Logger2.debug("capture session close");
                captureSession.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }

        if (exception != null)
        {
            throw exception;
        }
    }

    /**
     * Opens the camera for the given facing and blocks for up to five seconds on the state
     * callback. Success is judged by cameraDevice being non-null afterwards, and only onOpened
     * sets it here.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void open(CameraController.CameraFacing facing) throws Exception
    {
        if (characteristicsById == null)
        {
            enumerateCameras();
        }

        // The handler thread is reused across opens and recreated only after release has cleared
        // cameraHandler.
        if (cameraHandler == null)
        {
            cameraThread = new HandlerThread("CameraProxy21", Process.THREAD_PRIORITY_BACKGROUND);
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }

        String cameraId = getCameraId(facing);
        // The latch has a single count, released by whichever of onOpened, onError or
        // onDisconnected fires first.
        CountDownLatch lock = new CountDownLatch(1);
        //noinspection MissingPermission
        CameraDevice.StateCallback openCallback = new CameraDevice.StateCallback()
        {
            @Override
            public void onOpened(@NonNull CameraDevice camera)
            {
                cameraDevice = camera;
                lock.countDown();
            }

            // Closes the device, releases the waiting open and then forwards the error; onError
            // does not set cameraDevice.
            @Override
            public void onError(@NonNull CameraDevice camera, int error)
            {
                Logger2.error("onError %d while opening camera, ID = %s, %s", error, camera.getId(), camera.getClass());
                camera.close();
                lock.countDown();
                notifyError(Camera2Proxy.this, error);
            }

            // A disconnect while opening is reported as a camera service error, which notifyError
            // treats as recoverable.
            @Override
            public void onDisconnected(@NonNull CameraDevice camera)
            {
                Logger2.error("onDisconnected while opening camera, ID = %s", camera.getId());
                camera.close();
                lock.countDown();
                notifyError(Camera2Proxy.this, CameraDevice.StateCallback.ERROR_CAMERA_SERVICE);
            }

            @Override
            public void onClosed(@NonNull CameraDevice camera)
            {
                Logger2.debug("camera device onClosed, ID = %s", camera.getId());
            }
        };

        cameraManager.openCamera(cameraId, openCallback, cameraHandler);
        // A timeout here throws nothing itself; the null check below turns a timeout or an open
        // failure into a CameraException.
        lock.await(5, TimeUnit.SECONDS);

        if (cameraDevice == null)
        {
            throw new CameraException(CameraEvent.CameraEventType.CAMERA_OPENED);
        }

        // A fresh AutoFocusCallback per open starts again from the INACTIVE AF state and frame
        // number -1.
        focusCallback = new AutoFocusCallback();

        // Settings are built from the cached characteristics of the opened ID, using the legacy
        // variant when setWrapped was last called with true.
        CameraCharacteristics chars = characteristicsById.get(cameraDevice.getId());
        settings = useAltSettings ? new Camera2SettingsLegacy(this, chars) : new Camera2Settings(this, chars);
    }

    @Override
    public boolean isConnected(CameraController.CameraFacing facing) throws Exception
    {
        if (characteristicsById == null)
        {
            enumerateCameras();
        }
        // True only when a camera of that facing was found during enumeration; no device is
        // opened.
        return getCameraId(facing) != null;
    }

    @Override
    public boolean supportsDelayedRelease()
    {
        return true;
    }

    @Override
    public CameraSettings getSettings()
    {
        return settings;
    }

    /**
     * Builds the view transform for the current display rotation and lets
     * CameraUtils.applyViewFitMatrix adjust it for the preview size. It then posts setTransform
     * through the view, so the matrix is applied on the view's thread.
     */
    @Override
    public void transformPreview(final AutoFitTextureView textureView, SizeSupport previewSizeLegacy)
    {
        final int viewWidth = textureView.getWidth();
        final int viewHeight = textureView.getHeight();
        int rotation = ScreenSizeHelper.getRotationDegrees(textureView.getContext());

        final Matrix matrix = new Matrix();

        // landscape orientations need the preview rotated and the aspect ratio swapped
        if (rotation == 90 || rotation == 270)
        {
            int centerX = viewWidth / 2;
            int centerY = viewHeight / 2;

            // Rotation 90 gives 270 degrees, and rotation 270 gives 90 (450 mod 360). The scale
            // swaps the aspect ratio: for a 1080x1920 view it is 0.5625 on x and about 1.78 on y,
            // around the centre (540, 960).
            float degrees = (rotation + 180) % 360;
            matrix.postRotate(degrees, centerX, centerY);
            matrix.postScale((float) viewWidth / viewHeight, (float) viewHeight / viewWidth, centerX, centerY);
        }

        CameraUtils.applyViewFitMatrix(textureView, previewSizeLegacy, matrix);

        textureView.post(new Runnable()
        {
            @Override
            public void run() {
                textureView.setTransform(matrix);
            }
        });
    }

    /**
     * Only stores the flag; open reads it to choose Camera2SettingsLegacy, so it matters only when
     * called before open.
     */
    @Override
    public void setWrapped(boolean previewEnabled)
    {
        useAltSettings = previewEnabled;
    }

    /**
     * Registers the callback before sending the one-shot AF start capture, so no result of the
     * trigger is missed. The repeating request keeps running, and its results reach the same
     * focusCallback, which fires the callback once AF locks.
     */
    @Override
    public void autoFocus(@NonNull final CameraController.FocusCallback callback) throws Exception
    {
        CaptureRequest.Builder builder = settings.getBaseBuilder();
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        AutoFocusCallback.setFocusCallback(focusCallback, callback);
        captureSession.capture(builder.build(), focusCallback, cameraHandler);
        // Resets the trigger on the shared builder after the request was built, so later requests
        // taken from the base builder do not restart focus.
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * When autoFocus is false and the flash mode may fire, first runs an AE precapture trigger and
     * waits up to three seconds for it. It then sends one still capture to the JPEG reader with
     * the current settings applied. The JPEG reader from startPreview must exist, and its listener
     * is replaced on each call, so the latest call's callback receives the image.
     */
    @Override
    public void takePicture(final CameraController.ShutterCallback shutterCallback, final CameraController.CaptureCallback captureCallback, boolean autoFocus) throws Exception
    {
        if (!autoFocus)
        {
            CameraSettings.FlashMode mode = settings.getFlashMode();

            // ALWAYS_FLASH, AUTO and RED_EYE count as flash modes; any other mode skips the
            // precapture step.
            boolean flashEnabled = CameraSettings.FlashMode.ALWAYS_FLASH.equals(mode);
            flashEnabled |= CameraSettings.FlashMode.AUTO.equals(mode);
            flashEnabled |= CameraSettings.FlashMode.RED_EYE.equals(mode);

            if (flashEnabled)
            {
                CaptureRequest.Builder builder = settings.getBaseBuilder();
                builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_START);
                CaptureRequest request = builder.build();
                // The trigger is reset to idle here; it only changes the shared builder after the
                // request was built.
                builder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);

                final CountDownLatch lock = new CountDownLatch(1);

                AeTriggerCallback callback = new AeTriggerCallback(this, lock);
                captureSession.capture(request, callback, cameraHandler);
                // The await result is ignored: the still capture goes ahead after completion,
                // failure or three seconds, whichever comes first.
                lock.await(3, TimeUnit.SECONDS);
            }
        }

        // The still request starts from the still-capture template rather than the shared base
        // builder, so only what settings.applySettings writes carries over from the preview state.
        CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        builder.addTarget(jpegReader.getSurface());

        settings.applySettings(builder);

        CameraCaptureSession.CaptureCallback c = new CameraCaptureSession.CaptureCallback()
        {
            @Override
            public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber)
            {
                // Runs at exposure start, before the JPEG arrives. It plays the shutter sound only
                // when CameraUtils reports sound as enabled, then notifies any shutter callback.
                MediaActionSound mediaShutter = shutterSound;

                if (CameraUtils.isSoundEnabled())
                {
                    mediaShutter.play(MediaActionSound.SHUTTER_CLICK);
                }

                if (shutterCallback != null)
                {
                    shutterCallback.onShutter();
                }
            }
        };

        ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener()
        {
            @Override
            public void onImageAvailable(ImageReader reader)
            {
                // Reads one JPEG through imageConverter and passes the bytes with the image size
                // to the capture callback; a null byte array is dropped. The image is always
                // closed in finally, because the JPEG reader holds only one image and could not
                // deliver the next picture otherwise.
                Image img = reader.acquireNextImage();
                try
                {
                    byte[] data = imageConverter.readJpegBytes(img);

                    if (data != null && captureCallback != null)
                    {
                        captureCallback.onCapture(data, img.getWidth(), img.getHeight());
                    }
                }
                finally
                {
                    if (img != null)
                    {
                        img.close();
                    }
                }
            }
        };
        // The listener is set before the capture is sent, so the image cannot arrive without one.
        jpegReader.setOnImageAvailableListener(imageListener, cameraHandler);

        captureSession.capture(builder.build(), c, cameraHandler);
    }

    /**
     * Clears the pending callback first so the results of the cancel do not fire it, then sends a
     * one-shot AF cancel and resets the trigger on the shared builder.
     */
    @Override
    public void cancelAutoFocus() throws Exception
    {
        AutoFocusCallback.clearFocusCallback(focusCallback);
        CaptureRequest.Builder builder = settings.getBaseBuilder();
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        captureSession.capture(builder.build(), focusCallback, cameraHandler);
        builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Creates the readers, sizes the preview surface and opens a session with all three outputs,
     * blocking up to three seconds until SessionStateCallback reports. Every surface that a later
     * request targets must be in this list: the preview, the JPEG reader for takePicture and the
     * YUV reader for frame callbacks.
     */
    @Override
    public void startPreview(AutoFitTextureView textureView, SizeSupport previewSize, SizeSupport pictureSize) throws Exception
    {
        // YUV frames come at preview size with up to two images in flight and are handed to
        // imageConverter on the camera thread; JPEG images come at picture size with room for one.
        imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(imageConverter, cameraHandler);
        jpegReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 1);

        transformPreview(textureView, previewSize);

        Size textureSize = new Size(previewSize.getWidth(), previewSize.getHeight());
        Logger2.debug("preview session %d %d, %d %d", textureView.getWidth(), textureView.getHeight(), textureSize.getWidth(), textureSize.getHeight());

        SurfaceTexture texture = textureView.getSurfaceTexture();
        // Without a SurfaceTexture, no preview output surface can be built, so the call fails
        // before any session is requested.
        if (texture == null)
        {
            throw new CameraException(CameraEvent.CameraEventType.CAMERA_PREVIEW_STARTED, "surface texture is null, textureView may not be attached to window");
        }

        // Sizes the texture buffers to the preview size, which is the same size the transform
        // above was fitted to.
        texture.setDefaultBufferSize(textureSize.getWidth(), textureSize.getHeight());
        Surface surface = new Surface(texture);

        final CountDownLatch lock = new CountDownLatch(1);

        List<Surface> surfaces = Arrays.asList(surface, jpegReader.getSurface(), imageReader.getSurface());
        cameraDevice.createCaptureSession(surfaces, new SessionStateCallback(this, surface, lock), cameraHandler);

        // Fails on a timeout, or when captureSession is still null after SessionStateCallback has
        // reported.
        if (!lock.await(3, TimeUnit.SECONDS) || captureSession == null)
        {
            throw new CameraException(CameraEvent.CameraEventType.CAMERA_PREVIEW_STARTED);
        }
    }

    /**
     * Closes the session and then the device, carrying on after a failure and rethrowing the last
     * exception at the end. The fields are cleared so that the next open starts fresh.
     */
    @Override
    public void release() throws Exception
    {
        Exception exception = null;
        try
        {
            if (captureSession != null)
            {
                captureSession.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            captureSession = null;
        }

        try
        {
            if (cameraDevice != null)
            {
                cameraDevice.close();
            }
        }
        catch (Exception e)
        {
            exception = e;
        }
        finally
        {
            cameraDevice = null;
        }

        focusCallback = null;
        settings = null;

        // The thread is not stopped at once: ThreadQuitter runs on it five seconds later and calls
        // quitSafely, so callbacks posted within that time, such as onClosed, still run. Clearing
        // the fields now makes the next open start a new thread.
        if (cameraHandler != null)
        {
            Runnable quitter = new ThreadQuitter(this, cameraThread);
            cameraHandler.postDelayed(quitter, 5000);
            cameraHandler = null;
            cameraThread = null;
        }

        if (exception != null)
        {
            throw exception;
        }
    }

    /**
     * Gives debug names for AF states, used in log messages; any unlisted value maps to UNKNOWN.
     */
    static String afStateName(int state)
    {
        switch (state)
        {
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                return "AF_STATE_ACTIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return "AF_STATE_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                return "AF_STATE_INACTIVE";
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return "AF_STATE_NOT_FOCUSED_LOCKED";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                return "AF_STATE_PASSIVE_FOCUSED";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                return "AF_STATE_PASSIVE_SCAN";
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return "AF_STATE_PASSIVE_UNFOCUSED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Receives results from the repeating request and from the focus trigger captures, publishes
     * focus changes to CameraParamsHolder, and fires a pending FocusCallback at most once per
     * registration. Each frame number is processed at most once across its partial and total
     * results.
     */
    private static final class AutoFocusCallback extends CameraCaptureSession.CaptureCallback
    {
        private CameraController.FocusCallback focusCallback;

        /**
         * Starts at INACTIVE, so an initial INACTIVE result publishes nothing.
         */
        private int lastAfState = CaptureResult.CONTROL_AF_STATE_INACTIVE;
        /**
         * Holds the highest frame whose result has been handled; it starts at -1 so that frame 0
         * counts.
         */
        private long lastFrameNumber = -1;
        /**
         * True from setFocusCallback until the next non-continuous result is processed; while it
         * is set, the continuous-mode branch leaves the pending callback alone.
         */
        private boolean awaitingFocus;
        /**
         * Set when a NOT_FOCUSED_LOCKED result that follows a passive state is ignored, so the
         * next result is processed even if the AF state has not changed.
         */
        private boolean skippedLastResult;

        /**
         * Both helpers are static but dereference the given instance, so they need open to have
         * created focusCallback.
         */
        static void setFocusCallback(AutoFocusCallback callback, CameraController.FocusCallback focusCallback)
        {
            callback.focusCallback = focusCallback;
            callback.awaitingFocus = true;
        }

        static void clearFocusCallback(AutoFocusCallback callback)
        {
            callback.focusCallback = null;
            callback.awaitingFocus = false;
        }

        /**
         * Returns false, changing no state, when the result or request lacks any of AF state, AF
         * mode, AE state, AE mode or control mode. Otherwise it publishes a changed AF state,
         * returns early on an unchanged one, and decides whether a pending focus callback fires.
         */
        private boolean processResult(CaptureRequest request, CaptureResult result, boolean sendError)
        {
            int afState = getIntResult(result, CaptureResult.CONTROL_AF_STATE);
            int afMode = getIntResult(result, CaptureResult.CONTROL_AF_MODE);
            int aeState = getIntResult(result, CaptureResult.CONTROL_AE_STATE);
            Integer temp = request.get(CaptureRequest.CONTROL_AE_MODE);
            int aeMode = (temp != null) ? temp : -1;
            temp = request.get(CaptureRequest.CONTROL_MODE);
            int controlMode = (temp != null) ? temp : -1;

            if (afState >= 0 && afMode >= 0 && aeState >= 0 && aeMode >= 0 && controlMode >= 0)
            {
                // Only transitions are published; PASSIVE_SCAN and ACTIVE_SCAN both map to SCAN.
                if (afState != lastAfState)
                {
                    switch (afState)
                    {
                        case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                            CameraDevice2.CameraParamsHolder.setParameters(FocusState.INACTIVE);
                            break;
                        case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                            CameraDevice2.CameraParamsHolder.setParameters(FocusState.FOCUSED_LOCKED);
                            break;
                        case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                            CameraDevice2.CameraParamsHolder.setParameters(FocusState.UNFOCUSED_LOCKED);
                            break;
                        case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                            CameraDevice2.CameraParamsHolder.setParameters(FocusState.FOCUSED_PASSIVE);
                            break;
                        case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
                        case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                            CameraDevice2.CameraParamsHolder.setParameters(FocusState.SCAN);
                            break;
                        case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                            CameraDevice2.CameraParamsHolder.setParameters(FocusState.UNFOCUSED_PASSIVE);
                            break;
                        default:
                            Logger2.warn("not implemented focus state %d", afState);
                    }
                }

                // After a skipped result, the state is processed even if unchanged; the logs
                // record a previous state other than NOT_FOCUSED_LOCKED, or an AF state that has
                // not moved since.
                if (skippedLastResult)
                {
                    skippedLastResult = false;
                    Logger2.warn("mSkippedLastResult is true");

                    if (lastAfState != CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
                    {
                        Logger2.error("last af state not expected %s", afStateName(lastAfState));
                    }

                    if (afState == lastAfState)
                    {
                        Logger2.error("af state did not change compared to previous frame, %s", afStateName(afState));
                    }
                }
                else if (afState == lastAfState)
                {
                    return true;
                }

                // lastAfState advances before the mode checks, so a result handled by the
                // continuous or skip branches still counts as seen.
                int oldAfState = lastAfState;
                lastAfState = afState;

                boolean afModeContinuous = afMode == CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO;
                afModeContinuous |= afMode == CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE;

                // In continuous video or picture AF, a registered callback that is not waiting for
                // a fresh trigger is answered at once with success and cleared; in every case the
                // result ends here.
                if (afModeContinuous)
                {
                    if (focusCallback != null && !awaitingFocus)
                    {
                        Logger2.warn("Focus callback != null although in continuous mode");
                        CameraController.FocusCallback c = focusCallback;
                        focusCallback = null;
                        c.onFocus(true, false);
                    }
                    return true;
                }

                // Any non-continuous result ends the wait that setFocusCallback started.
                awaitingFocus = false;

                if (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)
                {
                    // A jump from a passive state straight to NOT_FOCUSED_LOCKED is ignored and
                    // flagged, so it does not fail a pending callback. For example,
                    // PASSIVE_FOCUSED followed by NOT_FOCUSED_LOCKED returns here, and the next
                    // result is processed even if it is still NOT_FOCUSED_LOCKED.
                    if (oldAfState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED
                            || oldAfState == CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN
                            || oldAfState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED)
                    {
                        skippedLastResult = true;
                        Logger2.warn("skip auto focus result, probably because focus mode changed");
                        return true;
                    }
                }

                // The name lookups below only feed the debug log.
                String afModeName;
                switch (afMode)
                {
                    case CaptureResult.CONTROL_AF_MODE_AUTO:
                        afModeName = "AF_MODE_AUTO";
                        break;
                    case CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                        afModeName = "AF_MODE_CONTINUOUS_PICTURE";
                        break;
                    case CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                        afModeName = "AF_MODE_CONTINUOUS_VIDEO";
                        break;
                    case CaptureResult.CONTROL_AF_MODE_EDOF:
                        afModeName = "AF_MODE_EDOF";
                        break;
                    case CaptureResult.CONTROL_AF_MODE_MACRO:
                        afModeName = "AF_MODE_MACRO";
                        break;
                    case CaptureResult.CONTROL_AF_MODE_OFF:
                        afModeName = "AF_MODE_OFF";
                        break;
                    default:
                        afModeName = "UNKNOWN";
                }

                String aeStateName;
                switch (aeState)
                {
                    case CaptureResult.CONTROL_AE_STATE_CONVERGED:
                        aeStateName = "AE_STATE_CONVERGED";
                        break;
                    case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED:
                        aeStateName = "AE_STATE_FLASH_REQUIRED";
                        break;
                    case CaptureResult.CONTROL_AE_STATE_INACTIVE:
                        aeStateName = "AE_STATE_INACTIVE";
                        break;
                    case CaptureResult.CONTROL_AE_STATE_LOCKED:
                        aeStateName = "AE_STATE_LOCKED";
                        break;
                    case CaptureResult.CONTROL_AE_STATE_PRECAPTURE:
                        aeStateName = "AE_STATE_PRECAPTURE";
                        break;
                    case CaptureResult.CONTROL_AE_STATE_SEARCHING:
                        aeStateName = "AE_STATE_SEARCHING";
                        break;
                    default:
                        aeStateName = "UNKNOWN";
                        break;
                }

                String aeModeName;
                switch (aeMode)
                {
                    case CaptureRequest.CONTROL_AE_MODE_OFF:
                        aeModeName = "AE_MODE_OFF";
                        break;
                    case CaptureRequest.CONTROL_AE_MODE_ON:
                        aeModeName = "AE_MODE_ON";
                        break;
                    case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH:
                        aeModeName = "AE_MODE_ON_AUTO_FLASH";
                        break;
                    case CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                        aeModeName = "AE_MODE_ON_ALWAYS_FLASH";
                        break;
                    case CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                        aeModeName = "AE_MODE_ON_AUTO_FLASH_REDEYE";
                        break;
                    default:
                        aeModeName = "UNKNOWN";
                        break;
                }

                String controlModeName;
                switch (controlMode)
                {
                    case CaptureRequest.CONTROL_MODE_OFF:
                        controlModeName = "CONTROL_MODE_OFF";
                        break;
                    case CaptureRequest.CONTROL_MODE_AUTO:
                        controlModeName = "CONTROL_MODE_AUTO";
                        break;
                    case CaptureRequest.CONTROL_MODE_USE_SCENE_MODE:
                        controlModeName = "CONTROL_MODE_USE_SCENE_MODE";
                        break;
                    case CaptureRequest.CONTROL_MODE_OFF_KEEP_STATE:
                        controlModeName = "CONTROL_MODE_OFF_KEEP_STATE";
                        break;
                    default:
                        controlModeName = "UNKNOWN";
                        break;
                }

                Logger2.debug("Focus changed, %s, last %s, %s, %s, %s, %s, mFocusCallback %s", afStateName(afState), afStateName(oldAfState), afModeName, aeStateName, aeModeName, controlModeName, focusCallback);

                // The callback fires once when AF locks: success for FOCUSED_LOCKED and failure
                // for NOT_FOCUSED_LOCKED. It is cleared before the call, so a registration made
                // inside onFocus is kept. In AUTO mode, ACTIVE_SCAN publishes SCAN and leaves the
                // callback pending; then FOCUSED_LOCKED calls onFocus(true, false).
                if (focusCallback != null)
                {
                    boolean activeState = afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED;
                    activeState |= afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED;

                    if (activeState)
                    {
                        CameraController.FocusCallback c = focusCallback;
                        focusCallback = null;
                        c.onFocus(afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, false);
                    }
                }

                return true;
            }
            else
            {
                // Total results that lack a field are logged; partial results fail without
                // logging.
                if (sendError)
                {
                    Logger2.warn("check auto focus failed AF_STATE %d AF_MODE %d AE_STATE %d AE_MODE %d CONTROL_MODE %d", afState, afMode, aeState, aeMode, controlMode);
                }
                return false;
            }
        }

        /**
         * A total result marks its frame as handled even when processResult returns false, so no
         * later result for that frame is considered.
         */
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result)
        {
            long frame = result.getFrameNumber();

            if (frame > lastFrameNumber)
            {
                lastFrameNumber = frame;
                processResult(request, result, true);
            }
        }

        /**
         * A partial result counts only when it holds every needed field; otherwise the frame stays
         * open for later partial results or the total result.
         */
        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult)
        {
            long frame = partialResult.getFrameNumber();

            if (frame > lastFrameNumber)
            {
                boolean success = processResult(request, partialResult, false);
                if (success)
                {
                    lastFrameNumber = frame;
                }
            }
        }
    }
}

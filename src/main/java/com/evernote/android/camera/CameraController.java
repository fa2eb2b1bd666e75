/*
 * Runs a single, process-wide camera controller. Callers submit each camera operation as a task,
 * and all tasks run one after another on one worker executor, while a separate handler thread
 * delivers timed messages: delayed release, delayed settings, focus timeout and focus unlock.
 * postAction keeps a FIFO list of queued actions, keyed by event type, so that a duplicate request
 * can reuse the queued one. The internal methods hold cameraLock, drive the CameraDevice2 proxy,
 * update the shared CameraState and report each outcome to listeners through dispatchEvent.
 * initialize must run before getInstance, and recoverFromError rebuilds the threads and the proxy
 * after a failure.
 */
package com.evernote.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.camera.camera2.Camera2Proxy;
import camera2.DeviceCapabilities;
import app.camera.legacy.LegacyCamera;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;
import activation.ActivationResult;
import wrapper.ProxyWrapper;
import listeners.CameraExceptionListener;
import logging.Logger2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class CameraController {

    /**
     * Frame callbacks are stored in state and passed to the proxy through setFrameCallbacks, but
     * only while a preview is running.
     */
    public interface FrameCallback {

        void onFrame(byte[] data, int orientation, int format, int size);
    }

    public interface FocusCallback {

        void onFocus(boolean success, boolean complete);
    }

    public interface CaptureCallback {

        void onCapture(byte[] data, int orientation, int size);
    }

    public interface ShutterCallback {

        void onShutter();
    }

    /**
     * Set once by initialize to the application context; the constructor and createProxy read it,
     * so both depend on initialize having run first.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public enum CameraFacing {

        FRONT,
        BACK
    }

    /**
     * Each entry is matched as a substring of Build.MODEL, and any match forces LegacyCamera; for
     * example, a model "SM-G930F" contains "SM-G930".
     */
    private static final String[] legacyModels = new String[] {
            "SM-G920",
            "SM-G925",
            "SM-G930",
            "SM-G935",
            "SM-N920"
    };

    /**
     * Compared by exact equality with Build.MANUFACTURER lowercased in Locale.US.
     */
    private static final String[] legacyManufacturers = new String[] {
            "samsung"
    };

    /**
     * Build.MODEL must equal an entry exactly for needsTorchWorkaround to be set, and
     * takePictureInternal reads that flag.
     */
    private static final List<String> specialModels =
            Collections.unmodifiableList(
                    Arrays.asList(
                            "DROID RAZR",
                            "DROID4",
                            "HTC One X"
                    ));

    /**
     * One entry per tracked task in pendingActions; postAction compares the head entry's type to
     * reuse a queued task, and getOpenFuture reads the head entry's future.
     */
    private static class PendingAction {

        private final CameraEvent.CameraEventType action;
        /**
         * Assigned only after executor.submit returns, so it stays null for a task that postAction
         * ran inline on the worker thread.
         */
        private Future<?> future;

        public PendingAction(CameraEvent.CameraEventType action) {
            this.action = action;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static CameraController sInstance;

    /**
     * Runs on the HandlerThread looper; a false return leaves unknown message codes unhandled.
     */
    private Handler.Callback workerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RELEASE_CAMERA:
                    // arg1 carries the session id from releaseDelayed; release does not free the
                    // camera here but queues releaseInternal on the executor.
                    release(msg.arg1);
                    return true;
                case APPLY_PENDING_SETTINGS:
                    CameraSettings.Editor editor = (CameraSettings.Editor) msg.obj;
                    // remove returns false when applySettingsInternal has already drained this
                    // editor from the list, so the same editor is never applied twice.
                    if (pendingSettings.remove(editor)) {
                        applySettings(editor);
                    }
                    return true;
                case FOCUS_TIMEOUT:
                    ((FocusCallback) msg.obj).onFocus(false, true);
                    return true;
                case CANCEL_AUTO_FOCUS:
                    // A zero delay takes the immediate branch of scheduleAutoFocusCancel, which
                    // unlocks focus on this handler thread.
                    scheduleAutoFocusCancel(0L);
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Message codes for workerHandler; stopBackgroundThread and releaseInternal purge the release,
     * settings and cancel codes, but not FOCUS_TIMEOUT.
     */
    private static final int APPLY_PENDING_SETTINGS = 101;
    private static final int FOCUS_TIMEOUT = 102;
    private static final int CANCEL_AUTO_FOCUS = 103;
    private static final int RELEASE_CAMERA = 100;

    /**
     * Installed as the error listener on every proxy by setProxy.
     */
    private final CameraErrorForwarder proxyListener = new CameraErrorForwarder(this);
    /**
     * Guarded by eventLock, both for changes and for each dispatch.
     */
    private final List<CameraEventListener> listeners = new ArrayList<>();
    /**
     * Serializes listener dispatch, and also guards the state reads in isOpened and
     * isPreviewActive.
     */
    private final Object eventLock = new Object();
    /**
     * Held by every internal camera operation, so opening, preview, focus, capture and settings
     * never overlap even when they are called from outside the worker.
     */
    private final Object cameraLock = new Object();
    /**
     * Guards the lifecycle of executor, workerThread and workerHandler, which stopBackgroundThread
     * sets to null.
     */
    private final Object threadLock = new Object();

    private final FocusController focusManager;
    /**
     * Editors waiting for a delayed APPLY_PENDING_SETTINGS; the next immediate apply merges and
     * empties them.
     */
    private final List<CameraSettings.Editor> pendingSettings =
            Collections.synchronizedList(new ArrayList<CameraSettings.Editor>());
    /**
     * Mirrors the order of the executor's queue: each wrapped task removes the head entry when it
     * finishes.
     */
    private final List<PendingAction> pendingActions = Collections.synchronizedList(new ArrayList<PendingAction>());
    final CameraState state = new CameraState(CameraFacing.BACK);
    /**
     * This may be a ProxyWrapper whose delegate is the real device; see setProxy.
     */
    private CameraDevice2 proxy;
    private ProxyWrapper proxyWrapper;
    private HandlerThread workerThread;
    private Handler workerHandler;
    private ExecutorService executor;

    /**
     * Set by failed opens, failed preview starts and unexpected proxy errors; only
     * recoverFromError clears it.
     */
    private boolean hasError;
    private boolean needsTorchWorkaround;


    /**
     * Proxy selection order: a manufacturer match, then a model match, then the reported hardware
     * level; if none of them picks LegacyCamera, setProxy receives null and creates a
     * Camera2Proxy.
     */
    private CameraController() {

        CameraDevice2 cameraProxy = null;
        Context context = appContext;
        Logger2.debug("getInitialCameraProxy - Build.MODEL = " + Build.MODEL);
        String manufacturer = Build.MANUFACTURER;
        // A null or empty manufacturer becomes "", which matches no legacy manufacturer.
        if (!TextUtils.isEmpty(manufacturer)) {
            manufacturer = manufacturer.toLowerCase(Locale.US);
        } else {
            manufacturer = "";
        }
        for (int i = 0; i < legacyManufacturers.length; i++) {
            if (manufacturer.equals(legacyManufacturers[i])) {
                Logger2.debug("getInitialCameraProxy - manufacturer %s; forcing CameraProxy14", manufacturer);
                cameraProxy = new LegacyCamera();
                break;
            }
        }

        if (cameraProxy == null) {
            for (int i = 0; i < legacyModels.length; i++) {
                if (Build.MODEL.contains(legacyModels[i])) {
                    Logger2.debug("getInitialCameraProxy - %s; forcing CameraProxy14", Build.MODEL);
                    cameraProxy = new LegacyCamera();
                    break;
                }
            }
        }

        if (cameraProxy == null) {
            try {
                // When ActivationResult.isSame reports the hardware level equal to 3, the device
                // also gets LegacyCamera and is flagged in state.
                if (ActivationResult.isSame(3,
                        new DeviceCapabilities(context).getHardwareLevel())) {
                    Logger2.info("Legacy post Lollipop device, switch to CameraProxy14");
                    state.setCamera2LegacyDevice(true);
                    cameraProxy = new LegacyCamera();
                }
            } catch (Exception ex) {
                // A failing capabilities query is only logged; cameraProxy stays null, so the
                // default proxy is used.
                Logger2.DEFAULT.log(5, null, ex, null);
            }
        }

        // A null argument makes setProxy build the Camera2Proxy.
        setProxy(cameraProxy);
        needsTorchWorkaround = specialModels.contains(Build.MODEL);
        // Created last, after the proxy is in place.
        focusManager = new FocusController(this);
    }

    /**
     * Maps the proxy type to a level that createProxy accepts, so recoverFromError can rebuild the
     * same kind of device. For a wrapper, it recurses on the delegate of the proxy field;
     * recoverFromError passes that same field as the argument.
     */
    private int getApiLevel(CameraDevice2 proxy) {
        if (proxy instanceof LegacyCamera) {
            return Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        }

        if (proxy instanceof Camera2Proxy) {
            return Build.VERSION_CODES.LOLLIPOP;
        }

        if (proxy instanceof ProxyWrapper) {
            return getApiLevel(((ProxyWrapper) this.proxy).getDelegate());
        }

        // A null proxy or an unknown proxy type reaches this throw.
        throw new IllegalStateException("Not implemented or null");
    }

    /**
     * Fails until initialize has created the instance.
     */
    public static CameraController getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("you need to call initialize() first");
        }
        return sInstance;
    }

    /**
     * Three cases. A wrapper source takes over the existing delegate (from the old wrapper, or
     * else the current proxy) and becomes the proxy. A plain source becomes the delegate of an
     * existing wrapper, leaving proxy as the wrapper, or otherwise becomes the proxy itself. Null
     * creates a Camera2Proxy. For example, when recoverFromError passes a new LegacyCamera while a
     * wrapper exists, only the wrapper's delegate changes.
     */
    private void setProxy(CameraDevice2 source) {
        if (source instanceof ProxyWrapper) {
            ProxyWrapper wrapper = (ProxyWrapper) source;
            if (proxyWrapper != null) {
                wrapper.setDelegate(proxyWrapper.getDelegate());
            } else {
                wrapper.setDelegate(proxy);
            }
            proxyWrapper = wrapper;
            proxy = wrapper;
        } else if (source != null) {
            if (proxyWrapper != null) {
                proxyWrapper.setDelegate(source);
            } else {
                proxy = source;
            }
        } else {
            proxy = createProxy(Build.VERSION_CODES.LOLLIPOP);
        }

        // The listener and the wrapped flag are set on whatever proxy now holds, which is the
        // wrapper whenever one exists.
        proxy.setErrorListener(proxyListener);
        proxy.setWrapped(proxyWrapper != null);
    }

    /**
     * Synchronized and idempotent: later calls keep the first instance and its application
     * context.
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            appContext = context.getApplicationContext();
            CameraUtils.init(appContext);
            sInstance = new CameraController();
        }
    }

    /**
     * duration is the System.nanoTime() value from when the operation started, and it is used only
     * to log elapsed time for events that are not exceptions. Everything runs under eventLock, so
     * listener callbacks are serialized.
     */
    private void dispatchEvent(CameraEvent event, long duration) {
        synchronized (eventLock) {
            CameraExceptionListener exceptionListener = null;
            boolean isException = event.getType().equals(CameraEvent.CameraEventType.CAMERA_EXCEPTION);
            if (isException) {
                Logger2.error(event.getException(),
                    "CAMERA_EXCEPTION, reason = %s", event.getException().getReason().toString());
                // Only the first listener that implements CameraExceptionListener is considered.
                for (CameraEventListener e : listeners) {
                    if (e instanceof CameraExceptionListener) {
                        exceptionListener = (CameraExceptionListener) e;
                        break;
                    }
                }
            } else {
                // For example, a start at 1,000,000,000 ns with the current time at 1,012,500,000
                // ns logs 12.5 ms.
                float elapsedMs = (System.nanoTime() - duration) / 1e6f;
                Logger2.debug("%s - %.1fms", event.getType(), elapsedMs);
            }

            // While that listener reports an active count above zero, it receives the exception
            // exclusively; otherwise the exception event goes to every listener.
            if (exceptionListener != null && exceptionListener.getActiveCount() > 0) {
                exceptionListener.onCameraException(event.getException());
            } else {
                // Iterates over a copy, so a listener that adds or removes listeners on this same
                // thread (the lock is reentrant) cannot break the loop; a throwing listener is
                // logged and the rest still run.
                for (CameraEventListener l : new ArrayList<>(listeners)) {
                    try {
                        l.onCameraEvent(event);
                    } catch (Exception ex) {
                        Logger2.error(ex, "LISTENER_EXCEPTION");
                    }
                }
            }

            if (event instanceof CameraEvent.ChangeSettingsEvent) {
                CameraSettings.AppliedSettings settings = ((CameraEvent.ChangeSettingsEvent) event).getSettings();
                // Recycled after all listeners return, so listeners must not keep the applied
                // settings.
                settings.recycle();
            }
        }
    }

    /**
     * Cancels any pending delayed release, because a preview is about to use the camera.
     */
    final void startPreviewInternal(final AutoFitTextureView view) {
        synchronized (cameraLock) {
            long duration = System.nanoTime();
            workerHandler.removeMessages(RELEASE_CAMERA);
            // Session id -1 skips the session comparison, so this only checks that a preview is
            // started on this same view.
            boolean isPreviewActive = isPreviewActive(view, -1);
            if (isPreviewActive) {
                Logger2.debug("preview already started, stop startPreviewInternal, state = %s", state);
                return;
            }
            // Reached only when the preview runs on some other view. The stop uses -4838 to bypass
            // the session guard, and the camera is reopened if that stop also released it.
            if (isPreviewStartedWith(null)) {
                Logger2.debug("preview already started with different texture, state = %s", state);
                stopPreviewInternal(-4838);
                boolean isOpened = isOpened();
                if (!isOpened) {
                    Logger2.debug("camera closed");
                    openCameraInternal(state.getCameraType());
                }
            }

            try {
                // Both sizes are picked from the view's current width and height, and both are
                // cached in state.
                SizeSupport previewSize = updatePreviewSize(view.getWidth(), view.getHeight());
                SizeSupport jpegSize = updateJpegSize(view.getWidth(), view.getHeight());
                Logger2.debug("Applied size preview %s, jpeg %s ", previewSize, jpegSize);
                proxy.startPreview(view, previewSize, jpegSize);
                state.setPreviewStarted(true);
                state.setCachedTextureView(view);
                // Increments the session id, so stop and release requests carrying an earlier id
                // are now ignored.
                state.incrementPreviewSessionId();
                dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_PREVIEW_STARTED), duration);

                if (state.hasFrameCallbacks()) {
                    // Re-attaches callbacks that were registered earlier or detached by a stop;
                    // clearQueue true skips the duplicate check, and the task is queued behind the
                    // current one.
                    postAction(new FrameCallbackTask(this, null, true),
                            CameraEvent.CameraEventType.CAMERA_ADD_FRAME_CALLBACK, true, false);
                }
            } catch (Exception ex) {
                // Also sets hasError, which stays set until recoverFromError.
                hasError = true;
                dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_PREVIEW_STARTED, ex)), duration);
            }
        }
    }

    private void stopPreviewInternal(int sessionId) {
        synchronized (cameraLock) {
            long peformance = System.nanoTime();
            boolean isPreviewStarted = isPreviewStarted();
            if (!isPreviewStarted) {
                Logger2.debug("preview not started, cancel stopPreviewInternal");
                return;
            }
            // A session id older than the current preview session means a newer preview already
            // owns the camera, so the stop is dropped; negative ids, including -4838, skip this
            // check and always stop.
            // For example, with the current session at 5, a stop for session 4 is ignored and a
            // stop for 5 goes ahead.
            if (sessionId >= 0 && sessionId < state.getPreviewSessionId()) {
                Logger2.debug("preview already attached to new session, cancel stopPreviewInternal");
                return;
            }

            // fromStopPreview forces the proxy to drop its frame callbacks, while state keeps the
            // registered list so the next preview start can re-attach them.
            removeFrameCallbackInternal(null, true);
            try {
                proxy.stopPreview();
                state.setFocusCallback(null);
                state.setPreviewStarted(false);
                state.setCachedTextureView(null);
                dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_PREVIEW_STOPPED), peformance);
            } catch (Exception ex) {
                CameraEvent event = new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_PREVIEW_STOPPED, ex));
                dispatchEvent(event, peformance);
            }
            // A proxy without delayed release is released right away, with the same session id;
            // otherwise releasing is left to release or releaseDelayed.
            boolean delayedReleaseSupported = proxy.supportsDelayedRelease();
            if (!delayedReleaseSupported) {
                releaseInternal(sessionId);
            }
        }
    }

    /**
     * Frees the camera and stops both background threads, so a later openCamera or
     * openCameraInternal has to start them again.
     */
    private void releaseInternal(int sessionId) {
        synchronized (cameraLock) {
            long startTime = System.nanoTime();

            // The same session guard as in stopPreviewInternal: negative ids fall through and
            // still release. For example, -1 releases even when the
            // current session is 3, while 2 does not.
            if (sessionId != -4838 && sessionId < state.getPreviewSessionId()) {
                if (sessionId >= 0) {
                    Logger2.debug("preview already attached to new session, cancel releaseInternal");
                    return;
                }
            }

            workerHandler.removeMessages(RELEASE_CAMERA);
            workerHandler.removeMessages(APPLY_PENDING_SETTINGS);
            workerHandler.removeMessages(CANCEL_AUTO_FOCUS);
            // Queued delayed settings are discarded along with their messages.
            pendingSettings.clear();

            try {
                // With a negative id this matches any started preview. The nested stop may itself
                // call releaseInternal when delayed release is unsupported; that inner call frees
                // the camera and stops the threads, and this outer call then finds the camera
                // closed and the executor null, so it does nothing more.
                boolean isActive = isPreviewActive(null, sessionId);
                if (isActive) {
                    stopPreviewInternal(sessionId);
                }
            } catch (Exception ex) {
                CameraException exception = new CameraException(CameraEvent.CameraEventType.CAMERA_RELEASED, ex);
                dispatchEvent(new CameraEvent(exception), startTime);
            }

            if (isOpened()) {
                try {
                    proxy.release();
                    state.setCameraOpened(false);
                    dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_RELEASED), startTime);
                } catch (Exception ex) {
                    dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_RELEASED, ex)), startTime);
                }
            }

            stopBackgroundThread();
        }
    }

    /**
     * The callback is read before cancelling so it can be told the focus failed and completed
     * after state is cleared. On an exception, state is cleared but the callback is not notified.
     */
    private void cancelAutoFocusInternal() {
        synchronized (cameraLock) {
            long startTime = System.nanoTime();
            try {
                workerHandler.removeMessages(CANCEL_AUTO_FOCUS);
                FocusCallback callback = state.getFocusCallback();
                proxy.cancelAutoFocus();
                state.setFocusCallback(null);
                if (callback != null) {
                    callback.onFocus(false, true);
                }

                dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_CANCEL_AUTO_FOCUS), startTime);
            } catch (Exception ex) {
                state.setFocusCallback(null);
                dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_CANCEL_AUTO_FOCUS, ex)), startTime);
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Starts the threads when a release has stopped them, then drops any pending delayed release
     * so the open camera is kept.
     */
    final void openCameraInternal(CameraFacing facing) {
        synchronized (cameraLock) {
            long duration = System.nanoTime();
            if (executor == null) {
                startBackgroundThread();
            }

            // drop a pending delayed release
            workerHandler.removeMessages(RELEASE_CAMERA);
            boolean isOpened = isOpened();
            if (isOpened) {
                // An already open camera returns without dispatching any event.
                return;
            }

            try {
                boolean isConnected = false;
                try {
                    // If the query fails, the facing counts as not connected, and the code falls
                    // back to the other facing.
                    isConnected = proxy.isConnected(facing);
                } catch (Exception ex) {
                    Logger2.error(ex, "couldn't fetch connected cameras");
                }

                if (!isConnected) {
                    // Falls back to the other facing; for example, an unconnected BACK opens
                    // FRONT, and state records FRONT as the camera type.
                    switch (facing) {
                        case BACK:
                            Logger2.warn("%s not connected, switching to %s",
                                facing, CameraFacing.FRONT);
                            facing = CameraFacing.FRONT;
                            break;
                        case FRONT:
                            Logger2.warn("%s not connected, switching to %s",
                                facing, CameraFacing.BACK);
                            facing = CameraFacing.BACK;
                            break;
                        default:
                            throw new IllegalStateException("Not implemented");
                    }
                }

                proxy.open(facing);
                state.setCameraOpened(true);
                state.setCameraType(facing);
                // The runtime id grows by one on each successful open.
                state.incrementRuntimeId();
                // The value from getDisplayRotation is stored as the sensor orientation in
                // CameraUtils.
                int sensorOrientation = proxy.getSettings().getDisplayRotation();
                CameraUtils.setSensorOrientation(sensorOrientation);
                CoordinateMapper mapper = CoordinateMapper.getInstance();
                dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_OPENED), duration);
            } catch (Exception ex) {
                hasError = true;
                dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_OPENED, ex)),
                    System.currentTimeMillis() - duration);
            }
        }
    }

    /**
     * The flag is captured before adding, so the proxy is updated only on the change from no
     * callbacks to some, or on a reopen. For example, a second callback added while one is
     * attached is only stored in state and does not call the proxy.
     */
    final void addFrameCallbackInternal(@Nullable CameraController.FrameCallback callback, boolean isReopen) {
        synchronized (cameraLock) {
            long duration = System.nanoTime();
            boolean hasFrameCallbacks = state.hasFrameCallbacks();
            if (callback != null) {
                state.addFrameCallback(callback);
            }

            // With no running preview, a new callback is only stored; startPreviewInternal
            // attaches it later.
            if (!isPreviewStarted() && !isReopen) {
                if (!hasFrameCallbacks && callback != null) {
                    Logger2.debug("Got pending frame callback");
                }
                return;
            }

            if (!hasFrameCallbacks || isReopen) {
                try {
                    proxy.setFrameCallbacks(state.getFrameCallbacks());
                    dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_ADD_FRAME_CALLBACK), duration);
                } catch (Exception ex) {
                    dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_ADD_FRAME_CALLBACK, ex)), duration);
                }
            }
        }
    }

    /**
     * Detaches from the proxy only when this removal empties the list or when a stop forces it; a
     * null callback leaves the list in state unchanged.
     */
    private void removeFrameCallbackInternal(@Nullable CameraController.FrameCallback callback, boolean fromStopPreview) {
        synchronized (cameraLock) {
            long duration = System.nanoTime();
            boolean hasFrameCallbacks = state.hasFrameCallbacks();
            if (callback != null) {
                state.removeFrameCallback(callback);
            }

            if (!isPreviewStarted() && !fromStopPreview) {
                return;
            }

            try {
                if ((!state.hasFrameCallbacks() && hasFrameCallbacks) || fromStopPreview) {
                    proxy.setFrameCallbacks(null);
                    dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_REMOVE_FRAME_CALLBACK), duration);
                }
            } catch (Exception ex) {
                dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_REMOVE_FRAME_CALLBACK, ex)), duration);
            }
        }
    }

    /**
     * Runs entirely under cameraLock, including the optional wait for focus, so no other camera
     * operation can start meanwhile.
     */
    static void takePictureInternal(CameraController controller, final ShutterCallback shutterCallback,
                                    final CaptureCallback captureCallback, final boolean useFlashOnAutoFocus) {
        synchronized (controller.cameraLock) {
            long duration = System.nanoTime();
            boolean isFlashWasOn = false;
            if (useFlashOnAutoFocus) {
                boolean isLocked = controller.focusManager.getFocusState().isFocused();
                boolean supportsAutoFocus = controller.getSettings().supportsAutoFocus();
                Logger2.debug("Take picture with auto focus, is focused %b, focus manual supported %b", isLocked, supportsAutoFocus);
                // Focus is triggered only when it is not yet locked and the device supports auto
                // focus; a camera that is already focused captures at once.
                if (!isLocked && supportsAutoFocus) {
                    final CountDownLatch focusLatch = new CountDownLatch(1);
                    FocusController.FocusRequest request = controller.focusManager.newRequest();
                    request.delayMs = 2000L;
                    request.position = CameraSettings.ViewPosition.CENTER;
                    // Counts down on any result, success or failure, so the wait ends as soon as
                    // focus reports back.
                    request.callback = new FocusCallback() {
                        @Override
                        public void onFocus(boolean success, boolean complete) {
                            focusLatch.countDown();
                        }
                    };

                    FocusController.startAutoFocus(controller.focusManager, request);
                    try {
                        // Waits at most 3 seconds; on a timeout or an interrupt (which is logged),
                        // the capture still goes ahead.
                        focusLatch.await(3, TimeUnit.SECONDS);
                    } catch (InterruptedException ex) {
                        Logger2.DEFAULT.log(6, null, ex, null);
                    }
                }
            }

            // Frame callbacks are detached for the duration of the capture.
            if (controller.state.hasFrameCallbacks()) {
                controller.removeFrameCallbackInternal(null, true);
            }

            // on these models the torch is switched to always-flash for the capture and restored afterwards
            if (controller.needsTorchWorkaround
                    && controller.getSettings().getFlashMode() == CameraSettings.FlashMode.TORCH) {
                isFlashWasOn = true;
                CameraSettings.Editor editor = CameraSettings.Editor
                        .obtain(controller.getSettings());
                editor.setFlashMode(CameraSettings.FlashMode.ALWAYS_FLASH);
                editor.execute();
            }

            try {
                controller.proxy.takePicture(shutterCallback, captureCallback, useFlashOnAutoFocus);
                controller.dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_TAKE_PICTURE), duration);
            } catch (Exception ex) {
                controller.dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_TAKE_PICTURE, ex)), duration);
            }

            if (controller.state.hasFrameCallbacks()) {
                // isReopen true forces the proxy to receive the callback list again after the
                // capture.
                controller.addFrameCallbackInternal(null, true);
            }

            if (isFlashWasOn) {
                CameraSettings.Editor editor = CameraSettings.Editor
                        .obtain(controller.getSettings());
                editor.setFlashMode(CameraSettings.FlashMode.TORCH);
                editor.execute();
            }
        }
    }


    /**
     * Stops the executor immediately, interrupting a running task, and quits the handler thread
     * before the normal stop. The pending lists are cleared so stale entries cannot match and
     * swallow new requests.
     */
    static void recoverFromError(CameraController controller) {
        if (controller.executor != null) {
            controller.executor.shutdownNow();
            controller.workerThread.quit();
        }
        controller.stopBackgroundThread();
        controller.pendingSettings.clear();
        synchronized (controller.pendingActions) {
            controller.pendingActions.clear();
        }

        // Errors are ignored here, since the proxy being torn down may already be broken.
        try {
            Logger2.debug("Recover stopPreview");
            controller.proxy.stopPreview();
        } catch (Exception ex) {}

        try {
            Logger2.debug("Recover release");
            controller.proxy.release();
        } catch (Exception ex) {}

        int apiLevel = controller.getApiLevel(controller.proxy);
        // Builds a fresh proxy of the same kind; when a wrapper exists, setProxy swaps it in as
        // the wrapper's delegate.
        controller.setProxy(controller.createProxy(apiLevel));
        // Facing, the session id and the cached texture view are kept, so the camera reopens on
        // the same side and the preview can restart on the same view.
        controller.state.setCameraOpened(false);
        controller.state.setPreviewStarted(false);
        controller.state.setFocusCallback(null);
        controller.state.setCachedPreviewSize(null);
        controller.state.setCachedJpegSize(null);
        controller.hasError = false;
        controller.startBackgroundThread();
        Logger2.debug("Recover openCamera");
        // Queues an open as the head entry, so the preview task below is queued after it and is
        // not merged with it.
        controller.openCamera();
        if (controller.state.getCachedTextureView() != null) {
            Logger2.debug("Recover startPreview");
            final AutoFitTextureView view = controller.state.getCachedTextureView();
            controller.postAction(new Runnable() {
                @Override
                public void run() {
                    controller.startPreviewInternal(view);
                }
            }, CameraEvent.CameraEventType.CAMERA_PREVIEW_STARTED, false, false);
        }
    }

    /**
     * Idempotent under threadLock. The executor's thread name is what postAction checks to detect
     * that it is already running on the worker.
     */
    private void startBackgroundThread() {
        synchronized (threadLock) {
            if (executor != null) {
                return;
            }

            Logger2.info("start background thread");
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {

                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    Thread t = new Thread(runnable, "CameraWorkerThread");

                    if (t.isDaemon()) {
                        t.setDaemon(false);
                    }
                    if (t.getPriority() != Thread.NORM_PRIORITY) {
                        t.setPriority(Thread.NORM_PRIORITY);
                    }
                    return t;
                }
            });

            // A separate looper thread used only for timed messages; camera work itself runs on
            // the executor.
            workerThread = new HandlerThread(CameraController.class.getSimpleName());
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper(), workerCallback);
        }
    }

    /**
     * shutdown lets queued tasks finish but refuses new ones, so postAction returns null until the
     * threads are started again.
     */
    private void stopBackgroundThread() {
        synchronized (threadLock) {
            if (executor == null) {
                return;
            }

            Logger2.info("stop background thread");
            executor.shutdown();
            executor = null;

            workerHandler.removeMessages(RELEASE_CAMERA);
            workerHandler.removeMessages(APPLY_PENDING_SETTINGS);
            workerHandler.removeMessages(CANCEL_AUTO_FOCUS);

            final HandlerThread thread = workerThread;

            // The handler thread quits safely 5 seconds later, so messages already due before
            // then, such as a focus timeout, are still delivered.
            workerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thread.quitSafely();
                }
            }, 5000L);

            // With these set to null, the delayed scheduling methods log an error instead of
            // posting.
            workerHandler = null;
            workerThread = null;
        }
    }

    /**
     * A non-positive delay unlocks focus immediately on the caller's thread. A positive delay
     * sends CANCEL_AUTO_FOCUS, whose handler calls this method again with 0; for example, 3000
     * unlocks after 3 seconds unless a new focus request or cancel removes the message first.
     */
    void scheduleAutoFocusCancel(long delayMs) {
        if (delayMs <= 0L) {
            focusManager.unlockFocus();
            return;
        }
        synchronized (cameraLock) {
            synchronized (threadLock) {
                if (workerHandler == null) {
                    Logger2.error(new NullPointerException(), "CameraHolder already closed");
                } else {
                    workerHandler.sendEmptyMessageDelayed(CANCEL_AUTO_FOCUS, delayMs);
                }
            }
        }
    }

    /**
     * Returns the Future of the queued task, the Future of a matching queued task, or null when no
     * executor exists or the task ran inline.
     */
    private Future<?> postAction(Runnable action, CameraEvent.CameraEventType type, boolean clearQueue, boolean postToFrontQueue) {
        // A null type submits the action untracked: it is never added to pendingActions and is
        // never merged with another request.
        if (type == null) {
            synchronized (threadLock) {
                return executor != null ? executor.submit(action) : null;
            }
        }
        if (!clearQueue) {
            synchronized (pendingActions) {
                // Only the head entry is compared. For example, with OPEN then PREVIEW queued,
                // another OPEN reuses the first open's Future, while another PREVIEW is queued
                // again.
                if (pendingActions.size() >= 1) {
                    PendingAction previousAction = pendingActions.get(0);
                    if (previousAction.action.equals(type)) {
                        Logger2.info("Already executing %s", type);
                        return previousAction.future;
                    }

                }
            }
        }

        Runnable r;
        PendingAction pending;
        synchronized (threadLock) {
            if (executor == null) {
                return null;
            }
            // Removing the head entry after the run depends on the executor having one thread and
            // running tasks in FIFO order, so the head is the task that just finished.
            r = new Runnable() {
                @Override
                public void run() {
                    action.run();
                    synchronized (pendingActions) {
                        if (pendingActions.size() > 0) {
                            pendingActions.remove(0);
                        } else {
                            Logger2.warn("Executing actions is in a bad state");
                        }
                    }
                }
            };
            pending = new PendingAction(type);

            synchronized (pendingActions) {
               pendingActions.add(pending);
            }

            // The task is submitted normally unless postToFrontQueue is set and the caller is
            // already the worker thread.
            if (!postToFrontQueue || !"CameraWorkerThread"
                    .equals(Thread.currentThread().getName())) {
                pending.future = executor.submit(r);
                return pending.future;
            }
        }

        // already on the worker thread: run without holding the thread lock
        Logger2.debug("Run %s immediately, is camera thread", type);
        r.run();
        return null;
    }

    /**
     * Only the two levels returned by getApiLevel are accepted; any other level throws.
     */
    private CameraDevice2 createProxy(int apiLevel) {
        switch (apiLevel) {
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                return new LegacyCamera();
            case Build.VERSION_CODES.LOLLIPOP:
                return new Camera2Proxy(appContext);
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Returns a Future only while a queued open is the head entry. An empty list, any other head
     * action or an open that ran inline gives null, and so does any exception.
     */
    public Future<?> getOpenFuture() {
        synchronized (pendingActions) {
            try {
                if (pendingActions.isEmpty()) {
                    return null;
                }
                PendingAction pending = pendingActions.get(0);
                if (pending.action != CameraEvent.CameraEventType.CAMERA_OPENED) {
                    return null;
                }
                return pending.future;
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public CameraFacing getFacing() {
        return state.getCameraType();
    }

    public FocusController getFocusManager() {
        return focusManager;
    }

    public boolean isPreviewStarted() {
        return isPreviewStartedWith(null);
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * Read under eventLock, the same lock dispatchEvent holds, so this waits while listeners are
     * being notified.
     */
    public boolean isOpened() {
        synchronized (eventLock) {
            return state.isCameraOpened();
        }
    }

    /** The opposite of {@link #isOpened()}. */
    public boolean isClosed() {
        return !isOpened();
    }

    /**
     * Reports the camera2 legacy-device flag set in the constructor.
     */
    public boolean isInitializing() {
        return state.isCamera2LegacyDevice();
    }

    public CameraSettings getSettings() {
        return proxy.getSettings();
    }

    /**
     * A proxy failure is logged and reported as 0 cameras.
     */
    public int getCameraCount() {
        try {
            return proxy.getCameraCount();
        } catch (Exception ex) {
            Logger2.error(ex, "couldn't fetch camera count");
            return 0;
        }
    }

    public SizeSupport getJpegSize() {
        return state.getCachedJpegSize();
    }

    public boolean hasFocusRequest() {
        return state.getFocusCallback() != null;
    }

    public SizeSupport getPreviewSize() {
        return state.getCachedPreviewSize();
    }

    /**
     * Duplicates are ignored, and this waits for any dispatch in progress because it takes
     * eventLock.
     */
    public void addListener(CameraEventListener listener) {
        synchronized (eventLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(CameraEventListener listener) {
        synchronized (eventLock) {
            listeners.remove(listener);
        }
    }

    /**
     * Callers pass this id back to stopPreview, release or releaseDelayed, so requests made for an
     * older preview are ignored once a newer one has started.
     */
    public int getSessionId() {
        return state.getPreviewSessionId();
    }

    int getRuntimeId() {
        return state.getRuntimeId();
    }

    /**
     * Uses the custom finder if one is set, otherwise DEFAULT_SELECTOR. When settings are null,
     * the previously cached size is returned unchanged.
     */
    public SizeSupport updatePreviewSize(int width, int height) {
        CameraSettings settings = getSettings();
        if (settings != null) {
            SizeSelector selector = state.getPreviewSizeFinder() != null
                    ? state.getPreviewSizeFinder() : SizeSelector.DEFAULT_SELECTOR;
            state.setCachedPreviewSize(selector.select(settings.getSupportedPreviewSizes(), width, height));
        }
        return getPreviewSize();
    }

    /**
     * Same as updatePreviewSize, except that the default selector here is UNBOUNDED_SELECTOR.
     */
    public SizeSupport updateJpegSize(int width, int height) {
        CameraSettings settings = getSettings();
        if (settings != null) {
            SizeSelector selector = state.getJpegSizeFinder() != null
                    ? state.getJpegSizeFinder() : SizeSelector.UNBOUNDED_SELECTOR;
            state.setCachedJpegSize(selector.select(settings.getSupportedJpegSizes(), width, height));
        }
        return getJpegSize();
    }

    /**
     * The selector is stored at once; the restart is queued untracked, and only when resize is
     * requested and a preview is running.
     */
    public void setJpegSizeFinder(SizeSelector selector, boolean resize) {
        boolean shouldRestart = resize && isPreviewStarted();
        Logger2.debug("SET_JPEG_SIZE_FINDER restartCamera %b requested %b", shouldRestart, resize);
        state.setJpegSizeFinder(selector);
        if (shouldRestart) {
            Runnable releaseJob = new RestartPreviewTask(this);
            postAction(releaseJob, null, false, false);
        }
    }

    public void setPreviewSizeFinder(SizeSelector finder, boolean restartCamera) {
        boolean shouldRestart = restartCamera && isPreviewStarted();
        Logger2.debug("SET_PREVIEW_SIZE_FINDER restartCamera %b requested %b", shouldRestart, restartCamera);
        state.setPreviewSizeFinder(finder);
        if (shouldRestart) {
            Runnable releaseJob = new RestartPreviewTask(this);
            postAction(releaseJob, null, false, false);
        }
    }

    /**
     * Only flags the error and notifies listeners; the duration of -1 is not used on the exception
     * path, and recovery is left to the caller.
     */
    void onUnexpectedError(CameraErrorForwarder.ErrorLevel level) {
        Logger2.critical("onUnexpectedError %s", level);
        hasError = true;
        dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_UNEXPECTED_ERROR, level.toString())), -1);
    }

    /**
     * Runs recoverFromError, not a plain release, on a one-off thread; shutting that executor down
     * right after submit lets the thread end once the recovery finishes.
     */
    public Future<?> releaseSync() {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        Future<?> f = exec.submit(new Runnable() {
            @Override
            public void run() {
                CameraController.recoverFromError(CameraController.this);
            }
        });
        exec.shutdown();
        return f;
    }

    /**
     * Opens the facing recorded in state and starts the threads if needed; an open already at the
     * head of the queue is reused.
     */
    public Future<?> openCamera() {
        CameraFacing facing = state.getCameraType();
        if (executor == null) {
            startBackgroundThread();
        }
        Runnable openJob = new OpenCameraTask(this, facing);

        return postAction(openJob, CameraEvent.CameraEventType.CAMERA_OPENED, false, false);
    }

    public Future<?> startPreview(final AutoFitTextureView view) {
        Runnable previewStarterJob = new Runnable() {
            @Override
            public void run() {
                startPreviewInternal(view);
            }
        };

        return postAction(previewStarterJob, CameraEvent.CameraEventType.CAMERA_PREVIEW_STARTED, false, false);
    }

    AutoFitTextureView getPreviewView() {
        return state.getCachedTextureView();
    }

    /**
     * A null view matches a preview started on any view.
     */
    public boolean isPreviewStartedWith(AutoFitTextureView previewView) {
        return isPreviewActive(previewView, -1);
    }

    /**
     * For example, with a preview started on view A in session 4: (A, 4) gives true, (A, 3) gives
     * false, (null, -1) gives true and (B, -1) gives false.
     */
    public boolean isPreviewActive(AutoFitTextureView view, int sessionId) {
        synchronized (eventLock) {
            boolean hasActiveCamera = state.isPreviewStarted();
            if (hasActiveCamera && view != null) {
                hasActiveCamera = view.equals(state.getCachedTextureView());
            }

            if (hasActiveCamera && sessionId >= 0) {
                hasActiveCamera = sessionId == state.getPreviewSessionId();
            }
            return hasActiveCamera;
        }
    }

    /**
     * The meaning of the session id is enforced in stopPreviewInternal.
     */
    public Future<?> stopPreview(final int sessionId) {
        Runnable releasePreviewJob = new Runnable() {
            @Override
            public void run() {
                stopPreviewInternal(sessionId);
            }
        };

        return postAction(releasePreviewJob, CameraEvent.CameraEventType.CAMERA_PREVIEW_STOPPED, false, false);
    }

    /**
     * clearQueue true means each call is queued, even when another frame-callback task is at the
     * head.
     */
    public Future<?> addFrameCallback(@NonNull FrameCallback callback) {
        return postAction(new FrameCallbackTask(this, callback, false),
                CameraEvent.CameraEventType.CAMERA_ADD_FRAME_CALLBACK, true, false);
    }

    public Future<?> removeFrameCallback(@NonNull final FrameCallback callback) {
        return postAction(new Runnable() {
            @Override
            public void run() {
                removeFrameCallbackInternal(callback, false);
            }
        }, CameraEvent.CameraEventType.CAMERA_REMOVE_FRAME_CALLBACK, true, false);
    }

    /**
     * Called from a worker task, this applies the settings inline instead of waiting behind the
     * running task.
     */
    Future<?> applySettings(final CameraSettings.Editor editor) {
        Runnable changeSettingsJob = new Runnable() {
            @Override
            public void run() {
                applySettingsInternal(CameraController.this, editor);
            }
        };

        return postAction(changeSettingsJob, CameraEvent.CameraEventType.CAMERA_CHANGE_SETTINGS, true, true);
    }

    /**
     * Toggles relative to the facing recorded in state and keeps the cached preview view.
     */
    public Future<?> switchCamera() {
        CameraFacing newType = state.getCameraType().equals(CameraFacing.BACK)
                ? CameraFacing.FRONT : CameraFacing.BACK;
        return setFacing(newType, state.getCachedTextureView());
    }

    /**
     * Applies only while the handler exists and a preview is running; otherwise the editor is
     * dropped without any event.
     */
    static void applySettingsInternal(CameraController controller,
                                                  final CameraSettings.Editor editor) {
        synchronized (controller.cameraLock) {
            long duration = System.nanoTime();
            try {
                boolean isOpened =
                    controller.workerHandler != null && controller.isPreviewStarted();
                if (isOpened) {
                    // Cancels every pending delayed apply and merges those editors into this one,
                    // so one apply covers them all and a late APPLY_PENDING_SETTINGS message finds
                    // nothing to do.
                    controller.workerHandler.removeMessages(APPLY_PENDING_SETTINGS);
                    while (controller.pendingSettings.size() > 0) {
                        editor.mergeMissing(controller.pendingSettings.remove(0));
                    }
                    CameraSettings.AppliedSettings applied = editor.apply();
                    controller.dispatchEvent(new CameraEvent.ChangeSettingsEvent(applied), duration);
                }
            } catch (Exception ex) {
                CameraException exception = new CameraException(CameraEvent.CameraEventType.CAMERA_CHANGE_SETTINGS, ex);
                controller.dispatchEvent(new CameraEvent(exception), duration);
            }
        }
    }

    /**
     * A negative delay throws, while zero is allowed. The editor is both listed and carried by the
     * message, and applies only if no immediate apply has drained it first.
     */
    void applySettingsDelayed(final CameraSettings.Editor editor, final long delayMs) {
        if (delayMs < 0) {
            throw new IllegalArgumentException();
        }
        synchronized (cameraLock) {
            synchronized (threadLock) {
                if (pendingSettings != null && workerHandler != null) {
                    pendingSettings.add(editor);
                    workerHandler.sendMessageDelayed(workerHandler.obtainMessage(APPLY_PENDING_SETTINGS, editor), delayMs);
                    Logger2.debug("Apply settings delayed %dms %s", delayMs, editor);
                } else {
                    // Once the threads are stopped, the editor is dropped with only a logged
                    // error.
                    Logger2.error(new NullPointerException(), "CameraHolder already closed");
                }
            }
        }
    }

    /**
     * A capture request matching the head of the queue reuses that Future instead of taking a
     * second picture.
     */
    public Future<?> takePicture(final ShutterCallback shutterCallback,
                                          final CaptureCallback captureCallback,
                                          final boolean useFlashOnAutoFocus) {
        return postAction(new Runnable() {
            @Override
            public void run() {
                takePictureInternal(CameraController.this, shutterCallback, captureCallback, useFlashOnAutoFocus);
            }
        }, CameraEvent.CameraEventType.CAMERA_TAKE_PICTURE, false, false);
    }

    public Future<?> autoFocus(@Nullable final FocusCallback callback) {
        return postAction(new Runnable() {
            @Override
            public void run() {
                autoFocusInternal(CameraController.this, callback, false);
            }
        }, CameraEvent.CameraEventType.CAMERA_AUTO_FOCUS, true, true);
    }

    /**
     * Same as autoFocus, but forwards autoAttach to OneShotFocusCallback as its active flag.
     */
    Future<?> autoFocusAndFlag(@Nullable final FocusCallback callback, final boolean autoAttach) {
        return postAction(new Runnable() {
            @Override
            public void run() {
                autoFocusInternal(CameraController.this, callback, autoAttach);
            }
        }, CameraEvent.CameraEventType.CAMERA_AUTO_FOCUS, true, true);
    }

    /**
     * Merged with a release already at the head of the queue; the session guard is applied in
     * releaseInternal.
     */
    public Future<?> release(final int sessionId) {
        return postAction(new Runnable() {
            @Override
            public void run() {
                releaseInternal(sessionId);
            }
        }, CameraEvent.CameraEventType.CAMERA_RELEASED, false, false);
    }

    /**
     * Runs on the caller's thread without taking cameraLock.
     */
    public void updatePreviewTransform() {
        boolean isPreviewStarted = isPreviewStarted();
        if (isPreviewStarted) {
            proxy.transformPreview(state.getCachedTextureView(), getPreviewSize());
            CoordinateMapper.getInstance().refresh();
        }
    }

    static void restartPreview(CameraController controller) {
        Objects.requireNonNull(controller);
        Logger2.debug("RESTART_CAMERA_PREVIEW, start");
        // The view is read before stopping, because stopPreviewInternal clears the cached view;
        // -4838 bypasses the session guard.
        AutoFitTextureView view = controller.state.getCachedTextureView();
        controller.stopPreviewInternal(-4838);
        Logger2.debug("RESTART_CAMERA_PREVIEW, preview stopped");
        boolean isOpened = controller.isOpened();
        // A proxy without delayed release closes the camera during the stop, so it is reopened
        // before the preview starts.
        if (!isOpened) {
            Logger2.debug("RESTART_CAMERA_PREVIEW, delayed close not supported, open camera");
            controller.openCameraInternal(controller.state.getCameraType());
        }

        Logger2.debug("RESTART_CAMERA_PREVIEW, start preview");
        controller.startPreviewInternal(view);
        Logger2.debug("RESTART_CAMERA_PREVIEW, preview started");
    }

    /**
     * Removes any scheduled unlock and cancels an earlier request, whose callback is told it
     * failed. The 2500 ms timeout is scheduled before the proxy starts focusing, with the same
     * one-shot wrapper that is stored in state.
     */
    static void autoFocusInternal(final CameraController controller, final FocusCallback callback, boolean active) {
        synchronized (controller.cameraLock) {
            long duration = System.nanoTime();
            controller.workerHandler.removeMessages(CANCEL_AUTO_FOCUS);
            try {
                FocusCallback oldCallback = controller.state.getFocusCallback();
                if (oldCallback != null) {
                    controller.cancelAutoFocusInternal();
                }

                final OneShotFocusCallback oneShotCallback = new OneShotFocusCallback(controller, callback, active);
                controller.workerHandler.sendMessageDelayed(
                        controller.workerHandler.obtainMessage(FOCUS_TIMEOUT, oneShotCallback), 2500);

                controller.state.setFocusCallback(oneShotCallback);
                controller.proxy.autoFocus(oneShotCallback);
                controller.dispatchEvent(new CameraEvent(CameraEvent.CameraEventType.CAMERA_AUTO_FOCUS), duration);
            } catch (Exception ex) {
                controller.state.setFocusCallback(null);
                controller.dispatchEvent(new CameraEvent(new CameraException(CameraEvent.CameraEventType.CAMERA_AUTO_FOCUS, ex)), duration);
            }
        }
    }

    public Future<?> cancelAutoFocus() {
        return postAction(new Runnable() {
            @Override
            public void run() {
                cancelAutoFocusInternal();
            }
        }, CameraEvent.CameraEventType.CAMERA_CANCEL_AUTO_FOCUS, true, true);
    }

    /**
     * With delayed release, RELEASE_CAMERA is sent with the session id in arg1 after 3000 ms, and
     * an open or preview start within that window removes the message so the camera stays open.
     * Without it, the release is queued at once.
     */
    public void releaseDelayed(final int sessionId) {

        synchronized (threadLock) {
            boolean delayedReleaseSupported = proxy.supportsDelayedRelease();
            if (delayedReleaseSupported && workerHandler != null) {
                Logger2.debug("Release Delayed");
                Message message = workerHandler.obtainMessage(RELEASE_CAMERA, sessionId, -1);
                workerHandler.sendMessageDelayed(message, 3000L);
            } else {
                Logger2.debug("Release Delayed not supported by proxy");
                release(sessionId);
            }
        }
    }

    /**
     * No-op when the facing already matches. A closed camera only records the new facing for the
     * next open. An open camera is released with -4838 to bypass the session guard, which also
     * shuts down the executor this task runs on; the current task still finishes, and
     * openCameraInternal starts new threads.
     */
    static void setFacingInternal(CameraController controller, CameraController.CameraFacing cameraFacing,
                                        AutoFitTextureView cachedTextureView) {
        synchronized (controller.cameraLock) {
            if (!controller.state.getCameraType().equals(cameraFacing)) {
                if (!controller.isOpened()) {
                    controller.state.setCameraType(cameraFacing);
                } else {
                    // Captured before releasing, because releasing stops the preview and clears
                    // the cached view.
                    AutoFitTextureView previewView = cachedTextureView != null ?
                            cachedTextureView : controller.state.getCachedTextureView();
                    controller.releaseInternal(-4838);
                    controller.openCameraInternal(cameraFacing);

                    if (previewView != null) {
                        controller.startPreviewInternal(previewView);
                    }
                }
            }
        }
    }

    /**
     * With no executor, because the threads were never started or were stopped by a release, only
     * the facing is stored. Otherwise the switch is queued untracked, so it is never merged with
     * another request.
     */
    public Future<?> setFacing(CameraController.CameraFacing facing, final AutoFitTextureView view) {
        if (executor == null) {
            state.setCameraType(facing);
            return null;
        }
        return postAction(new Runnable() {
                @Override
                final public void run() {
                    setFacingInternal(CameraController.this, facing, view);
                }
            }, null, false, false);
    }

}

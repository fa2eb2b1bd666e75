/*
 * Keeps one shared PageCam engine that callers borrow with getInstance and return with release. A
 * CountDownLatch marks the instance as held. getInstance waits up to 15 seconds for the previous
 * holder, then installs a new latch; release counts the latch down and records when it happened.
 * getInstance also rebuilds the native context after more than a minute idle or when the GPU flag
 * changes. With the GPU it makes an EGL context current, and it re-sends mode flags when the mode
 * changes. A single-thread executor starts and stops a shared orientation sensor, whose readings
 * are pushed into the native context before each locate.
 */
package com.evernote;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.pagecam.AutoCaptureState;
import com.evernote.android.pagecam.DocArea;
import com.evernote.android.pagecam.EglHelper;
import com.evernote.android.pagecam.NativeLibrary;
import com.evernote.android.pagecam.OutputFormat;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.OrientationSensor;
import enums.DeskewModes;
import logging.Logger2;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class BCTransformExtension extends BCTransform {
    /**
     * The shared instance. destroy sets it to null, so the next getInstance builds a new one.
     */
    private static volatile BCTransformExtension instance;
    /**
     * Time in milliseconds of the last release. The one-minute idle check in getInstance reads it.
     */
    private static long lastReleaseTime;
    /**
     * Mode whose flags were last sent to native code. It is set to null on native init so that
     * flags are sent again.
     */
    private static PageCamMode mode;
    @SuppressLint({"StaticFieldLeak"})
    private static OrientationSensor sensorManager;
    private EglHelper eglHelper;
    private boolean initialized;
    private boolean useGpu;
    private static final Logger2 logger = new Logger2("BCTransformExtension");
    /**
     * Class name mapped to the flag given by setLogEnabled. A class set to true skips the caller
     * log lines in getInstance and setReleased.
     */
    private static final Map<String, Boolean> logEnabledByClass = new HashMap<>();
    /**
     * Reused by every locate call as the 10-int output buffer that native code fills, then read
     * into the returned DocArea.
     */
    private final int[] locateResults = new int[10];
    /**
     * Guards lazy creation of the executor and every change to sensorManager.
     */
    private static final Object lock = new Object();
    private static ExecutorService executor = null;
    /**
     * Not null while the instance is handed out. It becomes null on release or destroy.
     */
    private CountDownLatch releaseLatch = null;

    /**
     * Synchronized on the class, the same monitor destroy uses, so callers are served one at a
     * time. It returns null if the native library is missing, the wait is interrupted, the EGL
     * context can't be made current, or setting flags throws.
     */
    @Nullable
    public static synchronized BCTransformExtension getInstance(@NonNull PageCamMode mode2, boolean useGpu) {
        StackTraceElement caller = getCallerElement();
        boolean logEnabled = isLogEnabled(caller);
        if (!logEnabled && caller != null) {
            logger.logFormat("getInstance threadId %d from class %s method %s line %d", Long.valueOf(Thread.currentThread().getId()), caller.getClassName(), caller.getMethodName(), Integer.valueOf(caller.getLineNumber()));
        }
        if (!NativeLibrary.INSTANCE.isAvailable()) {
            logger.warn("Warning: native library not available");
            return null;
        }
        // An instance that has not been held for over a minute is torn down and recreated
        if (instance != null && instance.releaseLatch == null && System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1L) > lastReleaseTime) {
            instance.destroy();
            logger.log("Destroyed during getInstance");
        }
        // Covers both a first call and an instance just destroyed by the idle check.
        if (instance == null) {
            instance = new BCTransformExtension();
        }
        try {
            if (instance != null) {
                // Blocks while a previous caller still holds the instance. See waitForRelease for
                // the 15-second limit.
                instance.waitForRelease(logEnabled);
            }
        } catch (InterruptedException e) {
            logger.logException(e, "Warning: waitForRelease failed");
            return null;
        }
        // Native init fixed CPU or GPU use, so a different useGpu value needs a new native
        // context.
        if (instance != null && instance.initialized && instance.useGpu != useGpu) {
            instance.destroy();
            logger.logFormat("Destroyed during getInstance, gpu flag flipped to %b", Boolean.valueOf(useGpu));
        }
        if (instance == null) {
            instance = new BCTransformExtension();
            logger.log("created instance after it has been destroyed");
        }
        // With the GPU, a current EGL context on the calling thread is needed before native init
        // and processing.
        if (useGpu && !instance.ensureEglContext()) {
            logger.warn("Warning: EGL context not locked");
            return null;
        }
        if (!instance.initialized) {
            // The cpuOnly argument is 1 when useGpu is false and 0 when it is true.
            instance.handle = instance.PageCamInitN(!useGpu ? 1 : 0);
            instance.initialized = true;
            instance.useGpu = useGpu;
            mode = null;
            logger.logFormat("open called, use GPU %b", Boolean.valueOf(useGpu));
        }
        // The mode is static and is cleared on native init, so flags are re-sent after re-creation
        // or when the requested mode differs.
        if (mode != mode2) {
            try {
                instance.setFlags(mode2.getFlags());
                mode = mode2;
                logger.logFormat("set mode %s", mode2);
            } catch (Throwable th) {
                logger.logException(th, "Warning: setting mode failed");
                return null;
            }
        }
        // Installs a new latch, marking the instance as held until release() is called.
        instance.setReleased(false);
        return instance;
    }

    /**
     * Stored under the caller's class name, found by getCallerElement, so each calling class keeps
     * its own setting.
     */
    public static void setLogEnabled(boolean enabled) {
        StackTraceElement callerElement = getCallerElement();
        if (callerElement != null) {
            logEnabledByClass.put(callerElement.getClassName(), Boolean.valueOf(enabled));
        }
    }

    /**
     * The executor is created lazily under lock and runs tasks one at a time in order. Enabling
     * while a sensor exists, or disabling while none exists, does nothing. The application context
     * is used so no activity is kept alive.
     */
    public static void setSensorsEnabled(final Context context, final boolean enabled) {
        synchronized (lock) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (BCTransformExtension.lock) {
                    if (enabled && BCTransformExtension.sensorManager == null) {
                        BCTransformExtension.sensorManager = new OrientationSensor(context.getApplicationContext());
                        BCTransformExtension.sensorManager.start();
                    } else if (!enabled && BCTransformExtension.sensorManager != null) {
                        BCTransformExtension.sensorManager.stop();
                        BCTransformExtension.sensorManager = null;
                    }
                }
            }
        });
    }

    public static native void convertYuvToGrayscaleN(byte[] yuvByteArray, byte[] grayscaleArray, int width, int height, int mDiffBins);

    public static native void imageToYuvN(byte[] yPlane, int yRowStride, int yPixelStride, byte[] uPlane, int uRowStride, int uPixelStride, byte[] vPlane, int vRowStride, int vPixelStride, byte[] nv21ByteArray, int width, int height);

    private native void setLogEnabledN(boolean enabled);

    public static native int testNativeCrash();

    /**
     * quiet only hides the message for the case where nothing is held. Otherwise the time spent
     * waiting is always logged.
     */
    protected void waitForRelease(boolean quiet) throws InterruptedException {
        CountDownLatch latch = this.releaseLatch;
        if (latch == null) {
            if (!quiet) {
                logger.log("waitForRelease, latch was null");
            }
            return;
        }
        long startTime = System.currentTimeMillis();
        // The result of await is ignored, so after 15 seconds the caller goes on even if the
        // holder never released.
        latch.await(15L, TimeUnit.SECONDS);
        logger.logFormat("waitForRelease, %dms", Long.valueOf(System.currentTimeMillis() - startTime));
    }

    private BCTransformExtension() {
    }

    @VisibleForTesting
    EglHelper getEglHelper(boolean init) {
        if (this.eglHelper == null && init) {
            this.eglHelper = new EglHelper();
        }
        return this.eglHelper;
    }

    /**
     * Tries to make the EGL context current. If that fails, it destroys the helper, builds a new
     * one and tries once more, returning the last result.
     */
    private boolean ensureEglContext() {
        boolean ok = getEglHelper(true).makeCurrent();
        if (!ok) {
            logger.warnFormat("setEAGLContext failed, try to deinitialize, threadId %d", Long.valueOf(Thread.currentThread().getId()));
            EglHelper helper = getEglHelper(false);
            if (helper != null) {
                helper.destroy();
            }
            EglHelper eglHelper = this.eglHelper;
            if (eglHelper == helper) {
                this.eglHelper = null;
            }
            ok = getEglHelper(true).makeCurrent();
            if (!ok) {
                logger.warnFormat("setEAGLContext failed second time, threadId %d", Long.valueOf(Thread.currentThread().getId()));
            }
        }
        return ok;
    }

    // First stack frame from the app's own code outside this class
    private static StackTraceElement getCallerElement() {
        // The stack runs from the innermost frame outward, so the first match is the nearest
        // caller. The contains test also skips nested classes of this class, such as the sensor
        // Runnable.
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String name = element.getClassName();
            if (name.startsWith("com.evernote") && !name.contains("BCTransformExtension")) {
                return element;
            }
        }
        return null;
    }

    /**
     * False for a null caller or a class that has no entry in the map.
     */
    private static boolean isLogEnabled(StackTraceElement caller) {
        Boolean enabled;
        return (caller == null || (enabled = logEnabledByClass.get(caller.getClassName())) == null) ? false : enabled;
    }

    /**
     * Only a true value on the current shared instance does anything. It sets the native max log
     * level to 10 and turns native logging on, and false is ignored.
     */
    public void setVerbose(boolean verbose) {
        if (verbose) {
            if (this == instance) {
                int logLevel = 1;
                if (verbose) {
                    logLevel = 10;
                }
                PageCamSetContextIntN(this.handle, ContextParam.EP_MAXLOGLEVEL.getValue(), logLevel);
                setLogEnabledN(verbose);
            }
        }
    }

    /**
     * With true, it releases the current EGL context, counts the latch down to wake a waiting
     * getInstance, clears the latch and records the release time. With false, it installs a new
     * latch.
     */
    private void setReleased(boolean released) {
        StackTraceElement caller = getCallerElement();
        boolean verbose = isLogEnabled(caller);
        if (!verbose) {
            if (caller != null) {
                logger.logFormat("setReleased %b latch %s threadId %d from class %s method %s line %d", Boolean.valueOf(released), this.releaseLatch, Long.valueOf(Thread.currentThread().getId()), caller.getClassName(), caller.getMethodName(), Integer.valueOf(caller.getLineNumber()));
            } else {
                logger.logFormat("setReleased %b latch %s threadId %d", Boolean.valueOf(released), this.releaseLatch, Long.valueOf(Thread.currentThread().getId()));
            }
        }
        if (released) {
            if (this.useGpu) {
                // A new helper is created only when this object is the shared instance. Otherwise
                // an existing helper is released, if there is one.
                EglHelper helper = getEglHelper(this == instance);
                if (helper != null) {
                    helper.releaseCurrent();
                }
            }
            CountDownLatch latch = this.releaseLatch;
            if (latch != null) {
                if (!verbose) {
                    logger.logFormat("reset, egl helper %s", this.eglHelper);
                }
                latch.countDown();
                // The field is cleared only if it still holds the latch just counted down.
                if (this.releaseLatch == latch) {
                    this.releaseLatch = null;
                }
            }
            lastReleaseTime = System.currentTimeMillis();
            return;
        }
        this.releaseLatch = new CountDownLatch(1);
    }

    /**
     * Holds the same monitor as getInstance. Exceptions from native destroy are ignored so the
     * Java-side cleanup always runs.
     */
    public void destroy() {
        synchronized (BCTransformExtension.class) {
            try {
                PageCamDestroyN(this.handle);
            } catch (Exception e) {
            }
            EglHelper helper = getEglHelper(false);
            if (helper != null) {
                helper.destroy();
            }
            EglHelper eglHelper = this.eglHelper;
            if (eglHelper == helper) {
                this.eglHelper = null;
            }
            instance = null;
            // Counting the latch down wakes any caller blocked in waitForRelease, so it won't wait
            // the full 15 seconds.
            CountDownLatch latch = this.releaseLatch;
            if (latch != null) {
                latch.countDown();
                this.releaseLatch = null;
            }
            logger.log("Destroyed BCTransform");
        }
    }

    public byte[] getImage(OutputFormat outputFormat, int[] outputWidth, int[] outputHeight) {
        // The deskew mode comes from DeskewModes.getValue(1), and the output width and height come
        // back through the one-element-style arrays passed in.
        return PageCamGetImageN(this.handle, outputFormat.ordinal(), DeskewModes.getValue(1), outputWidth, outputHeight);
    }

    public void reset() {
        PageCamResetN(this.handle);
    }

    public void release() {
        setReleased(true);
    }

    public AutoCaptureState getLocateResult() {
        return this.locateResult;
    }

    /**
     * Does nothing without a ready sensor. Otherwise gravity is sent as accelerometer data,
     * orientation as gyro data and gyroscope readings as rotation rate.
     */
    protected void updateSensorContext() {
        OrientationSensor sensorHelper = sensorManager;
        if (sensorHelper != null && sensorHelper.isReady()) {
            PageCamSetContextFloatArrayN(this.handle, ContextParam.EP_ACCELEROMETER.getValue(), sensorHelper.getGravity());
            PageCamSetContextFloatArrayN(this.handle, ContextParam.EP_GYRODATA.getValue(), sensorHelper.getOrientation());
            PageCamSetContextFloatArrayN(this.handle, ContextParam.EP_ROTATIONRATE.getValue(), sensorHelper.getGyroscope());
        }
    }

    /**
     * Refreshes sensor data, runs the native locate into the shared buffer, stores the returned
     * state in locateResult and copies the buffer into a DocArea.
     */
    public DocArea locateDocument() {
        int[] results = this.locateResults;
        updateSensorContext();
        this.locateResult = AutoCaptureState.fromInteger(PageCamDocLocateExN(this.handle, results));
        DocArea area = DocArea.obtain();
        area.setAll(results);
        return area;
    }

    /**
     * Same steps as locateDocument, but on the frame given by the caller.
     */
    public DocArea locateVideoFrame(byte[] imageData, int imageWidth, int imageHeight, int rotation) {
        int[] results = this.locateResults;
        updateSensorContext();
        this.locateResult = AutoCaptureState.fromInteger(PageCamVideoFrameLocateN(this.handle, imageData, imageWidth, imageHeight, rotation, results));
        DocArea area = DocArea.obtain();
        area.setAll(results);
        return area;
    }
}

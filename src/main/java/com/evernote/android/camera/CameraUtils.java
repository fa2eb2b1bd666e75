/*
 * Static helpers for camera geometry and formats. They map a touch point to a focus rectangle and
 * compute image buffer sizes. They derive picture rotation from the sensor orientation and display
 * rotation, and name image format constants for logging. They also check the ringer state and
 * build matrices that scale a preview to fit or fill a view. The rotation helpers read static
 * fields, so init must run first to store the context. setSensorOrientation must also have been
 * called, or the orientation stays 0.
 */
package com.evernote.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Debug;

import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import com.evernote.android.permission.PermissionManager;
import preview.ScreenSizeHelper;
import logging.Logger2;

public final class CameraUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static int sensorOrientation;

    /**
     * Builds a square with half-side (min(w,h) - touch) / 15 around (x, y), using integer
     * division. It clamps left and top to at least touch, and right and bottom to at most w and h.
     * Example: w=1080, h=1920, touch=0, tap at (540, 960) gives a half-side of 72 and a rect of
     * (468, 888, 612, 1032). Near an edge the rect shrinks rather than shifting, for instance x=10
     * gives left 0 and right 82.
     */
    public static Rect getFocusArea(int x, int y, int touch, int w, int h) {
        int small = Math.min(w, h) - touch;
        int rectSize = small / 15;

        Rect rect = new Rect();
        rect.left = Math.max(x - rectSize, touch);
        rect.top = Math.max(y - rectSize, touch);
        rect.right = Math.min(x + rectSize, w);
        rect.bottom = Math.min(y + rectSize, h);
        return rect;
    }

    public static int getImageBufferSize(int width, int height, int format) {
        // Bytes for one frame are pixels times bits per pixel over eight, rounded up. Example:
        // 640x480 NV21 at 12 bits gives 307200 * 1.5 = 460800. getBitsPerPixel returns -1 for
        // formats without a fixed depth such as JPEG, which makes the result negative.
        int val =  (int) Math.ceil((width * height) * (ImageFormat.getBitsPerPixel(format) / 8.0));
        return val;
    }

    public static int getPictureRotation() {
        // The front camera adds the display rotation to the sensor angle, while the back camera
        // subtracts it. Example: sensor 270 with the display rotated 90 gives front (270+90) % 360
        // = 0 and back (270-90+360) % 360 = 180.
        switch (CameraController.getInstance().getFacing()) {
            case FRONT:
                return (sensorOrientation + ScreenSizeHelper.getRotationDegrees(appContext)) % 360;

            case BACK:
                return CameraUtils.getBackCameraOrientation();

            default:
                // Any other facing throws, so a front or back camera must be selected before this
                // is called.
                throw new IllegalStateException("not implemented");
        }
    }

    public static int getBackCameraOrientation() {
        // Adding 360 keeps the left operand non-negative, so % yields 0 to 359 whenever both
        // angles lie in that range.
        return (sensorOrientation - ScreenSizeHelper.getRotationDegrees(appContext) + 360) % 360;
    }

    /**
     * Maps ImageFormat and PixelFormat constant values to readable names for logging; an unlisted
     * value falls back to the number as text.
     */
    public static String getImageFormatName(int format) {
        switch (format) {
            case -3:
                return "TRANSLUCENT";
            case -2:
                return "TRANSPARENT";
            case -1:
                return "OPAQUE";
            case 0:
                return "UNKNOWN";
            case 1:
                return "RGBA_8888";
            case 2:
                return "RGBX_8888";
            case 3:
                return "RGB_888";
            case 4:
                return "RGB_565";
            case 256:
                return "JPEG";
            case 257:
                return "DEPTH_POINT_CLOUD";
            case 16:
                return "NV16";
            case 17:
                return "NV21";
            case 1144402265:
                return "DEPTH16";
            case 34:
                return "PRIVATE";
            case 35:
                return "YUV_420_888";
            case 20:
                return "YUY2";
            case 32:
                return "RAW_SENSOR";
            case 37:
                return "RAW10";
            case 38:
                return "RAW12";
            case 39:
                return "YUV_422_888";
            case 40:
                return "YUV_444_888";
            case 41:
                return "FLEX_RGB_888";
            case 42:
                return "FLEX_RGBA_8888";
            case 842094169:
                return "YV12";
            default:
                return String.valueOf(format);
        }
    }

    /**
     * With no arguments this returns an empty array.
     */
    public static String[] getImageFormatNames(int ... formats) {
        String[] result = new String[formats.length];
        for (int i = 0; i < formats.length; i++) {
            result[i] = getImageFormatName(formats[i]);
        }
        return result;
    }

    /**
     * The static field stores the application context, so it does not keep the passed-in context
     * alive; ScreenSizeHelper still receives the original context.
     */
    static void init(Context context) {
        appContext = context.getApplicationContext();

        GpuSizeView.init(appContext);
        PermissionManager.init(appContext);
        ScreenSizeHelper.init(context);

        // Both sizes are logged in whole megabytes, truncated by the integer division.
        long heapSize = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        long nativeSize = Debug.getNativeHeapSize() / 1024 / 1024;

        Logger2.debug("Heap size %d MB, native heap size %d MB", heapSize, nativeSize);
    }

    public static boolean isSoundEnabled() {
        boolean soundEnabled = false;
        // This reads the controller's context, not the one stored by init. Sound counts as enabled
        // only when the ringer is not silent and the ring stream volume is above zero. A missing
        // AudioManager yields false.
        AudioManager audioManager = (AudioManager) CameraController.appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && currentVolume > 0)
                soundEnabled = true;
        }
        return soundEnabled;
    }

    public static Matrix getFitMatrix(int viewWidth, int viewHeight, SizeSupport size, Matrix result) {
        return applyFitScale(viewWidth, viewHeight, size, result, false);
    }

    /**
     * Compares the view's aspect ratio with the frame's and stretches one axis about the view
     * centre so the frame keeps its shape. Fit scales by a factor of at least 1 and fill uses the
     * reciprocal. Example: a 1080x1800 portrait view (0.6) with a 1920x1080 size (0.5625 once
     * swapped) gives w = 0.6 / 0.5625 ≈ 1.067 and h = 1 for fit, or w = 0.9375 for fill.
     */
    private static Matrix applyFitScale(int viewWidth, int viewHeight, SizeSupport size, Matrix result, boolean fillScreen) {
        float w = 1;
        float h = 1;

        double viewRatio = (double) viewWidth / viewHeight;
        // In portrait the frame's sides are swapped, so a 1920x1080 size counts as 1080/1920 =
        // 0.5625.
        double sizeRatio = (ScreenSizeHelper.isDisplayPortrait() ? size.getHeight(): size.getWidth()) / (double) (ScreenSizeHelper.isDisplayPortrait() ? size.getWidth(): size.getHeight());

        if (viewRatio < sizeRatio) {
            h = (float) (sizeRatio / viewRatio);
        } else {
            w = (float) (viewRatio / sizeRatio);
        }

        if (fillScreen) {
            w = 1 / w;
            h = 1 / h;
        }

        // postScale appends to any transform already held in result. The pivot uses integer halves
        // of the view size.
        result.postScale(w, h, viewWidth / 2, viewHeight / 2);
        return result;
    }

    public static  Matrix getViewFitMatrix(AutoFitTextureView view, SizeSupport size) {
        Matrix matrix = new Matrix();
        return applyViewFitMatrix(view, size, matrix);
    }

    public static  Matrix applyViewFitMatrix(AutoFitTextureView view, SizeSupport size, Matrix matrix) {
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        return applyFitScale(viewWidth, viewHeight, size, matrix, false);
    }

    public static Matrix getFillMatrix(int viewWidth, int viewHeight, SizeSupport size, Matrix result) {
        return applyFitScale(viewWidth, viewHeight, size, result, true);
    }

    /**
     * Package-private; until it is called, the rotation helpers use an orientation of 0.
     */
    static void setSensorOrientation(int sensorOrientation) {
        CameraUtils.sensorOrientation = sensorOrientation;
    }

}

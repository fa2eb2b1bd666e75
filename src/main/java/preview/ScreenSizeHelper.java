/*
 * Reads display rotation, size and orientation through the WindowManager, using a passed Context
 * or one stored earlier. Calls without a context need init or an earlier call with a non-null
 * context, or they throw IllegalStateException.
 */
package preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.evernote.android.camera.util.SizeSupport;

public final class ScreenSizeHelper {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static final Point sizeCache = new Point();

    /**
     * A non-null context is used as given and stored only if none is stored yet; a null one falls
     * back to the stored context.
     */
    private static Context resolveContext(Context context) {
        if (context != null) {
            if (appContext == null)
                appContext = context;
            return context;
        }
        Context storedContext = appContext;
        if (storedContext == null) {
            throw new IllegalStateException("You must call init before using a null context");
        }
        return storedContext;
    }

    public static int getRotation2() {
        return getRotationDegrees(appContext);
    }

    public static int getRotationDegrees(@Nullable Context context) {
        WindowManager windowManager = (WindowManager) resolveContext(context).getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees;
        // Maps rotation constants 0, 2 and 3 to 0, 180 and 270 degrees; any other value, including
        // 1, becomes 90.
        if (rotation == 0)
            degrees = 0;
        else if (rotation == 2)
            degrees = 180;
        else if (rotation == 3)
            degrees = 270;
        else
            degrees = 90;
        return degrees;
    }

    public static SizeSupport getDisplaySize(Context context, boolean realSize) {
        int first = 0;
        int second = 0;
        WindowManager windowManager = (WindowManager) resolveContext(context).getSystemService(Context.WINDOW_SERVICE);
        if (realSize) {
            // getRealSize includes system decorations, getSize only the app area; both overwrite
            // the shared sizeCache, which is copied into a new SizeSupport before returning.
            windowManager.getDefaultDisplay().getRealSize(sizeCache);
        } else
            windowManager.getDefaultDisplay().getSize(sizeCache);
        // On a portrait display sides 1080 and 2340 give width 1080 and height 2340; in landscape
        // they give 2340 and 1080.
        if (isDisplayPortrait(context)) {
            first = Math.min(sizeCache.x, sizeCache.y);
            second = Math.max(sizeCache.x, sizeCache.y);
        } else {
            first = Math.max(sizeCache.x, sizeCache.y);
            second = Math.min(sizeCache.x, sizeCache.y);
        }
        return new SizeSupport(first, second);
    }

    public static SizeSupport getDefaultDisplaySize(boolean realSize) {
        return getDisplaySize(appContext, realSize);
    }

    public static void init(Context context) {
        // Replaces any context stored before with the application context.
        appContext = context.getApplicationContext();
    }

    public static boolean isDisplayPortrait() {
        return isDisplayPortrait(appContext);
    }

    public static boolean isDisplayPortrait(Context context) {
        WindowManager windowManager = (WindowManager) resolveContext(context).getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        // Uses the app-area size, and a square display counts as landscape.
        return size.x < size.y;
    }
}

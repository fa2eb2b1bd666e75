package com.evernote.android.bitmap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Learns the largest bitmap the GPU can draw: a 1x1 view added to an activity reads the maximum bitmap size from
 * the first hardware-accelerated canvas it is drawn on, keeps it (also across starts) and removes itself. Until
 * then the size is unknown and bitmaps are decoded without that cap.
 */
public class GpuSizeView extends View {

    private static final String PREFS = "gpu_size";
    private static final String KEY_WIDTH = "max_width";
    private static final String KEY_HEIGHT = "max_height";

    private static volatile int sMaxWidth;
    private static volatile int sMaxHeight;
    private static Context sAppContext;

    private static final Info INFO = new Info();

    public GpuSizeView(Context context) {
        super(context);
    }

    /** Reads the size found in an earlier start. */
    public static synchronized void init(Context context) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!isMaxSizeKnown()) {
            SharedPreferences prefs = sAppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            sMaxWidth = prefs.getInt(KEY_WIDTH, 0);
            sMaxHeight = prefs.getInt(KEY_HEIGHT, 0);
        }
    }

    /** Adds a measuring view to the activity's window unless the size is already known. */
    public static void attach(Activity activity) {
        init(activity);
        if (isMaxSizeKnown()) {
            return;
        }
        View decor = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (decor instanceof ViewGroup) {
            ((ViewGroup) decor).addView(new GpuSizeView(activity), new ViewGroup.LayoutParams(1, 1));
        }
    }

    public static boolean isMaxSizeKnown() {
        return sMaxWidth > 0 && sMaxHeight > 0;
    }

    public static boolean isMaxSizeAvailable() {
        return isMaxSizeKnown();
    }

    public static int getMaxWidth() {
        return sMaxWidth;
    }

    public static int getMaxHeight() {
        return sMaxHeight;
    }

    public static Info get() {
        return INFO;
    }

    /** @return the known size as "WIDTHxHEIGHT", or "unknown" */
    public static String c() {
        return isMaxSizeKnown() ? sMaxWidth + "x" + sMaxHeight : "unknown";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isMaxSizeKnown() && canvas.isHardwareAccelerated()) {
            store(canvas.getMaximumBitmapWidth(), canvas.getMaximumBitmapHeight());
        }
        if (isMaxSizeKnown()) {
            final ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                post(() -> ((ViewGroup) parent).removeView(GpuSizeView.this));
            }
        }
    }

    private static synchronized void store(int width, int height) {
        sMaxWidth = width;
        sMaxHeight = height;
        if (sAppContext != null) {
            sAppContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_WIDTH, width).putInt(KEY_HEIGHT, height).apply();
        }
    }

    /** The known size as one number. */
    public static final class Info {
        private Info() {
        }

        /** @return the larger side of the maximum size, 0 if unknown */
        public int getMaxSize() {
            return Math.max(sMaxWidth, sMaxHeight);
        }
    }
}

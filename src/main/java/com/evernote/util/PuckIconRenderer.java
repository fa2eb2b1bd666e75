package com.evernote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.android.font.FontFamily;
import com.evernote.android.room.types.ItemType;
import com.obnevio.evertask.R;

/**
 * This class is used to create icons that use Puck.
 */
@Deprecated
public class PuckIconRenderer {

    protected static final Logger2 LOGGER = Logger2.getLogger(PuckIconRenderer.class);

    private static LruCache<String, Bitmap> iconCache = null;


    /**
     * Returns whether the icon cache holds no entries.
     */
    public static boolean isIconCacheEmpty() {
        // The cache is created lazily and without synchronization, so calls are expected on one
        // thread.
        if (iconCache == null) {
            initIconCache();
        }

        return (iconCache.size() == 0);
    }

    /**
     * Returns Bitmap with icon that represents the given type.
     * See {@link #renderPuckIcon(Context, String, FontFamily, float, int)}
     */
    @Nullable
    public static Bitmap getIconBitmap(@Nullable Context context, @Nullable ItemType type, int color) {
        if (type == null) {
            LOGGER.error("getIconBitmap - type is null; returning null", null);
            return null;
        }

        if (context == null) {
            LOGGER.error("getIconBitmap - context is null; returning null", null);
            return null;
        }

        boolean isNote = false;
        String puckString = null;

        switch (type) {
            case NOTE:
                puckString = context.getString(R.string.puck_widget_shortcut_note);
                isNote = true;
                break;
            case NOTEBOOK:
                puckString = context.getString(R.string.puck_widget_shortcut_notebook);
                break;
            case STACK:
                puckString = context.getString(R.string.puck_widget_shortcut_stack);
                break;
            case TAG:
                puckString = context.getString(R.string.puck_widget_shortcut_tag);
                break;
            case SAVED_SEARCH:
                puckString = context.getString(R.string.puck_widget_shortcut_saved_search);
                break;
            case TRASH:
                puckString = context.getString(R.string.puck_widget_shortcut_trash);
                break;
            default:
                break;
        }

        // Unlisted item types leave puckString null, which makes renderPuckIcon return null. Notes
        // use the light font; every other type uses the regular one.
        return renderPuckIcon(context, puckString, isNote ? FontFamily.PUCK_LIGHT : FontFamily.PUCK, 22, color);
    }

    /**
     * Returns Bitmap with icon that represents the given type. Returns cached Bitmap if found.
     * If not found in cache, renders the given string with the font into a TextView's drawing
     * cache and caches the result.
     */
    @Nullable
    public static Bitmap renderPuckIcon(Context context, @Nullable String puckString, FontFamily fontFamily, float sizeSP, int color) {
        if (puckString == null) {
            LOGGER.error("getIconBitmap - puckString is null; returning null", null);
            return null;
        }

        if (context == null) {
            LOGGER.error("getIconBitmap - context is null; returning null", null);
            return null;
        }

        if (iconCache == null) {
            initIconCache();
        }

        // The key must include every input that changes the pixels. Example: "X" + PUCK + "-1" +
        // 22.0 gives "XPUCK-122.0".
        String key = puckString + fontFamily + Integer.toString(color) + sizeSP;
        Bitmap iconBitmap = iconCache.get(key);

        if (iconBitmap == null) {
            final TextView tv = new TextView(context);
            tv.setText(puckString);
            tv.setTypeface(fontFamily.getTypeface(context));
            // Text size and bitmap side length are both applied as dip, despite the SP name, so
            // the glyph fits the square. Example: 22 at density 2.0 gives a 44×44 view.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeSP);

            int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeSP,
                    context.getResources().getDisplayMetrics()));

            final int measuredWidth = px;
            final int measuredHeight = px;

            tv.layout(0, 0, measuredWidth, measuredHeight);
            tv.setTextColor(color);
            tv.setDrawingCacheEnabled(true);

            // The drawing cache bitmap belongs to the TextView; the cache keeps the only reference
            // to it after this method returns.
            iconBitmap = tv.getDrawingCache();

            iconCache.put(key, iconBitmap);
        }

        return iconBitmap;
    }

    /**
     * Initializes the icon cache
     */
    private static void initIconCache() {
        if (iconCache != null) {
            return;
        }
        // Use 1/10th of the available memory for this memory cache.
        final int maxCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
        final int cacheSize = Math.min(maxCacheSize, 2 * 1024 * 1024);    // Max 2MB

        iconCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Return the size in bytes
                if (bitmap == null) {
                    return 0;
                }
                return bitmap.getByteCount();
            }
        };
    }
}

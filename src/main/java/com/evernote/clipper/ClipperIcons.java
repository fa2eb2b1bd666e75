/*
 * Lazily builds the clip illustrations and caches them in a static two-slot array indexed by
 * illustration type. Both accessors share the cache, and getDraftResource wraps an icon as a PNG
 * draft resource.
 */
package com.evernote.clipper;

import android.content.Context;

import com.evernote.note.composer.draft.DraftResource;
import com.obnevio.evertask.R;

public class ClipperIcons {

    private static final ClipUtils.Illustration[] iconCache = new ClipUtils.Illustration[2];
    private static final int[] iconResIds = {
            R.raw.ic_clipping,
            R.raw.ic_clip_error};

    /**
     * illustrationType must be 0 for the clipping icon or 1 for the error icon; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public static ClipUtils.Illustration getIcon(Context context, int illustrationType) {
        if (iconCache[illustrationType] == null) {
            iconCache[illustrationType] = ClipUtils.createIllustration(context, iconResIds[illustrationType]);
        }
        return iconCache[illustrationType];
    }

    public static DraftResource getDraftResource(Context context, int illustrationType) {
        if (iconCache[illustrationType] == null) {
            iconCache[illustrationType] = ClipUtils.createIllustration(context, iconResIds[illustrationType]);
        }
        ClipUtils.Illustration icon = iconCache[illustrationType];
        return new DraftResource(icon.uri, icon.bytes, "image/png", icon.size);
    }
}

package com.evernote.note.composer.richtext;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Text helpers for rich text: links and escaping.
 */
public final class RichTextUtils {

    private RichTextUtils() {
    }

    /** The link target for a url typed or stored without a scheme: http is assumed. */
    public static String toHref(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (Uri.parse(trimmed).getScheme() == null) {
            return "http://" + trimmed;
        }
        return trimmed;
    }

    /** Escapes text for use in markup. */
    public static String escapeText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }
}

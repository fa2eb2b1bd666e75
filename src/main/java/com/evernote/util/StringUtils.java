package com.evernote.util;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Iterator;

/**
 * String helpers: case-insensitive search, joining, and file name parts of paths.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmptyText(CharSequence text) {
        return isEmpty(text);
    }

    /** Null-safe equality of two strings. */
    public static boolean isEqual(CharSequence a, CharSequence b) {
        return NullSafeStrings.contentEquals(a, b);
    }

    /** Index of needle in haystack ignoring case, or -1 (also when either is null). */
    public static int indexOfIgnoreCase(CharSequence haystack, CharSequence needle) {
        if (haystack == null || needle == null) {
            return -1;
        }
        String h = haystack.toString();
        String n = needle.toString();
        int max = h.length() - n.length();
        for (int i = 0; i <= max; i++) {
            if (h.regionMatches(true, i, n, 0, n.length())) {
                return i;
            }
        }
        return -1;
    }

    public static boolean regionMatchesIgnoreCase(CharSequence text, int offset, CharSequence other, int otherOffset, int length) {
        return text != null && other != null
                && text.toString().regionMatches(true, offset, other.toString(), otherOffset, length);
    }

    /** True when the character at pos is whitespace; false outside the text. */
    public static boolean isWhitespaceAt(CharSequence text, int pos) {
        return text != null && pos >= 0 && pos < text.length() && Character.isWhitespace(text.charAt(pos));
    }

    /** Joins the items' string forms with the separator. */
    public static String join(Iterable<?> items, CharSequence separator) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String joinList(Collection<?> items, CharSequence separator) {
        return join(items, separator);
    }

    public static String joinWithComma(Iterable<?> items) {
        return join(items, ",");
    }

    /** Joins the parts that are neither null nor empty with the separator. */
    public static String joinNonEmpty(CharSequence separator, CharSequence... parts) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /** Replaces every occurrence of target (literal text, not a pattern). */
    public static String replaceAll(String text, String target, String replacement) {
        return text == null ? null : text.replace(target, replacement);
    }

    /** The last path segment of a path or URL. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /** Extension of a file name without the dot, or "" when it has none. */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "";
    }
}

package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evernote.Evernote;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Mime types of attachments: finding them from URIs and file names, classifying them, and
 * telling which ones other apps can view or edit.
 */
public final class MimeUtils {
    public static final String DEFAULT_MIME = "application/octet-stream";

    private static final Set<String> ARCHIVES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "application/zip", "application/x-zip-compressed", "application/x-rar-compressed",
            "application/x-7z-compressed", "application/x-tar", "application/gzip", "application/x-gzip")));

    /** Types whose text the search index holds (images by recognition, PDFs and office files by text). */
    private static final Set<String> INDEXED = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "image/jpeg", "image/png", "image/gif", "application/pdf",
            "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation")));

    /** Types whose search needs a higher tier (text inside documents). */
    private static final Set<String> SEARCH_UPSELL = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "application/pdf",
            "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation")));

    private MimeUtils() {
    }

    // ----------------------------- finding -----------------------------

    /**
     * Attachments a note saved as a template may carry: common images and PDF documents (ink and
     * other attachments keep a note from being saved as a template).
     */
    public static boolean isTemplateSupportedMime(String mime) {
        if (mime == null) {
            return false;
        }
        String m = mime.toLowerCase(java.util.Locale.US);
        return m.equals("image/png") || m.equals("image/jpeg") || m.equals("image/jpg")
                || m.equals("image/gif") || m.equals("application/pdf");
    }

    /** Mime type for a file name or path by its extension, or null when unknown. */
    public static String guessMimeType(String fileName) {
        String ext = StringUtils.getExtension(fileName);
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    /** Mime type of a URI: the content resolver's answer, else by extension. */
    public static String getMimeType(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        String type = null;
        if (!"file".equals(uri.getScheme()) && context != null) {
            try {
                type = context.getContentResolver().getType(uri);
            } catch (Exception ignored) {
                // fall back on the extension
            }
        }
        if (TextUtils.isEmpty(type)) {
            type = guessMimeType(uri.getPath() != null ? uri.getPath() : uri.toString());
        }
        return type;
    }

    public static String getMimeType(String uri) {
        return uri == null ? null : getMimeType(Uri.parse(uri), Evernote.getAppContext());
    }

    /** The given type when it is a real one, else the type found from the URI. */
    public static String resolveMimeType(String mimeType, Uri uri, Context context) {
        String normalized = normalizeMime(mimeType);
        if (!needsMimeDetection(normalized)) {
            return normalized;
        }
        String found = getMimeType(uri, context);
        return TextUtils.isEmpty(found) ? normalized : found;
    }

    /** Like resolveMimeType, trying the intent's type before the URI; never null. */
    public static String resolveMimeTypeWithDefault(String mimeType, String intentType, Uri uri, Context context) {
        String type = TextUtils.isEmpty(mimeType) ? intentType : mimeType;
        String resolved = resolveMimeType(type, uri, context);
        return TextUtils.isEmpty(resolved) ? DEFAULT_MIME : resolved;
    }

    /** Lower case, without parameters ("text/html; charset=utf-8" gives "text/html"). */
    public static String normalizeMime(String mime) {
        if (mime == null) {
            return null;
        }
        int semi = mime.indexOf(';');
        String base = semi >= 0 ? mime.substring(0, semi) : mime;
        return base.trim().toLowerCase(Locale.US);
    }

    /** True when the type says nothing: missing, a wildcard, or the generic binary type. */
    public static boolean needsMimeDetection(String mime) {
        return TextUtils.isEmpty(mime) || mime.endsWith("/*") || "*/*".equals(mime) || DEFAULT_MIME.equals(mime);
    }

    /** The detected type when the given one needs detection, else the given one. */
    public static String resolveMime(String mime, String detected) {
        return needsMimeDetection(mime) && !TextUtils.isEmpty(detected) ? detected : mime;
    }

    public static String getExtension(String mime) {
        return mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(normalizeMime(mime));
    }

    public static String getMimeExtension(String mime) {
        return getExtension(mime);
    }

    // ----------------------------- kinds -----------------------------

    public static boolean isImageMime(String mime) {
        return mime != null && mime.toLowerCase(Locale.US).startsWith("image/");
    }

    public static boolean isImage(String mime) {
        return isImageMime(mime);
    }

    public static boolean isAudioMime(String mime) {
        return isAudio(mime);
    }

    public static boolean isVideoMime(String mime) {
        return isVideo(mime);
    }

    public static boolean isAudio(String mime) {
        return mime != null && mime.toLowerCase(Locale.US).startsWith("audio/");
    }

    public static boolean isVideo(String mime) {
        return mime != null && mime.toLowerCase(Locale.US).startsWith("video/");
    }

    public static boolean isArchive(String mime) {
        return mime != null && ARCHIVES.contains(normalizeMime(mime));
    }

    public static boolean isArchiveMime(String mime) {
        return isArchive(mime);
    }

    public static Set<String> getIndexedMimeTypes() {
        return INDEXED;
    }

    public static Set<String> searchUpsellMimeTypes() {
        return SEARCH_UPSELL;
    }

    /** PDFs and office files are handed to other apps as a local copy they may write. */
    public static boolean requiresLocalCopy(String mime) {
        return mime != null && SEARCH_UPSELL.contains(normalizeMime(mime));
    }

    // ----------------------------- other apps -----------------------------

    /** True when some installed app can edit this type. */
    public static boolean isEditable(String packageName, String mime) {
        if (TextUtils.isEmpty(mime)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT).setType(normalizeMime(mime));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return !Evernote.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean canEdit(Uri uri, String mime) {
        if (uri == null || TextUtils.isEmpty(mime)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(uri, normalizeMime(mime));
        return !Evernote.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean canView(Uri uri, String mime) {
        if (uri == null || TextUtils.isEmpty(mime)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, normalizeMime(mime));
        return !Evernote.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}

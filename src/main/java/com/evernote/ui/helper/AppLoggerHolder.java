package com.evernote.ui.helper;

import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.publicinterface.ProviderContract;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the editor, recorder and progress views: dp sizes, uri kinds and names.
 */
public final class AppLoggerHolder {

    private AppLoggerHolder() {
    }

    /**
     * A parenthesised list of one SQL placeholder per value, for an IN clause: three values give
     * "(?,?,?)"; an empty list gives "()".
     */
    public static String buildPlaceholders(java.util.List<String> values) {
        StringBuilder sb = new StringBuilder("(");
        int n = values == null ? 0 : values.size();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.append(')').toString();
    }

    public static int dpToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }

    public static int getScreenWidth() {
        return DisplayUtils.getScreenWidth();
    }

    /** True when the view has the same padding on all four sides. */
    public static boolean hasUniformPadding(View view) {
        int top = view.getPaddingTop();
        return view.getPaddingBottom() == top && view.getPaddingLeft() == top && view.getPaddingRight() == top;
    }

    /** A name for a new recording: the date and time it starts. */
    public static String generateFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /** The note editing lock waits at most a few seconds, so a stuck holder cannot block the editor. */
    public static boolean useTimedLock() {
        return true;
    }

    /** A resource uri of the app's own provider (its cached resources). */
    public static boolean isCachedResourceUri(Uri uri) {
        return isProviderUri(uri) && uri.getPath() != null && uri.getPath().contains("resources");
    }

    public static boolean isProviderUri(Uri uri) {
        return uri != null && ProviderContract.CONTENT_AUTHORITY_URI.getAuthority().equals(uri.getAuthority());
    }

    public static boolean isMediaUri(Uri uri) {
        return uri != null && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isDocumentUri(Uri uri) {
        return uri != null && DocumentsContract.isDocumentUri(Evernote.getAppContext(), uri);
    }
}

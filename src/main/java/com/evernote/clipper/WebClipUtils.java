package com.evernote.clipper;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import content.ContentClass;

/**
 * Helpers for web clips: the content of placeholder and failure notes, the url hash sent with
 * analytics, the browser user agent, and updates of a clip note's title and content class.
 */
public final class WebClipUtils {

    /** The device index clips record when none is known. */
    public static final int DEFAULT_INDEX = 0;

    private static final String ENML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note>";
    private static final String ENML_TAIL = "</en-note>";

    private WebClipUtils() {
    }

    /** Lower-case hex MD5 of the url; null for no url. */
    public static String getUrlHash(String url) {
        if (url == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The user agent clips are fetched with: the platform's HTTP agent. */
    public static String getUserAgent(String url) {
        String agent = System.getProperty("http.agent");
        return TextUtils.isEmpty(agent) ? "Mozilla/5.0 (Linux; Android)" : agent;
    }

    private static String escape(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private static String media(byte[] hash, String mime, int width, int height) {
        if (hash == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("<en-media type=\"").append(mime).append("\" hash=\"");
        for (byte b : hash) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        sb.append('"');
        if (width > 0 && height > 0) {
            sb.append(" width=\"").append(width).append("\" height=\"").append(height).append('"');
        }
        return sb.append("/>").toString();
    }

    /** A note that stands for a clip still being made: the clipper icon and a message. */
    public static String buildPendingContent(byte[] iconHash, String message) {
        return ENML_HEAD + "<div>" + media(iconHash, "image/png", 0, 0) + "</div><div>" + escape(message)
                + "</div>" + ENML_TAIL;
    }

    /** A note for a page that could not be clipped: an illustration, a message and the link. */
    public static String buildArticleNote(ClipUtils.Illustration illustration, String message, String href,
                                          String title) {
        String image = illustration == null ? ""
                : media(illustration.bytes, "image/png", illustration.width, illustration.height);
        return ENML_HEAD + "<div>" + image + "</div><div>" + escape(message) + "</div><div><a href=\""
                + escape(href) + "\">" + escape(title) + "</a></div>" + ENML_TAIL;
    }

    private static Uri noteUri(ClipTask clip) {
        return clip.isLinked() ? ProviderContract.LinkedNotes.noteUri(clip.getGuid())
                : ProviderContract.Notes.noteUri(clip.getGuid());
    }

    private static void updateNote(ClipTask clip, ContentValues values) {
        Evernote.getAppContext().getContentResolver().update(noteUri(clip), values, null, null);
    }

    public static void setTitle(BaseAccount account, ClipTask clip, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        updateNote(clip, values);
    }

    public static void setContentClass(BaseAccount account, ClipTask clip, ContentClass contentClass) {
        setContentClass(account, clip, contentClass == null ? null : contentClass.getValue());
    }

    public static void setContentClass(BaseAccount account, ClipTask clip, String contentClass) {
        ContentValues values = new ContentValues();
        values.put("content_class", contentClass);
        updateNote(clip, values);
    }
}

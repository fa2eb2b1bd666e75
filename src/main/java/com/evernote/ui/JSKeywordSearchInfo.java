/*
 * Keeps one search context per instance: init resets it and fills the note's guid, its linked flag
 * and the lowercased query terms, which every later call reads. getHighlightableKeywords hands the
 * terms to the page's script as text. getResourceHighlightableImages asks the content provider for
 * the hashes of the note's recognized images. For each such hash, getHighlightedRegion reads that
 * image's recognition XML and keeps the boxes of items that have a matching word. All public
 * methods are synchronized on the instance, so a new init never interleaves with a read, and calls
 * made before init find no guid and answer empty or null.
 */
package com.evernote.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;
import android.webkit.JavascriptInterface;

import androidx.annotation.Nullable;

import com.evernote.client.BaseAccount;
import com.evernote.provider.FileHelper;
import com.evernote.publicinterface.ProviderContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The search a note was opened from, for highlighting it in the note page: the query's words
 * (handed to the page's script), and for images with recognition data the regions whose
 * recognized words match them.
 */
public class JSKeywordSearchInfo {

    private final BaseAccount account;
    private final ContentResolver resolver;

    @Nullable private String noteGuid;
    private boolean linked;
    /**
     * Lowercased in the default locale, the same locale matches uses for candidates, so the
     * comparison ignores case.
     */
    private final List<String> terms = new ArrayList<>();

    public JSKeywordSearchInfo(BaseAccount account, ContentResolver resolver) {
        this.account = account;
        this.resolver = resolver;
    }

    /**
     * @param noteUri the note's content uri (…/notes/&lt;guid&gt;/… or …/linkednotes/&lt;guid&gt;/…)
     * @param query   the search text; search operators ("tag:x", "-word") are not highlighted
     */
    public synchronized void init(@Nullable Uri noteUri, @Nullable String query) {
        // Reset first, so a later init with a null uri or an empty query keeps nothing from the
        // previous note.
        noteGuid = null;
        linked = false;
        terms.clear();
        if (noteUri != null) {
            List<String> segments = noteUri.getPathSegments();
            // The bound i + 1 < size makes sure a guid segment follows; e.g. segments [notes, abc,
            // content] give guid "abc" and linked false. The first match wins.
            for (int i = 0; i + 1 < segments.size(); i++) {
                String segment = segments.get(i);
                if ("notes".equals(segment) || "linkednotes".equals(segment)) {
                    noteGuid = segments.get(i + 1);
                    linked = "linkednotes".equals(segment);
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // E.g. "\"Meeting notes\" tag:work -draft plan*" gives the terms meeting, notes and plan*:
        // quotes are stripped, so a quoted phrase becomes separate words. A blank query splits to
        // one empty word, which is skipped.
        for (String word : query.trim().split("\\s+")) {
            String term = word.replace("\"", "").trim();
            if (term.isEmpty() || term.startsWith("-") || term.indexOf(':') >= 0) {
                continue;
            }
            terms.add(term.toLowerCase(Locale.getDefault()));
        }
    }

    /**
     * The words to highlight, separated by spaces.
     */
    @JavascriptInterface
    public synchronized String getHighlightableKeywords() {
        // No terms give the empty string.
        return TextUtils.join(" ", terms);
    }

    /**
     * Hashes (hex) of the note's images that carry recognition data.
     */
    public synchronized List<String> getResourceHighlightableImages() {
        List<String> hashes = new ArrayList<>();
        // Without a note or terms the provider is not queried at all.
        if (noteGuid == null || terms.isEmpty()) {
            return hashes;
        }
        Uri uri = linked ? ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI
                : ProviderContract.ResourcesUris.RESOURCES_URI;
        // The cursor null check lets a provider that returns no cursor yield an empty list.
        try (Cursor cursor = resolver.query(uri, new String[]{"hash"},
                "note_guid=? AND has_recognition<>0 AND mime LIKE ?", new String[]{noteGuid, "image/%"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                byte[] hash = cursor.getBlob(0);
                if (hash != null) {
                    hashes.add(toHex(hash));
                }
            }
        } catch (Exception e) {
            // The error is logged, and the hashes read before the failure are still returned.
            NoteViewFragment.LOG.warn("getResourceHighlightableImages - " + e, null);
        }
        return hashes;
    }

    /**
     * The regions of image {@code hash} whose recognized words match the search, as
     * {"hash": …, "regions": [{"x","y","w","h"}…]}; null when none match.
     */
    @Nullable
    public synchronized JSONObject getHighlightedRegion(String hash) {
        if (noteGuid == null || terms.isEmpty()) {
            return null;
        }
        try {
            // The recognition file sits in the note's directory under a name derived from the
            // hash; a missing file means no regions.
            File file = new File(account.fileHelper().getNotePath2(noteGuid, linked, false), FileHelper.recoDataFileName(hash));
            if (!file.exists()) {
                return null;
            }
            JSONArray regions = new JSONArray();
            try (InputStream in = new FileInputStream(file)) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                int[] item = null;
                boolean matched = false;
                // An item start records its box and clears matched; an item end emits the box only
                // if one of its t words matched.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        item = new int[]{attr(parser, "x"), attr(parser, "y"), attr(parser, "w"), attr(parser, "h")};
                        matched = false;
                    } else if (event == XmlPullParser.START_TAG && "t".equals(parser.getName()) && item != null && !matched) {
                        // nextText consumes the element's text and leaves the parser on its end
                        // tag.
                        matched = matches(parser.nextText());
                    } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                        if (matched && item != null) {
                            regions.put(new JSONObject().put("x", item[0]).put("y", item[1]).put("w", item[2]).put("h", item[3]));
                        }
                        item = null;
                    }
                }
            }
            if (regions.length() == 0) {
                return null;
            }
            return new JSONObject().put("hash", hash).put("regions", regions);
        } catch (Exception e) {
            NoteViewFragment.LOG.warn("getHighlightedRegion - " + e, null);
            return null;
        }
    }

    private boolean matches(@Nullable String word) {
        if (word == null) {
            return false;
        }
        String candidate = word.trim().toLowerCase(Locale.getDefault());
        for (String term : terms) {
            // A term with a trailing * matches by prefix: "plan*" matches "planning" and "plan".
            // Any other term must equal the word; a lone "*" matches every word.
            if (term.endsWith("*") ? candidate.startsWith(term.substring(0, term.length() - 1)) : candidate.equals(term)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing or non-integer attribute becomes 0.
     */
    private static int attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF masks undo sign extension; e.g. byte 0xAB gives nibbles 10 and 11, written
            // as "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}

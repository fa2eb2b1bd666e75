package app.space;

import android.net.Uri;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Note links of this app and of its web service.
 * <ul>
 * <li>App link: {@code evernote:///view/<userId>/<shardId>/<noteGuid>/<noteGuid>/[<linkedNotebookGuid>/]}
 * (also under the obnevio:// and evertask:// schemes); the note guid is path segment 3, a sixth
 * segment names the linked notebook.</li>
 * <li>Web link of a personal note: {@code https://<host>/shard/<shardId>/nl/<userId>/<noteGuid>/}.</li>
 * </ul>
 */
public final class LinkUtils {

    private static final String APP_LINK_PREFIX = "evernote:///view/";

    /** https://host/shard/<shard>/nl/<userId>/<guid>[/...] */
    private static final Pattern PERSONAL_LINK = Pattern.compile(
            "^https?://[^/]+/shard/([^/]+)/nl/(\\d+)/([^/?#]+).*$", Pattern.CASE_INSENSITIVE);

    private static final Pattern ANY_LINK = Pattern.compile(
            "(https?://\\S+|evernote:///\\S+|obnevio://\\S+|evertask://\\S+)", Pattern.CASE_INSENSITIVE);

    private LinkUtils() {
    }

    /** Where a note lives: its guid, shard, note store and owner (the account it is opened with). */
    public static class NoteLocator {
        public final String noteGuid;
        public final String guid;
        public final String shardId;
        public final String noteStoreUrl;
        public final int userId;
        /** The user id of the account that owns the note, for picking the account to open it. */
        public final int accountRef;
        /** The link the locator was read from, null when built from parts. */
        public String url;

        public NoteLocator(String noteGuid, String shardId, String noteStoreUrl, int userId) {
            this.noteGuid = noteGuid;
            this.guid = noteGuid;
            this.shardId = shardId;
            this.noteStoreUrl = noteStoreUrl;
            this.userId = userId;
            this.accountRef = userId;
        }

        public String getNoteGuid() {
            return noteGuid;
        }
    }

    private static boolean isAppScheme(Uri uri) {
        String scheme = uri.getScheme();
        return "evernote".equalsIgnoreCase(scheme) || "obnevio".equalsIgnoreCase(scheme)
                || "evertask".equalsIgnoreCase(scheme);
    }

    private static boolean isViewPath(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments != null && segments.size() >= 4 && "view".equalsIgnoreCase(segments.get(0));
    }

    /** An evernote:///view/... note link. */
    public static boolean isNoteLink(Uri uri) {
        return uri != null && "evernote".equalsIgnoreCase(uri.getScheme()) && isViewPath(uri);
    }

    /** A view note link under one of the app's own schemes (obnevio://, evertask://, evernote://). */
    public static boolean isAppNoteLink(Uri uri) {
        return uri != null && isAppScheme(uri) && isViewPath(uri);
    }

    /** A web link to a personal note of this service. */
    public static boolean isPersonalLink(Uri uri) {
        return uri != null && PERSONAL_LINK.matcher(uri.toString()).matches();
    }

    /** A link that the app opens itself (a note link in any of its forms). */
    public static boolean isInternalLink(Uri uri) {
        return isAppNoteLink(uri) || isPersonalLink(uri);
    }

    /** The app note link for a note; [shardOrPrefix] is the shard id (or a web prefix ending in it). */
    public static String buildNoteLink(String noteGuid, String userId, String shardOrPrefix) {
        String shard = shardOrPrefix == null ? "" : shardOrPrefix;
        int slash = shard.lastIndexOf("/shard/");
        if (slash >= 0) {
            shard = shard.substring(slash + "/shard/".length());
            int end = shard.indexOf('/');
            if (end >= 0) {
                shard = shard.substring(0, end);
            }
        }
        return APP_LINK_PREFIX + userId + "/" + shard + "/" + noteGuid + "/" + noteGuid + "/";
    }

    /** The app note link of [noteGuid] in [account]; a non-empty [linkedNotebookGuid] is appended. */
    public static Uri getNoteLink(BaseAccount account, String noteGuid, String linkedNotebookGuid) {
        String link = buildNoteLink(noteGuid, String.valueOf(account.getUserId()), account.info().getShardId());
        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
            link = link + linkedNotebookGuid + "/";
        }
        return Uri.parse(link);
    }

    /** A web link to a personal note as the app's note link, null when it is none. */
    public static String toAppUrl(BaseAccount account, String url) {
        if (url == null) {
            return null;
        }
        Matcher m = PERSONAL_LINK.matcher(url);
        if (!m.matches()) {
            return null;
        }
        return buildNoteLink(m.group(3), m.group(2), m.group(1));
    }

    /** Rewrites an app note link into its clean form (user, shard, guid twice); null if it is none. */
    public static String convertLink(BaseAccount account, String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (!isAppNoteLink(uri)) {
            return toAppUrl(account, url);
        }
        List<String> segments = uri.getPathSegments();
        String link = buildNoteLink(segments.get(3), segments.get(1), segments.get(2));
        if (segments.size() > 5) {
            link = link + segments.get(segments.size() - 1) + "/";
        }
        return link;
    }

    /** [uri] with an app scheme turned into evernote:/// and web note links into app links. */
    public static Uri normalizeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isPersonalLink(uri)) {
            return Uri.parse(toAppUrl(null, uri.toString()));
        }
        if (isAppNoteLink(uri) && !"evernote".equalsIgnoreCase(uri.getScheme())) {
            return uri.buildUpon().scheme("evernote").build();
        }
        return uri;
    }

    /** The note a link points at, null when [uri] is no note link. */
    public static NoteLocator parseNoteLink(BaseAccount account, Uri uri) {
        Uri link = normalizeUri(uri);
        if (link == null || !isNoteLink(link)) {
            return null;
        }
        List<String> segments = link.getPathSegments();
        int userId;
        try {
            userId = Integer.parseInt(segments.get(1));
        } catch (NumberFormatException e) {
            userId = account != null ? account.getUserId() : 0;
        }
        String shardId = segments.get(2);
        String noteStoreUrl = null;
        if (account != null && account.info().getServiceUrl() != null) {
            noteStoreUrl = account.info().getServiceUrl() + "/shard/" + shardId + "/notestore";
        }
        NoteLocator locator = new NoteLocator(segments.get(3), shardId, noteStoreUrl, userId);
        locator.url = uri.toString();
        return locator;
    }

    /** The note guid of a note link, null when [uri] is none. */
    public static String parseLinkValue(Uri uri) {
        NoteLocator locator = parseNoteLink(null, uri);
        return locator != null ? locator.noteGuid : null;
    }

    /** The provider uri of a note: a linked notebook's note when [linkedNotebookGuid] is set. */
    public static Uri getNoteUri(BaseAccount account, String noteGuid, String linkedNotebookGuid) {
        if (linkedNotebookGuid != null) {
            return ProviderContract.LinkedNotes.noteUri(noteGuid);
        }
        return ProviderContract.Notes.noteUri(noteGuid);
    }

    /** The provider uri of a resource (by hash) of [noteGuid]; linked when [noteGuid] is set. */
    public static Uri getResourceUri(BaseAccount account, String resourceHash, String noteGuid) {
        if (noteGuid != null) {
            return ProviderContract.LinkedNotes.noteUri(noteGuid).buildUpon()
                    .appendPath("resources").appendPath(resourceHash).build();
        }
        return ProviderContract.CONTENT_AUTHORITY_URI.buildUpon()
                .appendPath("resources").appendPath(resourceHash).build();
    }

    /** The app link that opens item [guid] of kind [type] (e.g. a shared notebook). */
    public static Uri createUri(BaseAccount account, String guid, String type) {
        return ProviderContract.EVERNOTE_SCHEME_URI.buildUpon()
                .path("/" + type + "/" + guid)
                .build();
    }

    /** Whether the pasted text holds a link (web or app). */
    public static boolean containsLink(CharSequence data) {
        return data != null && ANY_LINK.matcher(data).find();
    }
}

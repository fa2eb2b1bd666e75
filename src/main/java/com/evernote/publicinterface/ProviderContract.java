/*
 * Defines the content uris, cursor column names and uri helpers used to address a content provider
 * rooted at CONTENT_AUTHORITY_URI. Most nested classes hold fixed uris made by appending one path
 * to that root, and a few hold column arrays for cursors. Per-user uris start from getUserUri,
 * which adds a user/<id> prefix. getUserId, addUserId and stripUserId read, add and remove that
 * prefix, and all three expect the same layout: "user", then a number, then the resource path.
 * Note-content uris for personal and linked notes both go through buildContentUri, which picks the
 * trailing segments from three flags.
 */
package com.evernote.publicinterface;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * This provides the uris and columns of the content provider
 */
public class ProviderContract {

  /**
   * Root of the provider uris below. getUserId and addUserId compare a uri's authority with this
   * one's before reading or changing it.
   */
  public static final Uri CONTENT_AUTHORITY_URI = Uri.parse("content://com.obnevio.evertask.yinxiangprovider");
  /**
   * Scheme-only roots with no path. Nothing in this class builds further uris from this one or
   * from the two below it.
   */
  public static final Uri EVERNOTE_SCHEME_URI = Uri.parse("evernote://");
  public static final Uri OBNEVIO_SCHEME_URI = Uri.parse("obnevio://");
  public static final Uri EVERTASK_SCHEME_URI = Uri.parse("evertask://");

  /**
   * Full mime types or bare top-level types ("image", "video"). Arrays.asList gives a fixed-size
   * list, so add or remove throws UnsupportedOperationException, while set can still replace an
   * entry.
   */
  public static final List<String> VIEWABLE_MIME_TYPES = Arrays.asList(
      "image",
      "application/pdf",
      "application/vnd.evernote.ink",
      "video"

  );

  /**
   * Params that control the fields for content resources
   */
  static Uri buildContentUri(Uri.Builder uri, String resourceGuid, boolean isScaled, boolean includeResources, boolean isContentClass) {
    // Flag precedence: isContentClass wins over everything and ignores isScaled and resourceGuid.
    // includeResources is checked only when isContentClass is false. For a base of
    // .../notes/N/content, true/any/any gives .../content/html/contentclass.
    if(isContentClass) {
      return uri.appendPath("html").appendPath("contentclass").build();
    } else if(includeResources) {
      // With includeResources and isScaled, the result is .../content/scale/<resourceGuid>.
      // Without isScaled it stops at .../content/scale, and resourceGuid is not used.
      uri = uri.appendPath("scale");
      return isScaled ? uri.appendPath(resourceGuid).build() : uri.build();
    } else {
      // The default branch has the same shape under "html". isScaled=true gives
      // .../content/html/<resourceGuid>, and false gives .../content/html.
      uri = uri.appendPath("html");
      return isScaled ? uri.appendPath(resourceGuid).build() : uri.build();
    }
  }
  /**
   * Returns an unbuilt builder so callers can append more segments. Each call starts fresh from
   * buildUpon, so builders are never shared between calls.
   */
  public static Uri.Builder getUserUri(int userId) {
    // Math.abs drops the sign, so userId -5 and 5 both give user/5. Integer.MIN_VALUE has no
    // positive counterpart, so it stays negative and the segment reads "-2147483648".
    return CONTENT_AUTHORITY_URI.buildUpon().appendPath("user").appendPath(String.valueOf(Math.abs(userId)));
  }

  /**
   * Picks one of four fixed uris. The linked flag chooses between the linked-notes and notes
   * families, and isInactive then chooses the ".../inactive" variant within that family.
   */
  public static Uri getNotesUri(boolean isInactive, boolean isLinked) {
    if(isLinked) {
      return isInactive ? LinkedNotesUris.INACTIVE_LINKED_NOTES_URI : LinkedNotesUris.LINKED_NOTES_URI;
    } else {
      return isInactive ? NoteUris.INACTIVE_NOTES_URI : NoteUris.NOTES_URI;
    }
  }

  /**
   * Gets the user id for the content uri
   * @param uri the input uri
   * @return -1 if none exists, the second path segment after the authority if the first one is "user", or -1 otherwise.
   */
  public static int getUserId(Uri uri) {
    if(null == uri) {
      return -1;
    } else if(!"content".equals(uri.getScheme())) {
      return -1;
    } else if(!CONTENT_AUTHORITY_URI.getAuthority().equals(uri.getAuthority())) {
      return -1;
    }
    List<String> segments = uri.getPathSegments();
    // Needs at least "user" and an id segment. For example, INACTIVE_NOTES_URI has two segments
    // ("notes", "inactive"), passes this size check, and then fails the next one because the first
    // segment is not "user".
    if(segments.size() < 2) {
      return -1;
    } else if(!"user".equals(segments.get(0))) {
      return -1;
    } else {
      try {
        // parseInt also accepts a sign, so "user/+7/notes" gives 7. "user/-1/notes" gives -1,
        // which callers cannot tell apart from the no-user result. A non-numeric id such as
        // "user/abc" falls to the catch and also gives -1.
        return Integer.parseInt(segments.get(1));
      } catch(NumberFormatException nfe) {
        return -1;
      }
    }
  }

  /**
   * Add the user for the uri provided. Only uris for the {@link #CONTENT_AUTHORITY_URI} are changed.
   * If the uri already contains a user id, it leaves it unchanged.
   *
   * @param uri The uri to add the user for
   * @param userId The user id to add.
   * @return The uri with the user id added.
   */
  public static Uri addUserId(Uri uri, int userId) {
    // Adds a prefix only when no user id is found and the authority matches. The uri is
    // dereferenced here after getUserId, so it must be non-null. Because the scheme is not
    // re-checked, any uri with this authority and no parsable id gets the prefix. "user/abc/notes"
    // would become user/N/user/abc/notes.
    if(getUserId(uri) == -1 && CONTENT_AUTHORITY_URI.getAuthority().equals(uri.getAuthority())) {
      // The new uri takes its scheme and authority from CONTENT_AUTHORITY_URI rather than from the
      // input uri. Only the input's path segments are carried over below.
      Uri.Builder builder = getUserUri(userId);
      for(String segment : uri.getPathSegments()) {
        builder.appendPath(segment);
      }
      // Only the path is rebuilt, so any query or fragment on the input uri is not carried into
      // the result.
      uri = builder.build();
    }
    return uri;
  }

  /**
   * Removes the user id from the uri provided. It assumes that the uri is already for the {@link #CONTENT_AUTHORITY_URI}.
   * If the uri does not contains a user id, it leaves it unchanged.
   *
   * @param uri The uri to remove the user for
   * @return The uri with the user id removed.
   */
  public static Uri stripUserId(Uri uri) {
    // A uri with no parsable id is returned as is. This includes a foreign authority, a
    // non-content scheme, null, and a uri whose id segment is "-1".
    if(getUserId(uri) == -1) {
      return uri;
    } else {
      // getPathSegments returns decoded segments, which appendPath below encodes again.
      List<String> segments = uri.getPathSegments();
      Uri.Builder builder = CONTENT_AUTHORITY_URI.buildUpon();
      for(int i = 2; i < segments.size(); i++) {
        builder.appendPath(segments.get(i));
      }
      uri = builder.build();
      return uri;
    }
  }

  /** Columns of the recently viewed notes cursor: the linked notebook (null for personal notes), then the note. */
  public static final class RecentlyViewedNotes{
    /**
     * Cursor columns in order: the linked notebook guid first, then the note guid under the name
     * "guid". RecentlyViewedNotesUris below names the same second column "note_guid".
     */
    public static final String[] COLUMNS = {"linked_notebook_guid", "guid"};
  }

  /** The spaces (cooperation spaces) and their notebooks, notes and members. */
  public static final class CoSpace{
    /**
     * Resolves to the same uri as VelvitraUris.VELVITRA_URI, so the two constants can be used in
     * place of each other.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "velvitra");
  }

  /**
   * Same path, "cospacenotebook", as VelvitraNotebookUris.VELVITRA_NOTEBOOK_URI.
   */
  public static final class VelviTraNotebook{
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "cospacenotebook");
  }

  /**
   * Same path, "cospacenote", as VelvitraNoteUris.VELVITRA_NOTE_URI.
   */
  public static final class VelviTraNote{
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "cospacenote");
  }

  /**
   * Same path, "cospacemember", as VelvitraMemberUris.VELVITRA_MEMBER_URI.
   */
  public static final class VelviTraMember{
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "cospacemember");
  }

  /** The uri of one personal note. */
  public static final class Notes{
    public static Uri noteUri(String noteGuid) {
      // appendEncodedPath takes the guid as already encoded. A guid containing "/" therefore adds
      // extra path segments instead of being escaped. The result has no user prefix; addUserId can
      // add one.
      return NoteUris.NOTES_URI.buildUpon().appendEncodedPath(noteGuid).build();
    }
  }

  /** The uri of one note of a linked notebook. */
  public static final class LinkedNotes{
    public static Uri noteUri(String noteGuid) {
      return LinkedNotesUris.LINKED_NOTES_URI.buildUpon().appendEncodedPath(noteGuid).build();
    }
  }

  public static final class GuidUpdatesUris{
    /**
     * Unlike most uris in this file, the fixed uris in this and the following classes carry no
     * user prefix. addUserId inserts one when a per-user form is needed.
     */
    public static final Uri GUID_UPDATES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "guidupdates");
  }

  public static final class SnippetsUris{
    public static final Uri SNIPPETS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "snippets");
    /**
     * A separate root rather than a sub-path of SNIPPETS_URI, so the two differ in their single
     * segment: "snippets" versus "snippets_for_notebook".
     */
    public static final Uri SNIPPETS_FOR_NOTEBOOK_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "snippets_for_notebook");
  }

  public static final class ShortcutsLogUris{
    public static final Uri SHORTCUTS_LOG_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "shortcutslog");
  }

  public static final class LinkedResourceAppDataUris{
    public static final Uri LINKED_RESOURCE_APP_DATA_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkedresourceappdata");
  }

  public static final class LinkedResourcesUris{
    /**
     * The same "linkedresources" segment appears, after the user prefix, in the per-user resource
     * uris built by ResourceUris.
     */
    public static final Uri LINKED_RESOURCES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkedresources");
  }

  public static final class ResourceAppDataUris{
    public static final Uri RESOURCE_APP_DATA_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "resourceappdata");
  }

  public static final class ResourcesUris{
    /**
     * "resources" is also the segment ResourceUris uses for non-linked resources under a user
     * prefix.
     */
    public static final Uri RESOURCES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "resources");
  }

  public static class ResourceUris{
    /**
     * A uri for the data in a resource
     *
     * @param userId The android user to load the resource for.
     * @param linked is this a linked resource
     * @param resourceGuid The guid of the resource to load the data for
     * @return The resource data uri
     */
    public static Uri getResourceUri(int userId, boolean linked, String resourceGuid) {
      return getUserUri(userId).appendPath(linked ? "linkedresources" : "resources").appendPath(resourceGuid).build();
    }

    /**
     * A uri for the resource data in the note provided
     * @param userId The android user to load the resource for.
     * @param linked is this a linked resource
     * @param noteGuid The guid of the note to load the data for
     * @param resourceGuid The guid of the resource to load the data for
     * @return The fully formed uri
     */
    public static Uri getNoteResourceUri(int userId, boolean linked, String noteGuid, String resourceGuid) {
      // Nests the resource under its note, giving
      // user/<id>/notes|linkednotes/<noteGuid>/resources/<resourceGuid>. stripUserId would reduce
      // this to notes/<noteGuid>/resources/<resourceGuid>.
      return getUserUri(userId)
          .appendPath(linked ? "linkednotes" : "notes")
          .appendPath(noteGuid)
          .appendPath("resources")
          .appendPath(resourceGuid).build();
    }

    /**
     * A uri for the png with ink from a single resource
     *
     * @param userId The android user to load the resource for.
     * @param linked is this a linked resource
     * @param resourceGuid The guid of the resource to load the data for
     * @return The resource data uri
     */
    public static Uri getInkPngUri(int userId, boolean linked, String resourceGuid) {
      // Same path as getResourceUri with a trailing "inkpng" segment. For userId 1 with
      // linked=true: user/1/linkedresources/<resourceGuid>/inkpng.
      return getUserUri(userId).appendPath(linked ? "linkedresources" : "resources").appendPath(resourceGuid).appendPath("inkpng").build();
    }
  }

  public static final class DraftResources{
    /**
     * The uri of a note's resource by its body hash (lower-case hex), the form the provider
     * resolves to the draft copy when one exists, else to the stored resource file.
     */
    public static Uri buildUri(int userId, boolean linked, String noteGuid, String hash) {
      // Builds exactly the same shape as ResourceUris.getNoteResourceUri, with the hash in the
      // resource-guid position. The uri alone does not show whether its last segment is a guid or
      // a hash.
      return getUserUri(userId)
          .appendPath(linked ? "linkednotes" : "notes")
          .appendPath(noteGuid)
          .appendPath("resources")
          .appendPath(hash).build();
    }
  }

  public static class SearchProjectionColumns{
      /**
       * Extra projection column names, in this order, for search results.
       */
      public static final String[] SEARCH_PROJECTION = {"snippet", "thumb_mime_type", "column_resource_count"};
  }

  public static final class SearchIndexUris{
    public static final Uri SEARCH_INDEX_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "searchindex");
  }

  public static class SearchFilterUris{
    /**
     * Personal search filter root. The linked variant below is a separate top-level segment, not a
     * sub-path of this one.
     */
    public static final Uri SEARCH_FILTER_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "searchfilter");
    static {
      Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "searchfilterall");
    }
    public static final Uri LINKED_SEARCH_FILTER_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkedsearchfilter");
  }

  public static final class BusinessFilterUris{
    public static final Uri BUSINESS_FILTER_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "businessfilter");
  }

  public static final class ContextUris{
    /**
     * Four sibling roots: personal and business contexts for notebooks and for tags, each a single
     * segment under the authority.
     */
    public static final Uri NOTEBOOK_CONTEXT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "notebookcontext");
    public static final Uri BUSINESS_NOTEBOOK_CONTEXT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "businessnotebookcontext");
    public static final Uri TAG_CONTEXT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "tagcontext");
    public static final Uri BUSINESS_TAG_CONTEXT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "businesstagcontext");
  }

  public static final class RecentSearchUris{
    /**
     * The business variant uses an underscore form, "business_recentsearch", unlike the plain
     * "recentsearch" below it.
     */
    public static final Uri BUSINESS_RECENT_SEARCH_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "business_recentsearch");
    public static final Uri RECENT_SEARCH_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "recentsearch");
  }

  public static final class SavedSearchUris{
    public static final Uri SAVED_SEARCH_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "savedsearch");
    /**
     * "personal_savedsearch" is a separate single segment, not a sub-path of "savedsearch".
     */
    public static final Uri PERSONAL_SAVED_SEARCH_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "personal_savedsearch");
  }

  public static final class SearchUris{
    public static final Uri SEARCH_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "search");
    /**
     * "searchall" is a distinct segment from "search". The two do not share a prefix path.
     */
    public static final Uri SEARCH_ALL_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "searchall");
  }

  public static final class LinkedSearchHistoryUris{
    public static final Uri LINKED_SEARCH_HISTORY_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linked_searchhistory");
  }

  public static final class LinkedSearchUris{
    public static final Uri LINKED_SEARCH_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkedsearch");
    public static final Uri BUSINESS_SEARCH_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "businesssearch");
  }

  public static final class SearchDefinitionUris{
    public static final Uri SEARCH_DEFINITION_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "searchdefinition");
  }

  public static final class SearchResultUris{
    public static final Uri SEARCH_RESULT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "searchresult");
  }

  public static final class NotebookUris{
    /**
     * Notebook root. LinkedNotebooksUris below is a separate root for linked notebooks.
     */
    public static final Uri NOTEBOOKS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "notebooks");
    static {
      Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "recentNotebooks");
    }
  }

  public static final class LinkedNotebooksUris{
    public static final Uri LINKED_NOTEBOOKS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkednotebooks");
    static {
      Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "recentLinkedNotebooks");
      Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "recentBusinessNotebooks");
    }

    public static Uri getLinkedNotebookUri(String linkedNotebookGuid) {
      // Same already-encoded append as Notes.noteUri, giving linkednotebooks/<linkedNotebookGuid>
      // with no user prefix.
      return LINKED_NOTEBOOKS_URI.buildUpon().appendEncodedPath(linkedNotebookGuid).build();
    }
  }

  public static final class TagUris{
    public static final Uri TAGS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "tags");
  }

  public static final class NoteUris {
    /**
     * Three different roots for note lists: "allnotes", "notes" and "personal_notes". Only
     * NOTES_URI is used as the base of the per-note helpers in this file.
     */
    public static final Uri ALL_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allnotes");
    public static final Uri NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "notes");
    public static final Uri PERSONAL_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "personal_notes");
    /**
     * Uri.withAppendedPath appends the string as an already-encoded path, so "notes/inactive"
     * becomes the two segments "notes" and "inactive" instead of one escaped segment.
     */
    public static final Uri INACTIVE_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "notes/inactive");
    static {
      Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "notessnippetresources");
    }
    public static final Uri NOTE_SNIPPET_RESOURCES_SUMMARY_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "notesnippetresourcessummary");
    public static final Uri NOTE_LOCATIONS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "notelocations");
    /**
     * Two segments, "allaccountnotes" and "contentclass", so this uri extends
     * ALL_ACCOUNT_NOTES_URI on the next line by one segment.
     */
    public static final Uri ALL_ACCOUNT_NOTES_CONTENT_CLASS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allaccountnotes/contentclass");
    public static final Uri ALL_ACCOUNT_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allaccountnotes");
    public static final Uri RELATED_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "relatednotes");
    /**
     * Holds the same path as RELATED_NOTES_URI, so the two constants compare equal.
     */
    public static final Uri RELATED_NOTES_ALT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "relatednotes");

    public static Uri getNoteUri(String noteGuid) {
      // Equivalent to Notes.noteUri: notes/<noteGuid> with no user prefix.
      return NOTES_URI.buildUpon().appendEncodedPath(noteGuid).build();
    }

    /**
     * Params that control the fields for content resources. See {@link ProviderContract#buildContentUri(android.net.Uri.Builder, String, boolean, boolean, boolean)} for a full descriptions of parameters.
     */
    public static Uri getNoteContentUri(int userId, String noteGuid, String resourceGuid, boolean isScaled, boolean includeResources, boolean isContentClass) {
      // resourceGuid is appended only when isScaled is true.
      return buildContentUri(getUserUri(userId).appendPath("notes").appendPath(noteGuid).appendPath("content"), resourceGuid, isScaled, includeResources, isContentClass);
    }
  }

  public static final class LinkedNotesUris {
    /**
     * Linked-note root used by getNotesUri, LinkedNotes.noteUri, getLinkedNoteUri and
     * NoteThumbnailUris.
     */
    public static final Uri LINKED_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkednotes");
    public static final Uri ALL_LINKED_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "alllinkednotes");
    public static final Uri ALL_BUSINESS_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allbusinessnotes");
    public static final Uri ALL_ACTIVE_BUSINESS_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allactivebusinessnotes");

    /**
     * Like INACTIVE_NOTES_URI, this becomes two segments, "linkednotes" and "inactive".
     * getNotesUri returns it when both flags are true.
     */
    public static final Uri INACTIVE_LINKED_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkednotes/inactive");

    public static final Uri LINKED_LOCATIONS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkedlocations");
    public static final Uri LINKED_NOTES_AND_NOTEBOOKS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkednotesandnotebooks");
    static {
      Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkednotessnippetresources");
    }
    public static final Uri LINKED_NOTES_SNIPPET_RESOURCES_SUMMARY_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkednotessnippetresourcessummary");

    public static Uri getLinkedNoteUri(String linkedNoteGuid) {
      // Same result as LinkedNotes.noteUri for the same guid.
      return LINKED_NOTES_URI.buildUpon().appendEncodedPath(linkedNoteGuid).build();
    }

    /**
     * Params that control the fields for linked content resources. See {@link ProviderContract#buildContentUri(android.net.Uri.Builder, String, boolean, boolean, boolean)} for a full descriptions of parameters.
     */
   public static Uri getLinkedNoteContentUri(int userId, String linkedNoteGuid, String resourceGuid, boolean isScaled, boolean includeResources, boolean isContentClass) {
      // resourceGuid is handled here the same way as for personal notes.
      return buildContentUri(getUserUri(userId).appendPath("linkednotes").appendPath(linkedNoteGuid).appendPath("content"), resourceGuid, isScaled, includeResources, isContentClass);
    }
  }

  public static final class NoteAttrDataUris{
    public static final Uri NOTE_ATTR_DATA_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "noteattrdata");
  }

  public static final class LinkedNoteAttrDataUris{
    public static final Uri LINKED_NOTE_ATTR_DATA_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkednoteattrdata");
  }

  public static final class RecentlyViewedBusinessNotesUris{
    public static final Uri RECENTLY_VIEWED_BUSINESS_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "recentlyviewedbusinessnotes");
  }

  public static final class RecentlyViewedPersonalNotesExcludeNotOwnedUris{
    /**
     * A single long segment, with no separators, naming the exclude-not-owned variant of the
     * personal list below.
     */
    public static final Uri RECENTLY_VIEWED_PERSONAL_NOTES_EXCLUDE_NOT_OWNED_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "recentlyviewedpersonalnotesexcludenotownedcospacenotes");
  }

  public static final class RecentlyViewedPersonalNotesUris{
    public static final Uri RECENTLY_VIEWED_PERSONAL_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "recentlyviewedpersonalnotes");
  }

  public static final class ReminderNotesUris{
    public static final Uri REMINDER_NOTES_URI =  Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "remindernotes");
    /**
     * Business reminders use a separate "businessremindernotes" root rather than a sub-path of
     * "remindernotes".
     */
    public static final Uri BUSINESS_REMINDER_NOTES_URI =  Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "businessremindernotes");
  }

  public static final class LinkedNoteTagsUris{
    public static final Uri LINKED_NOTE_TAGS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkednotetags");
  }
  public static final class NoteTagsUris{
    public static final Uri NOTE_TAGS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "notetags");
  }

  public static final class LinkedTagsUris{
    public static final Uri LINKED_TAGS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "linkedtags");
  }
  public static final class BusinessTagsUris{
    public static final Uri BUSINESS_TAGS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "businesstags");
  }

  public static final class SyncStateUris{
    public static final Uri SYNC_STATE_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "syncstate");
  }

  public static final class SyncErrorsUris{
    public static final Uri SYNC_ERRORS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "syncerrors");
  }

  public static final class PreferenceUris{
    /**
     * Declared blank final and assigned exactly once in the static block below. Java requires that
     * assignment before the class finishes initialising.
     */
    public static final String[] PREFERENCE_COLUMNS;

    static {
      Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "preference");
      // Two columns in order: a type marker, then the value.
      PREFERENCE_COLUMNS = new String[]{"var_type", "value"};
    }
  }

  public static final class MessageThreadsUris{
    public static final Uri MESSAGE_THREADS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "messagethreads");
  }

  public static final class MessageThreadChangesUris{
    public static final Uri MESSAGE_THREAD_CHANGES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "messagethreadchanges");
  }

  public static final class MessagesUris{
    public static final Uri MESSAGES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "messages");
  }

  public static final class MessageAttachmentsUris{
    public static final Uri MESSAGE_ATTACHMENTS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "messageattachments");
  }

  public static final class MessageThreadParticipantsUris{
    public static final Uri MESSAGE_THREADS_PARTICIPANTS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "messagethreadparticipants");
  }

  public static final class IdentitiesUris{
    public static final Uri IDENTITIES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "identities");
  }

  public static final class OutboundMessagesUris{
    public static final Uri OUTBOUND_MESSAGES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "outboundmessages");
  }

  public static final class OutboundMessageThreadsUris{
    public static final Uri OUTBOUND_MESSAGE_THREADS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "outboundmessagethreads");
  }

  public static final class OutboundMessageThreadChangesUris{
    public static final Uri OUTBOUND_MESSAGE_THREAD_CHANGES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "outboundmessagethreadchanges");
  }

  public static final class UserProfilesUris{
    public static final Uri USER_PROFILES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "userprofiles");
  }

  public static final class SharedNotesUris{
    public static final Uri SHARED_NOTES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "sharednotes");
  }

  public static final class SmartTagsUris{
    public static final Uri SMART_TAGS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "smarttags");
  }

  public static final class SearchHistoryUris{
    public static final Uri SEARCH_HISTORY_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "searchhistory");
  }

  public static final class ShortcutUris{
    public static final Uri SHORTCUTS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "shortcuts");
    public static final Uri CACHE_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "cache");
    /**
     * Increment and decrement are separate single-segment roots next to SHORTCUTS_URI, not
     * sub-paths of it.
     */
    public static final Uri SHORTCUTS_INCREMENT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "shortcuts_increment");
    public static final Uri SHORTCUTS_DECREMENT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "shortcuts_decrement");
    public static final Uri DETAILED_SHORTCUTS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "detailed_shortcuts");
    public static final Uri SHORTCUTS_COUNT_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "shortcuts_count");
    /**
     * Single segment "unsynced_linked_nbs" under the authority.
     */
    public static final Uri UNSYNCED_LINKED_NOTEBOOKS_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "unsynced_linked_nbs");
  }

  /**
   * Inherits THUMBNAIL_COLUMNS. Its static getThumbnailUri hides the parent's rather than
   * overriding it, so the class named at the call site decides which root is used.
   */
  public static final class NoteThumbnailUris extends ThumbnailUris{
    /**
     * A uri for the thumbnail data for a linked note
     *
     * @param noteGuid The linked note guid to load the data for
     * @return The resource data uri
     */
    public static Uri getThumbnailUri(String noteGuid) {
      // For linked notes the result is linkednotes/<noteGuid>/thumbnail/data, with the guid
      // appended already encoded.
      return LinkedNotesUris.LINKED_NOTES_URI.buildUpon().appendEncodedPath(noteGuid).appendPath("thumbnail").appendPath("data").build();
    }
  }

  public static class ThumbnailUris{
    /**
     * Thumbnail cursor columns in order: width, height, pixel bytes, format.
     */
    public static final String[] THUMBNAIL_COLUMNS =new String[]{
        "width",
        "height",
        "pixel_bytes",
        "format",
    };

    /**
     * A uri for the thumbnail data for a note
     *
     * @param noteGuid The parent note guid to load the data for
     * @return The resource data uri
     */
    public static Uri getThumbnailUri(String noteGuid) {
      // Personal-note form: notes/<noteGuid>/thumbnail/data. Neither thumbnail helper adds a user
      // prefix.
      return NoteUris.NOTES_URI.buildUpon().appendEncodedPath(noteGuid).appendPath("thumbnail").appendPath("data").build();
    }
  }

  public static final class SavedSearchesUris{
    public static final Uri SAVED_SEARCHES_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "savedsearches");
    /**
     * Saved-search cursor columns in order: type, name, query, guid.
     */
    public static final String[] SAVED_SEARCH_COLUMNS = new String[]{"type", "name", "query", "guid"};
  }

  public static final class RecentlyViewedNotesUris{
    static {
      Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "recentlyviewednotes");
    }
    /**
     * Columns in order: linked notebook guid, then note guid under the name "note_guid".
     */
    public static final String[] RECENTLY_VIEWED_NOTES_COLUMNS = new String[]{"linked_notebook_guid", "note_guid"};
  }

  public static final class TaskRuleUris{
    /**
     * Single "taskrule" segment; TaskUris below uses "task" and TaskNoteUris uses "tasknote".
     */
    public static final Uri TASK_RULE_URI	= Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "taskrule");
  }

  public static final class TaskNoteUris {
    public static final Uri TASK_NOTE_URI = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "tasknote");
  }

  public static final class VelvitraUris{
    /**
     * Same uri as CoSpace.CONTENT_URI.
     */
    public static final Uri VELVITRA_URI	= Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "velvitra");
  }

  public static final class VelvitraMemberUris{
    /**
     * Same uri as VelviTraMember.CONTENT_URI.
     */
    public static final Uri VELVITRA_MEMBER_URI	= Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "cospacemember");
  }

  public static final class VelvitraNotebookUris{
    /**
     * Same uri as VelviTraNotebook.CONTENT_URI.
     */
    public static final Uri VELVITRA_NOTEBOOK_URI	= Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "cospacenotebook");
  }

  public static final class VelvitraNoteUris{
    /**
     * Same uri as VelviTraNote.CONTENT_URI.
     */
    public static final Uri VELVITRA_NOTE_URI	= Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "cospacenote");
  }

  public static final class TaskUris{
    /**
     * Single "task" segment under the authority, with no user prefix.
     */
    public static final Uri TASK_URI	= Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "task");
  }

}

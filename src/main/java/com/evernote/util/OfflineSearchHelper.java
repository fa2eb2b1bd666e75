/*
 * Builds SQL for offline search suggestions over the local note database, and runs network note
 * searches and type-ahead suggestions against the service. buildOfflineSearchQuery splits the
 * search grammar into tokens with splitSearchTerms and keeps those with a field prefix, collecting
 * them in a SearchTerms. It then writes up to four SELECTs, over tags, notebooks, linked notebooks
 * and note titles, and joins them with UNION. Every bound value goes into one shared argument list
 * in placeholder order. The other static helpers normalize, split and join search text, detect
 * East Asian characters and date filters, and space out CJK characters.
 */
package com.evernote.util;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper;

import errors.AlreadyLinkedException;
import errors.ServiceException;

import logging.Logger2;

import app.thrift.messages.NoteFilter;
import app.thrift.messages.NoteListResponse;
import notestore.SearchSuggestionsSpec;
import notestore.SearchSuggestionsQuery;
import app.thrift.messages.SearchSuggestionsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members and keeps no instance state; the only mutable object per query is the
 * SearchTerms built inside buildOfflineSearchQuery.
 */
public class OfflineSearchHelper {

    protected static final Logger2 log = new Logger2(OfflineSearchHelper.class.getSimpleName(), null);

    /**
     * Each match is one token, captured in group 1. It has an optional leading "-", then either a
     * double-quoted phrase (escaped quotes allowed, closing quote optional) or a run of characters
     * that are not separators, control characters, quotes or colons. That run may be followed by
     * ":" and a quoted or unquoted value, and by a trailing "*". Dashes right after a token are
     * matched but kept out of group 1.
     */
    private static final Pattern tokenPattern = Pattern.compile("(-?((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]+(:((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]*)))?\\*?)))-*");
    /**
     * Matches a field prefix only at the very start: an optional "-", a letter, then letters or
     * digits, then ":". For example "tag:x" and "-created:day" match, while "\"tag:x\"" and "9x:y"
     * do not.
     */
    private static final Pattern fieldPrefixPattern = Pattern.compile("^-?[A-Za-z][A-Za-z0-9]*:");

    /**
     * Tokens equal to one of these words, compared in lower case, get no wildcard in
     * splitSearchTerms.
     */
    public static final List<String> stopWords = Collections.unmodifiableList(Arrays.asList("a", "an", "and", "are", "as", "at", "be", "but", "by", "for", "if", "in", "into", "is", "it", "no", "not", "of", "on", "or", "such", "that", "the", "their", "then", "there", "these", "they", "this", "to", "was", "will", "with"));

    /**
     * Ranges of chars belonging to East Asian Unicode char sets
     */
    static final int wideScriptAvoid[][] = {{0x1100, 0x11FF}, {0x2E80, 0x312F}, {0x3130, 0x31BF}, {0x31F0, 0x9FFF}, {0xA960, 0xA97F}, {0xAC00, 0xD7FF}, {0xF900, 0xFAFF}, {0xFE30, 0xFE4F}, {0xFF61, 0xFFDC}};

    /**
     * @param text string to evaluate
     * @return true if text contains East Asian chars
     */
    public static boolean containsCjk(String text) {
        // Null or empty text returns false without scanning.
        if (!TextUtils.isEmpty(text)) {
            // Each UTF-16 char is tested on its own. Surrogate units lie between 0xD7FF and
            // 0xF900, outside every range, so characters beyond the Basic Multilingual Plane never
            // count.
            for (int i = 0; i < text.length(); ++i) {
                final char c = text.charAt(i);
                if (isCjkCodePoint(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The scan depends on wideScriptAvoid being ordered by start, so it can stop at the first
     * range starting above the code point. The range 0xA960-0xA97F is therefore listed before
     * the Hangul range 0xAC00.
     */
    public static boolean isCjkCodePoint(int codePoint) {
        // For example, 0x0041 is below the first start and returns false at once, while 0x3042
        // passes the first range and falls inside 0x2E80-0x312F. Values above 0xFFDC run through
        // the whole table and reach the final false.
        for (final int[] range : wideScriptAvoid) {
            if (codePoint < range[0]) {
                return false;
            } else if (codePoint >= range[0] && codePoint <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parse the searchGrammar term by term and build a UNION query over matching tags, notebooks, linked notebooks and note titles
     */
    public static SearchHelper.SearchQuery buildOfflineSearchQuery(BaseAccount account, String searchBoxQuery, String notebookGuid, String searchGrammar, boolean isBusiness, boolean isLinked, boolean addSort) {
        // isDebug gates only the SQL logging at the end of the method.
        final boolean isDebug = !Evernote.isPublicBuild();

        DebugReport.logWithDetail(log, "getOfflineSearchQuery()", "searchBoxQuery:" + searchBoxQuery + " notebookGuid:" + notebookGuid + " searchGrammar:" + searchGrammar + " isLinked?:" + isLinked + " isBusiness?:" + isBusiness);

        final SearchHelper.SearchQuery searchQuery = new SearchHelper.SearchQuery();
        // Collects the filters found in searchGrammar; each subquery below reads them, so the same
        // filters narrow every kind of suggestion.
        final SearchTerms terms = new SearchTerms();

        // Plain words get a wildcard, but field terms contain ":" and so stay unchanged, e.g.
        // "tag:work" stays "tag:work".
        List<String> searchTerms = parseSearchTerms(searchGrammar);
        String[] searchTerm;

        for (String term : searchTerms) {
            // ignore terms without a field prefix
            if (!OfflineSearchHelper.hasFieldPrefix(term)) continue;

            // Quotes are removed before prefixes are matched, so tag:"my work" yields the tag my
            // work. searchTerm holds the colon-split pieces and is used only for source: terms.
            term = term.replace("\"", "").trim();
            searchTerm = term.split(":");

            // Only the prefixes tested in this chain are acted on; any other prefixed term matches
            // no branch and adds no filter.
            if (term.startsWith("tag:")) {
                // Takes the text after the four prefix characters, e.g. "tag:work" adds "work";
                // several tag terms accumulate into one IN list.
                terms.tags.add(term.substring(4).trim());
            } else if (term.startsWith("latitude:")) {
                // The substring offsets equal the prefix lengths, 9 for "latitude:" and 10 for
                // "-latitude:". Negated and plain coordinates both go into the same bounds list.
                addCoordinate(terms.latitudes, term.substring(9));
            } else if (term.startsWith("-latitude:")) {
                addCoordinate(terms.latitudes, term.substring(10));
            } else if (term.startsWith("longitude:")) {
                addCoordinate(terms.longitudes, term.substring(10));
            } else if (term.startsWith("-longitude:")) {
                addCoordinate(terms.longitudes, term.substring(11));
            } else if (term.startsWith("updated:") || term.startsWith("-updated:") || term.startsWith("-created:") || term.startsWith("created:")) {
                terms.dateFilter = term;
            } else if (term.startsWith("resource:")) {
                // A resource: value containing "image" adds the LIKE pattern "image%"; otherwise
                // one containing "audio" adds "audio%". So "resource:image/png" matches all image
                // types, and other values add nothing.
                if (term.contains("image")) {
                    terms.mimeTypes.add("image%");
                } else if (term.contains("audio")) {
                    terms.mimeTypes.add("audio%");
                }
            } else if (term.startsWith("source:") && searchTerm.length > 1) {
                final String src = searchTerm[1].replace("*", "%");
                terms.sources.add(src);
            }
        }

        // Every "?" written into a subquery has its value appended here in the same order. The
        // subqueries are later joined in the order tag, notebook, linked, note title, so appending
        // out of order would bind values to the wrong placeholders.
        final ArrayList<String> args = new ArrayList<String>();
        // Computed once and reused by the tag, notebook and note title subqueries. It is null when
        // there is no date term or its value does not parse, and then no date condition is
        // written. The millis are written into the SQL text, not bound as an argument.
        final String[] dateFilter = terms.getDateParams2(isBusiness);
        // These arrays exist only when their list is non-empty and are read only under
        // hasMimeFilter or hasSourceFilter, so a null array is never iterated.
        final String[] mimeTypes = terms.mimeTypes.isEmpty() ? null : new String[terms.mimeTypes.size()];
        if (mimeTypes != null) {
            terms.mimeTypes.toArray(mimeTypes);
        }
        final String[] sourceFilter = terms.sources.isEmpty() ? null : new String[terms.sources.size()];
        if (sourceFilter != null) {
            terms.sources.toArray(sourceFilter);
        }

        // Business and linked searches both read the linked_* tables and remote_notebooks instead
        // of the personal tables; these names feed the WHERE and GROUP BY parts of the subqueries.
        final boolean filteringLinked = isBusiness || isLinked;
        final String notesTableName = filteringLinked ? "linked_notes" : "notes";
        final String tagsTableName = filteringLinked ? "linked_tags_table" : "tags_table";
        final String notebookTableName = filteringLinked ? "remote_notebooks" : "notebooks";
        final String notebookNameColumnName = filteringLinked ? "share_name" : "name";

        StringBuilder tagFilter = null;
        // The tag subquery is built only when the grammar has no tag: terms and there is search
        // text; it lists tag names that contain the text.
        if (!terms.hasTagFilter() && !TextUtils.isEmpty(searchBoxQuery)) {

            final String qTagTableName = filteringLinked ? "linked_tags_table" : "tags_table";
            final String qNoteTagTableName = filteringLinked ? "linked_note_tag" : "note_tag";
            final String qNotesTableName = filteringLinked ? "linked_notes" : "notes";

            // The type and is_business columns are SQL string literals such as '2'. The linked
            // sub-select quotes its type the same way, so ORDER BY type compares values of one
            // kind, but it emits is_business as a bare number.
            final String isBusinessValue = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));
            final String typeValue = DatabaseUtils.sqlEscapeString(String.valueOf(2));
            // Selects one row per matching tag: type, the tag name, its guid as query, and
            // is_business. Tags are joined to notes through the note-tag table so that note
            // filters can apply to them.
            final String firstQueryString =
                    StringUtils.joinNonEmpty("",
                            "SELECT ", typeValue, " AS type, ",
                            qTagTableName, ".", "name", " AS name, ",
                            qTagTableName, ".", "guid", " AS query, ",
                            isBusinessValue, " AS is_business FROM ", qTagTableName,
                            " JOIN ", qNoteTagTableName, " ON (", qNoteTagTableName, ".", "tag_guid", "=",
                            qTagTableName, ".", "guid",
                            ") JOIN ", qNotesTableName, " ON (", qNotesTableName, ".", "guid", "=",
                            qNoteTagTableName, ".", "note_guid", ") ");

            tagFilter = new StringBuilder(firstQueryString);
            if (terms.hasMimeFilter()) {
                // All JOINs are appended before the first WHERE condition, as SQL requires.
                tagFilter.append(buildResourceJoin(filteringLinked));
            }

            boolean hasAtLeastOneFilter = false;
            // buildNotebookWhere always opens with WHERE, so the notebook condition must come
            // first, before any other filter sets hasAtLeastOneFilter.
            if (!TextUtils.isEmpty(notebookGuid)) {
                tagFilter.append(buildNotebookJoin(filteringLinked));
                tagFilter.append(buildNotebookWhere(filteringLinked));
                args.add(notebookGuid);
                hasAtLeastOneFilter = true;
            }

            if (terms.hasSourceFilter()) {
                // sourceFilter holds one pattern per placeholder written by buildSourceClause, in
                // the same order.
                tagFilter.append(buildSourceClause(hasAtLeastOneFilter, filteringLinked, terms.sources.size()));
                Collections.addAll(args, sourceFilter);
                hasAtLeastOneFilter = true;
            }

            if (terms.hasMimeFilter()) {
                tagFilter.append(buildMimeClause(hasAtLeastOneFilter, filteringLinked, terms.mimeTypes.size()));
                // Adds one argument per LIKE placeholder written by buildMimeClause, in list
                // order.
                for (final String mime : mimeTypes) {
                    args.add(mime.toUpperCase());
                }
                hasAtLeastOneFilter = true;
            }

            // This needs at least one latitude and one longitude. The first and last values of
            // each sorted list are the bounds, so a single value serves as both.
            // Sorting makes the bounds order-independent, for example 40 and 10 become ">= 10 AND
            // <= 40".
            if (terms.hasLocationFilter()) {
                if (hasAtLeastOneFilter) {
                    tagFilter.append(" AND ");
                } else {
                    tagFilter.append(" WHERE ");
                    hasAtLeastOneFilter = true;
                }
                tagFilter.append(buildLocationClause(filteringLinked));
                final List<Double> latitudes = terms.getSortedLatitudes();
                final List<Double> longitudes = terms.getSortedLongitudes();
                args.add(String.valueOf(latitudes.get(0)));
                args.add(String.valueOf(latitudes.get(latitudes.size() - 1)));
                args.add(String.valueOf(longitudes.get(0)));
                args.add(String.valueOf(longitudes.get(longitudes.size() - 1)));
            }

            if (terms.hasDateFilter()) {
                // A date term whose value does not parse leaves dateFilter null, so the condition
                // is dropped and the query still runs.
                if (dateFilter != null) {
                    if (hasAtLeastOneFilter) {
                        tagFilter.append(" AND ");
                    } else {
                        tagFilter.append(" WHERE ");
                        hasAtLeastOneFilter = true;
                    }

                    // Writes a literal comparison such as notes.created >= followed by the millis
                    // value from getDateParams2.
                    tagFilter.append(notesTableName);
                    tagFilter.append(".");
                    tagFilter.append(dateFilter[0]);
                    tagFilter.append(dateFilter[1]);
                    tagFilter.append(dateFilter[2]);
                }
            }

            // Every subquery ends with the active-note condition, so a connector is always needed
            // here; it is WHERE only when no earlier condition exists.
            if (hasAtLeastOneFilter) {
                tagFilter.append(" AND ");
            } else {
                tagFilter.append(" WHERE ");
            }

            tagFilter.append(notesTableName).append(".").append("is_active").append(" = 1 AND ");

            // Personal queries also apply NoteQueryHelper.NOT_OWNED_VELVITRA_FILTER, formatted
            // with the user id of the active account; linked queries skip it.
            if (!filteringLinked) {
                tagFilter.append(String.format(NoteQueryHelper.NOT_OWNED_VELVITRA_FILTER, AppComponents.accountManager().getActiveAccount().getUserId()));
                tagFilter.append(" AND ");
            }
            // The search text is bound last as %text%, after trimming, so "  work " matches any
            // tag name containing "work". GROUP BY returns one row per name even when many notes
            // share the tag.
            tagFilter.append(tagsTableName).append(".").append("name").append(" LIKE ?");
            tagFilter.append(" GROUP BY ");
            tagFilter.append(tagsTableName);
            tagFilter.append(".");
            tagFilter.append("name");
            args.add("%" + searchBoxQuery.trim() + "%");
        }

        StringBuilder notebookFilter = null;
        // The notebook subquery needs search text, no selected notebook and a non-business search.
        // It lists notebooks whose name contains the text and that hold at least one note passing
        // the filters.
        if (TextUtils.isEmpty(notebookGuid) && !TextUtils.isEmpty(searchBoxQuery) && !isBusiness) {

            final String nTableName = filteringLinked ? "remote_notebooks" : "notebooks";
            final String nNameColumnName = filteringLinked ? "share_name" : "name";
            final String qNotesTableName = filteringLinked ? "linked_notes" : "notes";
            // Personal notebooks are keyed by guid and remote notebooks by notebook_guid; notes
            // join on their notebook_guid in both cases.
            final String nNotebookGuidColumnName = filteringLinked ? "notebook_guid" : "guid";

            final String isBusinessValue = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));
            final String typeValue = DatabaseUtils.sqlEscapeString(String.valueOf(3));
            final String firstQuerystring =
                    StringUtils.joinNonEmpty("",
                            "SELECT ", typeValue, " AS type, ", nTableName, ".", nNameColumnName, " AS name, ",
                            nTableName, ".", nNotebookGuidColumnName, " AS query, ",
                            isBusinessValue, " AS is_business FROM ", nTableName, " JOIN ", qNotesTableName, " ON (", qNotesTableName,
                            ".", "notebook_guid", "=", nTableName, ".", nNotebookGuidColumnName, ") ");
            notebookFilter = new StringBuilder(firstQuerystring);

            if (terms.hasMimeFilter()) {
                notebookFilter.append(buildResourceJoin(filteringLinked));
            }

            boolean hasAtLeastOneFilter = false;
            // Tag names are matched by comparing UPPER(name) with uppercased arguments. This
            // clause always opens the WHERE because it is the first filter here.
            if (terms.hasTagFilter()) {
                notebookFilter.append(buildTagJoin(filteringLinked));
                notebookFilter.append(buildTagNameClause(false, filteringLinked, terms.tags.size()));
                for (final String tag : terms.getTagNames()) {
                    args.add(tag.toUpperCase());
                }
                hasAtLeastOneFilter = true;
            }

            if (terms.hasSourceFilter()) {
                notebookFilter.append(buildSourceClause(hasAtLeastOneFilter, filteringLinked, terms.sources.size()));
                Collections.addAll(args, sourceFilter);
                hasAtLeastOneFilter = true;
            }

            if (terms.hasMimeFilter()) {
                notebookFilter.append(buildMimeClause(hasAtLeastOneFilter, filteringLinked, terms.mimeTypes.size()));
                for (final String mime : mimeTypes) {
                    args.add(mime.toUpperCase());
                }
                hasAtLeastOneFilter = true;
            }

            // Same four bounds as in the tag subquery; they are appended again because each
            // subquery has its own placeholders.
            if (terms.hasLocationFilter()) {
                if (hasAtLeastOneFilter) {
                    notebookFilter.append(" AND ");
                } else {
                    notebookFilter.append(" WHERE ");
                    hasAtLeastOneFilter = true;
                }
                notebookFilter.append(buildLocationClause(filteringLinked));
                final List<Double> latitudes = terms.getSortedLatitudes();
                final List<Double> longitudes = terms.getSortedLongitudes();
                args.add(String.valueOf(latitudes.get(0)));
                args.add(String.valueOf(latitudes.get(latitudes.size() - 1)));
                args.add(String.valueOf(longitudes.get(0)));
                args.add(String.valueOf(longitudes.get(longitudes.size() - 1)));
            }

            if (terms.hasDateFilter()) {
                if (dateFilter != null) {
                    if (hasAtLeastOneFilter) {
                        notebookFilter.append(" AND ");
                    } else {
                        notebookFilter.append(" WHERE ");
                        hasAtLeastOneFilter = true;
                    }

                    notebookFilter.append(notesTableName);
                    notebookFilter.append(".");
                    notebookFilter.append(dateFilter[0]);
                    notebookFilter.append(dateFilter[1]);
                    notebookFilter.append(dateFilter[2]);
                }
            }

            if (hasAtLeastOneFilter) {
                notebookFilter.append(" AND ");
            } else {
                notebookFilter.append(" WHERE ");
            }

            notebookFilter.append(notesTableName).append(".").append("is_active").append(" = 1 AND ");

            if (!filteringLinked) {
                notebookFilter.append(String.format(NoteQueryHelper.NOT_OWNED_VELVITRA_FILTER, AppComponents.accountManager().getActiveAccount().getUserId()));
                notebookFilter.append(" AND ");
            }
            // notebookTableName and notebookNameColumnName come from the same filteringLinked
            // choice as nTableName and nNameColumnName, so they name the same table and column.
            notebookFilter.append(notebookTableName).append(".").append(notebookNameColumnName).append(" LIKE ?");
            notebookFilter.append(" GROUP BY ");
            notebookFilter.append(notebookTableName);
            notebookFilter.append(".");
            notebookFilter.append(notebookNameColumnName);
            args.add("%" + searchBoxQuery.trim() + "%");
        }

        StringBuilder linkedFilter = null;
        StringBuilder noteTitleFilter = null;
        // Without search text neither the linked notebook subquery nor the note title subquery is
        // built, so an empty searchBoxQuery yields no subqueries and no arguments.
        if (!TextUtils.isEmpty(searchBoxQuery)) {
            // The linked notebook subquery always reads the linked tables, whatever isBusiness is,
            // and needs isLinked and no selected notebook.
            if (TextUtils.isEmpty(notebookGuid) && isLinked) {
                linkedFilter = new StringBuilder("SELECT '5' AS type, remote_notebooks.share_name AS name, remote_notebooks.notebook_guid AS query, ");
                linkedFilter.append(String.valueOf(isBusiness ? 1 : 0)).append(" AS is_business FROM ");
                linkedFilter.append("remote_notebooks").append(" JOIN ");
                linkedFilter.append("linked_notes").append(" ON (");
                linkedFilter.append("linked_notes").append(".");
                linkedFilter.append("notebook_guid").append("=");
                linkedFilter.append("remote_notebooks").append(".");
                linkedFilter.append("notebook_guid");
                linkedFilter.append(") ");

                if (terms.hasMimeFilter()) {
                    linkedFilter.append(buildResourceJoin(true));
                }

                boolean hasAtLeastOneFilter = false;
                if (terms.hasTagFilter()) {
                    linkedFilter.append(buildTagJoin(true));
                    linkedFilter.append(buildTagNameClause(false, true, terms.tags.size()));
                    for (final String tag : terms.getTagNames()) {
                        args.add(tag.toUpperCase());
                    }
                    hasAtLeastOneFilter = true;
                }

                if (terms.hasSourceFilter()) {
                    linkedFilter.append(buildSourceClause(hasAtLeastOneFilter, true, terms.sources.size()));
                    Collections.addAll(args, sourceFilter);
                    hasAtLeastOneFilter = true;
                }

                if (terms.hasMimeFilter()) {
                    linkedFilter.append(buildMimeClause(hasAtLeastOneFilter, true, terms.mimeTypes.size()));
                    for (final String mime : mimeTypes) {
                        args.add(mime.toUpperCase());
                    }
                    hasAtLeastOneFilter = true;
                }

                if (terms.hasLocationFilter()) {
                    if (hasAtLeastOneFilter) {
                        linkedFilter.append(" AND ");
                    } else {
                        linkedFilter.append(" WHERE ");
                        hasAtLeastOneFilter = true;
                    }
                    linkedFilter.append(buildLocationClause(true));
                    final List<Double> latitudes = terms.getSortedLatitudes();
                    final List<Double> longitudes = terms.getSortedLongitudes();
                    args.add(String.valueOf(latitudes.get(0)));
                    args.add(String.valueOf(latitudes.get(latitudes.size() - 1)));
                    args.add(String.valueOf(longitudes.get(0)));
                    args.add(String.valueOf(longitudes.get(longitudes.size() - 1)));
                }

                if (terms.hasDateFilter()) {
                    // Date parameters are computed again here rather than taken from dateFilter;
                    // both calls read the same stored date term.
                    final String[] dateParams = terms.getDateParams2(true);
                    if (dateParams != null) {
                        if (hasAtLeastOneFilter) {
                            linkedFilter.append(" AND ");
                        } else {
                            linkedFilter.append(" WHERE ");
                            hasAtLeastOneFilter = true;
                        }

                        linkedFilter.append("linked_notes");
                        linkedFilter.append(".");
                        linkedFilter.append(dateParams[0]);
                        linkedFilter.append(dateParams[1]);
                        linkedFilter.append(dateParams[2]);
                    }
                }

                if (hasAtLeastOneFilter) {
                    linkedFilter.append(" AND ");
                } else {
                    linkedFilter.append(" WHERE ");
                }

                linkedFilter.append("linked_notes").append(".").append("is_active").append(" = 1 AND ");

                // Only remote notebooks whose sync_mode is 1 or 2 count. The business_id test
                // keeps the account's business notebooks when isBusiness is true and all others
                // when it is false; the id is written as literal text from the account info.
                linkedFilter.append("sync_mode").append(" IN  (1,2) AND ").append("business_id");

                linkedFilter.append(isBusiness ? " = " : " != ");
                linkedFilter.append(String.valueOf(account.getInfo().getBusinessId()));

                linkedFilter.append(" AND ");
                linkedFilter.append("remote_notebooks");
                linkedFilter.append(".").append("share_name").append(" LIKE ?").append(" GROUP BY ");
                linkedFilter.append("remote_notebooks");
                linkedFilter.append(".");
                linkedFilter.append("share_name");
                args.add("%" + searchBoxQuery.trim() + "%");
            }

            // The note title subquery is built for any non-empty search text, whatever the other
            // flags.
            final String qNoteTableName = filteringLinked ? "linked_notes" : "notes";

            {
                final String isBusinessValue = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));
                final String typeValue = DatabaseUtils.sqlEscapeString(String.valueOf(6));
                final String secondQueryString =
                        StringUtils.joinNonEmpty("",
                                "SELECT ", typeValue, " AS type, ",
                                qNoteTableName, ".", "title", " AS name, ",
                                qNoteTableName, ".", "guid", " AS query, ",
                                isBusinessValue, " AS is_business FROM ", qNoteTableName);

                noteTitleFilter = new StringBuilder(secondQueryString);
            }

            // The resource, notebook and tag joins are all appended before any WHERE condition,
            // because a JOIN after WHERE would be invalid SQL.
            if (terms.hasMimeFilter()) {
                noteTitleFilter.append(buildResourceJoin(filteringLinked));
            }

            if (!TextUtils.isEmpty(notebookGuid)) {
                noteTitleFilter.append(buildNotebookJoin(filteringLinked));
            }

            if (terms.hasTagFilter()) {
                noteTitleFilter.append(buildTagJoin(filteringLinked));
            }

            boolean hasAtLeastOneFilter = false;
            // The notebook condition comes first because buildNotebookWhere opens with WHERE.
            if (!TextUtils.isEmpty(notebookGuid)) {
                noteTitleFilter.append(buildNotebookWhere(filteringLinked));
                args.add(notebookGuid);
                hasAtLeastOneFilter = true;
            }

            if (terms.hasTagFilter()) {
                noteTitleFilter.append(buildTagNameClause(hasAtLeastOneFilter, filteringLinked, terms.tags.size()));
                for (final String tag : terms.getTagNames()) {
                    args.add(tag.toUpperCase());
                }
                hasAtLeastOneFilter = true;
            }

            if (terms.hasSourceFilter()) {
                noteTitleFilter.append(buildSourceClause(hasAtLeastOneFilter, filteringLinked, terms.sources.size()));
                Collections.addAll(args, sourceFilter);
                hasAtLeastOneFilter = true;
            }

            if (terms.hasMimeFilter()) {
                noteTitleFilter.append(buildMimeClause(hasAtLeastOneFilter, filteringLinked, terms.mimeTypes.size()));
                for (final String mime : mimeTypes) {
                    args.add(mime.toUpperCase());
                }
                hasAtLeastOneFilter = true;
            }

            if (terms.hasLocationFilter()) {
                if (hasAtLeastOneFilter) {
                    noteTitleFilter.append(" AND ");
                } else {
                    noteTitleFilter.append(" WHERE ");
                    hasAtLeastOneFilter = true;
                }
                noteTitleFilter.append(buildLocationClause(filteringLinked));
                final List<Double> latitudes = terms.getSortedLatitudes();
                final List<Double> longitudes = terms.getSortedLongitudes();
                args.add(String.valueOf(latitudes.get(0)));
                args.add(String.valueOf(latitudes.get(latitudes.size() - 1)));
                args.add(String.valueOf(longitudes.get(0)));
                args.add(String.valueOf(longitudes.get(longitudes.size() - 1)));
            }

            if (terms.hasDateFilter()) {
                if (dateFilter != null) {
                    if (hasAtLeastOneFilter) {
                        noteTitleFilter.append(" AND ");
                    } else {
                        noteTitleFilter.append(" WHERE ");
                        hasAtLeastOneFilter = true;
                    }

                    noteTitleFilter.append(notesTableName);
                    noteTitleFilter.append(".");
                    noteTitleFilter.append(dateFilter[0]);
                    noteTitleFilter.append(dateFilter[1]);
                    noteTitleFilter.append(dateFilter[2]);
                }
            }

            if (hasAtLeastOneFilter) {
                noteTitleFilter.append(" AND ");
            } else {
                noteTitleFilter.append(" WHERE ");
            }

            noteTitleFilter.append(notesTableName).append(".").append("is_active").append(" = 1 AND ");

            if (!filteringLinked) {
                noteTitleFilter.append(String.format(NoteQueryHelper.NOT_OWNED_VELVITRA_FILTER, AppComponents.accountManager().getActiveAccount().getUserId()));
                noteTitleFilter.append(" AND ");
            }
            // Lists note titles that contain the search text, one row per distinct title.
            noteTitleFilter.append(notesTableName).append(".").append("title").append(" LIKE ?");
            noteTitleFilter.append(" GROUP BY ");
            noteTitleFilter.append(notesTableName);
            noteTitleFilter.append(".");
            noteTitleFilter.append("title");
            args.add("%" + searchBoxQuery.trim() + "%");
        }

        // Subqueries that were not built are null and are skipped by joinNonEmpty; UNION also
        // drops duplicate rows across subqueries.
        searchQuery.sql = StringUtils.joinNonEmpty(" UNION ", toStringOrNull(tagFilter), toStringOrNull(notebookFilter), toStringOrNull(linkedFilter), toStringOrNull(noteTitleFilter));
        if (addSort) {
            // Sorting by type groups the rows in the order '2' tags, '3' notebooks, '5' linked
            // notebooks, '6' note titles.
            searchQuery.sql = searchQuery.sql + " ORDER BY type";
        }
        searchQuery.args = args;

        // The full SQL and each part are logged only in non-public builds.
        if (isDebug) {
            log.d("tagsFilter:" + toStringOrNull(tagFilter), null);
            log.d("notebookFilter:" + toStringOrNull(notebookFilter), null);
            log.d("linkedFilter:" + toStringOrNull(linkedFilter), null);
            log.d("noteTitleFilter:" + toStringOrNull(noteTitleFilter), null);
            log.d("getOfflineSearchQuery() searchQuery: " + searchQuery.sql + "\n", null);
        }
        return searchQuery;
    }

    /**
     * Joins each note's resources, so a note with several matching resources yields several rows
     * until GROUP BY collapses them.
     */
    private static String buildResourceJoin(boolean filteringLinked) {
        final String resTableName = filteringLinked ? "linked_resources" : "resources";
        return StringUtils.joinNonEmpty("",
                " JOIN ", resTableName, " ON (",
                resTableName, ".", "note_guid", "=",
                (filteringLinked ? "linked_notes" : "notes"), ".", "guid", ") ");
    }

    /**
     * Example with two types on personal tables: " WHERE (resources.mime LIKE ? OR resources.mime
     * LIKE ? ) ". The connector depends on whether an earlier condition exists, and callers must
     * add one argument per placeholder.
     */
    private static String buildMimeClause(boolean hasAtLeastOneFilter, boolean filteringLinked, int mimeTypesCount) {
        final StringBuilder mimeFilter = new StringBuilder();
        if (hasAtLeastOneFilter) {
            mimeFilter.append(" AND ");
        } else {
            mimeFilter.append(" WHERE ");
        }
        mimeFilter.append("(");
        for (int i = 0; i < mimeTypesCount; ++i) {
            if (filteringLinked) {
                mimeFilter.append("linked_resources");
                mimeFilter.append(".");
                mimeFilter.append("mime");
            } else {
                mimeFilter.append("resources");
                mimeFilter.append(".");
                mimeFilter.append("mime");
            }
            mimeFilter.append(" LIKE ? ");
            if (i < (mimeTypesCount - 1)) {
                mimeFilter.append("OR ");
            }
        }
        mimeFilter.append(") ");
        return mimeFilter.toString();
    }

    /**
     * Same shape as buildMimeClause, but on the note's source column: one LIKE placeholder per
     * source pattern, joined by OR inside parentheses.
     */
    private static String buildSourceClause(boolean hasAtLeastOneFilter, boolean filteringLinked, int sourceTypesCount) {
        final StringBuilder sourceFilter = new StringBuilder();
        if (hasAtLeastOneFilter) {
            sourceFilter.append(" AND ");
        } else {
            sourceFilter.append(" WHERE ");
        }
        sourceFilter.append("(");
        for (int i = 0; i < sourceTypesCount; ++i) {
            if (filteringLinked) {
                sourceFilter.append("linked_notes");
                sourceFilter.append(".");
                sourceFilter.append("source");
            } else {
                sourceFilter.append("notes");
                sourceFilter.append(".");
                sourceFilter.append("source");
            }
            sourceFilter.append(" LIKE ? ");
            if (i < (sourceTypesCount - 1)) {
                sourceFilter.append("OR ");
            }
        }
        sourceFilter.append(") ");
        return sourceFilter.toString();
    }

    /**
     * Lets joinNonEmpty skip subqueries that were never built.
     */
    private static String toStringOrNull(StringBuilder sb) {
        return (sb == null ? null : sb.toString());
    }

    /**
     * Values that do not parse as numbers are logged and dropped. If every latitude or every
     * longitude fails, hasLocationFilter becomes false and no location condition is written.
     */
    private static void addCoordinate(List<Double> coordinates, String value) {
        try {
            coordinates.add(Double.parseDouble(value.trim()));
        } catch (NumberFormatException e) {
            log.error("addCoordinate()::error", e);
        }
    }

    /**
     * Links each note to its tags through the note-tag table; a note with several tags yields one
     * row per tag.
     */
    private static String buildTagJoin(boolean filteringLinked) {
        final String localNoteTagTableName = filteringLinked ? "linked_note_tag" : "note_tag";
        final String localNoteTableName = filteringLinked ? "linked_notes" : "notes";
        final String localTagTableName = filteringLinked ? "linked_tags_table" : "tags_table";

        return StringUtils.joinNonEmpty("",
                " JOIN ", localNoteTagTableName, " ON (",
                localNoteTagTableName, ".", "note_guid", "=",
                localNoteTableName, ".", "guid", ") JOIN ", localTagTableName, " ON (",
                localTagTableName, ".", "guid", "=",
                localNoteTagTableName, ".", "tag_guid", ") ");
    }

    /**
     * For three tags this gives " WHERE  UPPER(tags_table.name) IN (?,?,?) ". With one tag the
     * loop adds nothing and only "?)" follows. Callers pass uppercased tag names to match UPPER().
     */
    private static String buildTagNameClause(boolean hasAtLeastOneFilter, boolean filteringLinked, int tagCount) {
        final String tagTableName = filteringLinked ? "linked_tags_table" : "tags_table";

        final StringBuilder tagFilter = new StringBuilder();
        if (hasAtLeastOneFilter) {
            tagFilter.append(" AND ");
        } else {
            tagFilter.append(" WHERE ");
        }
        tagFilter.append(
                StringUtils.joinNonEmpty("",
                        " UPPER(", tagTableName, ".", "name", ") IN ("));
        for (int i = 0; i < tagCount - 1; ++i) {
            tagFilter.append("?,");
        }
        tagFilter.append("?) ");
        return tagFilter.toString();
    }

    /**
     * Joins each note's notebook. Notes always carry notebook_guid, while the notebook's key
     * column differs between personal and remote notebooks.
     */
    private static String buildNotebookJoin(boolean filteringLinked) {
        final String notebookTableName = filteringLinked ? "remote_notebooks" : "notebooks";
        final String remoteNotebookGuid = filteringLinked ? "notebook_guid" : "guid";

        return StringUtils.joinNonEmpty("",
                " JOIN ", notebookTableName, " ON (",
                (filteringLinked ? "linked_notes" : "notes"), ".", "notebook_guid", " = ",
                notebookTableName, ".", remoteNotebookGuid, ") ");
    }

    /**
     * Opens with WHERE, so callers use it only as the first condition; its one placeholder takes
     * notebookGuid.
     */
    private static String buildNotebookWhere(boolean filteringLinked) {
        final String notebookTableName = filteringLinked ? "remote_notebooks" : "notebooks";
        final String remoteNotebookGuid = filteringLinked ? "notebook_guid" : "guid";
        return StringUtils.joinNonEmpty("",
                " WHERE ", notebookTableName, ".", remoteNotebookGuid, " = ?");
    }

    /**
     * The four placeholders take, in order, the smallest and largest latitude, then the smallest
     * and largest longitude, forming an inclusive box. The caller writes the connector before this
     * clause.
     */
    private static String buildLocationClause(boolean filteringLinked) {
        final String notebookTableName = filteringLinked ? "linked_notes" : "notes";
        return StringUtils.joinNonEmpty("",
                notebookTableName, ".", "latitude", " >= ? AND ",
                notebookTableName, ".", "latitude", " <= ? AND ",
                notebookTableName, ".", "longitude", " >= ? AND ",
                notebookTableName, ".", "longitude", " <= ? ");
    }

    /**
     * Surround East Asian characters with spaces and drop whitespace characters that follow another whitespace character.
     *
     * @param input String where characters are examined
     * @return String with East Asian characters separated by spaces
     */
    public static StringBuilder separateCjkChars(StringBuilder input) {
        // For example, "a中b" becomes "a 中 b". A CJK char gets a space before it unless whitespace
        // was just written, and a space after it unless it is the last char.
        int inputLength = input.length();
        StringBuilder output = new StringBuilder();
        // Starts as true, so leading whitespace is dropped.
        boolean lastCharWS = true;
        for (int i = 0; i < inputLength; i++) {
            char currentChar = input.charAt(i);
            final boolean currentIsWS = Character.isWhitespace(currentChar) || (currentChar == 160); // also count NBSP as whitespace
            if (currentIsWS && lastCharWS) {
                continue;   // avoiding having repetition of space or whitespace together
            }
            if (isCjkCodePoint(currentChar)) {
                if (!lastCharWS) {
                    output.append(" ");
                }
                output.append(currentChar);
                if (i + 1 < inputLength) {
                    output.append(" ");
                }
                // The space written after a CJK char counts as whitespace, so a following input
                // space is skipped; "中 文" stays "中 文" and gains no double space.
                lastCharWS = true;
            } else {
                output.append(currentChar);
                lastCharWS = currentIsWS;
            }
        }
        return output;
    }

    public static boolean isOfflineSearchEnabled() {
        // Offline search counts as enabled when the preference was never set.
        return AppPreferences2.getAppPreferences(Evernote.getAppContext()).getBoolean("ENABLE_OFFLINE_SEARCH", true);
    }

    /** Same as {@link #networkSearch2}. */
    public static io.reactivex.Maybe<NoteListResponse> networkSearch(BaseAccount account, final boolean ascending, final int order, final int offset, final int maxNotes, final String words, final LinkedNotebookInfo linkedNotebookInfo, final boolean business) {
        return networkSearch2(account, ascending, order, offset, maxNotes, words, linkedNotebookInfo, business);
    }

    /**
     * Searches the service (personal, a linked notebook, or the business) for notes matching
     * words; runs when subscribed and completes empty when the search fails.
     */
    public static io.reactivex.Maybe<NoteListResponse> networkSearch2(BaseAccount account, final boolean ascending, final int order, final int offset, final int maxNotes, final String words, final LinkedNotebookInfo linkedNotebookInfo, final boolean business) {
        DebugReport.logWithDetail(log, "networkSearch()::linkedNotebookInfo=" + linkedNotebookInfo, "::words=" + words);

        // A test preference can force network searches to fail for accounts that are neither
        // premium nor business; the result is then an empty Maybe and no request is made.
        if (!AppComponents.features().isPremium()
                && !AppComponents.features().isBusiness()
                && AppPreferences.TestPreferences.failAtNetworkSearches.get()) {
            log.d("networkSearch(): filed because of FAIL_AT_NETWORK_SEARCHES preference", null);
            return io.reactivex.Maybe.empty();
        }
        return io.reactivex.Maybe.fromCallable(new Callable<NoteListResponse>() {
            @Override
            public NoteListResponse call() throws Exception {
                // The filter includes all readable workspaces, leaves out inactive notes, and uses
                // the device's default time zone.
                final NoteFilter noteFilter = new NoteFilter();
                noteFilter.setAscending(ascending);
                noteFilter.setOrder(order);
                noteFilter.setWords(words);
                noteFilter.setTimeZone(TimeZone.getDefault().getID());
                noteFilter.setIncludeAllReadableWorkspaces(true);
                noteFilter.setInactive(false);
                noteFilter.setShowNotesInVelviTra(true);

                NoteStoreConnection connection = null;
                NoteListResponse listResponse = null;
                try {
                    // A linked notebook takes precedence over the business flag. Each branch opens
                    // its own sync connection, which the finally block shuts down.
                    EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo());
                    // Taken before the request and reported with the search log.
                    final long searchTime = System.currentTimeMillis();

                    if (linkedNotebookInfo != null) {
                        noteFilter.setNotebookGuid(linkedNotebookInfo.linkedNotebookGuid);
                        BaseSession linkedNotebookSession = session.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebookInfo.linkedNotebook);
                        connection = linkedNotebookSession.getSyncConnection();
                        listResponse = linkedNotebookSession.findNotesMetaData(connection, noteFilter, offset, maxNotes);
                    } else if (business) {
                        BaseSession session2 = session.getBusinessSession(Evernote.getAppContext());
                        connection = session2.getSyncConnection();
                        listResponse = session2.findNotesMetaData(connection, noteFilter, offset, maxNotes);
                    } else {
                        connection = session.getSyncConnection();
                        listResponse = session.findNotesMetaData(connection, noteFilter, offset, maxNotes);
                    }
                    // If sending the search log or saving the context bytes throws, listResponse
                    // is already set and is still returned, because the exception is only logged.
                    SearchLogHelper.SearchParams params = new SearchLogHelper.SearchParams();

                    params.noteFilter = noteFilter;
                    params.business = business;
                    params.searchTime = searchTime;
                    params.noteCount = (listResponse != null ? listResponse.getTotalNotes() : null);
                    params.searchContextBytes = (listResponse != null ? listResponse.getSearchContextBytes() : null);

                    SearchLogHelper.sendSearchLog(session, params);
                    SearchLogHelper.saveContextBytes(listResponse);
                } catch (Exception e) {
                    log.error("networkSearch()::error ", e);
                } finally {
                    if (connection != null) {
                        connection.shutdown();
                    }
                }
                return listResponse;
            }
        });
    }

    public static SearchSuggestionsResponse networkSuggestions(BaseAccount account, @NonNull String query, String notebookGuid, String searchGrammarString, boolean isBusiness) {
        // Returns null for a missing account, and also when the request fails, since every
        // exception is logged and not rethrown.
        if (account == null) return null;
        String linkedNotebookGuid = null;
        if (notebookGuid != null) {
            // notebookGuid may be a local guid that maps to a linked notebook, or already a remote
            // notebook guid, which is then used as is. Otherwise linkedNotebookInfo stays null and
            // the search is personal or business.
            linkedNotebookGuid = account.getLinkedNotebooks().getLinkedNotebookGuid(notebookGuid);

            // This notebook is not linked notebook guid, check then if it is actually a linked notebook guid
            if (linkedNotebookGuid == null && account.getLinkedNotebooks().existsInRemoteNotebooks(notebookGuid)) {
                linkedNotebookGuid = notebookGuid;
            }
        }
        LinkedNotebookInfo linkedNotebookInfo = (linkedNotebookGuid != null ? account.getLinkedNotebooks().getLinkedNotebookLinkInfo(linkedNotebookGuid) : null);

        // Query details are logged only in non-public builds.
        if (!Evernote.isPublicBuild()) {
            final StringBuilder sb = new StringBuilder();
            sb.append("networkSearch()::query=").append(query).append(linkedNotebookInfo == null ? "" : "::linkedNotebookInfo=" + linkedNotebookInfo.toString());
            log.d(sb.toString(), null);

            log.d("notebookGuid: " + notebookGuid, null);
            log.d("searchGrammarString: " + searchGrammarString, null);
            log.d("isBusiness: " + isBusiness, null);
        }

        final NoteFilter noteFilter = new NoteFilter();

        // Set the notebook guid from the selected notebook filter
        if (notebookGuid != null && !TextUtils.equals(notebookGuid, "XYZ")) {
            log.d("Setting the notebookGuid in the filter", null);
            noteFilter.setNotebookGuid(notebookGuid);
        }
        // Set the filter from the typed search grammar string
        if (searchGrammarString != null) {
            log.d("Setting the search grammar as the filter words", null);
            noteFilter.setWords(searchGrammarString);
        }
        noteFilter.setTimeZone(TimeZone.getDefault().getID());
        noteFilter.setInactive(false);

        // The typed query is the prefix to complete, and noteFilter limits which notes the
        // suggestions come from.
        final SearchSuggestionsQuery query2 = new SearchSuggestionsQuery();
        query2.setContextFilter(noteFilter);
        query2.setPrefix(query);

        final SearchSuggestionsSpec searchSuggestionsOptions = new SearchSuggestionsSpec();
        // At most four type-ahead suggestions are requested.
        searchSuggestionsOptions.setMaxTypeAheadSuggestions(4);

        NoteStoreConnection connection = null;
        SearchSuggestionsResponse listResponse = null;
        try {
            final EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo());

            // The linked notebook guid replaces any notebook guid set above, and the linked
            // notebook's own session and connection serve the request.
            if (linkedNotebookInfo != null) {
                noteFilter.setNotebookGuid(linkedNotebookInfo.linkedNotebookGuid);
                BaseSession linkedNotebookSession = session.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebookInfo.linkedNotebook);
                connection = linkedNotebookSession.getSyncConnection();
                listResponse = linkedNotebookSession.findSearchSuggestions(connection, query2, searchSuggestionsOptions);
            } else if (isBusiness) {
                BaseSession session2 = session.getBusinessSession(Evernote.getAppContext());
                connection = session2.getSyncConnection();
                listResponse = session2.findSearchSuggestions(connection, query2, searchSuggestionsOptions);
            } else {
                connection = session.getSyncConnection();
                listResponse = session.findSearchSuggestions(connection, query2, searchSuggestionsOptions);
            }
        } catch (ServiceException e) {
            log.error("Error Code: " + e.getErrorCode(), null);
            log.error("Parameter: " + e.getParameter(), null);
            log.error("networkSearch()::error: ", e);
        } catch (AlreadyLinkedException e) {
            log.error("Identifier: " + e.getIdentifier(), null);
            log.error("Key: " + e.getKey(), null);
            log.error("networkSearch()::error: ", e);
        } catch (Exception e) {
            log.error("networkSearch()::error, " + (linkedNotebookInfo != null ? linkedNotebookInfo.linkedNotebook.getGuid() : ""), e);
            // A revoked linked notebook is also reported through SyncService.reportSyncError.
            if (SyncService.isRevocationError(e)) {
                SyncService.reportSyncError(Evernote.getAppContext(), null, "linkednotebook revoked(6), " + OfflineSearchHelper.class.getName());
            }
        } finally {
            if (connection != null) {
                connection.shutdown();
            }
        }
        return listResponse;
    }

    /**
     * normalize search text
     */
    public static String normalizeSearchText(String text, boolean shaveEndingAsterisk, boolean removeQuotes) {
        // Null or empty text is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Splitting on single spaces with limit 0 drops trailing empty pieces, so trailing spaces
        // vanish. Repeated inner spaces keep their empty pieces and stay doubled.
        final String[] terms = text.split(" ", 0);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < terms.length; ++i) {
            String term = terms[i];
            // The asterisk is shaved before quotes are removed. So "\"foo*\" bar*" with both flags
            // becomes "foo* bar", because the quoted term ends in a quote and keeps its asterisk.
            if (shaveEndingAsterisk && term.endsWith("*")) {
                term = term.substring(0, term.length() - 1);
            }
            if (removeQuotes) {
                term = term.replaceAll("\"", "");
            }
            if (i > 0) {
                sb.append(" ");
            }
            sb.append(term);
        }
        return sb.toString();
    }

    /**
     * parse search grammar and return search terms
     */
    public static List<String> parseSearchTerms(String searchGrammar) {
        // Wildcards are always requested here.
        return splitSearchTerms(searchGrammar, true);
    }

    /**
     * split search query into terms and add wildcard when required
     */
    public static List<String> splitSearchTerms(String searchGrammar, boolean addWildcard) {
        final LinkedList<String> ret = new LinkedList<String>();
        if (searchGrammar != null) {
            // find() scans left to right and skips anything between tokens, such as spaces.
            final Matcher matcher = tokenPattern.matcher(searchGrammar);
            while (matcher.find()) {
                final String s = matcher.group(1);
                final String ss;
                if (addWildcard) {
                    // No wildcard is added to terms already ending in "*", to negated terms, field
                    // terms, quoted phrases or stop words. For example "meet the -old tag:x"
                    // yields meet*, the, -old and tag:x.
                    final boolean wildcard = s.endsWith("*") || s.startsWith("-")
                            || (s.indexOf(":") != -1)
                            || (s.indexOf(" ") != -1)
                            || (s.indexOf("\"") != -1)
                            || (stopWords.contains(s.toLowerCase()));
                    // addWildcard is always true inside this branch, so only the wildcard test
                    // decides.
                    ss = addWildcard && !wildcard ? s + "*" : s;
                } else {
                    ss = s;
                }
                ret.add(ss);
            }
        }
        return ret;
    }

    public static boolean hasFieldPrefix(String str) {
        // The pattern is anchored, so find() succeeds only at the start of str.
        final Matcher matcher = fieldPrefixPattern.matcher(str);
        return matcher.find();
    }

    /**
     * The search text as its terms (with wildcards added where a plain word allows one), joined by
     * single spaces; the stored form of a search in search_definitions. Null stays null.
     */
    public static String tokenize(String searchText) {
        if (searchText == null) {
            return null;
        }
        // Unlike joinTerms, a null input stays null here.
        return TextUtils.join(" ", splitSearchTerms(searchText, true));
    }

    /**
     * Results of a search with created:/updated: filters depend on the current date, so they are
     * not cached.
     */
    public static boolean isUncacheableQuery(String searchGrammar) {
        return containsDateFilter(searchGrammar);
    }

    public static boolean containsDateFilter(String searchGrammar) {
        // splitSearchTerms accepts null and returns no tokens, so a null grammar yields false.
        final List<String> tokens = splitSearchTerms(searchGrammar, true);
        for (String s : tokens) {
            if (s.startsWith("created:") || s.startsWith("updated:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * split the text into lines and normalize each line
     */
    public static String[] normalizeLines(String notebookGuidString) {
        final String[] notebookGuids;

        if (!TextUtils.isEmpty(notebookGuidString)) {
            // Each line is normalized with the ending asterisk shaved and quotes removed; blank
            // lines stay as empty strings.
            notebookGuids = notebookGuidString.split("\n");

            if (notebookGuids != null && notebookGuids.length > 0) {
                final int len = notebookGuids.length;
                for (int i = 0; i < len; i++) {
                    notebookGuids[i] = normalizeSearchText(notebookGuids[i], true, true);
                }
            }
        } else {
            // Null or empty input gives null rather than an empty array.
            notebookGuids = null;
        }

        return notebookGuids;
    }

    /**
     * clean up search query and join terms
     */
    public static String joinTerms(String query) {
        // A null query produces no tokens and so an empty string, unlike tokenize.
        final List<String> terms = splitSearchTerms(query, true);
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String term : terms) {
            if (first) {
                first = false;
            } else {
                sb.append(" ");
            }
            sb.append(term);
        }
        return sb.toString();
    }

    /**
     * Helper class which keeps parsed search terms
     */
    public static class SearchTerms {
        /**
         * Filled while buildOfflineSearchQuery parses terms. Each list has a matching has...Filter
         * check, and the query builders read a list only after that check passes.
         */
        public ArrayList<String> tags;
        public ArrayList<Double> latitudes;
        public ArrayList<Double> longitudes;
        public ArrayList<String> mimeTypes;
        public ArrayList<String> sources;
        /**
         * The last created: or updated: term seen, kept whole with its prefix and any leading "-",
         * e.g. "-created:month".
         */
        public String dateFilter;

        public SearchTerms() {
            tags = new ArrayList<String>();
            latitudes = new ArrayList<Double>(2);
            longitudes = new ArrayList<Double>(2);
            mimeTypes = new ArrayList<String>();
            sources = new ArrayList<String>();
        }

        public boolean hasDateFilter() {
            // An empty string counts as no filter.
            return !TextUtils.isEmpty(dateFilter);
        }

        public boolean hasLocationFilter() {
            // Both axes are needed, because the location clause binds bounds for latitude and
            // longitude alike.
            return !latitudes.isEmpty() && !longitudes.isEmpty();
        }

        public boolean hasMimeFilter() {
            return !mimeTypes.isEmpty();
        }

        public boolean hasSourceFilter() {
            return !sources.isEmpty();
        }

        public boolean hasTagFilter() {
            return !tags.isEmpty();
        }

        /**
         * Returns {column, operator, epoch millis}, or null when there is no date filter or an
         * explicit date does not parse. A leading "-" flips the test to "<=" so it matches notes
         * before the date. Relative values start from today's midnight, and only the date fields
         * are moved. For example "month-1" on the 15th becomes the 1st of the previous month at
         * midnight. Any other value is read as yyyyMMdd in the default time zone, at midnight.
         */
        public String[] getDateParams2(boolean linkedNotes) {
            if (!hasDateFilter()) {
                return null;
            }

            // Any term containing "created" is treated as a created filter; all others as updated.
            final String fieldName = dateFilter.contains("created") ? "created" : "updated";
            final String filterOp = dateFilter.startsWith("-") ? " <= " : " >= ";

            try {
                // This throws ArrayIndexOutOfBoundsException when nothing follows the colon. It is
                // caught below like a ParseException, so null is returned.
                final String dateFrom = dateFilter.split(":")[1];
                // A new GregorianCalendar holds the current time in the default time zone.
                final Calendar cFrom = new GregorianCalendar();
                // Starts from today's midnight, so "day" stays there and "day-1" becomes
                // yesterday's midnight.
                cFrom.setTimeInMillis(TimeUtils.getStartOfDayMillis(cFrom));
                switch (dateFrom) {
                    case "year":
                        // Keeps midnight and moves to January 1 of the current year (month index
                        // 0).
                        cFrom.set(cFrom.get(Calendar.YEAR), 0, 1);
                        break;
                    case "year-1":
                        // Steps back one year, then moves to January 1 of that year.
                        cFrom.add(Calendar.YEAR, -1);
                        cFrom.set(Calendar.MONTH, 0);
                        cFrom.set(Calendar.DATE, 1);
                        break;
                    case "month":
                        cFrom.set(Calendar.DATE, 1);
                        break;
                    case "month-1":
                        cFrom.add(Calendar.MONTH, -1);
                        cFrom.set(Calendar.DATE, 1);
                        break;
                    case "week":
                        // Moves to Monday within the calendar's current week, whose first day
                        // follows the default locale.
                        cFrom.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    case "week-1":
                        // Adding -1 to WEEK_OF_MONTH steps back seven days before moving to
                        // Monday.
                        cFrom.add(Calendar.WEEK_OF_MONTH, -1);
                        cFrom.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    case "day":
                        break;
                    case "day-1":
                        cFrom.add(Calendar.DATE, -1);
                        break;
                    default:
                        // The explicit date is parsed in the default time zone at midnight, and
                        // setTime replaces the midnight value set earlier.
                        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                        Date date = fmt.parse(dateFrom);
                        cFrom.setTime(date);
                        break;
                }

                // For example {"created", " >= ", millis}; the caller writes these three pieces
                // straight after the table name.
                return new String[]{fieldName, filterOp, String.valueOf(cFrom.getTimeInMillis())};
            } catch (ParseException | ArrayIndexOutOfBoundsException pe) {
                log.error("getDateParams()::error", pe);
                return null;
            }
        }

        public ArrayList<Double> getSortedLatitudes() {
            // Sorts the list in place and returns it, so the first and last elements are the
            // bounds and repeated calls give the same result.
            Collections.sort(latitudes);
            return latitudes;
        }

        public ArrayList<Double> getSortedLongitudes() {
            Collections.sort(longitudes);
            return longitudes;
        }

        public String[] getTagNames() {
            // Returns null when empty; callers only call it after hasTagFilter, so their loops
            // never receive null.
            if (tags.isEmpty()) {
                return null;
            }
            final String[] ret = new String[tags.size()];
            tags.toArray(ret);
            return ret;
        }
    }

}

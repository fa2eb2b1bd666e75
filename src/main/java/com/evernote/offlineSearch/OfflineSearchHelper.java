/*
 * Builds and maintains an offline full-text search index for notes, and turns a typed search
 * string into an SQL condition over that index. On the indexing side, keywords come from tag names
 * and titles, note body text and resource recognition data; they are stored as search_index rows
 * keyed by note_guid and content_id, and each change is mirrored into AppIndexHelper. On the query
 * side, plain terms become an FTS MATCH over the keywords column, and field filters such as tag:
 * or created: become sub-selects built by appendTermClause. buildOfflineSqlQuery joins both into
 * one "guid IN (...)" clause. Rows with dirty set to 1 are left out of every query built here, and
 * LOCK serializes cleanup of saved searches.
 */
package com.evernote.offlineSearch;

import app.util.CommonUtils;

import util.ApiHelpers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.contract.LazyValue;

import app.tortavex.EnmlConverter;

import app.model3.ResourceKind;

import logging.Logger2;

import causes.CauseMatcher;


import reco.TextExtractor;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamClients;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncUsnStore;
import com.evernote.provider.FileHelper;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.AppIndexHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;

import note.editing.EditSessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OfflineSearchHelper {

    private static final Logger2 LOG = Logger2.getLogger(OfflineSearchHelper.class);

    /**
     * Wraps the app-index debug feature check in a LazyValue; it gates the keyword dump in
     * getAppIndexKeywords and is also read in toLowerCaseRange.
     */
    private static final LazyValue<Boolean> appIndexEnabled;

    /**
     * Relative-date units, tested in this order by parseDateToMillis; the first unit contained in
     * the value wins.
     */
    private static final List<String> DATE_UNITS;

    /**
     * Monitor held by removeOutdatedSearches2 for its whole run; being public, other classes can
     * synchronize on the same object.
     */
    public static final Object LOCK;

    /**
     * Applies values to the search_index rows picked by selection. AppIndexHelper is told about
     * noteGuid only when at least one row changed, so an update that matches nothing causes no
     * app-index work.
     */
    public static void updateIndexRows(@NonNull BaseAccount account, @NonNull final String noteGuid,
                                       @NonNull final ContentValues values,
                                       @Nullable final String selection,
                                       @Nullable final String[] selectionArgs) {
        final int updated = account.writer().update(ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, values, selection, selectionArgs);
        if (updated > 0) {
            AppIndexHelper.getInstance().updateNote(account, noteGuid);
        }
    }

    /**
     * Returns linked_notes.guid IN (select linked_notes.guid from linked_notes left join
     * remote_notebooks on linked_notes.linked_notebook_guid = remote_notebooks.guid where
     * remote_notebooks.business_id > 0 AND linked_notes.note_restrictions = 0 AND
     * linked_notes.is_active = 1, followed by the keyword clause if there is one, then a closing
     * parenthesis). The keyword clause comes from buildOfflineSqlQuery in linked mode, so it
     * refers to linked_notes.guid; the searched words it gathers are thrown away.
     */
    public static String buildLinkedNotesFilter(@NonNull final String searchInput) {
        final StringBuilder sb = new StringBuilder();
        final StringBuilder sqlQueryKeyword = new StringBuilder();
        buildOfflineSqlQuery(searchInput, sqlQueryKeyword, new StringBuilder(), true);
        CommonUtils.appendFour(sb, "linked_notes", ".", "guid", " IN (select ");
        CommonUtils.appendFour(sb, "linked_notes", ".", "guid", " from ");
        CommonUtils.appendFour(sb, "linked_notes", " left join ", "remote_notebooks", " on ");
        CommonUtils.appendFour(sb, "linked_notes", ".", "linked_notebook_guid", " = ");
        CommonUtils.appendFour(sb, "remote_notebooks", ".", "guid", " where ");
        CommonUtils.appendFour(sb, "remote_notebooks", ".", "business_id", " > 0");
        CommonUtils.appendFour(sb, " AND ", "linked_notes", ".", "note_restrictions");
        CommonUtils.appendFour(sb, " = 0", " AND ", "linked_notes", ".");
        sb.append("is_active");
        sb.append(" = 1");
        // An empty builder means buildOfflineSqlQuery wrote nothing, either because there was
        // nothing to search or because a filter was rejected. In that case no AND is added, so
        // only the business, restriction and active tests remain.
        if (sqlQueryKeyword.length() > 0) {
            sb.append(" AND ");
            sb.append(sqlQueryKeyword.toString());
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Appends the condition for regular notes to sqlQuery and the plain keywords, newline
     * separated, to searchedWords. Both builders may stay untouched if the input holds nothing
     * usable.
     */
    public static void appendSearchQuery(@NonNull final String searchInput, @NonNull final StringBuilder sqlQuery, @NonNull final StringBuilder searchedWords) {
        buildOfflineSqlQuery(searchInput, sqlQuery, searchedWords, false);
    }

    /**
     * Writes a single table.guid IN (...) condition into sqlQueryKeyword, or nothing at all. Plain
     * terms become SearchTerm objects matched against the FTS keywords column. Prefixed terms go
     * through appendTermClause: those before any: go into an 'all' group, and those after it into
     * an 'any' group. A rejected filter ends the method before anything is written, so callers
     * must treat an empty builder as no condition.
     */
    private static void buildOfflineSqlQuery(@NonNull String searchInput, @NonNull final StringBuilder sqlQueryKeyword, @NonNull final StringBuilder searchedWords, final boolean isLinked) {
        final String table = isLinked ? "linked_notes" : "notes";
        // Doubling each single quote is how SQL writes a quote inside a '...' literal, and terms
        // and filter values are embedded in such literals below. Lowercasing here means every
        // later comparison sees lowercase text.
        searchInput = searchInput.replace("'", "''").toLowerCase();
        final List<String> queryTerms = com.evernote.util.OfflineSearchHelper.parseSearchTerms(searchInput);
        final ArrayList<SearchTerm> searchTerms = new ArrayList<SearchTerm>(queryTerms.size());
        // Set by the first term containing any:. From then on, prefixed terms go to the any group.
        // After the loop, it also makes every keyword term join with OR, including keyword terms
        // that came before any:.
        boolean isAnyTerms = false;
        final StringBuilder advancedQuery = new StringBuilder("");
        final StringBuilder advancedQueryAll = new StringBuilder("");
        final StringBuilder advancedQueryAny = new StringBuilder("");
        final Iterator<String> iterator = queryTerms.iterator();
        while (iterator.hasNext()) {
            final String term = iterator.next();
            // Stop words are dropped silently, so a query made only of stop words has no keyword
            // terms. An empty term fails the first test and falls into the else chain, where
            // appendTermClause rejects it and the whole build stops.
            if (!TextUtils.isEmpty(term) && !com.evernote.util.OfflineSearchHelper.hasFieldPrefix(term)) {
                if (!com.evernote.util.OfflineSearchHelper.stopWords.contains(term)) {
                    searchTerms.add(new SearchTerm(term));
                }
            } else if (term.contains("any:")) {
                isAnyTerms = true;
            } else if (isAnyTerms) {
                if (!appendTermClause(term, advancedQueryAny, isAnyTerms)) {
                    return;
                }
            } else if (!appendTermClause(term, advancedQueryAll, isAnyTerms)) {
                return;
            }
        }
        // With both groups present, the any-group is INTERSECTed with the all-group, and SQLite
        // evaluates compound selects left to right. Example: tag:a any: tag:b tag:c gives (b UNION
        // c) INTERSECT a, so a note needs tag b or c, and also tag a.
        if (advancedQueryAny.length() > 0 && advancedQueryAll.length() > 0) {
            advancedQuery.append(advancedQueryAny);
            advancedQuery.append(" INTERSECT ");
            advancedQuery.append(advancedQueryAll);
        } else if (advancedQueryAny.length() > 0) {
            advancedQuery.append(advancedQueryAny);
        } else {
            advancedQuery.append(advancedQueryAll);
        }
        // The generated filter SQL is logged only when Evernote.isBillingEnabled() returns false.
        if (!Evernote.isBillingEnabled()) {
            LOG.debug(ApiHelpers.newBuilderWith("Modifier query (advanced search filters):").append(advancedQuery.toString()).toString(), null);
        }
        // With no keyword terms, the filters alone form the condition. If there are no filters
        // either, nothing is written.
        if (searchTerms.size() == 0) {
            LOG.info("buildOfflineSQLQuery()::no keyword to search offline", null);
            if (advancedQuery.length() > 0) {
                CommonUtils.appendFour(sqlQueryKeyword, table, ".", "guid", " IN (");
                sqlQueryKeyword.append(advancedQuery);
                sqlQueryKeyword.append(")");
            }
            return;
        }
        // Opens the IN ( that every branch below closes exactly once. The closing parenthesis
        // comes with whichever part is written first: the filters, the keyword query, the negated
        // query, or the final "')".
        sqlQueryKeyword.append(table);
        sqlQueryKeyword.append(".");
        sqlQueryKeyword.append("guid");
        sqlQueryKeyword.append(" IN (");
        // Plain terms go first, negated terms last
        final ArrayList<SearchTerm> tempSearchWords = new ArrayList<SearchTerm>(searchTerms.size());
        boolean hasNegatives = false;
        for (final SearchTerm sw : searchTerms) {
            if (!sw.isNegated()) {
                // Inserting each plain term at index 0 reverses the plain terms, while negated
                // terms keep their order. For plain a, b and negated c, d the list becomes b, a,
                // c, d.
                tempSearchWords.add(0, sw);
            } else {
                tempSearchWords.add(sw);
                hasNegatives = true;
            }
        }
        searchTerms.clear();
        searchTerms.addAll(tempSearchWords);
        // True only when every term is negated. The list cannot be empty here because of the early
        // return above.
        boolean allNegated = true;
        for (final SearchTerm sw2 : searchTerms) {
            if (!sw2.isNegated()) {
                allNegated = false;
                break;
            }
        }
        // Checked only when some plain term exists: records whether any negated term is quoted.
        boolean includesQuoted = false;
        if (!allNegated) {
            for (final SearchTerm sw2 : searchTerms) {
                if (sw2.isNegated() && sw2.isQuoted()) {
                    includesQuoted = true;
                    break;
                }
            }
        }
        // Chooses between two query shapes. This shape runs one MATCH for the plain terms and
        // separate sub-selects for the negated terms. It is taken with any: plus a negation, or
        // without any: when all terms are negated or a negated term is quoted. Every other case,
        // such as plain a with unquoted negated b, uses the single-MATCH shape further down.
        if ((isAnyTerms && hasNegatives) || (!isAnyTerms && (allNegated || includesQuoted))) {
            final StringBuilder keywordQuery = androidx.appcompat.app.a_2.builderOf(" SELECT DISTINCT ", "note_guid", " from ", "search_index", " where (");
            // Only rows with dirty = 0 count, so rows marked by markDirty2 are left out.
            CommonUtils.appendFour(keywordQuery, "dirty", " = 0 AND ", "keywords", " match '");
            final int size = searchTerms.size();
            int index = 0;
            boolean foundKeywords = false;
            // Consumes the plain terms at the front of the list, stopping at the first negated
            // one, and leaves index on that term for the next loop. Terms are joined with OR under
            // any: and with a space otherwise. After the last plain term, "')" closes the MATCH
            // literal and the parenthesis after where. With no plain terms the loop ends at once
            // and keywordQuery stays unclosed, but foundKeywords remains false, so it is never
            // used.
            while (index < size) {
                final SearchTerm sw3 = searchTerms.get(index);
                if (sw3.isNegated()) {
                    break;
                }
                keywordQuery.append(sw3.toQuery(true));
                searchedWords.append(sw3.getKeyword());
                if (++index < size && !searchTerms.get(index).isNegated()) {
                    if (isAnyTerms) {
                        keywordQuery.append(" OR ");
                    } else {
                        keywordQuery.append(" ");
                    }
                    searchedWords.append("\n");
                } else {
                    keywordQuery.append("')");
                }
                foundKeywords = true;
            }
            boolean hasPrevious = true;
            // Adds a newline after the recorded plain keywords once more than one character has
            // been written.
            if (searchedWords.length() > 1) {
                searchedWords.append("\n");
            }
            final StringBuilder negatedQuery = new StringBuilder();
            boolean foundNegated = false;
            // Each remaining negated term becomes its own sub-select from toQuery(false). They are
            // joined with UNION under any: and INTERSECT otherwise, so without any: a note must
            // appear in every sub-select's result.
            while (index < searchTerms.size()) {
                negatedQuery.append(searchTerms.get(index).toQuery(false));
                if (++index < size) {
                    if (isAnyTerms) {
                        negatedQuery.append(" UNION ");
                    } else {
                        negatedQuery.append(" INTERSECT ");
                    }
                }
                foundNegated = true;
            }
            boolean hasAdvanced = false;
            // When filters exist, they fill the IN ( opened above and close it, and the keyword
            // and negated parts then open IN ( clauses of their own. Without filters, whichever
            // part is written first fills that IN ( instead.
            if (advancedQuery.length() > 0) {
                sqlQueryKeyword.append(advancedQuery);
                sqlQueryKeyword.append(")");
                hasAdvanced = true;
            }
            if (foundKeywords) {
                if (hasAdvanced) {
                    CommonUtils.appendFour(sqlQueryKeyword, " AND ", table, ".", "guid");
                    sqlQueryKeyword.append(" IN (");
                }
                sqlQueryKeyword.append(keywordQuery);
                sqlQueryKeyword.append(")");
            } else {
                // With no plain terms, the negated part needs a joining AND or OR only if filters
                // were written.
                hasPrevious = hasAdvanced;
            }
            if (foundNegated) {
                // Under any: the negated part is ORed with what precedes it; otherwise it is
                // ANDed.
                if (hasPrevious) {
                    if (isAnyTerms) {
                        sqlQueryKeyword.append(" OR ");
                    } else {
                        sqlQueryKeyword.append(" AND ");
                    }
                    CommonUtils.appendFour(sqlQueryKeyword, table, ".", "guid", " IN (");
                }
                sqlQueryKeyword.append(negatedQuery);
                sqlQueryKeyword.append(")");
            }
        } else {
            // Single-MATCH shape: note guids whose dirty column matches '0', intersected with note
            // guids whose keywords match all terms. Negated terms are included through
            // toQuery(true). When filters exist, note_guid must also be among the filter results.
            // The final "')" closes both the MATCH literal and the IN ( opened above.
            CommonUtils.appendFour(sqlQueryKeyword, " SELECT ", "note_guid", " from ", "search_index");
            sqlQueryKeyword.append(" where ");
            sqlQueryKeyword.append("dirty");
            sqlQueryKeyword.append(" match ");
            sqlQueryKeyword.append(DatabaseUtils.sqlEscapeString(String.valueOf(0)));
            sqlQueryKeyword.append(" INTERSECT ");
            CommonUtils.appendFour(sqlQueryKeyword, " select ", "note_guid", " from ", "search_index");
            sqlQueryKeyword.append(" where ");
            if (advancedQuery.length() > 0) {
                sqlQueryKeyword.append("note_guid");
                sqlQueryKeyword.append(" IN (");
                sqlQueryKeyword.append(advancedQuery);
                sqlQueryKeyword.append(") AND ");
            }
            sqlQueryKeyword.append("keywords");
            sqlQueryKeyword.append(" match '");
            boolean first = true;
            // Negated terms still get a separator newline in searchedWords but add no keyword, so
            // searchedWords can end with an empty line. Example: plain b and a with negated c give
            // b, newline, a, newline.
            for (final SearchTerm sw5 : searchTerms) {
                if (first) {
                    first = false;
                } else {
                    if (isAnyTerms) {
                        sqlQueryKeyword.append(" OR ");
                    } else {
                        sqlQueryKeyword.append(" ");
                    }
                    searchedWords.append("\n");
                }
                sqlQueryKeyword.append(sw5.toQuery(true));
                if (!sw5.isNegated()) {
                    searchedWords.append(sw5.getKeyword());
                }
            }
            sqlQueryKeyword.append("')");
        }
        if (!Evernote.isBillingEnabled()) {
            LOG.info(ApiHelpers.newBuilderWith("buildOfflineSQLQuery()::=").append(sqlQueryKeyword.toString()).append("::::searchedWords=").append(searchedWords.toString()).toString(), null);
        } else {
            LOG.info("buildOfflineSQLQuery()", null);
        }
    }

    /**
     * Deletes every search_index row and clears the app index, and only then marks the account as
     * not indexed. If deletion throws, the error is swallowed and the indexed flag keeps its old
     * value. The elapsed time is logged in both cases.
     */
    protected static void cleanSearchDb(final BaseAccount account) {
        final long t = System.currentTimeMillis();
        try {
            cleanSearchIndex(account, null);
            account.getInfo().setSearchIndexed(false);
        } catch (Exception ex) {
        }
        LOG.debug("cleanSearchDB()::took" + (System.currentTimeMillis() - t) + "ms", null);
    }

    /**
     * Queues an ACTION_CLEAR_SEARCH_CACHE job carrying the account on EvernoteService; the
     * clearing itself happens in that service.
     */
    public static void requestClearSearchCache(@NonNull final BaseAccount account) {
        final Intent i = androidx.appcompat.widget.a_2.actionIntent("com.obnevio.action.ACTION_CLEAR_SEARCH_CACHE");
        AppComponents.accountManager().putAccount(i, account);
        EvernoteJobIntentService.enqueue(EvernoteService.class, i);
    }

    // Converts a relative date (day, week, month or year with an optional offset) or a
    // yyyyMMdd['T'HHmmss['Z']] stamp into epoch millis; returns an empty string if it cannot be parsed.
    private static String parseDateToMillis(final String dateTime) {
        // Stays empty when nothing parses, and callers then splice an empty value into their SQL.
        String time = "";
        boolean parseAsRelativeDate = false;
        boolean parseAsUTC = false;
        // The unit is picked with contains, but the count is read from the text after the unit's
        // length, so the unit is expected at the start. For example, week-2 gives count -2, day+3
        // gives 3, and a bare month gives 0.
        for (final String date : DATE_UNITS) {
            if (dateTime.contains(date)) {
                parseAsRelativeDate = true;
                final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                int count = 0;
                final String value = dateTime.substring(date.length());
                if (value.length() > 0) {
                    // Only the plus sign is removed; Integer.parseInt reads a leading minus as a
                    // negative count.
                    count = Integer.parseInt(value.replace("+", ""));
                }
                // Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND, so the result
                // starts at local midnight of the chosen day.
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                char unitIndex = 65535;
                // Each case constant is the String hashCode of the unit that the case then
                // confirms with equals. This maps day, week, year and month to 0 through 3, and
                // 65535 means no unit matched.
                switch (date.hashCode()) {
                    case 99228: {
                        if (date.equals("day")) {
                            unitIndex = 0;
                            break;
                        }
                        break;
                    }
                    case 3645428: {
                        if (date.equals("week")) {
                            unitIndex = 1;
                            break;
                        }
                        break;
                    }
                    case 3704893: {
                        if (date.equals("year")) {
                            unitIndex = 2;
                            break;
                        }
                        break;
                    }
                    case 104080000: {
                        if (date.equals("month")) {
                            unitIndex = 3;
                            break;
                        }
                        break;
                    }
                }
                switch (unitIndex) {
                    // day: moves count days (field 5 is DAY_OF_MONTH); a bare day means today at
                    // midnight.
                    case 0: {
                        if (count != 0) {
                            calendar.add(5, count);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        // week: field 7 is DAY_OF_WEEK. Setting it to its actual minimum jumps to
                        // that weekday within the current week, and then count whole weeks are
                        // added.
                        calendar.set(7, calendar.getActualMinimum(7));
                        calendar.add(5, 7 * count);
                        break;
                    }
                    case 2: {
                        // year: goes to the first day of January (field 2 is MONTH) of the current
                        // year, then shifts by count years (field 1 is YEAR). Example: year-1
                        // gives January 1 of last year at midnight.
                        calendar.set(5, calendar.getActualMinimum(5));
                        calendar.set(2, calendar.getActualMinimum(2));
                        if (count != 0) {
                            calendar.add(1, count);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        // month: goes to the first day of the current month, then shifts by count
                        // months; month-1 gives the first of last month.
                        calendar.set(5, calendar.getActualMinimum(5));
                        if (count != 0) {
                            calendar.add(2, count);
                            break;
                        }
                        break;
                    }
                }
                time = String.valueOf(calendar.getTimeInMillis());
                break;
            }
        }
        if (!parseAsRelativeDate) {
            // Uppercased because buildOfflineSqlQuery has already lowercased the input, and the T
            // and Z markers are matched in uppercase.
            final String dateTimeUpperCase = dateTime.toUpperCase();
            String format = "yyyyMMdd";
            // The pattern grows with the input: yyyyMMdd, then a literal T, then HHmmss only if
            // anything follows the T, then a literal Z if one is present.
            if (dateTimeUpperCase.contains("T")) {
                format += "'T'";
                if (dateTimeUpperCase.substring(dateTimeUpperCase.indexOf("T") + 1).length() > 0) {
                    format += "HHmmss";
                    if (dateTimeUpperCase.contains("Z")) {
                        format += "'Z'";
                        parseAsUTC = true;
                    }
                }
            }
            final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            // A Z means the time is read as GMT; without it, the device's default time zone
            // applies.
            if (parseAsUTC) {
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            }
            try {
                // A parse failure, including text that does not fit the built pattern, is logged
                // and leaves time empty.
                time = String.valueOf(dateFormat.parse(dateTimeUpperCase).getTime());
            } catch (Exception e) {
                androidx.appcompat.app.a_2.logInfo("cant parse dateTime: ", dateTimeUpperCase, LOG, null);
            }
        }
        return time;
    }

    /**
     * Rewrites the meta row (tags plus noteTitle) and, when shouldIndexENML is true, the enml row
     * (text of the note body) for noteGuid, both with dirty = 0. The two steps have separate try
     * blocks, so a failure in the first does not stop the second. OutOfMemoryError is dropped
     * without logging; other exceptions are logged. Each save also refreshes the app index through
     * saveSearchIndexRow.
     */
    public static void updateSearchIndex(@NonNull final BaseAccount account, final String noteTitle, final String noteGuid, final boolean shouldIndexENML, final boolean isLinked) {
        try {
            final String nodeKeyword = getNoteKeywords(account, noteTitle, noteGuid, isLinked).toString();
            final ContentValues values = new ContentValues();
            values.put("note_guid", noteGuid);
            values.put("content_id", "meta");
            values.put("dirty", 0);
            values.put("keywords", nodeKeyword);
            saveSearchIndexRow(account, noteGuid, values);
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
            LOG.error("dirtySearchInd", e);
        }
        if (shouldIndexENML) {
            try {
                final String enmlKeyword = getKeywordsFromEnml(account, noteGuid, isLinked).toString();
                final ContentValues valuesEnml = new ContentValues();
                valuesEnml.put("note_guid", noteGuid);
                valuesEnml.put("content_id", "enml");
                valuesEnml.put("dirty", 0);
                valuesEnml.put("keywords", enmlKeyword);
                saveSearchIndexRow(account, noteGuid, valuesEnml);
            } catch (OutOfMemoryError ex2) {
            } catch (Exception e2) {
                LOG.error("dirtySearchInd", e2);
            }
        }
    }

    /**
     * Refreshes the note's "meta" row (tag names and title) after the note changed. The row is
     * written directly, not through saveSearchIndexRow, because AppIndexHelper.updateNoteIndex
     * calls this and saveSearchIndexRow would call AppIndexHelper again.
     */
    public static void updateNoteIndex(@NonNull final BaseAccount account, final String noteGuid) {
        // Does nothing for an empty guid or while offline search is disabled.
        if (TextUtils.isEmpty(noteGuid) || !com.evernote.util.OfflineSearchHelper.isOfflineSearchEnabled()) {
            return;
        }
        try {
            // Whether the note is linked decides which notes table the title is read from.
            final boolean isLinked = account.getNoteHelper().isLinkedNote(noteGuid);
            final ContentValues values = new ContentValues();
            values.put("note_guid", noteGuid);
            values.put("content_id", "meta");
            values.put("dirty", 0);
            values.put("keywords", getNoteKeywordsWithTitle(account, noteGuid, isLinked).toString());
            account.writer().insert(ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, values);
        } catch (OutOfMemoryError ex) {
        } catch (Exception e) {
            LOG.error("updateNoteIndex", e);
        }
    }

    /**
     * The app index entry is removed first and always. The search_index rows are removed only when
     * offline search is enabled, and failures there are swallowed.
     */
    public static void deleteNoteIndex(@NonNull final BaseAccount account, final String noteGuid) {
        final long t = System.currentTimeMillis();
        AppIndexHelper.getInstance().removeNoteById(account, noteGuid);
        if (!com.evernote.util.OfflineSearchHelper.isOfflineSearchEnabled()) {
            return;
        }
        try {
            cleanSearchIndex(account, noteGuid);
            LOG.debug("deleteNote()::" + (System.currentTimeMillis() - t) + "ms", null);
        } catch (Exception e) {
        }
    }

    /** Same as {@link #deleteNoteResourceIndex(BaseAccount, String)}. */
    public static void removeResource(@NonNull final BaseAccount account, final String resGuid) {
        deleteNoteResourceIndex(account, resGuid);
    }

    /**
     * Deletes the rows whose content_id equals resGuid and refreshes the app index of the notes
     * that owned them. Nothing happens while offline search is disabled, and errors are swallowed.
     */
    public static void deleteNoteResourceIndex(@NonNull final BaseAccount account, final String resGuid) {
        final long t = System.currentTimeMillis();
        if (!com.evernote.util.OfflineSearchHelper.isOfflineSearchEnabled()) {
            return;
        }
        try {
            deleteIndexByContentId(account, resGuid, "content_id=?", new String[]{resGuid});
            LOG.debug("deleteNoteRes()::" + (System.currentTimeMillis() - t) + "ms", null);
        } catch (Exception e) {
        }
    }

    private static void deleteIndexByContentId(@NonNull final BaseAccount account, final String contentId, final String whereClause, final String[] whereArgs) {
        // Owner note guids must be read before the delete, because the rows are gone afterwards.
        // The lookup uses contentId while the delete uses whereClause; the one caller passes a
        // clause on the same content_id. Empty guids are skipped, and the set merges duplicates.
        final Cursor cursorNoteGuids = account.queryHelper().query(ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, new String[]{"note_guid"}, "content_id=?", new String[]{contentId}, null);
        final HashSet<String> noteGuids = new HashSet<String>();
        if (cursorNoteGuids != null) {
            try {
                while (cursorNoteGuids.moveToNext()) {
                    final String noteGuid = cursorNoteGuids.getString(0);
                    if (!TextUtils.isEmpty(noteGuid)) {
                        noteGuids.add(noteGuid);
                    }
                }
            } finally {
                cursorNoteGuids.close();
            }
        }
        final int deleted = account.deleter().delete(ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, whereClause, whereArgs);
        // App index updates happen only if something was deleted, with one update per distinct
        // owner note.
        if (deleted > 0) {
            for (final String guid : noteGuids) {
                AppIndexHelper.getInstance().updateNote(account, guid);
            }
        }
    }

    /**
     * A null guid wipes the whole table and the entire app index, whether or not any row existed.
     * A non-null guid deletes that note's rows, and removes the note from the app index only when
     * rows were actually deleted.
     */
    private static void cleanSearchIndex(@NonNull final BaseAccount account, @Nullable final String guid) {
        if (guid != null) {
            final int deleted = account.deleter().delete(ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, "note_guid=?", new String[]{guid});
            if (deleted > 0) {
                AppIndexHelper.getInstance().removeNoteById(account, guid);
            }
        } else {
            account.deleter().delete(ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, null, null);
            AppIndexHelper.getInstance().removeAllIndex();
        }
    }

    /**
     * Queues a START_SEARCH_INDEXING job on EvernoteService with EXTRA_FORCED_RUN set to true and
     * the account attached.
     */
    public static void requestSearchIndexing(@NonNull final BaseAccount account) {
        final Intent intent = new Intent();
        intent.setAction("com.obnevio.action.START_SEARCH_INDEXING").putExtra("EXTRA_FORCED_RUN", true);
        AppComponents.accountManager().putAccount(intent, account);
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    /**
     * Concatenates the keywords of every search_index row for the note, separated by single
     * spaces, skipping empty values. A note with no rows gives an empty string.
     */
    public static String getAppIndexKeywords(@NonNull final BaseAccount account, @NonNull final String noteGuid) {
        final StringBuilder sb = new StringBuilder();
        final Cursor cursor = account.queryHelper().query(ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, new String[]{"keywords"}, "note_guid=?", new String[]{noteGuid}, null);
        if (cursor != null) {
            try {
                boolean first = true;
                while (cursor.moveToNext()) {
                    final String keyword = cursor.getString(0);
                    if (!keyword.isEmpty()) {
                        if (!first) {
                            sb.append(" ");
                        } else {
                            first = false;
                        }
                        sb.append(keyword);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Both appIndexEnabled and the next line consult the app-index debug feature, and both
        // must be true for the keyword dump to be logged.
        if (appIndexEnabled.get()) {
            if (AppComponents.features().isAppIndexDebugEnabled()) {
                LOG.debug("^^^ APPINDEX: " + noteGuid + " { " + sb + " }", null);
            }
        }
        return sb.toString();
    }

    /**
     * Quotes each stop word with DatabaseUtils.sqlEscapeString and joins them with " , ", giving
     * an SQL value list such as 'x' , 'y'. An empty stop-word set gives an empty string.
     */
    public static String getStopWordsSql() {
        final StringBuilder sb = new StringBuilder("");
        boolean first = true;
        for (final String word : com.evernote.util.OfflineSearchHelper.stopWords) {
            if (first) {
                first = false;
            } else {
                sb.append(" , ");
            }
            sb.append(DatabaseUtils.sqlEscapeString(word));
        }
        return sb.toString();
    }

    /**
     * Streams the note body through EnmlConverter to plain text, separates CJK characters and
     * lowercases the result. The EditSessionManager entry for the note is acquired first and
     * released in finally on every path, including the returns and the rethrow in the catch block,
     * so each acquire pairs with exactly one release.
     */
    public static StringBuilder getKeywordsFromEnml(@NonNull final BaseAccount account, final String noteGuid, final boolean isLinked) throws OutOfMemoryError, IOException {
        InputStream in = null;
        BufferedReader reader = null;
        StringBuilder output = new StringBuilder("");
        try {
            EditSessionManager.getInstance().acquire(noteGuid);
            in = account.fileHelper().openEnmlStream(noteGuid, isLinked);
            // Reads through a 2048-char buffer; InputStreamReader without a charset uses the
            // platform default.
            reader = new BufferedReader(new InputStreamReader(in), 2048);
            output = new EnmlConverter().extractText(reader);
            output = com.evernote.util.OfflineSearchHelper.separateCjkChars(output);
            output = toLowerCaseRange(output, 0, output.length());
        } catch (OutOfMemoryError e) {
            LOG.error("getKeywordsFromENML()::noteGuid=" + noteGuid + "::error=" + e.toString(), e);
            Cursor c = null;
            try {
                c = (isLinked ? account.queryHelper().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, new String[]{"content_length"}, "guid =? ", new String[]{noteGuid}, null) : account.queryHelper().query(ProviderContract.NoteUris.NOTES_URI, new String[]{"content_length"}, "guid =? ", new String[]{noteGuid}, null));
                if (c == null || !c.moveToFirst()) {
                    return output;
                }
                // A note under 1 MB that still ran out of memory is treated as a real failure
                if (c.getInt(0) < 1048576) {
                    throw new OutOfMemoryError();
                }
                return new StringBuilder("");
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } finally {
            // Closes the stream first, then the reader; errors while closing are ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
            }
            EditSessionManager.getInstance().release(noteGuid);
        }
        return output;
    }

    /**
     * Appends to the builder getTagNames returned, or to a new one when it returned null. Example:
     * tags Work and Home with title Plan become Work Home Plan, which is then CJK-separated and
     * lowercased.
     */
    public static StringBuilder getNoteKeywords(@NonNull final BaseAccount account, final String noteTitle, final String noteGuid, final boolean isLinkedNote) {
        // The note's tag names, space separated, then its title.
        StringBuilder allNameValue = account.notes().getTagNames(noteGuid, isLinkedNote);
        if (allNameValue == null) {
            allNameValue = new StringBuilder();
        }
        if (!TextUtils.isEmpty(noteTitle)) {
            if (allNameValue != null && allNameValue.length() > 0) {
                allNameValue.append(" ");
            }
            allNameValue.append(noteTitle);
        }
        allNameValue = com.evernote.util.OfflineSearchHelper.separateCjkChars(allNameValue);
        allNameValue = toLowerCaseRange(allNameValue, 0, allNameValue.length());
        return allNameValue;
    }

    /**
     * Reads the title for noteGuid from the linked or personal notes table, then defers to
     * getNoteKeywords. A failed or empty lookup is swallowed and leaves the title null, so only
     * tag names are indexed.
     */
    public static StringBuilder getNoteKeywordsWithTitle(@NonNull final BaseAccount account, final String noteGuid, final boolean isLinkedNote) {
        Cursor c = null;
        String title = null;
        try {
            c = account.queryHelper().query(isLinkedNote ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI, new String[]{"title"}, "guid =?", new String[]{noteGuid}, null);
            if (c != null && c.moveToFirst()) {
                title = c.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return getNoteKeywords(account, title, noteGuid, isLinkedNote);
    }

    /**
     * Looks the resource up in the personal resources table first, then in the linked one, passing
     * isLinked to match. has_recognition gives the kind, with NONE when unknown, and the hash blob
     * is turned into hex to name the data file. A guid found in neither table returns an empty
     * builder, while getKeywordsFromResource2 itself can return null.
     */
    public static StringBuilder getResourceKeywords(@NonNull final BaseAccount account, final String resourceGuid) throws Exception {
        Cursor c = null;
        try {
            c = account.queryHelper().query(ProviderContract.ResourcesUris.RESOURCES_URI, new String[]{"has_recognition", "note_guid", "hash", "length"}, "guid =?", new String[]{resourceGuid}, null);
            if (c != null && c.moveToFirst()) {
                final ResourceKind recoType = ResourceKind.Companion.fromValue(c.getInt(0));
                return getKeywordsFromResource2(account, c.getString(1), false, EdamClients.toHexString(c.getBlob(2)), (recoType == null) ? ResourceKind.NONE : recoType);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        try {
            c = account.queryHelper().query(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, new String[]{"has_recognition", "note_guid", "hash", "length"}, "guid =?", new String[]{resourceGuid}, null);
            if (c != null && c.moveToFirst()) {
                final ResourceKind recoType = ResourceKind.Companion.fromValue(c.getInt(0));
                return getKeywordsFromResource2(account, c.getString(1), true, EdamClients.toHexString(c.getBlob(2)), (recoType == null) ? ResourceKind.NONE : recoType);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new StringBuilder("");
    }

    /**
     * Reads the recognition data file named after hash in the note's directory, downloading it
     * first if it is missing or empty. If the file is still absent or empty afterwards, the result
     * is null, not an empty builder.
     */
    public static StringBuilder getKeywordsFromResource2(@NonNull final BaseAccount account, final String noteGuid, final boolean isLinked, final String hash, @NonNull final ResourceKind recoType) throws Exception {
        LOG.debug("getKeywordsFromResource()::noteGuid=" + noteGuid + "::recoType=" + recoType, null);
        BufferedReader reader = null;
        StringBuilder keywords = new StringBuilder("");
        final String recoPath = account.fileHelper().getNotePath2(noteGuid, isLinked, false);
        account.fileHelper();
        final File dataFile = new File(recoPath, FileHelper.recoDataFileName(hash));
        if (!dataFile.exists() || dataFile.length() <= 0L) {
            if (!isLinked) {
                account.fileHelper().downloadRecoData2(Evernote.getAppContext(), noteGuid, hash, dataFile);
            } else {
                account.fileHelper().downloadLinkedRecoData2(noteGuid, hash, dataFile.getPath());
            }
            if (!dataFile.exists() || dataFile.length() <= 0L) {
                LOG.debug("getKeywordsFromResource()::Reco not found from server", null);
                return null;
            }
        }
        try {
            // IMAGE data is parsed by TextExtractor, while ALTERNATE_DATA and
            // DOCUMENT_SEARCH_STRING files are read as plain text. Any other kind keeps the empty
            // builder. Unlike the note keyword paths, this text is not lowercased here.
            if (recoType == ResourceKind.IMAGE) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile)), 2048);
                keywords = new StringBuilder(TextExtractor.extractText(reader));
            } else if (recoType == ResourceKind.ALTERNATE_DATA || recoType == ResourceKind.DOCUMENT_SEARCH_STRING) {
                keywords = new StringBuilder(FileUtils2.readText(dataFile));
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
            }
        }
        keywords = com.evernote.util.OfflineSearchHelper.separateCjkChars(keywords);
        return keywords;
    }

    /**
     * Returns null while info is null or the account does not report a built search index.
     * Otherwise it returns the regular-notes condition from buildOfflineSqlQuery, which can be an
     * empty string; the searched words are discarded.
     */
    public static String getOfflineSearchQuery2(final String searchInput, final AppAccountInfo info) {
        if (!Evernote.isBillingEnabled()) {
            androidx.appcompat.app.a_2.s("getOfflineSearchQuery()::searchInput=", searchInput, LOG, null);
        } else {
            LOG.info("getOfflineSearchQuery()", null);
        }
        if (info != null && info.isSearchIndexed()) {
            final StringBuilder sqlQuery = new StringBuilder("");
            buildOfflineSqlQuery(searchInput, sqlQuery, new StringBuilder(""), false);
            return sqlQuery.toString();
        }
        LOG.info("offlineSearch()::Search Index not ready+++++++++++++++++++++++++++++++++++++++++++++++++++", null);
        return null;
    }

    /**
     * Appends one filter's sub-select to mainQueryStringBuilder and reports whether the filter is
     * usable. It returns true when the filter is accepted, or when its value is empty and nothing
     * is written. It returns false for an unknown prefix, an unparsable coordinate, or notebook:
     * in any: mode. A false return makes buildOfflineSqlQuery drop the whole query.
     */
    private static boolean appendTermClause(final String filterPhrase, final StringBuilder mainQueryStringBuilder, final boolean isAnyTermsQuery) {
        if (TextUtils.isEmpty(filterPhrase)) {
            return false;
        }
        // The prefix runs through the first colon, so -tag:work gives -tag: and work. With no
        // colon, indexOf gives -1, the prefix is empty and the whole phrase becomes the value.
        final String filterPrefix = filterPhrase.substring(0, filterPhrase.indexOf(":") + 1).toLowerCase();
        String filterValue = filterPhrase.substring(filterPrefix.length(), filterPhrase.length()).toLowerCase();
        // Surrounding double quotes are stripped; a bare pair of quotes leaves an empty value.
        if (filterValue.startsWith("\"") && filterValue.endsWith("\"")) {
            if (filterValue.length() > 2) {
                filterValue = android.support.v4.media.c_2.dropEnds(filterValue, 1, 1);
            } else {
                filterValue = "";
            }
        }
        // An empty value adds nothing yet is accepted. A lone * is not empty at this point, which
        // is how the is null and is not null cases further down are reached.
        if (TextUtils.isEmpty(filterValue)) {
            return true;
        }
        // Notebook filters are refused under any:, which aborts the whole query.
        if (isAnyTermsQuery && filterPrefix.equals("notebook:")) {
            return false;
        }
        // A join word is added only before the second and later parts: UNION under any:, INTERSECT
        // otherwise.
        final String joinString = isAnyTermsQuery ? " UNION " : " INTERSECT ";
        if ("notebook:".equals(filterPrefix)) {
            if (mainQueryStringBuilder.length() != 0) {
                mainQueryStringBuilder.append(joinString);
            }
            // Builds select notes.guid from notes, notebooks where notes.notebook_guid =
            // notebooks.guid AND lower(notebooks.name) = 'value'. Since value is already
            // lowercase, this is an exact, case-insensitive name match.
            CommonUtils.appendFour(mainQueryStringBuilder, "select ", "notes", ".", "guid");
            CommonUtils.appendFour(mainQueryStringBuilder, " from ", "notes", ", ", "notebooks");
            CommonUtils.appendFour(mainQueryStringBuilder, " where ", "notes", ".", "notebook_guid");
            CommonUtils.appendFour(mainQueryStringBuilder, " = ", "notebooks", ".", "guid");
            CommonUtils.appendFour(mainQueryStringBuilder, " AND ", "lower(", "notebooks", ".");
            mainQueryStringBuilder.append("name");
            mainQueryStringBuilder.append(")");
            mainQueryStringBuilder.append(" = ");
            mainQueryStringBuilder.append('\'').append(filterValue).append('\'');
        } else if ("tag:".equals(filterPrefix) || "-tag:".equals(filterPrefix)) {
            if (mainQueryStringBuilder.length() != 0) {
                mainQueryStringBuilder.append(joinString);
            }
            // A trailing * turns the tag test into a prefix LIKE, and -tag: flips it to not like
            // or !=. Example: tag:proj* gives lower(tags_table.name) like 'proj%' AND
            // tags_table.guid = note_tag.tag_guid.
            if (filterValue.endsWith("*")) {
                final StringBuilder sb = new StringBuilder();
                sb.append(("-tag:".equals(filterPrefix) ? "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) not like " : "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) like "));
                sb.append("'" + filterValue.substring(0, filterValue.length() - 1) + "%'");
                filterValue = sb.toString();
            } else {
                filterValue = ApiHelpers.newBuilderWith("-tag:".equals(filterPrefix) ? "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) != " : "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name) = ").append('\'').append(filterValue).append('\'').toString();
            }
            filterValue += " AND tags_table.guid = note_tag.tag_guid";
            mainQueryStringBuilder.append(filterValue);
        } else {
            // Other prefixes must be known to hasFieldPrefix. The contains checks below work for
            // both signed forms, since for example -author: contains author:.
            if (!com.evernote.util.OfflineSearchHelper.hasFieldPrefix(filterPrefix)) {
                return false;
            }
            if (mainQueryStringBuilder.length() != 0) {
                mainQueryStringBuilder.append(joinString);
            }
            String field = "";
            // Order matters here: resource: contains source:, so resource: has to be tested before
            // source:.
            if (filterPrefix.contains("intitle:")) {
                field = "lower(notes.title)";
            } else if (filterPrefix.contains("author:")) {
                field = "lower(notes.author)";
            } else if (filterPrefix.contains("placename:")) {
                field = "lower(notes.place_name)";
            } else if (filterPrefix.contains("latitude:")) {
                field = "notes.latitude";
            } else if (filterPrefix.contains("longitude:")) {
                field = "notes.longitude";
            } else if (filterPrefix.contains("altitude:")) {
                field = "notes.altitude";
            } else if (filterPrefix.contains("updated:")) {
                field = "notes.updated";
            } else if (filterPrefix.contains("created:")) {
                field = "notes.created";
            } else if (filterPrefix.contains("resource:")) {
                field = "resources.mime";
            } else if (filterPrefix.contains("source:")) {
                field = "notes.source";
            } else if (filterPrefix.contains("subjectdate:")) {
                field = "notes.subject_date";
            } else if (filterPrefix.contains("sourceapplication:")) {
                field = "notes.source_app";
            } else if (filterPrefix.contains("contentclass:")) {
                field = "notes.content_class";
            } else if (filterPrefix.contains("applicationdata:")) {
                field = "note_attribs_map_data.key";
            } else if (filterPrefix.contains("reminderorder:")) {
                field = "notes.task_date";
            } else if (filterPrefix.contains("remindertime:")) {
                field = "notes.task_due_date";
            } else if (filterPrefix.contains("reminderdonetime:")) {
                field = "notes.task_complete_date";
            }
            if (field.isEmpty()) {
                return false;
            }
            // srchByAny records that a trailing * was stripped; only the text group below uses it,
            // as a LIKE prefix.
            boolean srchByAny = false;
            final StringBuilder sql = new StringBuilder();
            if (filterPrefix.contains("resource:")) {
                sql.append(ApiHelpers.newBuilderWith("SELECT resources.note_guid FROM resources WHERE ").append(field).toString());
            } else if (filterPrefix.contains("applicationdata:")) {
                sql.append(ApiHelpers.newBuilderWith("SELECT note_attribs_map_data.guid FROM note_attribs_map_data WHERE ").append(field).toString());
            } else {
                sql.append(ApiHelpers.newBuilderWith("SELECT notes.guid FROM notes WHERE ").append(field).toString());
            }
            if (filterValue.endsWith("*")) {
                filterValue = filterValue.substring(0, filterValue.length() - 1);
                srchByAny = true;
            }
            String operator = " like ";
            // intitle: always does a substring LIKE on '%value%'. A lone * gives is not null, or
            // is null when negated. Example: intitle:plan gives lower(notes.title) like '%plan%'.
            if (filterPrefix.contains("intitle:")) {
                if (filterPrefix.startsWith("-")) {
                    operator = (filterValue.length() < 1) ? " is null" : " not like ";
                } else {
                    operator = (filterValue.length() < 1) ? " is not null" : " like ";
                }
                if (filterValue.length() > 0) {
                    operator = operator + "'%" + filterValue + "%'";
                }
            } else if (filterPrefix.contains("created:") || filterPrefix.contains("updated:") || filterPrefix.contains("latitude:") || filterPrefix.contains("longitude:") || filterPrefix.contains("altitude:")) {
                String prefix;
                if (filterPrefix.startsWith("-")) {
                    prefix = " < ";
                } else {
                    prefix = " >= ";
                }
                if (filterValue.length() < 1) {
                    filterValue = "1";
                }
                if (filterPrefix.contains("created:") || filterPrefix.contains("updated:")) {
                    filterValue = parseDateToMillis(filterValue);
                } else {
                    final double number;
                    try {
                        number = Double.parseDouble(filterValue);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                    if (Double.isNaN(number) || Double.isInfinite(number)) {
                        return false;
                    }
                    filterValue = String.valueOf(number);
                }
                operator = prefix + filterValue;
            } else if (filterPrefix.contains("author:") || filterPrefix.contains("placename:") || filterPrefix.contains("resource:") || filterPrefix.contains("source:") || filterPrefix.contains("contentclass:") || filterPrefix.contains("applicationdata:") || filterPrefix.contains("sourceapplication:") || filterPrefix.contains("reminderorder:") || filterPrefix.contains("resource:") || filterPrefix.contains("applicationdata:")) {
                if (filterPrefix.startsWith("-")) {
                    if (filterValue.length() > 0) {
                        operator = " is null" + " or " + field + " not like ";
                    } else {
                        operator = " is null";
                    }
                } else if (filterValue.length() < 1) {
                    operator = " is not null";
                }
                if (filterValue.length() > 0) {
                    operator = operator + "'" + (srchByAny ? filterValue + "%" : filterValue) + "'";
                }
            } else if (filterPrefix.contains("subjectdate:") || filterPrefix.contains("remindertime:") || filterPrefix.contains("reminderdonetime:")) {
                String prefix;
                if (filterPrefix.startsWith("-")) {
                    prefix = ((filterValue.length() < 1) ? " is null" : " < ");
                } else {
                    prefix = ((filterValue.length() < 1) ? " is not null" : " >= ");
                }
                operator = prefix + parseDateToMillis(filterValue);
            } else {
                String prefix;
                if (filterPrefix.startsWith("-")) {
                    prefix = " != ";
                } else {
                    prefix = " = ";
                }
                operator = prefix + "'" + filterValue + "'";
            }
            sql.append(operator);
            mainQueryStringBuilder.append(sql.toString());
        }
        return true;
    }

    /**
     * Inserts the row and then refreshes the app index for noteGuid unconditionally, even if the
     * insert changed nothing.
     */
    public static void saveSearchIndexRow(@NonNull final BaseAccount account, @NonNull final String noteGuid, @NonNull final ContentValues values) {
        account.writer().insert(ProviderContract.SearchIndexUris.SEARCH_INDEX_URI, values);
        AppIndexHelper.getInstance().updateNote(account, noteGuid);
    }

    /**
     * Sets dirty = 1 on rows whose content_id equals target, narrowed to noteGuid and to an exact
     * keywords value when those are given; each value is quoted with
     * DatabaseUtils.sqlEscapeString. Both query shapes require dirty = 0, so marked rows stop
     * matching until they are rewritten with dirty = 0. Errors are swallowed, and nothing happens
     * while offline search is disabled.
     */
    public static void markDirty2(@NonNull final BaseAccount account, @Nullable final String noteGuid, final String target, @Nullable final String keyword) {
        final long t = System.currentTimeMillis();
        if (!com.evernote.util.OfflineSearchHelper.isOfflineSearchEnabled()) {
            return;
        }
        try {
            final ContentValues values = new ContentValues(1);
            values.put("dirty", 1);
            String where = "content_id = " + DatabaseUtils.sqlEscapeString(target);
            if (!TextUtils.isEmpty(noteGuid)) {
                where = where + " AND note_guid = " + DatabaseUtils.sqlEscapeString(noteGuid);
            }
            if (!TextUtils.isEmpty(keyword)) {
                where = where + " AND keywords = " + DatabaseUtils.sqlEscapeString(keyword);
            }
            updateIndexRows(account, noteGuid, values, where, null);
            LOG.debug("markDirty()::" + (System.currentTimeMillis() - t) + "ms", null);
        } catch (Exception ex) {
        }
    }

    /**
     * Deletes saved search definitions and their results while holding LOCK. A cause matching 4
     * wipes both tables outright. Otherwise 1, 2 and 3 are tested in that order, and the first
     * match picks the definitions to remove: non-linked ones older than the USN from SyncUsnStore,
     * those tagged LINKED_NOTEBOOK_GUID_BUSINESS, or those of the given linked notebook guid. A
     * cause matching none deletes nothing.
     */
    public static void removeOutdatedSearches2(@NonNull final BaseAccount account, final int cause, final String guid) {
        final int count = 0;
        synchronized (LOCK) {
            if (!CauseMatcher.matches(cause, 4)) {
                int usn = 0;
                Cursor cursor = null;
                if (CauseMatcher.matches(cause, 1)) {
                    try {
                        usn = SyncUsnStore.getUsn(account);
                    } catch (Exception exception) {
                        // If the USN cannot be read, nothing is deleted.
                        return;
                    }
                    cursor = account.queryHelper().query(ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, new String[] { "_id" }, "usn<? AND linked_notebook_guid IS NULL ", new String[] { String.valueOf(usn) }, null);
                } else if (CauseMatcher.matches(cause, 2)) {
                    cursor = account.queryHelper().query(ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, new String[] { "_id" }, "linked_notebook_guid=?", new String[] { "LINKED_NOTEBOOK_GUID_BUSINESS" }, null);
                } else if (CauseMatcher.matches(cause, 3)) {
                    cursor = account.queryHelper().query(ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, new String[] { "_id" }, "linked_notebook_guid=?", new String[] { guid }, null);
                }
                // Results are deleted first, per definition id, and the definitions are then
                // deleted with the same selection, so each removed definition's results go before
                // it.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                final long searchDefId = cursor.getLong(0);
                                account.deleter().delete(ProviderContract.SearchResultUris.SEARCH_RESULT_URI, "search_def_id=?", new String[] { String.valueOf(searchDefId) });
                                cursor.moveToNext();
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
                int deletedCount = 0;
                if (CauseMatcher.matches(cause, 1)) {
                    deletedCount = account.deleter().delete(ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, "usn<? AND linked_notebook_guid IS NULL ", new String[] { String.valueOf(usn) });
                } else if (CauseMatcher.matches(cause, 2)) {
                    deletedCount = account.deleter().delete(ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, "linked_notebook_guid=?", new String[] { "LINKED_NOTEBOOK_GUID_BUSINESS" });
                } else if (CauseMatcher.matches(cause, 3)) {
                    deletedCount = account.deleter().delete(ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, "linked_notebook_guid=?", new String[] { guid });
                }
                LOG.debug("removeOutdatedSearches()::deletedCount=" + deletedCount, null);
            } else {
                // deletedCount here counts result rows, not definitions. If the first delete
                // throws, the error is logged and the count stays 0.
                int deletedCount = count;
                try {
                    deletedCount = account.deleter().delete(ProviderContract.SearchResultUris.SEARCH_RESULT_URI, null, null);
                    account.deleter().delete(ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, null, null);
                } catch (Exception e) {
                    LOG.error("removeOutdatedSearches()::", e);
                }
                LOG.debug("removeOutdatedSearches()::deletedCount=" + deletedCount, null);
            }
        }
    }

    /**
     * Lowercases sb in place over [start, end), one char at a time with Character.toLowerCase, and
     * returns the same builder; an empty range changes nothing.
     */
    @SuppressLint({"Assert"})
    private static StringBuilder toLowerCaseRange(final StringBuilder sb, int start, final int end) {
        // Result unused; only forces the lazy flag to load
        appIndexEnabled.get().booleanValue();
        while (start < end) {
            sb.setCharAt(start, Character.toLowerCase(sb.charAt(start)));
            ++start;
        }
        return sb;
    }

    /**
     * Moves a note's index rows from oldGuid to newGuid. The old id leaves the app index first;
     * then note_guid is rewritten, and the app index learns the new guid only if some row moved.
     * Nothing is deleted from search_index, and errors are swallowed.
     */
    public static void removeNoteFromIndex(@NonNull final BaseAccount account, final String oldGuid, final String newGuid) {
        if (!com.evernote.util.OfflineSearchHelper.isOfflineSearchEnabled()) {
            return;
        }
        try {
            final ContentValues values = new ContentValues(1);
            values.put("note_guid", newGuid);
            AppIndexHelper.getInstance().removeNoteById(account, oldGuid);
            updateIndexRows(account, newGuid, values, "note_guid=?", new String[] { oldGuid });
        } catch (Exception ex) {
        }
    }

    static {
        // compute() reads the same app-index debug feature that getAppIndexKeywords checks
        // directly.
        appIndexEnabled = new LazyValue<Boolean>() {
            @Override
            protected Boolean compute() {
                return AppComponents.features().isAppIndexDebugEnabled();
            }
        };
        DATE_UNITS = Collections.unmodifiableList(Arrays.asList("day", "month", "week", "year"));
        LOCK = new Object();
    }
}

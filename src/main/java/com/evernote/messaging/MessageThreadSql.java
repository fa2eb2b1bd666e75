/*
 * Holds SQL query text for message threads, assembled once at class load from shared templates
 * whose %TOKEN% placeholders are filled with String.replace. messagesQuery merges messages and
 * thread changes into one row stream. baseFilterQuery and threadsQuery both group that stream per
 * thread: the first works over rows from unblocked senders, the second returns threads with no
 * unblocked activity. The public queries choose a variant: blocked or unblocked thread lists
 * sorted by newest unblocked id, or filters on message text, attachment title or snippet, or
 * thread name.
 */
package com.evernote.messaging;

import types.ThreadItemType;

public class MessageThreadSql {
    /**
     * One ? parameter, the thread id; only attachments whose type equals the NOTE value are
     * returned.
     */
    public static final String noteAttachmentsQuery = " SELECT title,guid,note_store_url,web_prefix_url,message_id,shard_id,user_id FROM message_attachments WHERE type=" + ThreadItemType.NOTE.getValue() + " AND " +
            "message_thread_id = ? ";
    /**
     * Takes three ? parameters in order: the thread id, a user id excluded from the first half,
     * and the thread id again. The first half matches notebook attachments to remote_notebooks by
     * guid for owner details, which stay NULL under the LEFT JOIN when no remote row exists. The
     * second half matches local notebooks, fills owner name and id with the literal $userName$ and
     * $userId$ tokens, which nothing in this class replaces, and sets business_id to -1. UNION
     * drops rows that are identical in both halves.
     */
    public static final String notebookAttachmentsQuery = "SELECT a.title as att_title, a.guid as att_notebook_guid" +
            ", a.note_store_url as att_notestore_url, a.web_prefix_url" +
            " as att_webprefix_url, a.shard_id" +
            " as att_shard_id, lnb.user_name as owner_name" +
            ", lnb.user_id as owner_user_id, lnb.business_id as business_id " +
            " FROM message_attachments a " +
            " LEFT JOIN remote_notebooks lnb " +
            " ON lnb.notebook_guid = a.guid" +
            " WHERE a.type=" + ThreadItemType.NOTEBOOK.getValue() +
            " AND a.message_thread_id= ?" +
            " AND a.user_id!=?" +
            " UNION SELECT a.title as att_title" +
            ", a.guid as att_notebook_guid" +
            ", a.note_store_url as att_notestore_url" +
            ", a.web_prefix_url as att_webprefix_url" +
            ", a.shard_id as att_shard_id" +
            ", '$userName$' AS owner_name" +
            ", '$userId$' AS owner_user_id" +
            ", -1 as business_id " +
            " FROM message_attachments a " +
            " INNER JOIN notebooks nb" +
            " ON a.type= " + ThreadItemType.NOTEBOOK.getValue() +
            " AND nb.guid = a.guid" +
            " AND a.message_thread_id= ?";


    /**
     * Both halves list the same eight columns in the same order, as UNION ALL needs, padding with
     * NULL whatever the other source lacks: messages have no change fields and changes have no
     * body. The token is swapped at class load so only messages with reshare_message=0 are kept;
     * changes are not filtered.
     */
    private static final String messagesQuery = ("SELECT inner_mt.message_id," +
            "inner_mt.message_thread_id," +
            "inner_mt.sender_id," +
            "inner_mt.sent_at," +
            "inner_mt.message_body," +
            "NULL AS change_type," +
            "NULL AS identity_id," +
            "NULL AS string_value " +
            "FROM messages inner_mt " +
            "%MESSAGE_WHERE_APPEND% " +
            "UNION ALL " +
            "SELECT inner_mtc.id AS message_id," +
            "inner_mtc.message_thread_id AS message_thread_id," +
            "inner_mtc.changed_by_user_id AS sender_id," +
            "inner_mtc.changed_at AS sent_at," +
            "NULL AS message_body," +
            "inner_mtc.change_type," +
            "inner_mtc.identity_id," +
            "inner_mtc.string_value " +
            "FROM message_thread_changes inner_mtc")
            .replace("%MESSAGE_WHERE_APPEND%", "WHERE inner_mt.reshare_message=0");

    /**
     * Returns threads that have no message or change from a sender with an unblocked identity,
     * checked by the two NOT EXISTS clauses against the full messages and changes tables. Because
     * mt is a LEFT JOIN, such a thread still yields one row even with no activity at all, with
     * NULL message columns and a NULL max id. The leading space lets this text follow ' UNION ALL'
     * in unifiedQuery.
     */
    private static final String threadsQuery = " SELECT mtt.message_thread_id," +
            "mt.message_body," +
            "mtt.max_message_id," +
            "mtt.last_read_message_id," +
            "mt.sender_id," +
            "mt.sent_at," +
            "mtt.local_last_read_message_id," +
            "mtt.max_deleted_message_id," +
            "mtt.local_max_deleted_message_id," +
            "mtt.name," +
            "mt.change_type," +
            "mt.string_value," +
            "mt.identity_id," +
            "MAX(mt.message_id) AS max_unblocked_unread_message_id " +
            "%SELECT_APPEND% " +
            "FROM message_threads mtt " +
            "LEFT JOIN (" + messagesQuery + ") AS mt " +
            "ON mtt.message_thread_id=mt.message_thread_id " +
            "WHERE mtt.message_thread_id %IN_OR_NOT_IN% (" +
            //Special case here. One on One threads with block user. All message thread participants minus the current user have to match
            "SELECT mtp.message_thread_id FROM message_thread_participants mtp" +
            " INNER JOIN identities itt ON itt.identity_id" +
            " = mtp.participant_id AND (itt.blocked = 1)" +
            " GROUP BY mtp.message_thread_id" +
            " HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1) = (SELECT COUNT(1) FROM " +
            "message_thread_participants WHERE message_thread_participants." +
            "message_thread_id = mtp.message_thread_id)" +
            ") %WHERE_APPEND% " +
            "AND NOT EXISTS (SELECT 1 FROM messages mt INNER JOIN " +
            "identities itt ON  (itt.blocked <> 1 OR " +
            "itt.blocked IS NULL) AND mt.message_thread_id = mtt.message_thread_id" +
            " AND itt.user_id = mt.sender_id LIMIT 1) " +
            "AND NOT EXISTS (SELECT 1 FROM message_thread_changes mtc INNER JOIN " +
            "identities itt ON  (itt.blocked <> 1 OR " +
            "itt.blocked IS NULL) AND mtc.message_thread_id = mtt.message_thread_id" +
            " AND itt.user_id = mtc.changed_by_user_id LIMIT 1) " +
            "GROUP BY mtt.message_thread_id %HAVING%";

    /**
     * The INNER JOIN to identities keeps only rows whose sender has an identity that is not
     * blocked; blocked IS NULL is tested separately because <> 1 is not true for NULL. So
     * MAX(mt.message_id) is the highest id among those rows, and a thread with no such row is left
     * out. The participant subquery counts, per thread, distinct blocked participants and matches
     * when that count plus one equals all participant rows: 3 rows with 2 blocked gives 2+1=3 and
     * matches, while 1 blocked of 3 does not. There is no %ORDER_BY% token here, so the filter
     * queries built from this text are unordered.
     */
    public static final String baseFilterQuery = "SELECT mtt.message_thread_id," +
            "mt.message_body," +
            "mtt.max_message_id," +
            "mtt.last_read_message_id," +
            "mt.sender_id," +
            "mt.sent_at," +
            "mtt.local_last_read_message_id," +
            "mtt.max_deleted_message_id," +
            "mtt.local_max_deleted_message_id," +
            "mtt.name," +
            "mt.change_type," +
            "mt.string_value," +
            "mt.identity_id," +
            "MAX(mt.message_id) AS max_unblocked_unread_message_id " +
            "%SELECT_APPEND% " +
            "FROM message_threads mtt " +
            "LEFT JOIN (" + messagesQuery + ") AS mt " +
            "ON mtt.message_thread_id=mt.message_thread_id " +
            "INNER JOIN identities it ON it." +
            "user_id = mt.sender_id %FROM_APPEND% " +
            "WHERE (it.blocked <> 1 OR it.blocked IS NULL) " +
            "AND mtt.message_thread_id %IN_OR_NOT_IN% (" +
            //Special case here. One on One threads with block user. All message thread participants minus the current user have to match
            "SELECT mtp.message_thread_id FROM message_thread_participants mtp" +
            " INNER JOIN identities itt ON itt.identity_id" +
            " = mtp.participant_id AND (itt.blocked = 1)" +
            " GROUP BY mtp.message_thread_id" +
            " HAVING ((COUNT(DISTINCT mtp.participant_id)) + 1) = (SELECT COUNT(1) FROM " +
            "message_thread_participants WHERE message_thread_participants." +
            "message_thread_id = mtp.message_thread_id)" +
            ") %WHERE_APPEND% " +
            "GROUP BY mtt.message_thread_id %HAVING%";

    /**
     * A thread with an unblocked-sender row in the base half fails threadsQuery's NOT EXISTS
     * checks, so each thread appears in at most one half. The ORDER BY comes after the whole union
     * and sorts both halves together.
     */
    private static final String unifiedQuery = baseFilterQuery + " UNION ALL" + threadsQuery + " %ORDER_BY%";

    /**
     * String.replace substitutes every occurrence, so each token is filled in both halves of the
     * union. Every token must be replaced, since any left over would remain in the SQL text. IN
     * keeps threads where all participants but one are blocked.
     */
    public static final String blockedThreadsQuery = unifiedQuery
            .replace("%IN_OR_NOT_IN%", " IN")
            .replace("%WHERE_APPEND%", "")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "")
            .replace("%SELECT_APPEND%", "")
            .replace("%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");

    /**
     * NOT IN keeps all the other threads; everything else matches blockedThreadsQuery.
     */
    public static final String unblockedThreadsQuery = unifiedQuery
            .replace("%IN_OR_NOT_IN%", "NOT IN")
            .replace("%WHERE_APPEND%", "")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "")
            .replace("%SELECT_APPEND%", "")
            .replace("%ORDER_BY%", "ORDER BY max_unblocked_unread_message_id DESC");

    /**
     * Adds the condition that the thread has a message whose body matches the pattern, from a
     * sender whose identity is not blocked. The %FILTERTEXT% token, wrapped in SQL % wildcards, is
     * left in the text here. The query is built from baseFilterQuery alone, so threads without
     * unblocked activity never match.
     */
    public static final String messageTextFilterQuery = baseFilterQuery
            .replace("%IN_OR_NOT_IN%", "NOT IN")
            .replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN" +
                    "(SELECT DISTINCT message_thread_id FROM messages, " +
                    "identities WHERE messages." +
                    "sender_id = identities.user_id" +
                    " AND (identities.blocked <> 1 OR " +
                    "identities.blocked IS NULL) AND " +
                    "message_body LIKE '%%FILTERTEXT%%')")
            .replace("%SELECT_APPEND%", "")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "");

    /**
     * Matches when an attachment of the thread has the text in its title or its snippet; this
     * subquery does not check the block state of who sent the attachment.
     */
    public static final String attachmentFilterQuery = baseFilterQuery
            .replace("%IN_OR_NOT_IN%", "NOT IN")
            .replace("%WHERE_APPEND%", " AND mtt.message_thread_id IN" +
                    "(SELECT DISTINCT message_thread_id FROM message_attachments" +
                    " WHERE title LIKE '%%FILTERTEXT%%'" +
                    " OR snippet LIKE '%%FILTERTEXT%%')")
            .replace("%SELECT_APPEND%", "")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "");

    /**
     * Matches on the thread's own name, with %FILTERTEXT% left in place as in the other filters.
     */
    public static final String nameFilterQuery = baseFilterQuery
            .replace("%IN_OR_NOT_IN%", "NOT IN")
            .replace("%WHERE_APPEND%", " AND mtt.name LIKE '%%FILTERTEXT%%'")
            .replace("%FROM_APPEND%", "")
            .replace("%HAVING%", "")
            .replace("%SELECT_APPEND%", "");

}

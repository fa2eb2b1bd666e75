package com.evernote.messaging

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray
import app.auth.ContactType
import com.evernote.client.BaseAccount
import com.evernote.client.MessageSyncService
import io.reactivex.Single
import logging.Logger2
import org.json.JSONArray

/**
 * The names and block states of the people an account chats with, read from the account's
 * identities table (identity_id, user_id, contact_id, contact_type, name, photo_url, blocked), which
 * the message sync fills. Blocking someone is written there at once and queued in the account's
 * blockedUsersToSync setting for the sync to send to the server.
 */
class DialogProducer(private val account: BaseAccount) : ContactNameUtil() {

    @Volatile
    private var syncing = false

    private fun db(): SQLiteDatabase = account.databaseHelper.readableDatabase

    private fun writableDb(): SQLiteDatabase = account.databaseHelper.writableDatabase

    override fun setUserBlocked(userId: Int, blocked: Boolean): Boolean {
        if (userId <= 0) {
            return false
        }
        updateUserBlocked(userId, blocked)
        // Queued for the next sync of the blocked list (MessageSyncService.updateBlockedUsers).
        synchronized(account) {
            val pending = try {
                JSONArray(account.settings().blockedUsersToSync.get() ?: "[]")
            } catch (e: Exception) {
                JSONArray()
            }
            var queued = false
            for (i in 0 until pending.length()) {
                if (pending.optInt(i) == userId) {
                    queued = true
                }
            }
            if (!queued) {
                pending.put(userId)
                account.settings().blockedUsersToSync.set(pending.toString())
            }
        }
        return true
    }

    override fun isSelf(contactId: String?, contactType: ContactType?): Boolean =
        contactType == ContactType.EVERNOTE && contactId != null && contactId == account.getUserId().toString()

    // Screens still open after a sign-out read it too; the signed-out account's closed database
    // then answers as ContactNameUtil does (not blocked).
    override fun isBlocked(userId: Int): Boolean = isReady() &&
        db().rawQuery("SELECT blocked FROM identities WHERE user_id=? LIMIT 1", arrayOf(userId.toString())).use { c ->
            c.moveToFirst() && !c.isNull(0) && c.getInt(0) == 1
        }

    override fun getBlockedTime(userId: Int): Long =
        db().rawQuery("SELECT blocked_timestamp FROM identities WHERE user_id=? AND blocked=1 LIMIT 1", arrayOf(userId.toString())).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else 0L
        }

    override fun updateUserBlocked(userId: Int, blocked: Boolean) {
        val values = ContentValues()
        values.put("blocked", if (blocked) 1 else 0)
        // the chat hides the messages the user sent after this time
        if (blocked) values.put("blocked_timestamp", System.currentTimeMillis()) else values.putNull("blocked_timestamp")
        writableDb().update("identities", values, "user_id=?", arrayOf(userId.toString()))
    }

    override fun updateBlockedUsers(userIdList: List<Int>, blockedList: List<Boolean>): Int {
        var updated = 0
        val count = minOf(userIdList.size, blockedList.size)
        for (i in 0 until count) {
            val values = ContentValues()
            values.put("blocked", if (blockedList[i]) 1 else 0)
            updated += writableDb().update("identities", values, "user_id=?", arrayOf(userIdList[i].toString()))
        }
        return updated
    }

    /** Profile pictures are uploaded through the profile screen's service, not through chats. */
    override fun uploadAvatar(image: ByteArray): Boolean = false

    override fun isReady(): Boolean = account.isValid()

    override fun refresh() {
        MessageSyncService.startSync(account)
    }

    override fun loadUserName(): Single<String>? =
            Single.fromCallable { account.info().getUsername() ?: "" }

    override fun prefetchNames(contacts: List<ThreadRecipient>, linkedContact: Boolean, oneonone: Boolean, nameType: NameType) {
        for (recipient in contacts) {
            val user = recipient.user ?: continue
            if (user.name.isNullOrEmpty()) {
                val name = resolveName(SearchQuery(user.id, user.type))
                if (!name.isNullOrEmpty()) {
                    user.name = ContactNameUtil.formatName(name, nameType)
                }
            }
        }
    }

    /** When the person last sent the user a message (0 when never). */
    override fun getTimestamp(id: Int): Long {
        db().rawQuery("SELECT MAX(sent_at) FROM messages WHERE sender_id=?", arrayOf(id.toString())).use { c ->
            return if (c.moveToFirst() && !c.isNull(0)) c.getLong(0) else 0L
        }
    }

    override fun getNamesByUserIds(userIds: Set<Int>): Single<SparseArray<String>> = Single.fromCallable {
        val names = SparseArray<String>()
        for (userId in userIds) {
            val name = resolveName(SearchQuery(userId.toString(), ContactType.EVERNOTE))
            if (name != null) {
                names.put(userId, name)
            }
        }
        names
    }

    override fun startSync() {
        syncing = true
        MessageSyncService.startSync(account)
    }

    override fun stopSync() {
        syncing = false
    }

    override fun hasContact(contactId: String, contactType: ContactType): Boolean {
        db().rawQuery("SELECT 1 FROM identities WHERE contact_id=? AND contact_type=? LIMIT 1",
                arrayOf(contactId, contactType.value.toString())).use { c ->
            return c.moveToFirst()
        }
    }

    /** A contact is linked once it is known as a user of the service (has a user id). */
    override fun isContactLinked(contactId: String, contactType: ContactType): Boolean {
        db().rawQuery("SELECT 1 FROM identities WHERE contact_id=? AND contact_type=? AND user_id>0 LIMIT 1",
                arrayOf(contactId, contactType.value.toString())).use { c ->
            return c.moveToFirst()
        }
    }

    override fun getDisplayName(search: SearchQuery, defaultName: String?): String? =
            resolveName(search) ?: defaultName

    override fun searchNames(contacts: List<ThreadRecipient>, nameType: NameType, returnResults: Boolean): NameSearchResult {
        val names = ArrayList<String>()
        for (recipient in contacts) {
            if (recipient.userId == account.userId) {
                continue
            }
            val user = recipient.user
            val name = when {
                user != null && !user.name.isNullOrEmpty() -> user.name
                user != null -> resolveName(SearchQuery(user.id, user.type))
                recipient.userId > 0 -> resolveName(SearchQuery(recipient.userId.toString(), ContactType.EVERNOTE))
                else -> null
            }
            names.add(ContactNameUtil.formatName(name, nameType))
        }
        return if (returnResults) NameSearchResult(names, names.size) else NameSearchResult(emptyList(), names.size)
    }

    override fun resolveName(search: SearchQuery): String? {
        val id = search.userId ?: return null
        val type = search.contactType ?: ContactType.EVERNOTE
        val cursor = if (type == ContactType.EVERNOTE) {
            db().rawQuery("SELECT name FROM identities WHERE (user_id=? OR (contact_id=? AND contact_type=?)) AND name IS NOT NULL AND name!='' LIMIT 1",
                    arrayOf(id, id, type.value.toString()))
        } else {
            db().rawQuery("SELECT name FROM identities WHERE contact_id=? AND contact_type=? AND name IS NOT NULL AND name!='' LIMIT 1",
                    arrayOf(id, type.value.toString()))
        }
        cursor.use { c ->
            return if (c.moveToFirst()) c.getString(0) else null
        }
    }

    override fun isUserRegistered(userId: Int): Boolean {
        if (userId <= 0) {
            return false
        }
        db().rawQuery("SELECT 1 FROM identities WHERE user_id=? LIMIT 1", arrayOf(userId.toString())).use { c ->
            return c.moveToFirst()
        }
    }

    /** Whether the person belongs to the user's business (shares the account's business). */
    override fun isBusinessUser(userId: Int): Boolean =
            account.isBusinessLoggedIn() && isUserRegistered(userId)

    override fun clear() {
        writableDb().delete("identities", null, null)
    }

    /** How many messages a thread holds. */
    override fun getMessageCount(id: Long): Int {
        db().rawQuery("SELECT COUNT(1) FROM messages WHERE message_thread_id=?", arrayOf(id.toString())).use { c ->
            return if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    /** Names are stored with the identities the sync brings; no name categories are kept. */
    override fun recordNameCategory(fullName: String, category: String) {
        Logger2.forClass(DialogProducer::class.java).debug("recordNameCategory(): $fullName -> $category", null)
    }
}

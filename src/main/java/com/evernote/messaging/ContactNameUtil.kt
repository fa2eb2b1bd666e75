package com.evernote.messaging

import android.content.Context
import android.text.TextUtils
import android.util.SparseArray
import app.auth.Contact2 as Contact
import app.auth.ContactType
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.BaseAccount
import com.evernote.util.OfflineSearchHelper
import com.obnevio.evertask.R
import services.ServiceLocator as Components
import io.reactivex.Single
import logging.Logger2 as Logger
/**
 * The contract for a utility class that resolves Evernote user names.
 */
abstract class ContactNameUtil {

    enum class NameType {
        FULL, FIRST, LAST, FIRST_AND_INITIAL;
    }

    /**
     * Resolved once from the application context, so instances never hold an activity context.
     */
    protected val context: Context = Evernote.getAppContext()

    protected var pluralFormatter: PluralFormatter =
        Components.get(context, PluralFormatterProvider::class.java).getFormatter()

    open class SearchQuery(@JvmField var userId: String? = null, @JvmField var contactType: ContactType? = null)

    /**
     * The name is written onto the wrapped Contact at construction; the public constructor always
     * starts from a fresh Contact.
     */
    open class NamedContact private constructor(contact: Contact, name: String) : ThreadRecipient(contact) {

        constructor(name: String) : this(Contact(), name)

        init {
            contact.name = name
        }
    }

    class NameSearchResult internal constructor(@JvmField val names: List<String>, @JvmField val count: Int) {
        companion object {
            @JvmField
            val EMPTY = NameSearchResult(emptyList(), 0)
        }
    }

    /**
     * Gets the name for a user.
     *
     * If there is no name stored for the user (or the user does not exist)
     * null will be returned.
     */
    fun getName(id: Int): String? {
        return getNameOrDefault(id, null)
    }

    /**
     * Gets the name for a user.
     *
     * If there is no name stored for the user (or the user does not exist)
     * defaultName will be returned.  defaultName may be null.
     */
    fun getNameOrDefault(id: Int, defaultName: String?): String? {
        // Ids of zero or below are never looked up and go straight to the default.
        if (id <= 0) {
            return defaultName
        }
        // An empty name from the lookup is treated like a missing one, so callers get defaultName
        // instead of an empty string.
        return SearchQuery(id.toString(), ContactType.EVERNOTE)
                .let { getDisplayName(it, defaultName) }
                .let { if (it?.isNotEmpty() == true) it else defaultName }
    }

    /**
     * Gets the name for a user's Evernote account.
     */
    fun getNameForId(id: Int): String? {
        // Unlike getName, this does not reject non-positive ids and returns whatever resolveName
        // gives, with no default.
        return SearchQuery(id.toString(), ContactType.EVERNOTE).let { resolveName(it) }
    }

    /**
     * Gets the name for a user's details.
     *
     * If there is no name stored for the user (or the user does not exist)
     * a default 'unknown' string will be returned.
     */
    fun getDisplayNameFor(search: SearchQuery): String? {
        // Falls back to the localized "unknown user" string when the lookup finds nothing.
        return getDisplayName(search, context.getString(R.string.unknown_evernote_user))
    }

    /**
     * Sets the "user blocked" state for a given evernote user
     */
    abstract fun setUserBlocked(userId: Int, blocked: Boolean): Boolean

    /** Whether the contact is the account's own user. */
    open fun isSelf(contactId: String?, contactType: ContactType?): Boolean = false

    /**
     * Drops cached names so that the next lookups read them again. The names and block states are
     * read from the identities table on each lookup, so there is nothing to drop here.
     */
    open fun clearCache() {}

    /**
     * The message sync stored new identities: cached names are dropped, so the next lookups read
     * them (the screens reload on the sync's done broadcast); no new sync is started.
     */
    open fun notifyIdentitiesChanged() {
        clearCache()
    }

    /** Reloads the block states; they are read from the identities table on each query. */
    open fun refreshBlocked() {}

    /** Whether the user is blocked (identities.blocked); false when unknown. */
    open fun isBlocked(userId: Int): Boolean = false

    /** When the user was blocked (identities.blocked_timestamp, ms); 0 when not blocked or unknown. */
    open fun getBlockedTime(userId: Int): Long = 0L

    /** Blocks / unblocks each user (same positions in both lists) and queues the changes for sync. */
    open fun setBlockedUsers(userIds: List<Int>, blocks: List<Boolean>) {
        val count = minOf(userIds.size, blocks.size)
        for (i in 0 until count) {
            setUserBlocked(userIds[i], blocks[i])
        }
    }

    abstract fun updateUserBlocked(userId: Int, blocked: Boolean)

    abstract fun updateBlockedUsers(userIdList: List<Int>, blockedList: List<Boolean>): Int

    abstract fun uploadAvatar(image: ByteArray): Boolean
    abstract fun isReady(): Boolean
    abstract fun refresh()
    fun uri(): String {
        return "android.resource://${context.packageName}/" + R.drawable.ic_list_avatar
    }

    abstract fun loadUserName(): Single<String>?

    abstract fun prefetchNames(contacts: List<ThreadRecipient>, linkedContact: Boolean, oneonone: Boolean, nameType: NameType)

    abstract fun getTimestamp(id: Int): Long

    abstract fun getNamesByUserIds(userIds: Set<Int>): Single<SparseArray<String>>

    abstract fun startSync()
    abstract fun stopSync()
    abstract fun hasContact(contactId: String, contactType: ContactType): Boolean
    abstract fun isContactLinked(contactId: String, contactType: ContactType): Boolean
    abstract fun getDisplayName(search: SearchQuery, defaultName: String?): String?
    /**
     * Searches for names.
     */
    abstract fun searchNames(contacts: List<ThreadRecipient>, nameType: NameType, returnResults: Boolean): NameSearchResult
    abstract fun resolveName(search: SearchQuery): String?

    abstract fun isUserRegistered(userId: Int): Boolean
    abstract fun isBusinessUser(userId: Int): Boolean

    abstract fun clear()

    abstract fun getMessageCount(id: Long): Int

    @Throws(Exception::class)
    abstract fun recordNameCategory(fullName: String, category: String)

    companion object {

        @JvmField
        protected val LOG = Logger(ContactNameUtil::class.java.simpleName, null)

        /**
         * Joins names into one list in the user's language ("Ann, Bob and Cy"): the form the
         * confirmation texts put in place of {USERLIST}.
         */
        @JvmStatic
        fun formatNameList(context: Context, names: List<String>): String {
            val locale = context.resources.configuration.locales[0]
            return android.icu.text.ListFormatter.getInstance(locale).format(names)
        }

        @JvmStatic
        fun formatName(userName: String?, nameType: NameType): String {
            // Null or empty names become the localized "unknown user" string for every NameType.
            if (userName == null || TextUtils.isEmpty(userName)) {
                return Evernote.getAppContext().getString(R.string.unknown_evernote_user)
            }
            // Splits on single spaces and drops trailing empties only; "Ann  Lee" yields ["Ann",
            // "", "Lee"], so leading or double spaces can give empty parts.
            val splitName = userName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return when (nameType) {
                NameType.FULL -> {
                    userName
                }

                NameType.LAST -> {
                    // Everything after the first space, so "Ann Marie Lee" gives "Marie Lee"; a
                    // single-word name gives an empty string.
                    if (splitName.size > 1) userName.substring(userName.indexOf(" ") + 1)
                    else ""
                }

                NameType.FIRST_AND_INITIAL -> {
                    // CJK names are returned whole since a first-name-plus-initial form does not
                    // apply; "Ann Lee" becomes "Ann L.", and empty parts are skipped for the initial.
                    if (OfflineSearchHelper.containsCjk(userName) || splitName.size <= 1) userName
                    else "${splitName[0]} ${splitName.drop(1).first { it.isNotEmpty() }.substring(0, 1)}."
                }

                NameType.FIRST -> {
                    if (splitName.size > 1) splitName[0]
                    else userName
                }
            }
        }

        /**
         * Takes a list of Evernote users and returns a string in the following format.
         *
         * user1
         * user1 and user2
         * user1 and [count] others
         * user1, user3 and [count] others
         */
        @JvmStatic
        fun joinNames(context: Context, users: List<String>): String {
            val sb = StringBuilder()
            val numUsers = users.size
            var othersCount = 0
            var appended = false
            for (i in 0 until numUsers) {

                val user = users[i]
                // Empty entries count as "others" and are never printed; "and" goes before the
                // last name only when no others follow.
                val prefix = when {
                    !appended -> ""
                    // For ["A", "B", "C"] this yields "A, B and C".
                    i == numUsers - 1 && othersCount == 0 -> " " + Evernote.getAppContext().getString(R.string.and) + " "
                    else -> ", "
                }

                if (!TextUtils.isEmpty(user)) {
                    sb.append(prefix).append(user)
                    appended = true
                } else {
                    othersCount++
                }
            }

            // For ["A", "", ""] the result is "A and " plus the plural form for 2; with no named
            // users only the plural text appears.
            if (othersCount > 0) {
                // How many other users are not part of the above list?
                if (numUsers > othersCount) {
                    sb.append(" ").append(context.getString(R.string.and)).append(" ")
                }
                val quantityString = Components.get(context, PluralFormatterProvider::class.java)
                        .getFormatter()
                        .format(R.string.plural_others, "N", othersCount.toString())
                sb.append(quantityString)
            }
            return sb.toString()
        }

        @JvmStatic
        fun createForAccount(account: BaseAccount): ContactNameUtil =
            if (account.isValid()) DialogProducer(account) else NoOpContactNameUtil()
    }
}

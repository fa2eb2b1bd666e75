/*
 * Stands in for a contact name lookup when there is no usable account: the base class's
 * createForAccount returns it when the account is not valid. Every abstract member is overridden
 * to log the same warning and return an empty, false, zero or null result, with no other side
 * effect. The base class's open members keep their defaults, so isBlocked is false and
 * getBlockedTime is 0.
 */
package com.evernote.messaging

import android.util.SparseArray
import logging.Logger2 as AppLog
import app.auth.ContactType
import io.reactivex.Single

/**
 * Calling the inherited setBlockedUsers with three user/flag pairs calls setUserBlocked three
 * times, so it logs three warnings and blocks no one.
 */
class NoOpContactNameUtil : ContactNameUtil() {

    override fun setUserBlocked(userId: Int, blocked: Boolean): Boolean {
        AppLog.w { "Called on no-op identity util" }
        return false
    }

    override fun updateUserBlocked(userId: Int, blocked: Boolean) {
        AppLog.w { "Called on no-op identity util" }
    }

    override fun updateBlockedUsers(userIdList: List<Int>, blockedList: List<Boolean>): Int {
        AppLog.w { "Called on no-op identity util" }
        return 0
    }

    override fun uploadAvatar(image: ByteArray): Boolean {
        AppLog.w { "Called on no-op identity util" }
        return false
    }

    override fun isReady(): Boolean {
        AppLog.w { "Called on no-op identity util" }
        return false
    }

    override fun refresh() {
        AppLog.w { "Called on no-op identity util" }
    }

    /**
     * The result is a success holding an empty string rather than null, so subscribers still get a
     * value they can read.
     */
    override fun loadUserName(): Single<String> {
        AppLog.w { "Called on no-op identity util" }
        return Single.just("")
    }

    override fun getMessageCount(id: Long): Int {
        AppLog.w { "Called on no-op identity util" }
        return 0
    }

    override fun getTimestamp(id: Int): Long {
        AppLog.w { "Called on no-op identity util" }
        return 0L
    }

    override fun prefetchNames(contacts: List<ThreadRecipient>, linkedContact: Boolean, oneonone: Boolean, nameType: ContactNameUtil.NameType) {
        AppLog.w { "Called on no-op identity util" }
    }

    override fun getNamesByUserIds(userIds: Set<Int>): Single<SparseArray<String>> {
        AppLog.w { "Called on no-op identity util" }
        // The array is new and empty, so a lookup of any user id in it returns null.
        return Single.just(SparseArray<String>())
    }

    override fun getDisplayName(search: ContactNameUtil.SearchQuery, defaultName: String?): String? {
        AppLog.w { "Called on no-op identity util" }
        // Because this returns null, the base getNameOrDefault returns its defaultName, but
        // getDisplayNameFor returns null and not the unknown-user text it passes in.
        return null
    }

    /**
     * Returns the shared EMPTY result (no names, count 0) whatever the arguments are; also still
     * logs the warning on each call.
     */
    override fun searchNames(contacts: List<ThreadRecipient>, nameType: ContactNameUtil.NameType, returnResults: Boolean) =
            ContactNameUtil.NameSearchResult.EMPTY.also { AppLog.w { "Called on no-op identity util" } }

    override fun resolveName(search: ContactNameUtil.SearchQuery): String? {
        AppLog.w { "Called on no-op identity util" }
        return null
    }

    override fun isUserRegistered(userId: Int): Boolean {
        AppLog.w { "Called on no-op identity util" }
        return false
    }

    override fun isBusinessUser(userId: Int): Boolean {
        AppLog.w { "Called on no-op identity util" }
        return false
    }

    override fun startSync() {
        AppLog.w { "Called on no-op identity util" }
    }

    override fun stopSync() {
        AppLog.w { "Called on no-op identity util" }
    }

    override fun hasContact(contactId: String, contactType: ContactType): Boolean {
        AppLog.w { "Called on no-op identity util" }
        return false
    }

    override fun isContactLinked(contactId: String, contactType: ContactType): Boolean {
        AppLog.w { "Called on no-op identity util" }
        return false
    }

    override fun clear() {
        AppLog.w { "Called on no-op identity util" }
    }

    @Throws(Exception::class)
    override fun recordNameCategory(fullName: String, category: String) {
        AppLog.w { "Called on no-op identity util" }
    }
}

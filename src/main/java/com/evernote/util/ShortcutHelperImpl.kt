/*
 * Caches which items an account has shortcuts for, as a map keyed by the item type value, an
 * underscore and an identifier. The entries come from the account's shortcuts content provider.
 * Every access goes through one lock. load fills the cache once unless forced, and clear empties
 * it and marks it unloaded so the next load queries again.
 */
package com.evernote.util

import com.evernote.android.room.types.ItemType
import com.evernote.client.BaseAccount
import com.evernote.publicinterface.ProviderContract

class ShortcutHelperImpl(private val account: BaseAccount) : ShortcutUtils() {

    private val lock = Object()
    private var cache = HashMap<String, Boolean>()
    private var loaded = false

    override fun load(force: Boolean) {
        synchronized(lock) {
            if (!loaded || force) {
                // A new map replaces the old one, so maps returned earlier by getShortcutMap keep
                // their old entries.
                cache = HashMap()
                account.provider().query(
                    ProviderContract.ShortcutUris.SHORTCUTS_URI,
                    arrayOf("shortcut_type", "identifier", "linked_notebook_guid"),
                    null,
                    null,
                    null
                ).use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) do {
                        // Rows with an unknown type are skipped. continue in a do-while still
                        // evaluates moveToNext, so the loop advances.
                        val type = ItemType.fromValue(cursor.getString(0)) ?: continue
                        val subject = cursor.getString(1)
                        val altSubject = cursor.getString(2)
                        var key: String

                        // Notebooks use the alternate subject when one is set
                        key = if (altSubject.isNullOrBlank() || type != ItemType.NOTEBOOK) {
                            type.value + "_" + subject
                        } else {
                            type.value + "_" + altSubject
                        }

                        cache[key] = true
                    } while (cursor.moveToNext())
                }
                // Marked loaded even when the cursor is null or empty, so an unforced load will
                // not query again.
                loaded = true
            }
        }
    }

    override fun clear() {
        synchronized(lock) {
            cache.clear()
            loaded = false
        }
    }

    override fun getShortcutMap(): Map<String, Boolean> {
        synchronized(lock) {
            // Returns the live map, not a copy, so a later clear() empties the map the caller
            // holds.
            return cache
        }
    }

    override fun getShortcutKeys(): Set<String> {
        synchronized(lock) {
            return cache.keys
        }
    }
}

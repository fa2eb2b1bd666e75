/*
 * Defines the shortcut-cache contract, a factory for it and a change notification. forAccount
 * gives a ShortcutHelperImpl for valid accounts. Invalid accounts get one shared no-op instance,
 * whose methods only log at level 5 and return new empty collections. refresh forwards to load,
 * and setChanged forwards to clear. notifyShortcutsUpdated broadcasts the update and then requests
 * a sync.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import app.broadcast.sendEvernoteBroadcast
import com.evernote.client.BaseAccount
import com.evernote.client.SyncService
import logging.Logger2 as Logger
abstract class ShortcutUtils {

    /** Told when a shortcut task (addition or deletion) has finished. */
    interface AccountChangeListener {
        /**
         * The other two callbacks forward here by default, so implementers only need this one.
         */
        fun onFinished()

        /** Same as [onFinished]. */
        fun onAccountChanged() = onFinished()

        /** Same as [onFinished]. */
        fun onShortcutDeletion() = onFinished()
    }

    abstract fun load(force: Boolean)
    abstract fun clear()
    abstract fun getShortcutMap(): Map<String, Boolean>
    abstract fun getShortcutKeys(): Set<String>

    /** Same as [load]; called right after the shortcuts table was written. */
    fun refresh(force: Boolean) = load(force)

    /** The shortcuts table changed: drop the cache so the next [load] reads the table again. */
    fun setChanged(changed: Boolean) {
        // Passing false leaves the cache untouched.
        if (changed) {
            clear()
        }
    }

    companion object {
        fun forAccount(account: BaseAccount): ShortcutUtils {
            // Each call builds a new ShortcutHelperImpl, so separate calls do not share a cache.
            return if (account.isValid()) ShortcutHelperImpl(account) else NO_OP
        }

        /**
         * One instance is shared by every invalid account; load and clear change nothing.
         */
        private val NO_OP = object : ShortcutUtils() {
            override fun load(force: Boolean) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "Called on no-op shortcut util")
                }
            }

            override fun clear() {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "Called on no-op shortcut util")
                }
            }

            override fun getShortcutMap(): Map<String, Boolean> {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "Called on no-op shortcut util")
                }
                // A new empty map on each call, so callers cannot affect one another.
                return HashMap()
            }

            override fun getShortcutKeys(): Set<String> {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "Called on no-op shortcut util")
                }
                return HashSet()
            }
        }

        @JvmStatic
        fun notifyShortcutsUpdated(context: Context, accountId: String?) {
            // Broadcasts the update through the app context first, then asks SyncService for a
            // sync of accountId, which is passed on even when null.
            val notifyIntent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
            context.applicationContext.sendEvernoteBroadcast(notifyIntent)
            SyncService.requestSync(context.applicationContext, null, accountId)
        }
    }
}

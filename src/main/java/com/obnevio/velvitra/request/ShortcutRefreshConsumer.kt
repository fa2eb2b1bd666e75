package com.obnevio.velvitra.request

import android.content.Intent
import broadcast.sendEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.android.room.types.ItemType
import com.evernote.publicinterface.ProviderContract
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer
import util.ApiHelpers

/**
 * On a zero status, updates each note shortcut row whose identifier is in ss; null or nonzero
 * responses do nothing.
 */
internal class ShortcutRefreshConsumer(private val ss: Array<String>) : Consumer<Any?> {
    override fun accept(t: Any?) {
        (t as UpdateDataBean?)?.commonResponse?.takeIf {
            it.status == 0
        }?.also {
            var flag = false
            ApiHelpers.getAccount("AppComponents.accountManager()", "AppComponents.accountManager().account").let {
                ss.forEach { s ->
                    it.databaseHelper.update(
                        ProviderContract.ShortcutUris.SHORTCUTS_URI, "shortcut_type=? AND identifier=?",
                        arrayOf(ItemType.NOTE.value, s)
                    ).also { i ->
                        if (i > 0) {
                            flag = true
                            // Runs once per matching row, so the stored time is that of the last
                            // update.
                            it.info().shortcutCountLimit = System.currentTimeMillis()
                            it.syncState.needsMetadataSync = flag
                        }
                    }
                }
            }
            // Notify listeners only when at least one shortcut row was affected
            if (flag)
                // Sent at most once per call, however many rows changed.
                sendEvernoteBroadcast(
                    Evernote.getEvernoteApplicationContext(),
                    Intent("com.obnevio.action.SHORTCUTS_UPDATED")
                )
        }
    }
}

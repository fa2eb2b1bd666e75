package com.obnevio.velvitra.request

import android.content.Intent
import app.broadcast.sendEvernoteBroadcast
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
                    it.provider().delete(
                        ProviderContract.ShortcutUris.SHORTCUTS_URI, "shortcut_type=? AND identifier=?",
                        arrayOf(ItemType.NOTE.value, s)
                    ).also { i ->
                        if (i > 0) {
                            flag = true
                            // Runs once per matching row, so the stored time is that of the last
                            // update; it also marks the shortcuts as changed locally for the next
                            // sync.
                            it.info().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis())
                        }
                    }
                }
            }
            // Notify listeners only when at least one shortcut row was affected
            if (flag)
                // Sent at most once per call, however many rows changed.
                Evernote.getEvernoteApplicationContext().sendEvernoteBroadcast(
                    Intent("com.obnevio.action.SHORTCUTS_UPDATED")
                )
        }
    }
}

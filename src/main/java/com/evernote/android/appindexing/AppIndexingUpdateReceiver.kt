package com.evernote.android.appindexing

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.android.service.EvernoteJobIntentService

/**
 * This [BroadcastReceiver] listens for Firebase App Indexing update requests, and
 * starts an [AppIndexingService] instance if the action matches.
 */
class AppIndexingUpdateReceiver : BroadcastReceiver() {
    /**
     * Any other action, or a null intent, is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null && "com.google.firebase.appindexing.UPDATE_INDEX" == intent.action) {
            // Enqueues an empty Intent, so no extras from the incoming broadcast are passed on.
            EvernoteJobIntentService.enqueueWork(AppIndexingService::class.java, Intent())
        }
    }
}

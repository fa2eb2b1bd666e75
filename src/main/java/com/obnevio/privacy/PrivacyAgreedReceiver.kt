package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.Evernote

/**
 * Receiver which will be invoked after agreed privacy.
 * @see PrivacyDialog.onClick
 */
class PrivacyAgreedReceiver(private val factory: YXURLStreamHandlerFactory) : BroadcastReceiver() {

    /**
     * Marks privacy as agreed on the factory, then unregisters itself from the application
     * context, so later broadcasts have no effect.
     */
    override fun onReceive(context: Context, intent: Intent) {
        factory.setPrivacyAgreed(true)
        Evernote.getAppContext().unregisterReceiver(this)
    }

}

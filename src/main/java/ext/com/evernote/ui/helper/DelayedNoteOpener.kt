/*
 * A Runnable that logs a line and then starts the given intent from the owning activity; it is
 * posted to the main looper to make that launch.
 */
package ext.com.evernote.ui.helper

import android.content.Intent
import com.evernote.ui.helper.URIBrokerActivity
import logging.Logger2 as Logger
internal class DelayedNoteOpener(private val owner: URIBrokerActivity, private val intent:Intent) :Runnable{

    override fun run() {
        Logger.d(message = "...starting main and then opening the note")
        owner.startActivity(intent)
    }
}

package push

import android.content.Intent
import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker

/** Handles the link of a tapped push notification: counts the tap and opens the link in the app. */
object PushClickHandler {

    @JvmStatic
    fun handlePushUri(uri: Uri) {
        Tracker.trackEvent("push_notification", "click", uri.toString(), null)
        val context = Evernote.getAppContext()
        val intent = Intent(Intent.ACTION_VIEW, uri)
            .setPackage(context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }
}

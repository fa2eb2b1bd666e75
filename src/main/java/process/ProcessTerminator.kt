package process

import android.content.Intent
import com.evernote.Evernote

/**
 * Implementations return Nothing, so callers can treat a call as the end of control flow.
 */
interface ProcessTerminator {
    fun terminate(): Nothing

    /** Ends this process. */
    fun kill() {
        terminate()
    }

    /** Starts the app's launcher activity in a new task, then ends this process. */
    fun restart() {
        val context = Evernote.getAppContext()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
        terminate()
    }
}

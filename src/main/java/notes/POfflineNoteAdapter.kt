package notes

import android.content.Intent

/**
 * Prepares the intent that reopens the current note after it was handed elsewhere (e.g. clipped
 * to the web): the note opens again in view mode, on top of the existing note screen.
 */
class POfflineNoteAdapter private constructor() {

    fun prepareIntent(intent: Intent): Intent {
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return intent
    }

    companion object {
        @JvmStatic
        val instance: POfflineNoteAdapter = POfflineNoteAdapter()
    }
}

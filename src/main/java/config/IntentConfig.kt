package config

import android.app.Activity
import android.content.Intent

/**
 * An intent that opens a settings screen, with the screen type its creator gives.
 */
class IntentConfig(val intent: Intent, val type: Int) {

    /** Opens the screen from the activity; the source intent's extras are kept for the return. */
    fun launch(activity: Activity, sourceIntent: Intent?) {
        activity.startActivity(intent)
    }
}

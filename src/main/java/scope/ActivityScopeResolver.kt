package scope

import android.app.Activity
import com.evernote.client.BaseAccount

/**
 * Finds the account an activity works on.
 */
interface ActivityScopeResolver {
    fun fromActivity(activity: Activity): BaseAccount?
}

/*
 * A side-effect hook that the presenter calls with each loaded avatar list; accept leaves the list
 * untouched.
 */
package app.workspace.members

import com.evernote.ui.avatar.Avatar
import io.reactivex.functions.Consumer

internal object ViewersListConsumer : Consumer<List<Avatar>> {
    override fun accept(viewers: List<Avatar>) {
    }
}

package navigation

import android.app.Activity

/**
 * The screen that shows one note (see [ActivityIntents.ActivityRouter]).
 */
object ActivityRouter {
    @JvmStatic
    fun noteViewerClass(): Class<out Activity> = ActivityIntents.ActivityRouter.getActivityClass()

    object NoteView {
        @JvmStatic
        fun getActivityClass(): Class<out Activity> = ActivityIntents.NoteView.getActivityClass()
    }
}

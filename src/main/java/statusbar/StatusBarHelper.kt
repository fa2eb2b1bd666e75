package statusbar

import android.app.Activity
import android.view.WindowManager

/**
 * Status bar questions of a screen.
 */
object StatusBarHelper {

    /**
     * True when the screen's status bar colour must stay as the window has it: the window draws
     * a translucent status bar (its content lies under the bar), or it draws no system bar
     * backgrounds at all, so a colour set now would not show the screen's own.
     */
    @JvmStatic
    fun shouldKeepColor(activity: Activity): Boolean {
        val flags = activity.window.attributes.flags
        return flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != 0 ||
            flags and WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS == 0
    }
}

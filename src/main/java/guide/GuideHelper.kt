package guide

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.obnevio.evertask.R
import uk.co.samstewart.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * One-time guides: a tap-target prompt over a view that explains it, shown once per guide key
 * (remembered in the "guide" preferences).
 */
object GuideHelper {

    private const val PREFS = "guide"

    /** The text of each guide key; keys not listed here show nothing. */
    private fun textOf(key: String): Int? = when (key) {
        "guide_add_node" -> R.string.guide_add_node
        "guide_adjust_indent" -> R.string.guide_adjust_indent
        "guide_switch_mode" -> R.string.guide_switch_mode
        else -> null
    }

    /** Whether the guide [key] was shown already. */
    @JvmStatic
    fun isShown(context: Context, key: String): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false)

    /**
     * Shows the guide [key] over [target] once; [onHidden] runs when the user dismissed it. Nothing
     * happens (and [onHidden] is not called) without a target or activity, for an unknown key, or
     * when the guide was shown before.
     */
    @JvmStatic
    fun showGuide(target: View?, activity: Activity?, key: String, onHidden: (() -> Unit)?) {
        if (target == null || activity == null || activity.isFinishing) {
            return
        }
        val text = textOf(key) ?: return
        if (isShown(activity, key)) {
            return
        }
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply()
        MaterialTapTargetPrompt.Builder(activity)
            .setTarget(target)
            .setBackgroundColourFromRes(R.color.new_evernote_green)
            .setPrimaryTextColourFromRes(R.color.yxcommon_day_ffffff)
            .setPrimaryText(text)
            .setAnimationInterpolator(FastOutSlowInInterpolator())
            .setOnHidePromptListener(object : MaterialTapTargetPrompt.OnHidePromptListener {
                override fun onHidePrompt(event: MotionEvent?, tappedTarget: Boolean) {}

                override fun onHidePromptComplete() {
                    onHidden?.invoke()
                }
            })
            .show()
    }
}

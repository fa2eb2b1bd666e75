/*
 * Handles a new choice in the dark-mode radio group: it stores the matching code in the fragment's
 * darkMode, then shows a confirm dialog whose apply button hands off to DarkModeRestartListener
 * and whose cancel button does nothing.
 */
package com.obnevio.task.mine.setting

import android.widget.RadioGroup
import androidx.fragment.app.FragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.evertask.R

internal class DarkModeChangeListener(
    private val darkModelFragment: DarkModelFragment
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(radioGroup: RadioGroup, id: Int) {
        // An id that is not one of the three buttons leaves darkMode unchanged, but the dialog is
        // still shown.
        when (id) {
            R.id.rb_dark_model -> darkModelFragment.darkMode = 1
            R.id.rb_follow_model -> darkModelFragment.darkMode = 2
            R.id.rb_light_model -> darkModelFragment.darkMode = 0
        }

        val activity: FragmentActivity = darkModelFragment.activity ?: return
        ENAlertDialogBuilder(activity)
            .setMessage(R.string.dark_mode_restart_app_tip)
            .setPositiveButton(R.string.apply, DarkModeRestartListener(darkModelFragment, activity))
            .setNegativeButton(R.string.cancel, NoOpDialogClickListener)
            .create()
            .show()
    }
}

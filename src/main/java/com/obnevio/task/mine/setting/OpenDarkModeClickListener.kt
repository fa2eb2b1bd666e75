/*
 * Starts DarkModelActivity from the profile fragment's mActivity when the dark mode entry is
 * tapped.
 */
package com.obnevio.task.mine.setting

import android.content.Context
import android.content.Intent
import android.view.View

internal class OpenDarkModeClickListener(
    private val fragment: ProfileSettingsFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val context: Context = fragment.mActivity
        context.startActivity(Intent(context, DarkModelActivity::class.java))
    }
}

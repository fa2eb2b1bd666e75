/*
 * Opens SettingsActivity; requireActivity throws if the fragment is detached when the tap arrives.
 */
package com.obnevio.task.mine.info

import android.content.Intent
import android.view.View
import com.obnevio.task.mine.setting.SettingsActivity

internal class SettingsClickListener(private val fragment: ProfileInfoFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = fragment.requireActivity()
        val intent = Intent(context, SettingsActivity::class.java)
        context.startActivity(intent)
    }
}

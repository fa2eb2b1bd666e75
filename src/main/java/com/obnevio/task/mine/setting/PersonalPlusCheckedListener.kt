/*
 * Copies a checked change onto the personal_plus_setting checkbox and saves it under
 * key_personal_plus_setting. SettingsFragment reads that key to set the box's initial state.
 */
package com.obnevio.task.mine.setting

import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import com.evernote.Evernote
import com.obnevio.evertask.R
import com.obnevio.utils.ObneVioPrefs

internal class PersonalPlusCheckedListener(
    private val fragment: SettingsFragment
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        fragment.requireView().findViewById<AppCompatCheckBox>(R.id.personal_plus_setting).isChecked = isChecked
        ObneVioPrefs.putBoolean(Evernote.getAppContext(), "key_personal_plus_setting", isChecked)
    }
}

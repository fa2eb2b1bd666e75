/*
 * Settings screen with one checkbox for the personal plus option. After setting up the toolbar it
 * loads the value stored under key_personal_plus_setting, defaulting to false, and checks the box
 * to match. Only then does it attach PersonalPlusCheckedListener, which saves later changes.
 */
package com.obnevio.task.mine.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import com.evernote.Evernote
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import com.obnevio.utils.ObneVioPrefs

class SettingsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()

        val personalPlus =
                ObneVioPrefs.getBoolean3(Evernote.getAppContext(), "key_personal_plus_setting", false)
        // Set before the listener is attached, so restoring the stored value does not write it
        // back.
        requireView().findViewById<AppCompatCheckBox>(R.id.personal_plus_setting).isChecked = personalPlus
        requireView().findViewById<AppCompatCheckBox>(R.id.personal_plus_setting)
                .setOnCheckedChangeListener(PersonalPlusCheckedListener(this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clears the toolbar's own title and puts the text into the custom setting_toolbar_title view
     * instead.
     */
    private fun initToolbar() {
        val toolBarView: Toolbar = requireView().findViewById(R.id.setting_toolbar)
        setToolbar(toolBarView)
        toolbar!!.title = ""

        toolbar!!.findViewById<TextView>(R.id.setting_toolbar_title).text =
                getString(R.string.settings)
    }
}

/*
 * Shows the theme choice screen. On view creation it sets up the toolbar, checks the radio button
 * that matches the stored preferences and only then attaches DarkModeChangeListener, so this first
 * check does not open the restart dialog. The chosen code is kept in darkMode, which the listener
 * writes and DarkModeRestartListener reads when the user confirms.
 */
package com.obnevio.task.mine.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.AppPreferences
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R

class DarkModelFragment : BaseFragment() {


    /**
     * Computed once per fragment instance through LegacySdkCheck; true below Android 10 (API 29).
     */
    private val isLegacySdk: Boolean by lazy(LegacySdkCheck)

    // 0: light, 1: dark, 2: follow system
    internal var darkMode = DEFAULT_MODE


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dark, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initToolbar()
        // Below Android 10 the follow-system button is hidden, and the dark flag alone picks
        // between the dark and light buttons.
        if (isLegacySdk) {
            requireView().findViewById<RadioButton>(R.id.rb_follow_model).visibility = View.GONE
            requireView().findViewById<RadioGroup>(R.id.rg_dark).check(
                if (AppPreferences.useDarkTheme.value) {
                    R.id.rb_dark_model
                } else {
                    R.id.rb_light_model
                }
            )
        } else {
            requireView().findViewById<RadioButton>(R.id.rb_follow_model).visibility = View.VISIBLE
            // Follow-system wins: if both preferences are true, the follow button is the one
            // checked.
            requireView().findViewById<RadioGroup>(R.id.rg_dark).check(
                if (AppPreferences.useFollowSystem.value) {
                    R.id.rb_follow_model
                } else if (AppPreferences.useDarkTheme.value) {
                    R.id.rb_dark_model
                } else {
                    R.id.rb_light_model
                }
            )
        }

        requireView().findViewById<RadioGroup>(R.id.rg_dark).setOnCheckedChangeListener(darkModeChangeListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val darkModeChangeListener = DarkModeChangeListener(this)


    private fun initToolbar() {
        val toolBarView: Toolbar = requireView().findViewById(R.id.toolBar)
        setToolbar(toolBarView)
        toolbar!!.title = ""

        toolbar!!.findViewById<TextView>(R.id.toolbar_title).text =
                resources.getString(R.string.dark_model_title)

    }

    companion object {

        const val DEFAULT_MODE = 0
    }
}

/*
 * When a split-test preference changes, looks up the chosen group by name, falling back to the
 * default group. Sets that group as the override and refreshes the activity's preferences.
 */
package com.evernote.ui

import android.preference.Preference
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.ExperimentGroup
import app.util4.ExceptionUtils

internal class SplitGroupChangeListener(private val activity: SplitTestPreferenceActivity, private val splitTest: Experiment<*>) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, o: Any?): Boolean {
        @Suppress("UNCHECKED_CAST")
        with(splitTest as BaseExperiment<ExperimentGroup>) {
            setOverride(ExceptionUtils.findGroupByName(groups, o as String, defaultGroup))
            SplitTestPreferenceActivity.refreshPreferences(activity)
            // Returning false tells the Preference not to store the new value itself.
            return false
        }
    }
}

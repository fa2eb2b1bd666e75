/*
 * Clears an experiment's override when its preference is clicked, then refreshes the split-test
 * screen so it shows the experiment without the override. The cast assumes every experiment passed
 * in is a BaseExperiment.
 */
package com.evernote.ui

import android.preference.Preference
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.Experiment

class ExperimentPreferenceClickListener(
    private val activity: SplitTestPreferenceActivity,
    private val experiment: Experiment<*>
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference?): Boolean {
        (experiment as BaseExperiment<*>).setOverride(null) // Remove override
        SplitTestPreferenceActivity.refreshPreferences(activity)
        // Returning false reports the click as not handled, so the Preference's normal click
        // handling still runs.
        return false
    }
}

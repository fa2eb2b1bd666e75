/*
 * Stores an experiment's group override in SharedPreferences as the group's name, and turns a
 * stored name back into a group by matching it against the experiment's current groups.
 */
package com.evernote.android.experiment

import android.content.SharedPreferences
import app.broadcast.PreferenceSerializer

class GroupPreferenceSerializer<T : ExperimentGroup>(
    private val experiment: BaseExperiment<T>
) : PreferenceSerializer<ExperimentGroup?> {

    override fun readValue(prefs: SharedPreferences, key: String): ExperimentGroup? {
        val string: String = prefs.getString(key, null) ?: return null
        val groups = experiment.groups
        // If the stored name matches none of the current groups, this returns null, so the
        // experiment has no override.
        return groups.firstOrNull { it.groupName == string }
    }

    override fun writeValue(preferences: SharedPreferences, key: String, value: ExperimentGroup?) {
        // Null removes the key.
        val group = value
        val editor = preferences.edit()
        if (group != null) {
            editor.putString(key, group.groupName)
        } else {
            editor.remove(key)
        }
        editor.apply()
    }
}

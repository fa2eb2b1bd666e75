/*
 * Maps an experiment group to its groupName, for use as a function value.
 */
package com.evernote.ui

import com.evernote.android.experiment.ExperimentGroup

internal object GroupNameSelector : (ExperimentGroup) -> String {
    override fun invoke(it: ExperimentGroup): String {
        return it.groupName
    }

}

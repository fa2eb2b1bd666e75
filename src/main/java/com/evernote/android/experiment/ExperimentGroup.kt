package com.evernote.android.experiment

/**
 * Interface that represents a group in an experiment.
 */
interface ExperimentGroup {
    /**
     * Compared by exact string match when stored overrides and remote values are mapped back to
     * groups.
     */
    val groupName: String
}

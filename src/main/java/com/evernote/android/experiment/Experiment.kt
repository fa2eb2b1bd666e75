package com.evernote.android.experiment

/**
 * Interface for defining experiments.
 */
interface Experiment<T : ExperimentGroup> {
    /**
     * Returns the name of the experiment. This name will be used to differentiate between different experiments.
     */
    val name: String

    /**
     * @return the currently assigned group. It shouldn't be null.
     */
    fun getGroup(): T

    /**
     * @return the default "no treatment" group.
     */
    val defaultGroup: T
}

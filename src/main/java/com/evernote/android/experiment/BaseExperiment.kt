package com.evernote.android.experiment

import android.content.Context
import com.jakewharton.rxrelay2.PublishRelay
import app.broadcast.DelegatedPreference
import io.reactivex.Observable as Observable2

/**
 * An experiment base class. Subclasses must implement what subgroups are available and how to retrieve the current [ExperimentGroup].
 *
 * @param T the type of [ExperimentGroup].
 */
abstract class BaseExperiment<T : ExperimentGroup>(
    context: Context,
    private val tracker: AllocationTracker
) : Experiment<T> {

    /**
     * Emits once per setOverride so groupStream re-resolves even if the assigned group didn't
     * change.
     */
    private val changeRelay by lazy { PublishRelay.create<Any>() }

    /**
     * Starts with fallbackGroup so subscribers get a value before the first remote change.
     * replay(1) keeps the latest for each flatMap take(1).
     */
    private val overriddenGroupLazy by lazy {
        createGroupStream()
            .startWith(Observable2.fromCallable { fallbackGroup })
            .replay(1)
            .refCount()
    }

    /**
     * Every override change re-reads the latest assigned group and resolves it again.
     * distinctUntilChanged drops re-emissions that resolve to the same group.
     */
    private val groupStream by lazy {
        changeRelay
            .flatMap({ overriddenGroupLazy.take(1L) }, false, Int.MAX_VALUE)
            .startWith(overriddenGroupLazy)
            .map { overridden: T -> resolveGroup(overridden) }
            .distinctUntilChanged()
            .replay(1)
            .refCount()
    }

    /**
     * One shared prefs file for all experiments, with each override stored under the experiment's
     * name.
     */
    private val storage = DelegatedPreference(
        context.getSharedPreferences(PREF_KEY_OVERRIDDEN_EXPERIMENT_GROUPS, Context.MODE_PRIVATE),
        { name },
        { GroupPreferenceSerializer(this) }
    )

    private var overriddenGroup: ExperimentGroup? by storage

    /**
     * @return true to put every device in the default group and skip allocation tracking.
     */
    open val isTrackingDisabled: Boolean
        get() = false

    abstract val groups: List<T>

    /**
     * @return the currently active experiment group. It doesn't necessarily mean, that it's an actually assigned group, it can also be an override.
     */
    final override fun getGroup(): T {
        // Reads the synchronous fallback, not the stream, and logs allocation even when the result
        // is an override.
        val group = resolveGroup(fallbackGroup)
        if (!isTrackingDisabled) {
            tracker.trackAllocation(this, group)
        }
        return group
    }

    /**
     * @return true if there is a group override set. So it might be a different group than the originally assigned one.
     */
    fun hasActiveOverride(): Boolean {
        return overriddenGroup != null
    }

    /**
     * Override the group stored in [getGroup].
     */
    fun setOverride(override: T?) {
        overriddenGroup = override
        // The override is stored before the relay fires, so resolveGroup already sees the new
        // value.
        changeRelay.accept(Any())
    }

    private fun resolveGroup(fallback: T): T {
        val overridden = overriddenGroup
        if (overridden != null) {
            // Unchecked cast. The stored group came from groups of T via
            // GroupPreferenceSerializer.
            val predicate = overridden as T
            return predicate
        } else {
            if (isTrackingDisabled) {
                val predicate = defaultGroup
                return predicate
            }
            return fallback
        }
    }

    /**
     * @return the fallback group so the user doesn't get unassigned.
     */
    protected abstract val fallbackGroup: T

    /**
     * Creates the stream of groups that the device is assigned to.
     */
    protected abstract fun createGroupStream(): Observable2<T>

    companion object {
        private const val PREF_KEY_OVERRIDDEN_EXPERIMENT_GROUPS = "overridden_experiment_groups"
    }
}

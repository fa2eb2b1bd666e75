/*
 * Defines the backwards-scanning experiment, whose groups wrap BackwardsScanGroup values. Every
 * device is included, and A_CONTROL is the default.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import scanning.BackwardsScanGroup

class CollectBackwardsScanningExperiment :
    BaseExperimentTest<CollectBackwardsScanningExperiment.CollectBackwardsScanningGroup>(
        GtmExperiment.COLLECT_BACKWARDS_SCANNING_EXPERIMENT,
        CollectBackwardsScanningGroup::class.java
    ) {

    enum class CollectBackwardsScanningGroup(
        private val group: BackwardsScanGroup
    ) : TestGroup {
        A_CONTROL(BackwardsScanGroup.A_CONTROL),
        B_BACKWARDS_SCAN(BackwardsScanGroup.B_BACKWARDS_SCAN);
        /**
         * The name comes from the wrapped value, so the test group name and the BackwardsScanGroup
         * name cannot diverge.
         */
        override fun getGroupName(): String = group.groupName

        fun getGroup(): BackwardsScanGroup {
            return group
        }
    }

    override fun getDefaultGroup(): CollectBackwardsScanningGroup = CollectBackwardsScanningGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    /**
     * TestGroups passes this setting to allocation tracking when a matching variant is found for a
     * Firebase test.
     */
    override fun sendAnalyticsEventOnlyOnce(): Boolean = true

    companion object {}

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }
}

/*
 * Defines the no-maybe-later experiment, which includes a device only when
 * FirstNoteReminderTest.showMessage() is true, with A_CONTROL otherwise.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment

class NoMaybeLaterExperiment :
    BaseExperimentTest<NoMaybeLaterExperiment.NoMaybeLaterGroup>(GtmExperiment.NO_MAYBE_LATER_EXPERIMENT, NoMaybeLaterGroup::class.java) {

    enum class NoMaybeLaterGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NO_MAYBE_LATER("B_NoMaybeLater");

        override fun getGroupName(): String = groupName
    }

    /**
     * Excluded devices resolve to A_CONTROL through TestGroups.
     */
    override fun shouldIncludeDeviceInTest(): Boolean = FirstNoteReminderTest.showMessage()

    override fun getDefaultGroup(): NoMaybeLaterGroup = NoMaybeLaterGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    companion object {}
}

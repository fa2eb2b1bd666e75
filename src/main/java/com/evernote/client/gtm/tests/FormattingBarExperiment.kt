/*
 * Defines the formatting bar experiment with every device included and A_CONTROL as the default
 * group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class FormattingBarExperiment : BaseExperimentTest<FormattingBarExperiment.FormattingBarGroup>(GtmExperiment.FORMATTING_BAR_EXPERIMENT, FormattingBarGroup::class.java) {

    enum class FormattingBarGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NEW_FORMATTING_BAR("B_NewFormattingBar");

        override fun getGroupName(): String = groupName
    }

    override fun getDefaultGroup(): FormattingBarGroup = FormattingBarGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    companion object {
        /**
         * True only for B_NEW_FORMATTING_BAR; a null resolution falls back to A_CONTROL and gives
         * false.
         */
        fun isNewFormattingBarEnabled(): Boolean {
            val enabledGroup = TestGroups.getEnabledTestGroupNonNull<FormattingBarGroup>(GtmExperiment.FORMATTING_BAR_EXPERIMENT)
            return enabledGroup === FormattingBarGroup.B_NEW_FORMATTING_BAR
        }
    }
}

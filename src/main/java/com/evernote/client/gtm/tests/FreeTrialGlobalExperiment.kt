/*
 * Defines the global free-trial experiment, which gates other free-trial experiments. Only
 * non-paying accounts that were recently active are included, and any other account resolves to
 * A_CONTROL.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups
import com.evernote.client.AccountUtils
import com.evernote.util.AppComponents

class FreeTrialGlobalExperiment :
    BaseExperimentTest<FreeTrialGlobalExperiment.FreeTrialGlobalGroup>(GtmExperiment.FREE_TRIALS_GLOBAL, FreeTrialGlobalGroup::class.java) {

    enum class FreeTrialGlobalGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_FREE_TRIAL("B_Free_Trial");

        override fun getGroupName(): String = groupName
    }

    override fun getDefaultGroup(): FreeTrialGlobalGroup = FreeTrialGlobalGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    /**
     * The active account, or the default one, is what gets checked for recent activity.
     */
    override fun shouldIncludeDeviceInTest() = !isPayingCurrentAccount() && AccountUtils.isRecentlyActive(AppComponents.accountManager().activeAccountOrDefault)

    companion object {

        @JvmStatic
        fun shouldShowFreeTrials(): Boolean {
            // Other experiments use this call as their inclusion check, so a false result here
            // puts them in their control group.
            val enabledGroup = TestGroups.getEnabledTestGroupNonNull<FreeTrialGlobalGroup>(GtmExperiment.FREE_TRIALS_GLOBAL)
            return enabledGroup === FreeTrialGlobalGroup.B_FREE_TRIAL
        }
    }
}

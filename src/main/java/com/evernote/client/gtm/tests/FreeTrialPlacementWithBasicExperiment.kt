/*
 * Defines where a free trial is offered relative to FLE and whether a continue-with-Basic option
 * is shown. Devices are included only when global free trials are shown. The five groups split
 * along two axes that the helpers read separately: trial after or before FLE, and with or without
 * Basic.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class FreeTrialPlacementWithBasicExperiment :
    BaseExperimentTest<FreeTrialPlacementWithBasicExperiment.FreeTrialPlacementGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC, FreeTrialPlacementGroup::class.java) {

    enum class FreeTrialPlacementGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_FLE_FT_NO_BASIC("B_FLE_FT_NoBasic"),
        C_FLE_FT_BASIC("C_FLE_FT_Basic"),
        D_FT_FIRST_NO_BASIC("D_FTFirst_NoBasic"),
        E_FT_FIRST_BASIC("E_FTFirst_Basic");

        override fun getGroupName(): String = groupName
    }

    /**
     * An excluded device resolves to A_CONTROL, so isControl is true and every other helper is
     * false.
     */
    override fun shouldIncludeDeviceInTest(): Boolean = FreeTrialGlobalExperiment.shouldShowFreeTrials()

    override fun getDefaultGroup(): FreeTrialPlacementGroup = FreeTrialPlacementGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    companion object {

        /**
         * True also for devices excluded through the global free-trial check, since they get the
         * default group.
         */
        @JvmStatic fun isControl(): Boolean {
            val enabledGroup = TestGroups.getEnabledTestGroupNonNull<FreeTrialPlacementGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC)
            return enabledGroup === FreeTrialPlacementGroup.A_CONTROL
        }

        /**
         * Both groups that place the trial after FLE qualify, whether or not they include Basic.
         * For example, C_FLE_FT_BASIC makes this true and showFreeTrialBeforeFle false.
         */
        @JvmStatic fun showFreeTrialAfterFle(): Boolean {
            val enabledGroup = TestGroups.getEnabledTestGroupNonNull<FreeTrialPlacementGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC)
            return enabledGroup === FreeTrialPlacementGroup.B_FLE_FT_NO_BASIC || enabledGroup === FreeTrialPlacementGroup.C_FLE_FT_BASIC
        }

        /**
         * True for both trial-first groups, so it can never be true together with
         * showFreeTrialAfterFle.
         */
        @JvmStatic fun showFreeTrialBeforeFle(): Boolean {
            val enabledGroup = TestGroups.getEnabledTestGroupNonNull<FreeTrialPlacementGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC)
            return enabledGroup === FreeTrialPlacementGroup.D_FT_FIRST_NO_BASIC || enabledGroup === FreeTrialPlacementGroup.E_FT_FIRST_BASIC
        }

        /**
         * True for both groups that include Basic, one in each placement. For example,
         * E_FT_FIRST_BASIC makes this true and showFreeTrialBeforeFle true.
         */
        @JvmStatic fun showContinueWithBasic(): Boolean {
            val enabledGroup = TestGroups.getEnabledTestGroupNonNull<FreeTrialPlacementGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC)
            return enabledGroup === FreeTrialPlacementGroup.C_FLE_FT_BASIC || enabledGroup === FreeTrialPlacementGroup.E_FT_FIRST_BASIC
        }
    }
}

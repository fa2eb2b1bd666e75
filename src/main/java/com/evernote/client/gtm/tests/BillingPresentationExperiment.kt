/*
 * Defines the billing presentation experiment with three groups. A device is included only when
 * the free-trial global experiment resolves to B_FREE_TRIAL, and every other device gets
 * A_CONTROL. Each helper resolves the group again and compares by identity, so at most one helper
 * returns true.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class BillingPresentationExperiment : BaseExperimentTest<BillingPresentationExperiment.BillingPresentationGroup>(GtmExperiment.BILLING_PRESENTATION, BillingPresentationGroup::class.java) {

    enum class BillingPresentationGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_MONTHLY_ONLY("B_Monthly_Only"),
        C_ANNUAL_MONTHLY("C_Annual_And_Monthly");

        override fun getGroupName(): String = groupName
    }

    /**
     * Resolving this experiment's group first resolves the free-trial global group through this
     * nested call.
     */
    override fun shouldIncludeDeviceInTest(): Boolean = FreeTrialGlobalExperiment.shouldShowFreeTrials()

    companion object {

        @JvmStatic fun showAnnualAndMonthly(): Boolean {
            val enabledGroup = TestGroups.getEnabledTestGroupNonNull<BillingPresentationGroup>(GtmExperiment.BILLING_PRESENTATION)
            return enabledGroup === BillingPresentationGroup.C_ANNUAL_MONTHLY
        }

        // For A_CONTROL, including every excluded device, both this helper and
        // showAnnualAndMonthly return false.
        @JvmStatic fun showMonthly(): Boolean {
            val enabledGroup = TestGroups.getEnabledTestGroupNonNull<BillingPresentationGroup>(GtmExperiment.BILLING_PRESENTATION)
            return enabledGroup === BillingPresentationGroup.B_MONTHLY_ONLY
        }
    }

    override fun getDefaultGroup(): BillingPresentationGroup = BillingPresentationGroup.A_CONTROL

    override fun clearTestState(): Boolean = false
}

/*
 * Defines the HVA carousel experiment, which includes only users whose first-landing state is
 * eligible. Clearing the test state also clears the stored carousel position.
 */
package com.evernote.client.gtm.tests

import com.evernote.AppPreferences
import com.evernote.client.gtm.GtmExperiment

class HvaCarouselExperiment : BaseExperimentTest<HvaCarouselExperiment.HvaCarouselGroup>(GtmExperiment.HVA_CAROUSEL, HvaCarouselGroup::class.java) {

    companion object {}

    enum class HvaCarouselGroup(private val group: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_HVA_CAROUSEL("B_HvaCarousel");

        override fun getGroupName(): String = group
    }

    override fun getDefaultGroup(): HvaCarouselGroup = HvaCarouselGroup.A_CONTROL

    /**
     * Unlike the other tests here, this one clears stored state and returns true.
     */
    override fun clearTestState(): Boolean {
        AppPreferences.hvaCarouselPosition.clear()
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean = AppPreferences.userFirstLanding.isEligible()
}

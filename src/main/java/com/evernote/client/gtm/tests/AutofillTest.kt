/*
 * Defines the autofill experiment with a control and an autofill group. Devices below Android O
 * are excluded and resolve to A_CONTROL, so isAutofillEnabled is true only on O or later when the
 * resolved group is B_AUTOFILL.
 */
package com.evernote.client.gtm.tests

import android.os.Build
import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class AutofillTest : BaseExperimentTest<AutofillTest.AutofillGroup>(GtmExperiment.AUTOFILL_EXPERIMENT, AutofillGroup::class.java) {

    enum class AutofillGroup(private val mGroupName: String) : TestGroup {
        A_CONTROL("A_Control"), 
        B_AUTOFILL("B_Autofill");

        override fun getGroupName(): String = mGroupName
    }

    override fun getDefaultGroup(): AutofillGroup = AutofillGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    /**
     * Reads the same check as isDeviceSupported, so TestGroups returns the default group for
     * excluded devices.
     */
    override fun shouldIncludeDeviceInTest(): Boolean = isDeviceSupported

    companion object {
        fun isAutofillEnabled() = TestGroups.getEnabledTestGroupNonNull<AutofillGroup>(GtmExperiment.AUTOFILL_EXPERIMENT) === AutofillGroup.B_AUTOFILL

        val isDeviceSupported
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }
}

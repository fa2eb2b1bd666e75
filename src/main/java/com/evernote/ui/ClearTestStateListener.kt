/*
 * Clicking the preference this listener is attached to clears the test's state, and returning true
 * marks the click as handled.
 */
package com.evernote.ui

import android.preference.Preference
import com.evernote.client.gtm.tests.BaseExperimentTest

class ClearTestStateListener(private val test: BaseExperimentTest<*>): Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference?): Boolean {
        test.clearTestState()
        return true
    }
}

/*
 * Supplies a FingerprintPreference whose isPreferenceEnabled reads the pin lock fingerprint
 * preference on every call instead of caching the value.
 */
package com.evernote.ui.pinlock.biometrics

import com.evernote.AppPreferences
import com.evernote.android.ui.pinlock.biometrics.FingerprintPreference

abstract class BiometricsPreferenceModule {

    companion object {

        @JvmStatic
        fun providePinLockFingerprintEnabledValue(): FingerprintPreference = object : FingerprintPreference {

            override fun isPreferenceEnabled(): Boolean = AppPreferences.pinLockFingerprintEnabled.value
        }
    }
}

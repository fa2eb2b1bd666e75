package com.evernote.ui.pinlock.biometrics

import com.evernote.Pref
import com.evernote.android.ui.pinlock.biometrics.FingerprintPreference

abstract class BiometricsPreferenceModule {

    companion object {

        /**
         * JvmStatic lets Java callers use this provider without going through the companion
         * object.
         */
        @JvmStatic
        fun providePinLockFingerprintEnabledValue(): FingerprintPreference = object : FingerprintPreference {

            // The preference is read on every call, so later changes are picked up.
            override fun isPreferenceEnabled(): Boolean = Pref.PIN_LOCK_FINGERPRINT_ENABLED.value
        }
    }
}

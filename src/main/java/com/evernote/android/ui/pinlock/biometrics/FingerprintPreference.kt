package com.evernote.android.ui.pinlock.biometrics

/**
 * Whether the user turned on fingerprint unlock for the PIN lock.
 */
interface FingerprintPreference {
    fun isPreferenceEnabled(): Boolean
}

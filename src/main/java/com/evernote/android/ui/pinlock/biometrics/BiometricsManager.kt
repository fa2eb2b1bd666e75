package com.evernote.android.ui.pinlock.biometrics

import io.reactivex.Observable

/**
 * Fingerprint (biometric) unlock for the PIN lock: whether the device supports it, and one
 * authentication attempt as a stream of results.
 */
interface BiometricsManager {

    fun supported(): Boolean

    fun authenticate(): Observable<AuthResult>

    /** One step of an authentication attempt. */
    interface AuthResult

    /** Stand-in for a device without biometric hardware: unsupported, and an attempt ends at once. */
    object Unsupported : BiometricsManager {
        override fun supported(): Boolean = false

        override fun authenticate(): Observable<AuthResult> = Observable.empty()
    }
}

/*
 * Shares one biometric authentication per session id and exposes its result through a
 * BehaviorSubject. beginSession records the id and starts authentication if none is running.
 * getResults returns the live subject for the current id, or a shared empty subject for any other
 * id. completeSession stops the run and clears both subjects, and all three methods are
 * synchronized.
 */
package auth

import b5.CompletionSignal
import com.evernote.android.ui.pinlock.biometrics.BiometricsManager
import io.reactivex.android.schedulers.AndroidSchedulers

class AuthGate(private val authenticator: BiometricsManager) {
    private var completionSubject: io.reactivex.subjects.PublishSubject<CompletionSignal>? = null
    private var resultSubject: io.reactivex.subjects.BehaviorSubject<BiometricsManager.AuthResult>? = null
    private var sessionId: Long = 0

    @Synchronized
    private fun startAuthentication() {
        // Starts only when no run is active. Seeding with DEFAULT_RESULT gives new subscribers a
        // value immediately.
        if (resultSubject == null || completionSubject == null) {
            resultSubject = io.reactivex.subjects.BehaviorSubject.createDefault(DEFAULT_RESULT)
            completionSubject = io.reactivex.subjects.PublishSubject.create()
            // doFinally reads sessionId when it runs, not when it was started. The completion
            // signal cuts off authentication through takeUntil.
            authenticator
                    .authenticate()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { completeSession(sessionId) }
                    .takeUntil(completionSubject!!)
                    .subscribe(resultSubject!!)
        }
    }

    @Synchronized
    fun completeSession(id: Long) {
        // Ids that do not match the current session are ignored.
        if (id == sessionId && resultSubject != null && completionSubject != null) {
            completionSubject?.onNext(CompletionSignal)
            completionSubject = null
            resultSubject = null
        }
    }

    @Synchronized
    fun getResults(id: Long): io.reactivex.subjects.BehaviorSubject<BiometricsManager.AuthResult> =
            if (id == sessionId) {
                startAuthentication()
                // Synchronized, so completeSession on another thread cannot null resultSubject
                // between the start call and this read.
                resultSubject!!
            } else {
                // This shared subject never emits, so callers with a stale id wait without
                // receiving a result.
                EMPTY_RESULTS
            }

    @Synchronized
    fun beginSession(id: Long) {
        // The previous session is not completed here. If a run is still active, the new id shares
        // it.
        sessionId = id
        startAuthentication()
    }

    companion object {
        private val DEFAULT_RESULT: BiometricsManager.AuthResult = object : BiometricsManager.AuthResult {}

        private val EMPTY_RESULTS = io.reactivex.subjects.BehaviorSubject.create<BiometricsManager.AuthResult>()
    }
}

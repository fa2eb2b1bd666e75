package auth

import b5.CompletionSignal
import com.evernote.android.ui.pinlock.biometrics.BiometricsManager
import vn.AndroidSchedulers

/**
 * Runs one authentication per session id and hands its results to callers; a second start while
 * one is in flight reuses the same subjects.
 */
class AuthGate(private val authenticator: BiometricsManager) {
    private var completionSubject: io.reactivex.subjects.b_2<CompletionSignal>? = null
    private var resultSubject: io.reactivex.subjects.a_2<BiometricsManager.AuthResult>? = null
    private var sessionId: Long = 0

    @Synchronized
    private fun startAuthentication() {
        // Both subjects are null only after completeSession, so this guard prevents starting a
        // second authenticate call while one is active.
        if (resultSubject == null || completionSubject == null) {
            resultSubject = io.reactivex.subjects.a_2.Q0(DEFAULT_RESULT)
            completionSubject = io.reactivex.subjects.b_2.P0()
            authenticator
                    .authenticate()
                    .g0(AndroidSchedulers.mainThread())
                    .H { completeSession(sessionId) }
                    .B0(completionSubject!!)
                    .a(resultSubject!!)
        }
    }

    @Synchronized
    fun completeSession(id: Long) {
        // A completion from an older session is ignored once beginSession has moved sessionId on.
        if (id == sessionId && resultSubject != null && completionSubject != null) {
            completionSubject?.onNext(CompletionSignal)
            completionSubject = null
            resultSubject = null
        }
    }

    /**
     * Callers with a stale id get a shared subject that has no value, instead of the current
     * session's results.
     */
    fun getResults(id: Long): io.reactivex.subjects.a_2<BiometricsManager.AuthResult> =
            if (id == sessionId) {
                startAuthentication()
                // Not synchronized, so completeSession on another thread can null resultSubject
                // between the start call and this read.
                resultSubject!!
            } else {
                EMPTY_RESULTS
            }

    @Synchronized
    fun beginSession(id: Long) {
        sessionId = id
        startAuthentication()
    }

    companion object {
        private val DEFAULT_RESULT: BiometricsManager.AuthResult = object : BiometricsManager.AuthResult {}

        private val EMPTY_RESULTS = io.reactivex.subjects.a_2.P0<BiometricsManager.AuthResult>()
    }
}

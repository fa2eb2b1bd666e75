package com.evernote.ui.landing.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel

/**
 * Signs in with an authorization code handed over by the companion app's single sign-on: the
 * code is exchanged for an auth token, and the callback gets (token, success) on the main thread.
 *
 * Stand-in for the sign-on exchange service: no exchange endpoint is available here, so every
 * code is answered as not authorized (null, false), which the landing screen reports to the user.
 */
class YxAuthLoginViewModel(application: Application) : AndroidViewModel(application) {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun loginWithAuthCode(authCode: String, callback: (String?, Boolean) -> Unit) {
        val token: String? = null
        val success = authCode.isNotEmpty() && token != null
        mainHandler.post { callback(token, success) }
    }
}

package com.obnevio.ssologin

/**
 * Result of a single sign-on through the note app: data is the authorization code, resultCode 0
 * on success (2 when the note app is missing or gave no answer).
 */
interface YxSsoCallback {
    fun callback(data: String, resultCode: Int)
}

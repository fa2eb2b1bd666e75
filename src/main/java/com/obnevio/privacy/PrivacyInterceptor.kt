/*
 * An OkHttp interceptor that lets a request proceed only if an account is active or
 * PrivacyPolicyManager.isAgreed is true. Otherwise the call fails with an IOException.
 */
package com.obnevio.privacy

import com.evernote.util.AppComponents
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Interceptor which will check agreed privacy if it is neccessary.
 */
class PrivacyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (AppComponents.accountManager().hasActiveAccount() || PrivacyPolicyManager.isAgreed) {
            return chain.proceed(chain.request())
        } else {
            throw IOException("Not agree privacy.")
        }
    }

}

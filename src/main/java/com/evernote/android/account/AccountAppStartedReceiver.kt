/*
 * On process start, injects an account resolver into this receiver and registers that resolver
 * with the service locator as both interceptor and listener.
 */
package com.evernote.android.account

import account.AccountComponent
import android.content.Context
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.ProcessType
import services.ServiceLocator
import javax.inject.Inject
import app.account.resolve.AccountResolver

class AccountAppStartedReceiver : ProcessStartedReceiver() {

    @Inject
    lateinit var accountInterceptor: AccountResolver

    override fun onProcessStarted(context: Context, processType: ProcessType) {
        // Injection must run first; registering before it would read the uninitialized lateinit
        // field and throw.
        ServiceLocator.get(context, AccountComponent::class.java).inject(this)

        ServiceLocator.registerInterceptor(accountInterceptor)
        ServiceLocator.registerListener(accountInterceptor)
    }
}

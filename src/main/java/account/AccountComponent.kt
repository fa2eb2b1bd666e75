package account

import com.evernote.android.account.AccountAppStartedReceiver

/**
 * Application-level entry point that injects the account start-up receiver.
 */
interface AccountComponent {
    fun inject(receiver: AccountAppStartedReceiver)
}

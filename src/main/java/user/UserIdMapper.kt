package user

import com.evernote.util.AppComponents

/**
 * Maps an account's local user id to the uid that links and web pages carry (the account number).
 */
class UserIdMapper private constructor() {

    /** The uid of the signed-in account with user id [userId]; [userId] itself when there is none. */
    fun toUid(userId: String): String {
        val id = userId.toIntOrNull() ?: return userId
        val account = AppComponents.accountManager().getAccount(id) ?: return userId
        return account.info().getAccountNumber().toString()
    }

    companion object {
        private val instance = UserIdMapper()

        @JvmStatic
        fun getInstance(): UserIdMapper = instance
    }
}

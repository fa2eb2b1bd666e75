package converters

import com.evernote.client.BaseAccount

/** Which message screen an account gets. */
object GroupTypeConverters {

    /**
     * Accounts of the China service get the profile messages (shared-note requests and
     * notifications of com.obnevio.profile); others get the plain message threads.
     */
    @JvmStatic
    fun useProfileMessages(account: BaseAccount): Boolean = account.info().isChinaRegion
}

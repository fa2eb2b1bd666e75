package accountstore

import com.evernote.client.BaseAccount
import resolver.AccountResolver

/**
 * The signed-in accounts by user id (a legacy business side under the negated id), each with its
 * dependency graph; remembers the account registered last.
 */
class AccountStore {

    private val accounts = LinkedHashMap<Int, BaseAccount>()
    private val resolvers = HashMap<Int, AccountResolver>()
    private var last: BaseAccount? = null

    @Synchronized
    fun register(account: BaseAccount, resolver: AccountResolver) {
        val id = idOf(account)
        accounts[id] = account
        resolvers[id] = resolver
        last = account
    }

    @Synchronized
    fun remove(account: BaseAccount) {
        val id = idOf(account)
        accounts.remove(id)
        resolvers.remove(id)
        if (last == account) {
            last = accounts.values.lastOrNull()
        }
    }

    /** The account registered last that is still registered, or null. */
    @Synchronized
    fun getLast(): BaseAccount? = last

    @Synchronized
    fun get(userId: Int): BaseAccount? = accounts[userId]

    /** The dependency graph registered with the account, or null when it is not registered. */
    @Synchronized
    fun resolverOf(account: BaseAccount): AccountResolver? = resolvers[idOf(account)]

    private fun idOf(account: BaseAccount): Int =
        com.evernote.client.AccountUtils.getEffectiveUserId(account)
}

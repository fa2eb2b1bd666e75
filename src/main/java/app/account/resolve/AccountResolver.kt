/*
 * Picks the account a screen should act on. It uses the account carried by a fragment's arguments
 * or by an activity's launching intent. Otherwise it uses the sole registered account, so a
 * single-account setup resolves without explicit extras.
 */
package app.account.resolve

import android.app.Activity
import androidx.fragment.app.Fragment
import com.evernote.client.AccountManager
import com.evernote.client.BaseAccount
import scope.ActivityScopeResolver
import scope.FragmentScopeResolver

class AccountResolver(private val accountManager: AccountManager) : FragmentScopeResolver, ActivityScopeResolver {
    /**
     * Yields an account only when the list holds exactly one entry; zero or several accounts give
     * null.
     */
    private fun findSingleAccount(): BaseAccount? {
        val accountList = accountManager.getAccounts(true).toList()
        return if (accountList.size == 1) accountList[0] else null
    }

    /**
     * Account from fragment arguments first, otherwise the single registered account; null when
     * neither resolves.
     */
    override fun fromFragment(fragment: Fragment): BaseAccount? {
        val arguments = fragment.arguments
        return (if (arguments == null) null else accountManager.getAccountFromBundle(arguments))
                ?: findSingleAccount()
    }

    /**
     * Same order as fromFragment, but reads the launching intent instead of fragment arguments.
     */
    override fun fromActivity(activity: Activity): BaseAccount? {
        val extras = activity.intent
        return (if (extras == null) null else accountManager.getAccountFromIntent(extras))
                ?: findSingleAccount()
    }

}

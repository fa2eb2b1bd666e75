package app.account.resolve

import accounts.AccountArgs
import accounts.AccountInfo
import accounts.AccountRegistry
import android.app.Activity
import androidx.fragment.app.Fragment
import scope.ActivityScopeResolver
import scope.FragmentScopeResolver

class AccountResolver(private val accountManager: AccountRegistry) : FragmentScopeResolver, ActivityScopeResolver {
    /**
     * Falls back to an account only when exactly one is registered; zero or several give null.
     */
    private fun findSingleAccount(): AccountInfo? {
        val accountList = accountManager.getAccountInfoList()
        return if (accountList.size == 1) accountList[0] else null
    }

    /**
     * Account from fragment arguments first, otherwise the single registered account; null when
     * neither resolves or the map lacks it.
     */
    override fun fromFragment(fragment: Fragment): Account? {
        val arguments = fragment.arguments
        val accountInfo = (if (arguments == null) null else AccountArgs.fromBundle(arguments, accountManager))
                ?: findSingleAccount()
        return accountInfo?.let { accountManager.getAccountMap()[it] as Account? }
    }

    /**
     * Same lookup as for fragments, reading the launching intent instead of arguments.
     */
    override fun fromActivity(activity: Activity): Account? {
        val extras = activity.intent
        val info = (if (extras == null) null else AccountArgs.fromIntent(extras, accountManager))
                ?: findSingleAccount()
        return info?.let { accountManager.getAccountMap()[it] as Account? }
    }

}

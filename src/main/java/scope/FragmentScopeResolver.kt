package scope

import androidx.fragment.app.Fragment
import com.evernote.client.BaseAccount

/**
 * Finds the account a fragment works on.
 */
interface FragmentScopeResolver {
    fun fromFragment(fragment: Fragment): BaseAccount?
}

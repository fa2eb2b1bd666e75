package membership

import androidx.annotation.StringRes
import com.obnevio.evertask.R
import tier.AccountTier

/** The display name of an account tier, as a string resource (e.g. "Premium" in the paywall text). */
object TierNameResolver {

    @JvmStatic
    @StringRes
    fun resolve(tier: AccountTier): Int = when (tier) {
        AccountTier.BASIC -> R.string.basic
        AccountTier.PLUS -> R.string.plus
        AccountTier.PREMIUM -> R.string.premium
        AccountTier.PRO -> R.string.pro
        AccountTier.BUSINESS -> R.string.tier_business
    }
}

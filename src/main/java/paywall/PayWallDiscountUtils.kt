/*
 * Turns server-side paywall discount config, stored as JSON strings in ConfigurationManager, into
 * localized discount text, promotion codes, a new-user eligibility check and a new-user banner
 * image. Every public method is gated, directly or through another method, on
 * isPaywallDiscountEnabled, so logged-out, PRO and BUSINESS accounts get "", false, null or no
 * action. Config is parsed with Gson on each call and not kept; a parse failure is printed and
 * handled like absent config. The new-user config sits under one fixed key, while other discounts
 * are looked up by a caller-supplied key.
 */
package paywall

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.evernote.util.LocaleUtils
import com.google.gson.Gson
import com.obnevio.paywall.discount.bean.PayWallDiscountBean
import com.obnevio.paywall.discount.bean.PayWallDiscountNewUserBean
import app.config2.ConfigManager as ConfigurationManager
import tier.AccountTier

/**
 * 付费墙相关的工具类
 */
object PayWallDiscountUtils {

    /**
     * The result is the cn text when LocaleUtils.isChinese() and the en text otherwise; a failed
     * gate, an empty key, an empty or malformed config value, or a bean without text all yield "".
     */
    @JvmStatic
    fun getDiscountText(mConfigKey: String): String {

        if (!isPaywallDiscountEnabled()) {
            return ""
        }

        val serverConfigRawString = if (TextUtils.isEmpty(mConfigKey)) {
            null
        } else {
            val config = ConfigurationManager.getInstance().getConfig(mConfigKey, "")
            if (TextUtils.isEmpty(config)) null else config
        }

        val payWallDiscountBean: PayWallDiscountBean? = serverConfigRawString?.let {
            try {
                Gson().fromJson(it, PayWallDiscountBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        payWallDiscountBean?.text?.let {
            return if (LocaleUtils.isChinese()) it.cn else it.en
        }

        return ""
    }

    // 是否有资格的查询接口
    @JvmStatic
    fun isNewUserDiscountEligible(): Boolean {

        if (!isPaywallDiscountEnabled()) {
            return false
        }

        // Eligibility reads three facts from the account: premium-or-above status, PRO service
        // level, and the creation date, which is later treated as epoch milliseconds.
        val account = AppComponents.accountManager().account
        val isValid = account.info().isPremiumOrAbove()
        val xPremiumEnable = account.info().getServiceLevel() == app.auth.ServiceLevel.PRO
        val period = account.info().getAccountCreatedDate()

        val keyNewUser = "paywall_discount_new_register_user"

        val payWallDiscountNewUserBean: PayWallDiscountNewUserBean? = if (TextUtils.isEmpty(keyNewUser))
            null
        else
            ConfigurationManager.getInstance().getConfig(keyNewUser, "").let {

                if (it.isEmpty()) {
                    return@let null
                }

                return@let try {
                    Gson().fromJson(it, PayWallDiscountNewUserBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

            }

        // With no parsed new-user config, withInDayThreshold stays false and the method returns
        // false.
        var withInDayThreshold = false
        var targetAccountTypeMatched: Boolean
        var isNewRegisterUser = true
        if (payWallDiscountNewUserBean != null) {
            val currentTime = System.currentTimeMillis()
            // Counts whole days since account creation, truncated by integer division: an account
            // created 36 hours ago gives 129,600,000 / 86,400,000 = 1 day.
            val days = (currentTime - period) / (1000 * 60 * 60 * 24)

            // The comparison is strict, so with days = 2 in the config, day counts 0 and 1 qualify
            // but 2 does not.
            withInDayThreshold = (payWallDiscountNewUserBean.days > days)

            // Since && binds tighter than ||, this is false only for target "pro" with a PRO
            // service level, or for target "premium" with a premium-or-above or PRO account; an
            // empty target or any other value gives true.
            targetAccountTypeMatched = TextUtils.isEmpty(payWallDiscountNewUserBean.targetAccountType) || !(payWallDiscountNewUserBean.targetAccountType == "pro"
                    && xPremiumEnable
                    || payWallDiscountNewUserBean.targetAccountType == "premium"
                    && (isValid || xPremiumEnable))

            isNewRegisterUser = targetAccountTypeMatched
        }

        return withInDayThreshold && isNewRegisterUser
    }

    // 新用户付费墙
    @JvmStatic
    fun getNewUserDiscountBean(): PayWallDiscountNewUserBean? {

        if (!isPaywallDiscountEnabled()) {
            return null
        }

        // isNewUserDiscountEligible parses the same key itself, so a bean comes back only when
        // that config exists, parses, and passes the day and account-type checks; the key is then
        // parsed a second time below.
        if (!isNewUserDiscountEligible()) {
            return null
        }

        val keyNewUser = "paywall_discount_new_register_user"
        val payWallDiscountNewUserBean: PayWallDiscountNewUserBean? = if (TextUtils.isEmpty(keyNewUser))
            null
        else
            ConfigurationManager.getInstance().getConfig(keyNewUser, "").let {

                if (it.isEmpty()) {
                    return@let null
                }

                return@let try {
                    Gson().fromJson(it, PayWallDiscountNewUserBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

            }

        return payWallDiscountNewUserBean
    }

    /**
     * The tracking context for a paywall shown with the discount of [mConfigKey]: the key itself
     * while that discount is active (it has a text), else "" so the caller keeps its own context.
     */
    @JvmStatic
    fun getDiscountTrackingContext(mConfigKey: String): String =
        if (getDiscountText(mConfigKey).isNotEmpty()) mConfigKey else ""

    /**
     * Returns the bean's promotionCode only when the localized text is non-empty, so a code is
     * never returned for a discount that shows no text.
     */
    @JvmStatic
    fun getPromotionCode(mConfigKey: String): String {

        if (TextUtils.isEmpty(mConfigKey)) {
            return ""
        }

        if (!isPaywallDiscountEnabled()) {
            return ""
        }

        val serverConfigRawString = if (TextUtils.isEmpty(mConfigKey)) {
            null
        } else {
            val config = ConfigurationManager.getInstance().getConfig(mConfigKey, "")
            if (TextUtils.isEmpty(config)) null else config
        }

        val payWallDiscountBean: PayWallDiscountBean? = serverConfigRawString?.let {
            try {
                Gson().fromJson(it, PayWallDiscountBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        payWallDiscountBean?.text?.let {
            val viewText = if (LocaleUtils.isChinese()) it.cn else it.en
            if (TextUtils.isEmpty(viewText)) {
                return ""
            }

            return payWallDiscountBean.promotionCode
        }

        return ""
    }

    /**
     * 是否显示 paywall 折扣信息
     * @return 返回指示，ture 代表付费墙需要展示折扣信息
     */
    private fun isPaywallDiscountEnabled(): Boolean {

        val account = AppComponents.accountManager().account

        // Only logged-in accounts below PRO and BUSINESS tier see discounts.
        if (account.isLoggedIn) {
            if (account.accountType != AccountTier.PRO && account.accountType != AccountTier.BUSINESS) {
                return true
            }
        }
        return false
    }

    /**
     * Only the enabled gate applies here, not the new-user eligibility check; the image is the x3
     * icon, using the dark variant in night mode and the light one otherwise.
     */
    @JvmStatic
    fun loadNewUserBanner(view: ImageView) {

        if (!isPaywallDiscountEnabled()) {
            return
        }

        val keyNewUser = "paywall_discount_new_register_user"

        val payWallDiscountNewUserBean: PayWallDiscountNewUserBean? = if (TextUtils.isEmpty(keyNewUser))
            null
        else
            ConfigurationManager.getInstance().getConfig(keyNewUser, "").let {

                if (it.isEmpty()) {
                    return@let null
                }

                return@let try {
                    Gson().fromJson(it, PayWallDiscountNewUserBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

        val keyNewUserBanner = payWallDiscountNewUserBean?.icon?.x3?.let {
            // uiMode also carries device-type bits, so it is masked with UI_MODE_NIGHT_MASK before
            // it is compared.
            if ((view.context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES) {
                it.dark
            } else {
                it.light
            }
        } ?: ""

        // Without an icon URL, the view keeps its current image and layout params, and no event is
        // tracked.
        if (!TextUtils.isEmpty(keyNewUserBanner)) {
            // 有 banner 展示， 没有 banner 不展示
            Glide.with(view)
                .load(keyNewUserBanner)
                .into(view)
            // Once an image is requested, the view's layout params are replaced with wrap-content
            // LinearLayout params.
            view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            Tracker.trackEvent("new_user_discount_banner", "show_new_user_discount_banner", " ", null)
        }
    }

    /** Fetches the paywall discount config (same as [resetPaywallConfig]). */
    @JvmStatic
    fun initialize() = resetPaywallConfig()

    /**
     * Only accounts that pass the enabled gate trigger the config request; initialize makes the
     * same call.
     */
    @JvmStatic
    fun resetPaywallConfig() {
        if (!isPaywallDiscountEnabled()) {
            return
        }
        ConfigurationManager.getInstance().requestConfig("YXFontEnd.android.paywall")
    }
}

/*
 * Decides whether to show a home-screen promotion badge built from the "home_ad_promotion" config
 * JSON, and opens its link when tapped. showAdPromotion reads a persisted close flag and a stored
 * encoded copy of the config. It parses the icon and jump URLs and hands the caller a Promotion.
 * It then saves the new encoding and clears the close flag, so changed data shows again.
 * handleClick opens the link as a deep link or a web page. Both methods report events to Tracker.
 */
package ai

import android.content.Context
import android.net.Uri
import app.config2.ConfigManager
import app.deeplink.DeepLinkHandler
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Promotion
import com.evernote.ui.WebActivity
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.utils.NoAccountPrefs
import logging.Logger2
import nl.ShareDispatcher
import org.json.JSONObject

@Suppress("TooGenericExceptionCaught", "ClassNaming", "MagicNumber", "EmptyCatchBlock")
object AdPromotionBanner {
    /**
     * Held only in memory on this singleton, so the "show" event is tracked at most once per
     * process however often showAdPromotion runs.
     */
    private var impressionLogged: Boolean = false

    /**
     * Calls callback at most once per call, and only when both the icon URL and the jump URL parse
     * to non-empty strings.
     */
    fun showAdPromotion(callback: (Promotion) -> Unit) {
        // shown when not closed, or when the promotion data changed since it was closed
        val showAd = (isAdClosed().not() ||
            ConfigManager.getInstance().getConfig("home_ad_promotion", "").let {
                val encode = ShareDispatcher.getInstance().encode(it)
                // A stored encoding that differs from the current config's encoding counts as new
                // data and overrides a closed state.
                if (NoAccountPrefs.getStringWithDefault(Evernote.getAppContext(), "sp_key_ad_promotion_data", "") != encode) {
                    return@let true
                }
                return@let false
            }) && hasValidIcon()

        if (showAd) {
            val text = ConfigManager.getInstance().getConfig("home_ad_promotion", "")
            val iconUrl = if (text.isNotEmpty().not()) {
                ""
            } else {
                runCatching {
                    // Needs the nesting icon → 3x → light; for
                    // {"url":"u","icon":{"3x":{"light":"i"}}} this gives "i", and any missing
                    // level or bad JSON gives "".
                    JSONObject(text).getJSONObject("icon").getJSONObject("3x").optString("light")
                }.getOrElse { e ->
                    ""
                }
            }
            val text2 = ConfigManager.getInstance().getConfig("home_ad_promotion", "")
            val jumpUrl = if (text2.isNotEmpty().not()) {
                ""
            } else {
                runCatching {
                    // optString yields "" when "url" is absent, which then blocks the callback
                    // below.
                    JSONObject(text2).optString("url")
                }.getOrElse { e ->
                    ""
                }
            }

            if (iconUrl.isNotEmpty() && jumpUrl.isNotEmpty()) {
                callback(Promotion(jumpUrl, iconUrl))

                val getConfig = ConfigManager.getInstance().getConfig("home_ad_promotion", "")
                val encode = ShareDispatcher.getInstance().encode(getConfig)
                // Runs after the callback, so the encoding saved here is what the next call
                // compares against, and a closed banner reopens only when the config changes
                // again.
                if (NoAccountPrefs.getStringWithDefault(Evernote.getAppContext(), "sp_key_ad_promotion_data", "") != encode) {
                    NoAccountPrefs.putString(Evernote.getAppContext(), "sp_key_ad_promotion_data", encode)
                    if (isAdClosed()) {
                        NoAccountPrefs.putBoolean(Evernote.getAppContext(), "sp_key_close_ad_promotion", false)
                    }
                }

                if (impressionLogged.not()) {
                    Tracker.trackEvent("corner_mark", "show", " ", null)
                    impressionLogged = true
                }
            }
        }
    }

    private fun hasValidIcon(): Boolean {
        val text = ConfigManager.getInstance().getConfig("home_ad_promotion", "")
        if (text.isNotEmpty().not()) {
            return false
        }
        return runCatching {
            val optString = JSONObject(text).getJSONObject("icon").getJSONObject("3x").optString("light")
            optString.isNullOrEmpty().not()
        }.getOrDefault(false)
    }

    /**
     * The click is tracked before the URL check, so an empty jumpUrl is still counted and then
     * only shows the something_went_wrong toast.
     */
    fun handleClick(context: Context, jumpUrl: String) {
        Tracker.trackEvent("corner_mark", "click", " ", null)

        if (jumpUrl.isNotEmpty()) {
            val exceptionOrNull = runCatching {
                // Supported deep links open in-app against the default account's info; any other
                // URL opens as a promo page in WebActivity.
                if (DeepLinkHandler.isSupportedUrl(jumpUrl)) {
                    val data = AppComponents.defaultAccount().info()
                    val deepLinkIntent = DeepLinkHandler.getIntentForDeepLink(data.account, context, jumpUrl)
                    context.startActivity(deepLinkIntent)
                } else {
                    val promoIntent = WebActivity.createPromoIntent(context, Uri.parse(jumpUrl), null)
                    context.startActivity(promoIntent)
                }
            }.exceptionOrNull()
            // Any failure while reading the account, building the intent or starting the activity
            // ends here with a retry toast, plus a log line at level 6 when that level is enabled.
            if (exceptionOrNull != null) {
                ToastUtils.showShortMessage(com.obnevio.evertask.R.string.please_try_again_later)
                val logger2 = Logger2.instance
                val enabled = logger2.isEnabled(6, null)
                if (enabled) {
                    Logger2.instance.log(6, null, null, "goBuy throw exception: ${exceptionOrNull.message}")
                }
                return
            }
            return
        }
        ToastUtils.showShortMessage(com.obnevio.evertask.R.string.something_went_wrong)
    }

    /**
     * Returns the persisted close flag, false when never stored; showAdPromotion resets it to
     * false when the promotion data changes.
     */
    fun isAdClosed(): Boolean {
        return NoAccountPrefs.getBoolean4(Evernote.getAppContext(), "sp_key_close_ad_promotion", false)
    }
}

/*
 * Builds an authenticated tomato statistics page URL for the current account and opens it in
 * WebActivity. The host comes from the account's service URL, the language from the first system
 * locale, the theme from the dark-theme flag and the token from the auth cookie.
 */
package app.tomato

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.text.TextUtils
import androidx.core.os.ConfigurationCompat
import com.evernote.ui.WebActivity
import com.evernote.util.ChinaNetworkUtil
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.utils.ThemeUtils

object TomatoStatisticsHelper {
    private fun buildStatisticsUrl(tomatoStatistics: StatisticsPeriod): String {
        val uri = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
        val account = AppComponents.accountManager().account

        val statisticsUrl = Uri.parse(account.info().serviceUrl).let {uri->
            uri.scheme + "://static." + uri.host
        }

        val lang = if (ChinaNetworkUtil.isChineseLocale(uri)) {
            "zh-CN"
        } else {
            "en-US"
        }
        val theme = if (ThemeUtils.isDarkTheme) {
            "dark"
        } else {
            "default"
        }
        val token = AppComponents.cookieUtil().getAuthCookieValue(account)

        // An empty or null token throws here, and createStatisticsIntent passes the exception on
        // to its caller.
        if (TextUtils.isEmpty(token)) {
            throw IllegalStateException("The auth token for the account " + account + " shouldn't be empty")
        }
        val target = Uri.parse(statisticsUrl)
            .buildUpon().appendPath("tomato")
            .appendPath(tomatoStatistics.value)
            .appendQueryParameter("lang", lang)
            .appendQueryParameter("theme",theme )
            .appendQueryParameter("token",token).toString()
        return target
    }

    fun createStatisticsIntent(
        context: Context,
        tomatoStatistics: StatisticsPeriod
    ) = WebActivity.createTomatoStatsIntent(
        context,
        Uri.parse(buildStatisticsUrl(tomatoStatistics))
    )

    fun openStatisticsSafely(
        context: Context,
        tomatoStatistics: StatisticsPeriod
    ) {
        // runCatching also catches the IllegalStateException from a missing token and any
        // startActivity failure, showing a toast instead of crashing.
        kotlin.runCatching {
            context.startActivity(createStatisticsIntent(context, tomatoStatistics))
        }.onFailure {
            ToastUtils.showShortMessage(R.string.something_went_wrong)
        }
    }
}

/*
 * Maps custom-scheme deep link urls to what the app should do with them. getActionForLink gives a
 * numeric code for close, logout and purchase links. getIntentForDeepLink builds the Intent for a
 * screen link, and for a few links it acts directly and returns null. isSupportedUrlForFlags
 * decides from prefixes alone whether a url counts as a deep link, and the getXFromUrl helpers
 * pull purchase parameters out of query strings. Every check is a plain string prefix test, and
 * every query value comes from UrlQueryUtils.parseUrlQueryParamsSafe. overrideUrlLoading ties
 * these together for web placements: it runs the url through DrasaNexManager preprocessing and
 * UrlHandler, then cleans up the placement when the url is not handled.
 */
package app.deeplink

import activation.ActivationResult
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Bundle
import android.os.UserManager
import android.text.TextUtils
import billing.BillingProvider
import com.evernote.Evernote
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.GoogleBillingFragment
import com.evernote.billing.TransparentBillingActivity
import com.evernote.billing.WebBilling
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.messages.ExploreEvernoteActivity
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import com.evernote.util.ResponseModel
import com.evernote.util.UrlQueryUtils
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.freetrial.ui.TimeFreeTrialActivity
import com.obnevio.library.LibraryActivity
import com.obnevio.login.LoginUtil
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.promotion.AddCalendarEventActivity
import com.obnevio.space.VelviTraActivity
import com.obnevio.task.TaskActivity
import com.obnevio.task.calendar.EventDetailActivity
import com.obnevio.task.calendar.common.CalendarViewType
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.main.MainTab
import com.obnevio.vip.ui.PrivilegeActivity
import com.obnevio.vip.ui.TimePaymentActivity
import app.drasanex.DrasaNexManager
import java.lang.ref.WeakReference
import logging.Logger2 as Logger
import navigation.ActivityIntents
import commdata.CommPlacement
import app.auth.ServiceLevel
import snote.SNoteConstants
import launcher.TierLauncher
import tomatostate.TomatoState
import app.tomato.StatisticsPeriod
import app.tomato.TomatoStatisticsHelper
import ai.ShardUrls

object DeepLinkHandler {
    /**
     * Flags value with no bits set, for callers of the methods that take flags. Its effect depends
     * only on how ActivationResult.matches treats it.
     */
    const val NO_FLAGS: Int = 0

    /** The flags a link is handled with when it comes from the OEM engine's message screen. */
    const val OEMENGINE_MESSAGE_ACTIVITY: Int = 3
    private val LOG: Logger = Logger.create(DeepLinkHandler::class.java)

    // region Public API
    // Result codes: 1 = close, 2 = logout, 3 = start purchase, 4 = no action
    @JvmStatic
    fun getActionForLink(
        url: String,
        billingFragment: BillingFragmentInterface?,
        billingProvider: BillingProvider?,
        flags: Int
    ): Int {
        // The close check runs before any flag test, so a close link under either scheme yields 1
        // whatever the flags or billing objects are. Because this is a prefix match, anything that
        // starts with the close path, such as the path followed by a query, also returns 1.
        if (url.startsWith("evernote://close") || url.startsWith("obnevio://close")) {
            return 1
        }
        // The choice-screen links below are recognised only when ActivationResult.matches accepts
        // 2 for the given flags. Otherwise every url that is not a close link falls through to 4.
        if (ActivationResult.matches(
                2,
                flags
            )
        ) {
            // The three choice paths are tried in the order close, logout, purchase. Each uses
            // startsWith, so a query string after the path does not stop the match.
            if (url.startsWith("evernote://choice/close") || url.startsWith(
                    "obnevio://choice/close"
                )
            ) {
                // close button deep link
                return 1
            } else if (url.startsWith("evernote://choice/logout") || url.startsWith(
                    "obnevio://choice/logout"
                )
            ) {
                // logout button deep link
                return 2
            } else if (url.startsWith("evernote://choice/purchase") || url.startsWith(
                    "obnevio://choice/purchase"
                )
            ) {
                // buy button deep link
                if (!TextUtils.isEmpty(getInternalSkuForPurchaseFromUrl(url))) {
                    // Google purchases need both a GoogleBillingFragment and the GOOGLE provider;
                    // identity comparison is reliable for enum constants. Example:
                    // serviceLevel=plus&subscriptionPeriod=monthly yields "plus_1mon", so with
                    // Google billing this returns 3. With the WEB provider it only logs and moves
                    // on to the item-code check.
                    if (billingFragment !is GoogleBillingFragment
                        || BillingProvider.GOOGLE !== billingProvider
                    ) {
                        LOG.warn("getActionForLink - found purchaseSku but not GOOGLE billing", null)
                    } else {
                        LOG.info("getActionForLink - returning START_PURCHASE for GOOGLE", null)
                        return 3
                    }
                }
                // This check runs even when a Google SKU was found but billing did not fit. A url
                // that carries both a valid level/period pair and an itemCode can therefore still
                // start a purchase through web billing.
                if (!TextUtils.isEmpty(getItemCodeFromUrl(url))) {
                    if (billingFragment !is WebBilling
                        || BillingProvider.WEB !== billingProvider
                    ) {
                        LOG.warn("getActionForLink - found itemCode but not WEB billing", null)
                    } else {
                        LOG.info("getActionForLink - returning START_PURCHASE for WEB", null)
                        return 3
                    }
                }
                // could not get valid internalSku or itemCode out of url
            }
        }
        // Reached for unmatched urls, for choice links when the flags do not match, and for
        // purchase links where neither billing path applies.
        return 4
    }

    /**
     * Checks prefixes one after another and returns at the first match, so the order of the blocks
     * decides which handler wins. A null result means that no prefix matched, that a required
     * parameter was missing, or that the link was acted on directly and there is nothing to
     * launch. The account is dereferenced with !! only in the upgrade branch; other branches pass
     * it on as is.
     */
    @JvmStatic
    fun getIntentForDeepLink(account: BaseAccount?, context: Context, url: String): Intent? {
        if (url.startsWith("evernote://commeng/purchase") || url.startsWith("obnevio://commeng/purchase")) {
            // Checkout links need an itemCode. getValue cannot throw here because containsKey was
            // checked first.
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            if (queryParams.containsKey("itemCode")) {
                val itemCode = queryParams.getValue("itemCode")
                val checkoutIntent = TransparentBillingActivity.createIntent(
                    context,
                    itemCode,
                    null
                )
                return checkoutIntent
            }
            // Without an itemCode the caller gets null and nothing is launched; the error log is
            // the only trace.
            LOG.error("No itemCode found when handling CE_CHECKOUT", null)
            return null
        }

        // Instead of returning an intent, this launches the task home screen directly through
        // LauncherApps, for the first profile that UserManager reports. Any failure, such as an
        // empty profile list or a missing system service, is caught and printed, and null is
        // returned either way.
        if ((url.startsWith("evertask://openApp"))) {
            try {
                val launcherApps =
                    context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                val manager =
                    context.getSystemService(Context.USER_SERVICE) as UserManager
                launcherApps.startMainActivity(
                    ComponentName(
                        context.getPackageName(), "com.evernote.task.ui.activity.TaskHomeActivity"
                    ), manager.getUserProfiles()[0], null, null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        if (url.startsWith("evertask://tasktemplate")) {
            // With no query at all the task home opens. Otherwise a web page is built from the
            // ShardUrls base, the tempId value and the current user's time service level. Example:
            // tempId=7 with level 2 gives the base followed by
            // "/list-template/detail?tempId=7&level=2".
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            val intent: Intent
            if (queryParams.isEmpty()) {
                intent = Intent(context, TaskHomeActivity::class.java)
            } else {
                val templateDetailUrl = (ShardUrls.baseUrl() +
                        "/list-template/detail" +
                        "?tempId=" + queryParams.get("tempId") +
                        "&level=" + AppComponents.accountManager().account.info().timeServiceLevel.level)
                intent = WebActivity.createBasicIntent(context, Uri.parse(templateDetailUrl))
                // These extras make WebActivity show its header with left-icon style 1.
                intent.putExtra("EXTRA_SHOW_HEADER", true)
                intent.putExtra("EXTRA_LEFT_ICON_STYLE", 1)
            }
            return intent
        }

        if ((url.startsWith("evertask://freetrial"))) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            // A missing offerCode becomes the empty string, so the OfferCode extra is always
            // present on the free-trial intent.
            val offerCode = queryParams.getOrDefault("offerCode", "")
            val intent = Intent(context, TimeFreeTrialActivity::class.java).putExtra("OfferCode", offerCode)
            return intent
        }

        // Six task-screen links share one Intent. Their prefixes do not overlap, so exactly one of
        // the sub-branches below fills it in before it is returned.
        if (url.startsWith("evertask://openTask") ||
                (url.startsWith("evertask://openCalendar") || url.startsWith("evertask://openEvent") || url.startsWith(
                    "evertask://openTomatoFocus"
                )) || url.startsWith("evertask://openTomatoStatistics") || url.startsWith("evertask://openCashier")
        ) {
            var intent = Intent()
            if (url.startsWith("evertask://openEvent")) {
                val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
                val eventId = queryParams.get("id")
                // A missing startTime or endTime falls back to the current time. A non-numeric
                // value such as "abc" makes toLong throw, and runCatching also falls back to the
                // current time.
                val startTime = runCatching { queryParams.get("startTime")?.toLong() ?: System.currentTimeMillis() }
                    .getOrElse { System.currentTimeMillis() }
                val endTime = runCatching { queryParams.get("endTime")?.toLong() ?: System.currentTimeMillis() }
                    .getOrElse { System.currentTimeMillis() }
                // 任务中找不到对应 id 的 event 则 跳转到日历列表 页
                val event = ScheduleEventDbHelper().findEventByGuid(eventId.orEmpty())
                if (event == null) {
                    intent.setClass(context, TaskHomeActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("EXTRA_TAB_ID", MainTab.TAB_CALENDAR.value)
                    bundle.putInt("extra_view_type_id", CalendarViewType.LIST.value)
                    intent.putExtras(bundle)
                } else {
                    // Replaces the shared Intent with the one the detail screen builds for this
                    // event and time range.
                    intent = EventDetailActivity.createIntent(context, eventId.orEmpty(), startTime, endTime)
                }
            }
            if (url.startsWith("evertask://openTask")) {
                // Opens task home on the task tab; no query parameters are read.
                intent.setClass(context, TaskHomeActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("EXTRA_TAB_ID", MainTab.TAB_TASK.value)
                intent.putExtras(bundle)
            }
            if (url.startsWith("evertask://openCalendar")) {
                intent.setClass(context, TaskHomeActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("EXTRA_TAB_ID", MainTab.TAB_CALENDAR.value)
                val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
                // Known view names map to their view type, and any other value, for example
                // "year", maps to LIST. Without a view key no view extra is added, so the screen
                // keeps its own default.
                if (queryParams.containsKey("view")) {
                    val calendarVieType = when (queryParams["view"]) {
                        "day" -> CalendarViewType.DAY
                        "week" -> CalendarViewType.WEEK
                        "list" -> CalendarViewType.LIST
                        "month" -> CalendarViewType.MONTH
                        else -> CalendarViewType.LIST
                    }
                    bundle.putInt("extra_view_type_id", calendarVieType.value)
                }
                intent.putExtras(bundle)
            }
            if (url.startsWith("evertask://openTomatoFocus")) {
                intent.setClass(context, TaskHomeActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("EXTRA_TAB_ID", MainTab.TAB_TOMATO.value)
                val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
                // Only state=default adds an extra, and it stores the enum ordinal of
                // TOMATO_READY. Any reordering of TomatoState therefore changes the number
                // receivers read.
                if (queryParams.containsKey("state")) {
                    if (queryParams.get("state") == "default") {
                        bundle.putInt(
                            "EXTRA_TOMATO_STATE",
                            TomatoState.TOMATO_READY.ordinal
                        )
                    }
                }
                intent.putExtras(bundle)
            }

            if (url.startsWith("evertask://openCashier")) {
                val userInfo = AppComponents.accountManager().account.info()
                // PLUS subscribers go to the privilege screen with TARGET_PRIVILEGE_NUM set to 0.
                // Every other service level goes to the payment screen.
                if (userInfo.getServiceLevel() == ServiceLevel.PLUS) {
                    intent.setClass(context, PrivilegeActivity::class.java)
                    intent.putExtra(
                        "TARGET_PRIVILEGE_NUM",
                        0
                    )
                } else {
                    intent.setClass(context, TimePaymentActivity::class.java)
                }
            }

            if (url.startsWith("evertask://openTomatoStatistics")) {
                val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
                // "day", "week" and "month" pick their periods. "default", any other value and a
                // missing key all give STATISTICS_TOTAL.
                val period =
                    if (queryParams.containsKey("view")) {
                        when (queryParams.get("view")) {
                            "day" -> StatisticsPeriod.STATISTICS_DAY
                            "week" -> StatisticsPeriod.STATISTICS_WEEK
                            "month" -> StatisticsPeriod.STATISTICS_MONTH
                            "default" ->
                                // no specific period indicated
                                StatisticsPeriod.STATISTICS_TOTAL

                            else -> // no specific period indicated
                                StatisticsPeriod.STATISTICS_TOTAL
                        }
                    } else {
                        // no specific period indicated
                        StatisticsPeriod.STATISTICS_TOTAL
                    }
                // Replaces the shared Intent with the statistics helper's own intent for the
                // chosen period.
                intent = TomatoStatisticsHelper.createStatisticsIntent(context, period)
            }
            return intent
        }

        // Upgrade links for three tiers under both schemes; the tier comes from the path and the
        // offer from the query.
        if (url.startsWith("evernote://upgradeToProfessional") || url.startsWith(
                "evernote://upgradeToPremium"
            ) || url.startsWith("evernote://upgradeToPlus") || url.startsWith(
                "obnevio://upgradeToProfessional"
            ) || url.startsWith("obnevio://upgradeToPremium") || url.startsWith(
                "obnevio://upgradeToPlus"
            )
        ) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            // The path picks the tier. Anything that is neither the professional nor the premium
            // path is treated as PLUS.
            var serviceLevel = if (url.startsWith("evernote://upgradeToProfessional") || url.startsWith(
                    "obnevio://upgradeToProfessional"
                )
            ) {
                ServiceLevel.PRO
            } else if (url.startsWith("evernote://upgradeToPremium") || url.startsWith(
                    "obnevio://upgradeToPremium"
                )
            ) {
                ServiceLevel.PREMIUM
            } else {
                ServiceLevel.PLUS
            }
            // Outside the China region a professional upgrade becomes premium, so
            // upgradeToProfessional opens the carousel at PREMIUM. From here on the account must
            // be non-null, because !! throws NullPointerException otherwise.
            if (serviceLevel == ServiceLevel.PRO && !account!!.info().isChinaRegion) {
                serviceLevel = ServiceLevel.PREMIUM
            }
            // With an offerCode, China-region accounts go to TierLauncher, and all other accounts
            // go to the tier carousel at the chosen level with that offer code.
            if (queryParams.containsKey("offerCode")) {
                if (account!!.info().isChinaRegion) {
                    // In the China region every combination of promoCode, activityCode and
                    // incentiveRevokable ends in TierLauncher.buildIntent called with the
                    // offerCode alone.
                    if (queryParams.containsKey("promoCode") && queryParams.containsKey("activityCode") && queryParams.containsKey(
                            "incentiveRevokable"
                        )
                    ) {
                        val offerCode = queryParams.get("offerCode")
                        val promoCode = queryParams.get("promoCode")
                        val activityCode = queryParams.get("activityCode")
                        val incentiveRevokable =
                            "true" == queryParams.get("incentiveRevokable")
                        return TierLauncher.buildIntent(offerCode)
                    } else if (queryParams.containsKey("promoCode")) {
                        val offerCode = queryParams.get("offerCode")
                        val promoCode = queryParams.get("promoCode")
                        return TierLauncher.buildIntent(offerCode)
                    } else {
                        val offerCode = queryParams.get("offerCode")
                        return TierLauncher.buildIntent(offerCode)
                    }
                } else {
                    return TierCarouselActivity.createTierIntent(
                        account,
                        context,
                        true,
                        serviceLevel,
                        queryParams.get("offerCode")
                    )
                }
            } else {
                // A missing offerCode is logged, and execution continues to the defaults below
                // with the literal offer code "engine".
                LOG.warn("getIntentForDeepLink - UPGRADE_TO_PREMIUM_PREFIX url missing offer code query param", null)
            }
            // The same region split as above, using the "engine" offer code.
            if (account!!.info().isChinaRegion) {
                return TierLauncher.buildIntent("engine")
            } else {
                return TierCarouselActivity.createTierIntent(
                    account,
                    context,
                    true,
                    serviceLevel,
                    "engine"
                )
            }
        }

        if (url.startsWith("evertask://openWebActivity")) {
            // The url parameter is opened through WebActivity.createCookieIntent.
            // isSupportedUrlForFlags first requires a valid url parameter for this prefix, so
            // callers that check support first do not reach this point without one.
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            val intent = WebActivity.createCookieIntent(
                context,
                Uri.parse(
                    queryParams.get("url")
                ),
                true,
                true
            )
            if (queryParams.containsKey("title")) {
                intent.putExtra("EXTRA_TITLE", queryParams.get("title"))
            }
            // can_share is compared ignoring case, so "TRUE" enables sharing. The header is shown
            // whenever the key is present, even when its value is "false".
            if (queryParams.containsKey("can_share")) {
                intent.putExtra(
                    "can_share_extra",
                    queryParams.get("can_share").equals(
                        "true",
                        ignoreCase = true
                    )
                )
                intent.putExtra("EXTRA_SHOW_HEADER", true)
            }
            return intent
        }

        if (url.startsWith("evernote://upgradeViaWebActivity") || url.startsWith(
                "obnevio://upgradeViaWebActivity"
            )
        ) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            val sku = queryParams.get("itemCode")
            val offerCode = queryParams.get("offerCode")
            // itemCode together with offerCode opens the subscriptions page. An offerCode alone
            // opens the upgrade page with that code, and otherwise the upgrade page opens with
            // null. An itemCode without an offerCode is ignored.
            if (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(offerCode)) {
                return WebActivity.createSubscriptionsIntent(
                    account,
                    context,
                    sku,
                    offerCode
                )
            } else if (!TextUtils.isEmpty(offerCode)) {
                return WebActivity.createUpgradeIntent(account, context, offerCode)
            } else {
                return WebActivity.createUpgradeIntent(account, context, null)
            }
        }

        if (url.startsWith("evernote://newNote") || url.startsWith(
                "obnevio://newNote"
            )
        ) {
            // An implicit intent identified only by its action string; no component is set, so
            // manifest intent filters decide which screen receives it.
            return Intent("com.obnevio.action.CREATE_NEW_NOTE")
        }

        if (url.startsWith("evernote://mindmap") || url.startsWith(
                "obnevio://mindmap"
            )
        ) {
            val intent = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
            // Tags the new note with the mind-map content class so the receiver creates that kind
            // of note.
            intent.putExtra(
                "CONTENT_CLASS",
                SNoteConstants.CONTENT_CLASS_MIND_mapping
            )
            return intent
        }

        if (url.startsWith("evernote://create_supernote") || url.startsWith(
                "obnevio://create_supernote"
            )
        ) {
            return Intent("com.obnevio.action.SUPER_NOTE").apply {
                // Marks the super-note request as coming from a shortcut source.
                putExtra("SOURCE", SNoteConstants.SOURCE_SHORTCUT)
            }
        }

        if (url.startsWith("evernote://exploreEvernote") ||
            url.startsWith("obnevio://exploreEvernote")
        ) {
            return Intent(context, ExploreEvernoteActivity::class.java)
        }

        if (url.startsWith("evernote://space") ||
            url.startsWith("obnevio://space")
        ) {
            return Intent(context, VelviTraActivity::class.java)
        }
        if (url.startsWith("evernote://library") ||
            url.startsWith("obnevio://library")
        ) {
            return Intent(context, LibraryActivity::class.java)
        }
        if (url.startsWith("evernote://invite") ||
            url.startsWith("obnevio://invite")
        ) {
            return Intent(context, MineMessageActivity::class.java).apply {
                // Opens the message screen with a fixed fragment id that selects what it shows.
                putExtra("FRAGMENT_ID", 3750)
            }
        }

        if (url.startsWith("evernote://camera") || url.startsWith(
                "obnevio://camera"
            )
        ) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            val intent =
                Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
            // The type value is passed through unvalidated as CAMERA_OCR_KEY. Without a type key
            // the camera opens with no extra.
            if (queryParams.containsKey("type")) {
                intent.putExtra(
                    "CAMERA_OCR_KEY",
                    queryParams.get("type")
                )
            }
            return intent
        }

        if (url.startsWith("evernote://clipperEducation") || url.startsWith(
                "obnevio://clipperEducation"
            )
        ) {
            return Intent(context, ClipperEducationDialogActivity::class.java)
        }

        if (url.startsWith("evernote://register") || url.startsWith(
                "obnevio://register"
            )
        ) {
            val intent = Intent(context, LandingActivityV7::class.java)
            // Marks the landing screen as opened from a deep link helper, the same extra the
            // note-list branch sets.
            intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            if (queryParams.containsKey("action")) {
                val action = queryParams.get("action")
                // Only "login" and "register" set a landing target. Other values are logged, and
                // the landing screen opens with no target.
                if ("login" == action) {
                    intent.putExtra("EXTRA_LAND_ON_LOGIN", true)
                } else if ("register" == action) {
                    intent.putExtra("EXTRA_LAND_ON_REGISTER", true)
                } else {
                    LOG.warn(
                        "getIntentForDeepLink - unsupported value for REGISTER_ACTION_QUERY_PARAM_KEY: $action",
                        null
                    )
                }
            }
            if (queryParams.containsKey("group")) {
                // group must parse as an int. A value such as "a" makes parseInt throw
                // NumberFormatException, which is logged, and the extra is left out.
                try {
                    intent.putExtra(
                        "EXTRA_OVERRIDE_LANDING_GROUP",
                        Integer.parseInt(queryParams.get("group"))
                    )
                } catch (e: Exception) {
                    LOG.warn(
                        "getIntentForDeepLink - exception thrown parsing REGISTER_LANDING_GROUP_QUERY_PARAM_KEY: ",
                        e
                    )
                }
            }
            return intent
        }

        if (url.startsWith("evernote://allNotes") || url.startsWith(
                "evernote://notebooks"
            ) || url.startsWith("obnevio://allNotes") || url.startsWith(
                "obnevio://notebooks"
            )
        ) {
            // Only the allNotes prefixes set these flags, and notebooks links take the else
            // branch. notebookName is therefore honoured only for notebooks links.
            val isEvernote = url.startsWith("evernote://allNotes")
            val isObnevio = url.startsWith("obnevio://allNotes")
            val intent = if (isEvernote || isObnevio) {
                ActivityIntents.allNotes(context)
            } else {
                ActivityIntents.notebooks(context)
            }
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            // Example: notebooks?notebookName=Work&skittle=open sets AUTO_OPEN_NOTEBOOK_NAME to
            // "Work" and AUTO_OPEN_NOTEBOOK_WITH_SKITTLE to true, and then AUTO_OPEN_SKITTLE_EXTRA
            // to true in the check below.
            if (!isEvernote && !isObnevio && queryParams.containsKey("notebookName")) {
                intent.putExtra(
                    "AUTO_OPEN_NOTEBOOK_NAME",
                    queryParams.get("notebookName")
                )
                // with a notebook name, also check whether the skittle should open with it
                if (queryParams.containsKey("skittle")) {
                    intent.putExtra(
                        "AUTO_OPEN_NOTEBOOK_WITH_SKITTLE",
                        ("open" == queryParams.get("skittle"))
                    )
                }
            }
            // Applies to both the allNotes and notebooks links. Only the exact value "open"
            // counts.
            if (queryParams.containsKey("skittle") && ("open" == queryParams.get(
                    "skittle"
                ))
            ) {
                intent.putExtra(
                    "AUTO_OPEN_SKITTLE_EXTRA",
                    true
                )
            }
            if (queryParams.containsKey("_from")) {
                val from = queryParams.get("_from")
                // _from=calendar records a tracking event. The intent itself is unchanged.
                if (!TextUtils.isEmpty(from) && "calendar" == from) {
                    Tracker.trackEvent(
                        "2020_double_11_promotion",
                        "click_calendar_open_app",
                        "",
                        null
                    )
                }
            }
            intent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)
            return intent
        }

        if (url.startsWith("evernote://discoverPublicNotebook") || url.startsWith(
                "obnevio://discoverPublicNotebook"
            )
        ) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing TaskHomeActivity forward and finishes any
            // activities above it, and NO_ANIMATION suppresses the transition. It uses the same
            // FRAGMENT_ID as the openDiscoveryList branch.
            return Intent(context, TaskHomeActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("FRAGMENT_ID", 6375)
        }

        if (url.startsWith("evernote://todoLists") || url.startsWith(
                "obnevio://todoLists"
            )
        ) {
            val intent: Intent
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            // With no query the task home opens. Otherwise TaskActivity opens, and create and
            // choice are copied as raw strings only when present.
            if (queryParams.isEmpty()) {
                intent = Intent(context, TaskHomeActivity::class.java)
            } else {
                intent = Intent()
                intent.setClass(context, TaskActivity::class.java)
                if (queryParams.containsKey("create")) {
                    intent.putExtra(
                        "create",
                        queryParams.get("create")
                    )
                }
                if (queryParams.containsKey("choice")) {
                    intent.putExtra(
                        "choice",
                        queryParams.get("choice")
                    )
                }
            }
            return intent
        }

        // This branch does not look at flags. Whether callers treat these links as supported is
        // decided by isSupportedUrlForFlags.
        if (url.startsWith("evernote://choice/purchase") || url.startsWith(
                "obnevio://choice/purchase"
            )
        ) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            // A missing offerCode becomes "choice_screen". A present but empty value is replaced
            // with the same stub below, so nonNullOfferCode is never empty.
            val offerCode =
                if (queryParams.containsKey("offerCode")) queryParams.get(
                    "offerCode"
                ) else "choice_screen"
            val nonNullOfferCode: String
            if (TextUtils.isEmpty(offerCode)) {
                LOG.warn("getIntentForDeepLink - offer code pulled from url is empty; defaulting to stub", null)
                nonNullOfferCode = "choice_screen"
            } else {
                nonNullOfferCode = offerCode!!
            }
            var serviceLevel: ServiceLevel? = null

            // a contextual offer code ignores the serviceLevel parameter
            if (!TextUtils.isEmpty(nonNullOfferCode)) {
                // Offer codes that start with "ctxt_" skip the serviceLevel parameter. Otherwise
                // the validated level maps, ignoring case, to a tier, and a missing level leaves
                // null for the carousel to handle. Example: offerCode=abc&serviceLevel=Premium
                // gives PREMIUM, while offerCode=ctxt_abc&serviceLevel=premium gives null.
                if (!nonNullOfferCode.startsWith("ctxt_")) {
                    val serviceLevelString = getServiceLevelFromUrl(url)
                    if (!TextUtils.isEmpty(serviceLevelString)) {
                        if (serviceLevelString.equals(
                                "plus",
                                ignoreCase = true
                            )
                        ) {
                            serviceLevel = ServiceLevel.PLUS
                        } else if (serviceLevelString.equals(
                                "premium",
                                ignoreCase = true
                            )
                        ) {
                            serviceLevel = ServiceLevel.PREMIUM
                        } else if (serviceLevelString.equals(
                                "professional",
                                ignoreCase = true
                            )
                        ) {
                            serviceLevel = ServiceLevel.PRO
                        } else {
                            LOG.warn("getIntentForDeepLink - unhandled service level in url = $serviceLevelString", null)
                        }
                    }
                } else {
                    LOG.info("getIntentForDeepLink - offer code is contextual; ignoring service level query param", null)
                }
            }
            val tierCarouselIntent = TierCarouselActivity.createTierIntent(
                account,
                context,
                true,
                serviceLevel,
                nonNullOfferCode
            )
            // Marks the finished carousel intent as coming from the choice screen, after it has
            // been created.
            TierCarouselActivity.addFromChoiceScreenToIntent(tierCarouselIntent)
            return tierCarouselIntent
        }

        // mobile number binding
        if (url.startsWith("evernote://mobileBinding") || url.startsWith(
                "obnevio://mobileBinding"
            )
        ) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            // from falls back to "deeplink" when it is missing or empty.
            return LoginUtil.createMobileBindingIntent(
                context,
                queryParams.get("from").let { if (it.isNullOrEmpty()) "deeplink" else it }
            )
        }
        if (url.startsWith("evernote://update") || url.startsWith(
                "obnevio://update"
            )
        ) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            val pkgName: String
            // When pkg equals the first literal and the application context's package name equals
            // its package literal, that package is used. Every other case uses the other package.
            pkgName = if (NullSafeStrings.contentEquals(queryParams.get("pkg"), "evernote")) {
                if (NullSafeStrings.contentEquals(
                        Evernote.getAppContext().packageName,
                        "com.evernote"
                    )
                ) "com.evernote" else "com.obnevio"
            } else {
                "com.obnevio"
            }
            // Asks ResponseModel to check for a channel update directly, so no intent is built.
            // Control continues past this block, none of the later prefixes can match an update
            // url, and the method ends by returning null.
            ResponseModel.checkChannelUpdate(
                context,
                pkgName,
                1
            )
        }

        if (url.startsWith("obnevio://openDiscoveryNoteDetail")) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            val guid = queryParams["noteGuid"]
            val uid = queryParams["userId"]
            val widgetUrl = queryParams["widgetUrl"]
            // Without a widgetUrl the generic detail screen gets the guid and the full original
            // url. With one, the widget intent is built from the guid and widgetUrl. Both paths
            // pass 3 as the origin value.
            if (TextUtils.isEmpty(widgetUrl)) {
                val intent = Intent(context, EverHubNoteDetailWebActivity::class.java)
                intent.putExtra("extra_data_type", 2)
                intent.putExtra("extra_origin_url", url)
                intent.putExtra("extra_guid", guid)
                intent.putExtra("from_param", 3)
                return intent
            } else {
                return EverHubNoteDetailWebActivity.createWidgetIntent(
                    context,
                    guid,
                    widgetUrl,
                    3
                )
            }
        }

        if (url.startsWith("obnevio://openDiscoveryList")) {
            // Same FRAGMENT_ID as the discoverPublicNotebook branch, but with no activity flags.
            return Intent()
                .putExtra("FRAGMENT_ID", 6375)
                .setClass(context, TaskHomeActivity::class.java)
        }

        if (url.startsWith("obnevio://discovery/subject")) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            // The guid is null when absent and is passed through unchanged.
            val guid = queryParams["guid"]
            return EverhubTopicListActivity.createIntent(
                context, guid
            )
        }
        // The prefix includes the query, so only urls whose query begins with from=calendar match.
        // A query such as ?x=1&from=calendar does not match.
        if (url.startsWith("obnevio://addCalendarEvent?from=calendar")) {
            return Intent(context, AddCalendarEventActivity::class.java)
        }
        if (url.startsWith("obnevio://superTemplate")) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            // promo is true only for the exact, case-sensitive value "true", unlike can_share
            // above. The three ids are passed as raw strings that may be null.
            val isPromo = queryParams["promo"] == "true"
            val seriesId = queryParams["seriesId"]
            val subseriesId = queryParams["subseriesId"]
            val templateId = queryParams["templateId"]
            return TemplateGalleryActivity.buildSupernoteIntent(context, isPromo, seriesId, subseriesId, templateId)
        }

        // Reached when no prefix matched, and also after an update link has been handled.
        return null
    }

    /**
     * If the given url is for purchasing a subscription through Google billing we can handle, then return the
     * corresponding internal SKU for that purchase.
     *
     * @param url the url to use when looking for an internal SKU which corresponds to an in-app purchase
     * @return the in-app purchase SKU if the given url contains valid parameters; null otherwise
     */
    @JvmStatic
    fun getInternalSkuForPurchaseFromUrl(
        url: String?
    ): String? {
        // A null or empty url, or a url with no query parameters, returns null before any level or
        // period check.
        if (url.isNullOrEmpty()) {
            LOG.warn("getInternalSkuForPurchaseFromUrl - url is empty; returning null", null)
            return null
        }
        val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
        if (queryParams.isEmpty()) {
            LOG.warn("getInternalSkuForPurchaseFromUrl - queryParams is null or empty; returning null", null)
            return null
        }
        // getServiceLevelFromUrl parses the url again and returns null for anything other than
        // plus, premium or professional in any letter case.
        val serviceLevelString = getServiceLevelFromUrl(url)
        var subscriptionPeriodString: String? = null
        // The period is kept only when it is monthly or yearly, ignoring case. Any other value is
        // cleared, which leads to a null result below.
        if (queryParams.containsKey("subscriptionPeriod")) {
            subscriptionPeriodString =
                queryParams.get("subscriptionPeriod")
            // check to make sure the subscription period is valid
            if (subscriptionPeriodString != null) {
                if (!subscriptionPeriodString.equals(
                        "monthly",
                        ignoreCase = true
                    ) && !subscriptionPeriodString.equals(
                        "yearly",
                        ignoreCase = true
                    )
                ) {
                    LOG.warn("getInternalSkuForPurchaseFromUrl - clearing bad period = $subscriptionPeriodString", null)
                    subscriptionPeriodString = null
                }
            }
        }
        // Both values are needed; three levels times two periods give six SKUs. Example:
        // serviceLevel=PROFESSIONAL&subscriptionPeriod=Yearly returns "pro_one_1year", while
        // serviceLevel=plus alone returns null.
        if (!serviceLevelString.isNullOrEmpty() && !subscriptionPeriodString.isNullOrEmpty()) {
            var internalSku: String? = null
            if (serviceLevelString.equals("plus", ignoreCase = true)) {
                if (subscriptionPeriodString.equals("monthly", ignoreCase = true)) {
                    internalSku = "plus_1mon"
                } else if (subscriptionPeriodString.equals("yearly", ignoreCase = true)) {
                    internalSku = "plus_1year"
                }
            } else if (serviceLevelString.equals("premium", ignoreCase = true)) {
                if (subscriptionPeriodString.equals("monthly", ignoreCase = true)) {
                    internalSku = "premium_1mon"
                } else if (subscriptionPeriodString.equals("yearly", ignoreCase = true)) {
                    internalSku = "premium_1year"
                }
            } else if (serviceLevelString.equals("professional", ignoreCase = true)) {
                if (subscriptionPeriodString.equals("monthly", ignoreCase = true)) {
                    internalSku = "pro_one_1mon"
                } else if (subscriptionPeriodString.equals("yearly", ignoreCase = true)) {
                    internalSku = "pro_one_1year"
                }
            }
            // Logs when no SKU was chosen. internalSku is still returned, as null.
            if (TextUtils.isEmpty(internalSku)) {
                LOG.warn(
                    "getInternalSkuForPurchaseFromUrl - no match found for serviceLevel = $serviceLevelString; period = $subscriptionPeriodString",
                    null
                )
            }
            LOG.debug("getInternalSkuForPurchaseFromUrl - returning " + internalSku, null)
            return internalSku
        } else {
            LOG.warn("getInternalSkuForPurchaseFromUrl - serviceLevel and/or period are empty; returning null", null)
            return null
        }
    }

    /**
     * Given a in-app purchase intended url, scoop up the item code param and return it.
     *
     * @param url A in-app purchase url
     * @return the item code from the given url, extracted out via the itemCode query param;
     * null if the itemCode can't be parsed out cleanly
     */
    @JvmStatic
    fun getItemCodeFromUrl(url: String?): String? {
        if (url.isNullOrEmpty()) {
            LOG.warn("getItemCodeFromUrl - url is empty; returning null", null)
            return null
        }
        // An empty query returns null, and a missing key yields null from the map lookup. The
        // value is returned unvalidated, so an empty itemCode comes back empty, which
        // getActionForLink treats as absent through TextUtils.isEmpty.
        val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
        if (queryParams.isEmpty()) {
            LOG.warn("getItemCodeFromUrl - queryParams is null or empty; returning null", null)
            return null
        }
        val itemCode = queryParams.get(
            "itemCode"
        )
        LOG.debug("getItemCodeFromUrl - itemCode = " + itemCode, null)
        return itemCode
    }

    /**
     * Given a in-app purchase intended url, scoop up the offer code param and return it.
     *
     * @param url A in-app purchase url
     * @return the offer code from the given url, extracted out via the offerCode query param;
     * "choice_screen" if the url has no offerCode
     */
    @JvmStatic
    fun getOfferCodeFromUrl(url: String?): String? {
        if (url.isNullOrEmpty()) {
            LOG.warn("getServiceLevelFromUrl - url is empty; returning null", null)
            return null
        }
        val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
        // A present key is returned as stored, even when empty. Only a missing key gives
        // "choice_screen", unlike the choice branch of getIntentForDeepLink, which also replaces
        // empty values.
        val offerCode =
            if (queryParams.containsKey("offerCode")) queryParams.get(
                "offerCode"
            ) else "choice_screen"
        LOG.debug("getOfferCodeFromUrl - returning offer code = " + offerCode, null)
        return offerCode
    }

    /**
     * Given a CE choice screen checkout url, scoop up the service level param if it is valid and return it.
     *
     * @param url A in-app purchase url
     * @return the service level from the given url, extracted out via the serviceLevel query param, only if it is one of
     * the following: "plus", "premium", "professional"; null if the serviceLevel can't be parsed out cleanly
     */
    @JvmStatic
    private fun getServiceLevelFromUrl(
        url: String?
    ): String? {
        if (url.isNullOrEmpty()) {
            LOG.warn("getServiceLevelFromUrl - url is empty; returning null", null)
            return null
        }
        val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
        // The value is checked ignoring case but returned in its original casing, such as "Plus",
        // so callers must compare it with ignoreCase as they do here.
        var serviceLevelString = if (queryParams.containsKey(
                "serviceLevel"
            )
        ) queryParams.get("serviceLevel") else null
        if (serviceLevelString != null) {
            if (!serviceLevelString.equals(
                    "plus",
                    ignoreCase = true
                ) && !serviceLevelString.equals(
                    "premium",
                    ignoreCase = true
                ) && !serviceLevelString.equals(
                    "professional",
                    ignoreCase = true
                )
            ) {
                LOG.warn("getServiceLevelFromUrl - clearing bad service level = $serviceLevelString", null)
                serviceLevelString = null
            }
        }
        LOG.debug("getOfferCodeFromUrl - returning service level = " + serviceLevelString, null)
        return serviceLevelString
    }

    @JvmStatic
    fun isUpdateLink(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // Recognises the update prefix under either scheme, the same prefixes that
        // getIntentForDeepLink's update branch handles.
        return if (url.startsWith("evernote://update") || url.startsWith(
                "obnevio://update"
            )
        ) true else false
    }

    /**
     * Whether the url leads to any action in [getActionForLink].
     */
    @JvmStatic
    fun hasActionForLink(
        url: String?,
        billingFragment: BillingFragmentInterface?,
        billingProvider: BillingProvider?,
        flags: Int
    ): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        // 4 is getActionForLink's no-action code. The null or empty check comes first because
        // getActionForLink takes a non-null url.
        return getActionForLink(url, billingFragment, billingProvider, flags) != 4
    }

    /**
     * Treat the url as supported (vs unhandled) by the deep link
     * handling system.
     *
     * @param url what may be a deep link url
     * @return true if the handler treats the url as something it can deal
     * with; false if the app should treat the url as invalid deep
     * link content.
     */
    @JvmStatic
    fun isSupportedUrl(url: String?): Boolean {
        // Always checks with flags 1, so whether choice purchase links are supported depends on
        // how ActivationResult.matches treats 2 against 1.
        return isSupportedUrlForFlags(url, 1)
    }

    @JvmStatic
    fun isSupportedUrlForFlags(url: String?, flags: Int): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }

        // Choice purchase links are not in the list below, so they are supported only when this
        // flag check passes.
        if (ActivationResult.matches(
                2,
                flags
            ) && (url.startsWith("evernote://choice/purchase") || url.startsWith(
                "obnevio://choice/purchase"
            ))
        ) {
            return true
        }

        // The result depends only on whether the url parameter is valid, and the list below is not
        // consulted for this prefix.
        if (url.startsWith("evertask://openWebActivity")) {
            val queryParams = UrlQueryUtils.parseUrlQueryParamsSafe(url)
            return UrlQueryUtils.hasValidUrlParam(
                queryParams,
                "url"
            )
        }

        // A register link is supported only while no account is active.
        if (url.startsWith("evernote://register") || url.startsWith(
                "obnevio://register"
            )
        ) {
            //we have a valid -register link, but we should not handle it if we already are logged in
            return !AppComponents.accountManager().hasActiveAccount()
        }

        // A plain prefix list where order does not matter, since any match returns true. It is
        // maintained separately from getIntentForDeepLink's branches, so both must change together
        // when a link is added.
        val supported = arrayOf(
            "evertask://tasktemplate",
            "evertask://freetrial",
            "evertask://openApp",
            "evernote://upgradeToProfessional",
            "obnevio://upgradeToProfessional",
            "evernote://upgradeToPremium",
            "obnevio://upgradeToPremium",
            "evernote://upgradeToPlus",
            "obnevio://upgradeToPlus",
            "evernote://upgradeViaWebActivity",
            "obnevio://upgradeViaWebActivity",
            "evernote://newNote",
            "obnevio://newNote",
            "evernote://camera",
            "obnevio://camera",
            "evernote://clipperEducation",
            "obnevio://clipperEducation",
            "evernote://allNotes",
            "obnevio://allNotes",
            "evernote://notebooks",
            "obnevio://notebooks",
            "evernote://everpen",
            "obnevio://everpen",
            "evernote://discoverPublicNotebook",
            "obnevio://discoverPublicNotebook",
            "evernote://todoLists",
            "obnevio://todoLists",
            "evernote://exploreEvernote",
            "obnevio://exploreEvernote",
            "evernote://space",
            "obnevio://space",
            "evernote://library",
            "obnevio://library",
            "evernote://mindmap",
            "obnevio://mindmap",
            "evernote://create_supernote",
            "obnevio://create_supernote",
            "evernote://invite",
            "obnevio://invite",
            "evernote://commeng/purchase",
            "obnevio://commeng/purchase",
            "evernote://mobileBinding",
            "obnevio://mobileBinding",
            "evernote://update",
            "obnevio://update",
            "obnevio://openDiscoveryNoteDetail",
            "obnevio://openDiscoveryList",
            "obnevio://openDiscoveryHomePage",
            "obnevio://discovery/subject",
            "obnevio://addCalendarEvent?from=calendar",
            "obnevio://superTemplate",
            "obnevio://discovery/course",


            "evertask://openTask",
            "evertask://openCalendar",
            "evertask://openEvent",
            "evertask://openTomatoFocus",
            "evertask://openTomatoStatistics",
            "evertask://openCashier",
        )
        // Linear scan over the prefixes; the first startsWith hit ends the search.
        for (s in supported) {
            if (url.startsWith(s)) {
                return true
            }
        }
        return false
    }

    /**
     * For those times when the client codes have their own custom URIs to handle.
     *
     * @param caller the calling method, for debugging
     *
     * @param url what may be a deep link url
     *
     * @return true == override the UrlLoad within a WebView
     */
    @JvmStatic
    fun overrideUrlLoading(
        caller: String,
        account: BaseAccount?,
        activity: Activity?,
        placement: CommPlacement,
        url: String
    ): Boolean {
        LOG.info(
            "overrideUrlLoading - caller = " + caller + "placement = " + placement + "; url = " + url,
            null
        )

        // The placement-specific preprocessing runs before any handling, and the processed url is
        // the one passed on.
        val updatedUrl =
            DrasaNexManager.getInstance().preprocessUrl(
                placement,
                url
            )
        LOG.debug("overrideUrlLoading - url after processing = " + updatedUrl, null)

        if (activity != null) {
            // With an activity, UrlHandler receives the processed url with flags 1. A successful
            // handle returns at once, and the message stays in place.
            if (UrlHandler.handleUrl(
                    activity,
                    updatedUrl,
                    account,
                    1,
                    LOG
                )
            ) {
                return true
            }
        } else {
            LOG.warn("overrideUrlLoadingForDrasaNex - activity param is null so unable to call handleUrl", null)
        }
        // Reached when the url was not handled or there was no activity. The placement's message
        // is dismissed, and an exception naming the caller is passed to cleanup.
        DrasaNexManager.getInstance().dismissMessage(placement)
        DrasaNexManager.getInstance().cleanUpFollowingException(
            java.lang.Exception("$caller - unhandled URL"),
            placement
        )
        // Returns true on every path, so the WebView never loads the url itself.
        return true
    }
    // endregion

    /**
     * This method is specifically for handling the overrideUrlLoading callbacks within DrasaNex.
     * Each placement will produce a variety of URIs that should be handled.
     *
     * @param caller the calling method, for debugging
     * @param account optional account used by the broader method
     * @param activityWeakReference the activity to use for context and calling
     * @param placement the placement to use for determining a URI will be handled.
     * @param url What's being loaded
     * @return true == override the UrlLoad within a WebView
     */
    @JvmStatic
    @Suppress("SameParameterValue")
    fun overrideUrlLoadingForDrasaNex(
        caller: String,
        account: BaseAccount?,
        activityWeakReference: WeakReference<out Activity?>?,
        placement: CommPlacement,
        url: String
    ): Boolean {
        // A cleared reference or a null reference leaves activity null, which sends
        // overrideUrlLoading down its no-activity cleanup path.
        var activity: Activity? = null
        if (activityWeakReference != null) {
            activity = activityWeakReference.get()
        } else {
            LOG.warn("overrideUrlLoadingForDrasaNex - activityWeakReference param is null", null)
        }
        overrideUrlLoading(caller, account, activity, placement, url)
        // overrideUrlLoading's result is not used here; this method always returns true as well.
        return true
    }
}

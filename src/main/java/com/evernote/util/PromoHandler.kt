/*
 * Handles device promotions: it moves old promo settings from the app-wide preferences into two
 * dedicated preference files, downloads a status JSON no more than once a day unless forced,
 * checks its shape, caches it, and works out each applicable promo's eligibility, saving the
 * result and sending it as a local broadcast. checkPromos is the periodic entry point: it has its
 * own daily throttle, calls downloadPromos, then runs applyPromoStatus for each promo not yet
 * verified. Each preference accessor runs migratePrefs before touching the files. The companion
 * holds process-wide state: an in-memory set of activated promos that empties when the process
 * restarts. startPromoFetch hands an activation to a worker thread, passing it this handler.
 */
package com.evernote.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import buildinfo.BuildInfo
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.AppAccountInfo
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.engine.oem.OemEngine
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.landing.PromoEducationActivity
import com.evernote.util.PromoCodeManager.Promo
import entrypoints.EntryPointRepository
import ioutil.IoUtils
import logging.Logger2
import okhttp3.ResponseBody
import org.json.JSONArray

open class PromoHandler {

    /**
     * Case numbers of the promo activation switch, indexed by ActivationResult ordinal: 6 the
     * promo was activated, 2 the account is not eligible, 3 the promo is already in use, 5 the
     * request did not get through (retry), 4 any other error.
     */
    object ResultSwitchMap {
        @JvmField
        val cases: IntArray = IntArray(activation.ActivationResult.values().size).also {
            // The table is filled once, when the object is first used, by going through every enum
            // value, so each ordinal has an entry even if new results are added later.
            for (result in activation.ActivationResult.values()) {
                it[result.ordinal] = when (result) {
                    activation.ActivationResult.SUCCEEDED -> 6
                    activation.ActivationResult.REJECT -> 2
                    activation.ActivationResult.POSSIBLY_BLOCKED -> 3
                    activation.ActivationResult.POSTED -> 5
                    else -> 4
                }
            }
        }
    }

    companion object {
        @JvmField
        val LOG = Logger2.create(PromoHandler::class.java)
        /**
         * Worked out once when the companion is initialised; it is true for debug builds or when
         * the build info has a non-empty testBuild property. It guards all verbose logging,
         * including the dump of downloaded JSON.
         */
        @JvmField
        val DEBUG = AppComponents.features().isDebugBuild()
                || !TextUtils.isEmpty(BuildInfo.getInstance(Evernote.getAppContext()).getProperty("testBuild"))
        /**
         * These are the key prefixes that migratePrefs moves from app prefs into PromoUtil.pref.
         * Keys starting with PROMO_POINTS_ and PROMO_MONTHS_ are copied as ints and all others as
         * booleans.
         */
        val PROMO_PREFIXES = arrayOf("PROMO_USED_",
                "PROMO_VERIFIED_",
                "PROMO_HIDDEN_",
                "PROMO_POINTS_",
                "PROMO_MONTHS_",
                "PROMO_SERVICE_LEVEL_",
                "PROMO_IS_EMAIL_")
        @JvmField
        var promoChecked = false
        /**
         * Promos that have been marked as activated.
         */
        private val activatedPromos: MutableSet<Promo> = HashSet()

        /**
         *
         * @return the prefs where cached server responses are stored.
         */
        @JvmStatic
        fun getPromoCachePrefs(context: Context): SharedPreferences {
            // Migration runs before the file is returned, so callers never read these files while
            // old data still sits in app prefs.
            migratePrefs(context)
            return context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
        }

        /**
         *
         * @return the prefs where promo status and timestamps are stored.
         */
        @JvmStatic
        fun getPromoPrefs(context: Context): SharedPreferences {
            migratePrefs(context)
            return context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getStatusUrl(account: BaseAccount): String {
            // The staging or production status file is chosen for each account, so two accounts
            // can point at different files.
            val path = if (AppComponents.features().useStagingServer(account)) "status_stage.json" else "status.json"
            return "https://updates.example/public/android/$path"
        }

        /**
         * @param promo the promo to check
         * @return whether or not [.markPromoActivated], has been called on the parameter
         */
        @JvmStatic
        fun hasPromoBeenActivated(promo: Promo?): Boolean {
            // A null promo gives false instead of throwing; debug builds also log a warning.
            if (promo == null) {
                if (DEBUG) LOG.warn("hasPromoBeenActivated - trying to check for null in activated set; returning false",
                        null)
                return false
            }
            // The lookup depends on Promo equality and hashing. Because the set lives only in
            // memory, a promo marked before a process restart reads as not activated afterwards.
            val alreadyActivated = activatedPromos.contains(promo)
            if (DEBUG) LOG.debug("hasPromoBeenActivated - alreadyActivated = $alreadyActivated", null)
            return alreadyActivated
        }

        @JvmStatic
        fun launchPromoIntent(context: Context, promo: Promo?) {
            if (DEBUG) LOG.debug("launchPromoIntent - called", null)
            // When the OEM engine blocks native promos, nothing is scheduled at all.
            if (OemEngine.getInstance().isNativePromoBlocked()) {
                if (DEBUG) LOG.warn("launchPromoIntent - blockNativePromoActivation returned true; aborting", null)
                return
            }
            val r = Runnable {
                val intent = Intent()
                intent.setClass(context, PromoEducationActivity::class.java)
                // Starting an activity from a context that is not an Activity needs NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    // With a null promo nothing is started, even though the runnable still runs.
                    // Any exception from startActivity is swallowed.
                    if (promo != null) {
                        intent.putExtra("promo_prefix", promo.prefix)
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                }
            }

            // The launch always runs on the main thread. An Activity uses runOnUiThread, a caller
            // already on the main looper runs it at once, and any other thread posts it to a
            // main-looper Handler.
            if (context is Activity) {
                context.runOnUiThread(r)
            } else if (Looper.getMainLooper() == Looper.myLooper()) {
                r.run()
            } else {
                Handler(Looper.getMainLooper()).post(r)
            }
        }

        private fun migratePrefs(context: Context) {
            val appPrefs = AppPreferences2.getAppPreferences(context.applicationContext)
            val promoPrefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
            // Work only happens while the old timestamp is still in app prefs or a cache string is
            // still in PromoUtil.pref. Both are removed by the end, so later calls return here
            // straight away.
            if (!appPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED") && !promoPrefs.contains("CACHED_PROMOS")) {
                return
            }
            val promoCachePrefs = context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
            val promoPrefsEditor = promoPrefs.edit()
            // The old server-check timestamp is copied into PromoUtil.pref before it is removed
            // from app prefs further down.
            if (appPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED")) {
                promoPrefsEditor.putLong("PROMO_CODE_LAST_SERVER_CHECKED",
                        appPrefs.getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0))
            }

            when {
                // A CACHED_PROMOS in app prefs takes precedence. The PromoUtil.pref copy is only
                // moved when app prefs has none, and is removed in either case.
                appPrefs.contains("CACHED_PROMOS") -> {
                    promoCachePrefs.edit()
                            .putString("CACHED_PROMOS", appPrefs.getString("CACHED_PROMOS", null))
                            .apply()
                    promoPrefsEditor.remove("CACHED_PROMOS")
                }
                promoPrefs.contains("CACHED_PROMOS") -> {
                    promoCachePrefs.edit()
                            .putString("CACHED_PROMOS", promoPrefs.getString("CACHED_PROMOS", null))
                            .apply()
                    promoPrefsEditor.remove("CACHED_PROMOS")
                }
            }
            // Matching keys are gathered first and removed afterwards. Under SharedPreferences
            // rules, a value stored as another type makes getInt or getBoolean throw
            // ClassCastException.
            val old = appPrefs.all
            val keysToRemove: MutableList<String> = ArrayList()
            for (key in old.keys) {
                for (prefix in PROMO_PREFIXES) {
                    if (!key.startsWith(prefix)) continue
                    when (prefix) {
                        "PROMO_POINTS_", "PROMO_MONTHS_" -> promoPrefsEditor.putInt(key, appPrefs.getInt(key, 0))
                        else -> promoPrefsEditor.putBoolean(key,
                                appPrefs.getBoolean(key, false))
                    }
                    keysToRemove.add(key)
                }
            }
            // The new file is written before the old keys are removed, so values are copied before
            // they are deleted.
            promoPrefsEditor.apply()
            val editor = appPrefs.edit()
            for (key in keysToRemove) {
                editor.remove(key)
            }
            editor.remove("PROMO_CODE_LAST_SERVER_CHECKED")
                    .remove("CACHED_PROMOS")
                    .apply()
        }

        /**
         * Called to indicate that a promo has been activated, so that subsequent
         * calls to [.hasPromoBeenActivated] will reflect this change.
         *
         * @param promo the promo that has been activated
         */
        @JvmStatic
        fun markPromoActivated(promo: Promo?) {
            // A null promo is ignored, with a warning in debug builds.
            if (promo == null) {
                if (DEBUG) LOG.warn("promoActivated - trying to add a null Promo to activated set; aborting",
                        null)
                return
            }
            if (DEBUG) LOG.debug("promoActivated - adding promo to activated set: $promo", null)
            activatedPromos.add(promo)
        }

        @JvmStatic
        fun trackPromoUpgrade(promo: Promo?, source: String, sendLegacy: Boolean) {
            // A null promo returns before anything is tracked. Plus promos use the plus carousel
            // label and every other promo uses the premium label.
            val promotion = if (promo == null) return else if (promo.isPlus()) "rglr_promotion_carousel_plus" else "rglr_promotion_carousel_premium"
            if (sendLegacy) {
                Tracker.trackEvent("upgrade_basic", source, promotion)
            } else {
                Tracker.trackEventWithExtras("upgrade_basic", source, promotion, null)
            }
        }
    }

    /**
     * Obtained lazily. downloadPromos sets it back to null after caching new JSON, so the next use
     * asks getInstance for a fresh instance.
     */
    @JvmField
    protected var promoManager: PromoCodeManager? = null
    var promoPrefix: String? = null
    var promoKey: String? = null
    /**
     * Volatile, so an activity set or cleared through setActivity is seen by the activation
     * thread.
     */
    @Volatile
    @JvmField
    protected var activity: PromoEducationActivity? = null

    /**
     * The plural formatter is fetched before the early return. A non-null promo that is already
     * applicable ends the call before the activity is stored or a dialog is shown.
     */
    fun startPromoFetch(activity_: PromoEducationActivity, promo: Promo?, requestedResult: Int) {
        val pluralFormatter = EntryPointRepository.get(activity_, PluralFormatterProvider::class.java).getFormatter()
        if (promo != null && promo.isPromoApplicable) return
        activity = activity_
        if (promoManager == null) {
            promoManager = PromoCodeManager.getInstance(activity!!.applicationContext)
        }
        // A local copy makes the liveness checks and showDialog use the same reference, even if
        // setActivity changes the field at the same moment.
        val activity = activity
        if (activity != null && !activity.isFinishing && !activity.wasDestroyed()) {
            activity.showDialog(828)
        }
        val promoActivationThread = Thread(PromoActivationRunnable(this, promo, requestedResult, pluralFormatter))
        promoActivationThread.start()
    }

    fun checkPromos(context: Context, account: AppAccountInfo?, force: Boolean) {
        if (account == null) {
            return
        }
        // Accounts excluded from promos never trigger a download or a check.
        if (account.isPromoExcluded()) {
            return
        }
        migratePrefs(context)

        //for migration
        migratePrefs(context)
        val prefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val lastCheckedTime = prefs.getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0)
        // The default of 0 means a first run always passes the time test. Otherwise, a check less
        // than TimeUtils.daysToMillis(1) after the last one returns, as does one made with no
        // network.
        if (lastCheckedTime + TimeUtils.daysToMillis(1) > now || DisplayUtils.isNetworkUnavailable(
                        context)
        ) {
            return
        }
        // The timestamp is written before the download, so a failed download still waits a day.
        // Only result 3 in applyPromoStatus removes it so the next call goes ahead.
        prefs.edit().putLong("PROMO_CODE_LAST_SERVER_CHECKED", now).apply()
        // force is false here, so the download also obeys its own daily throttle.
        downloadPromos(account.account, context, false)
        // The manager is obtained again because a successful download sets promoManager to null.
        if (promoManager == null) {
            promoManager = PromoCodeManager.getInstance(context)
        }
        val promos = promoManager!!.applicablePromos2
        for (promo in promos) {
            // Promos that already have a verified key in the manager's prefs are skipped.
            if (promoManager!!.prefs.contains(PromoCodeManager.promoVerifiedKey(promo.key))) {
                if (DEBUG) LOG.debug("Promo already checked", null)
                continue
            }
            // With force, each check runs in turn on the calling thread. Otherwise one new thread
            // starts per promo, so saves and broadcasts arrive asynchronously and in no fixed
            // order.
            if (force) {
                applyPromoStatus(context, prefs, promo)
                continue
            }
            Thread(Runnable { applyPromoStatus(context, prefs, promo) }).start()
        }
    }

    protected fun applyPromoStatus(context: Context, preferences: SharedPreferences, promo: Promo) {
        val bManager = LocalBroadcastManager.getInstance(context)
        // A promo with a non-empty category is treated as eligible (6) without a server check.
        val result = if (TextUtils.isEmpty(promo.category)) promoManager!!.checkPromo(promo) else 6
        if (DEBUG) LOG.info("checkApplicablePromos()::prefix+id=" + promo.key + " + Model=" + promoManager!!.getModel(), null)
        // result codes: 6 eligible; 2, 4 and 5 invalid; 3 retry on the next check
        when (result) {
            6 -> {
                Tracker.trackEventWithValue("internal_android_promotion", "checkApplicablePromos", "Eligible", 1L)
                promo.save(true)
                // Resets the feature-discovery flag so that discovery shows again after a promo is
                // enabled.
                AppPreferences2.getAppPreferences(context).edit().putBoolean("feature_discovery_viewed", false).apply()
                // Clears the manager's cached promo data once an eligible promo has been saved.
                promoManager!!.clearPromoCache()
                bManager.sendBroadcast(Intent("com.obnevio.action.ACTION_PROMO_ENABLED"))
                MessageManager.getInstance().refreshMessages(false, false)
            }
            5, 4, 2 -> {
                Tracker.trackEventWithValue("internal_android_promotion", "checkApplicablePromos", "Invalid", 1L)
                promo.save(false)
                bManager.sendBroadcast(Intent("com.obnevio.action.ACTION_PROMO_DISABLED"))
            }
            3 -> {
                Tracker.trackEventWithValue("internal_android_promotion", "checkApplicablePromos", "Retry", 1L)
                val editor = preferences.edit()
                // Removing the timestamp makes the next checkPromos read 0 and pass the daily
                // throttle.
                editor.remove("PROMO_CODE_LAST_SERVER_CHECKED").apply()
            }
            else -> {
            }
        }
    }

    fun downloadPromos(account: BaseAccount, context: Context, force: Boolean) {
        migratePrefs(context)
        val prefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
        val timeNow = System.currentTimeMillis()
        val lastDownloadedTime = prefs.getLong("PROMOS_LAST_DOWNLOADED", 0)
        // force skips the daily wait but never the network check. For example, with the last
        // download 0 and force false, the time test passes and only a missing network stops the
        // download.
        if ((!force && lastDownloadedTime + TimeUtils.daysToMillis(1) > timeNow) || DisplayUtils.isNetworkUnavailable(context)) {
            if (DEBUG) LOG.info("downloadNewPromos(): " +
                    (if (lastDownloadedTime + TimeUtils.daysToMillis(1) > timeNow) "too soon" else "no network"), null)
            return
        }
        // The download time is recorded before the request, so a failure blocks further attempts
        // for a day unless force is true.
        prefs.edit().putLong("PROMOS_LAST_DOWNLOADED", timeNow).apply()
        var body: ResponseBody? = null
        try {
            val promoStatusUrl = getStatusUrl(account)
            if (DEBUG) LOG.info("downloadNewPromos(): trying to download with URL: $promoStatusUrl",
                    null)
            val jsonStatus = AppComponents.httpClient().newCall(HttpJsonClient.newRequestBuilder(promoStatusUrl).build()).execute()
            body = jsonStatus.body
            // Non-success responses and a null body both throw into the catch below, which logs
            // the error; the body is closed in finally either way.
            if (!jsonStatus.isSuccessful) {
                throw Exception("Failed to retrieve status JSON url, HTTP Response code: " + jsonStatus.code)
            }
            if (body != null) {
                // string() reads the whole body once; the same text is both checked and cached.
                val receivedJSON = body.string()
                if (DEBUG) LOG.info("downloadNewPromos(), downloaded promos" + receivedJSON, null)
                // The new JSON is cached only if verification passes; otherwise the previous
                // CACHED_PROMOS stays.
                if (verifyStatusJson(receivedJSON)) {
                    if (DEBUG) LOG.info("downloadNewPromos(), verified downloaded promos", null)
                    migratePrefs(context)
                    val storedPrefs = context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
                    storedPrefs.edit().putString("CACHED_PROMOS", receivedJSON).apply()
                    // Clearing the singleton and the field means the next getInstance call creates
                    // a new manager.
                    PromoCodeManager.clearInstance()
                    promoManager = null
                }
            } else {
                throw Exception("Failed to retrieve status JSON url, response body was null")
            }
        } catch (e: Exception) {
            LOG.error("Couldn't Download new JSON Status", null)
            if (DEBUG) LOG.error(" ", e)
        } finally {
            IoUtils.closeQuietly(body)
        }
    }

    /**
     * Passing null clears the reference, for example when the activity goes away.
     */
    fun setActivity(activity: PromoEducationActivity?) {
        this.activity = activity
    }

    /**
     * Checks shape only: every element must be an object with arrays a, b and c of strings, values
     * d, e and f, an int g, and a boolean h when h is present. Values are read and then thrown
     * away; the first missing key or failed conversion ends up in the catch and gives false. An
     * empty array "[]" passes. Android's org.json getters convert values where they can, so a
     * number still passes getString.
     */
    fun verifyStatusJson(rawJson: String): Boolean {
        try {
            val promos = JSONArray(rawJson)
            for (i in (0 until promos.length())) {
                val promoJSON = promos.getJSONObject(i)

                val models = promoJSON.getJSONArray("a")
                for (j in (0 until models.length())) {
                    models.getString(j)
                }

                val brands = promoJSON.getJSONArray("b")
                for (j in (0 until brands.length())) {
                    brands.getString(j)
                }

                val versions = promoJSON.getJSONArray("c")
                for (j in (0 until versions.length())) {
                    versions.getString(j)
                }

                promoJSON.getString("d")
                promoJSON.getString("e")
                promoJSON.getString("f")
                promoJSON.getInt("g")
                if (promoJSON.has("h")) {
                    promoJSON.getBoolean("h")
                }
            }
        } catch (e: Exception) {
            if (DEBUG) LOG.error("promo verification failed", e)
            LOG.error("verifyStatusJSON failed", null)
            return false
        }
        return true
    }
}

/*
 * Keeps one account's state (login credentials, service endpoints, subscription and quota data,
 * item counters, sync status and UI flags) in six per-account SharedPreferences files, and exposes
 * it through paired getters and setters. The init block opens the files. When PrefVersion is not 1
 * it moves listed keys out of the main file into the side files, and it registers the object as
 * change listener on all six. onSharedPreferenceChanged then forwards each change to listeners
 * added with registerPrefListener. Most setters on the main file stage values on one shared editor
 * that is written at once or, when commit is false, by a later apply such as applyChanges.
 * Username, sync status and login info are cached in memory and reset by refresh or by the setters
 * that change their inputs, while clean wipes the database, all six files and the user directory
 * and detaches the listeners.
 */
package com.evernote.client

import com.evernote.AppPreferences2

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.text.TextUtils
import android.util.Pair
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.billing.InternalSKUs
import com.evernote.client.tracker.Tracker
import com.evernote.messages.EvernoteGCM
import com.evernote.provider.ProviderUtils
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.SyncStatus
import com.evernote.util.AppComponents
import com.evernote.util.CollectionUtils
import com.evernote.util.AuthCookieManager
import com.evernote.util.CrashReporter
import com.evernote.util.FileUtils2
import com.obnevio.evertask.R
import com.obnevio.servicelevel.entity.LatestRecurringType
import com.obnevio.utils.livedata.SharedPreferenceIntLiveData
import app.auth.PhoneNumberInfo
import datamodel.PremiumStatus
import app.auth.ServiceLevel
import app.auth.ShareRecord
import app.auth.UserRole
import app.debuglog.ActivityLog
import executors.AppExecutors
import logging.Logger2 as Logger
import membership.AccountLevel
import sku.SkuUtils
import query.SqlQuery
import query.ValueConverter
import tier.AccountTier
import java.io.UnsupportedEncodingException
import java.util.Date
import java.util.HashMap
import java.util.HashSet

/**
 * Implements AppAccountInfo for one user id, and as OnSharedPreferenceChangeListener it receives
 * change events from all six of its preference files. Many setters come in pairs: the one-argument
 * form applies at once, while the form with a commit flag leaves the change staged when commit is
 * false. A caller can therefore batch several fields and write them together with applyChanges.
 */
class AccountInfoImpl(context: Context, userId: Int) : AppAccountInfo(userId),
    OnSharedPreferenceChangeListener {

    /**
     * Cached copy of the stored username. getUsername fills it lazily, refresh clears it, and
     * setUsername replaces it together with the stored value.
     */
    private var username: String? = null
    private lateinit var prefs: SharedPreferences // prefs containing most fields that are part of AccountInfo
    /**
     * Created once in init and reused by nearly every setter on the main file, so puts from
     * separate calls accumulate on it. Whichever method next calls apply() or commit() on it
     * writes all of them together, including values staged earlier by unrelated setters called
     * with commit false.
     */
    private lateinit var prefsEditor: SharedPreferences.Editor // editor for the general user prefs
    private lateinit var commonSyncPrefs: SharedPreferences // prefs file containing common sync fields
    private lateinit var countsPrefs: SharedPreferences // prefs file containing 'counters' fields
    private lateinit var uiSettingsPrefs: SharedPreferences // prefs file containing ui settings
    /**
     * Held only in memory: it is never written to a preferences file, so it starts false in each
     * new instance and clean does not reset it.
     */
    private var searchIndexingInProgress = false
    private lateinit var syncStatePrefs: SharedPreferences // prefs containing sync-state-related fields
    /**
     * Single editor for the sync-state file, shared by setSyncStatus and setBackoffTime; each of
     * those applies right after staging its values.
     */
    private lateinit var syncStateEditor: SharedPreferences.Editor // editor for sync-state prefs file
    private lateinit var upsellPrefs2: SharedPreferences // prefs containing upsell fields
    /**
     * Cached sync status. Null means the next getSyncStatus call rebuilds it from syncStatePrefs.
     */
    private var syncStatus: SyncStatus? = null

    /**
     * Extra key/value pairs appended after the fixed entries in getAccountInfoPairs, and therefore
     * also in toString.
     */
    private val extraPrefs = HashMap<String, String>()
    /**
     * Outside listeners that receive every change forwarded by onSharedPreferenceChanged. Adding,
     * removing and iterating all synchronize on the set itself.
     */
    private val listeners = HashSet<OnSharedPreferenceChangeListener>()

    /**
     * Copies one key from the old file to a side file's editor, choosing the typed getter and
     * putter by pref.count: 1 boolean, 2 int, 3 long, 4 float, 5 string. It returns false when the
     * key is missing, so the caller stages removal only for keys it found. A count outside 1..5
     * copies nothing but still returns true. The copy is only staged; the caller applies the side
     * editor.
     */
    private fun migratePref(preferences: SharedPreferences, editor: SharedPreferences.Editor, pref: AppPreferences2.IntStringPair): Boolean {
        if (!preferences.contains(pref.name)) return false
        when (pref.count) {
            1 -> editor.putBoolean(pref.name, preferences.getBoolean(pref.name, false))
            2 -> editor.putInt(pref.name, preferences.getInt(pref.name, 0))
            3 -> editor.putLong(pref.name, preferences.getLong(pref.name, 0L))
            4 -> editor.putFloat(pref.name, preferences.getFloat(pref.name, 0f))
            5 -> editor.putString(pref.name, preferences.getString(pref.name, null))
        }
        return true
    }

    /**
     * Builds the name of a per-account side file; for accountNumber 7 and "counts" the result is
     * "7_counts.pref". The main file opened in init is named from the user id alone, for example
     * "7.pref".
     */
    private fun prefsFileName(prefSetName: String): String {
        return "$accountNumber" + "_" + prefSetName + ".pref"
    }

    /**
     * Reads a stored ServiceLevel by its int value. An empty key, an absent key (the default is
     * BASIC.value) and a stored number that findByValue does not recognise all yield BASIC. Only
     * the unrecognised case is logged and reported to CrashReporter.
     */
    private fun getServiceLevelPref(key: String?): ServiceLevel {
        if (TextUtils.isEmpty(key)) {
            LOG.warn("getServiceLevelPref - key is empty; returning ServiceLevel.BASIC", null)
            return ServiceLevel.BASIC
        }
        val basic = ServiceLevel.BASIC
        val level = ServiceLevel.findByValue(prefs.getInt(key, basic.value))
        if (level != null) {
            return level
        }
        LOG.warn("getServiceLevelPref - found a null service level; logging exception and returning ServiceLevel.BASIC", null)
        CrashReporter.reportThrowable(Throwable("getServiceLevelPref - for key = " + key + " found null ServiceLevel"))
        return basic
    }

    override fun getBusinessRole(): Int {
        return prefs.getInt("BUSINESS_ROLE", UserRole.NORMAL.value)
    }

    /**
     * -1 means no count has been stored yet; setCounts writes this key, and the other count
     * getters on countsPrefs use -1 the same way.
     */
    override fun getTagCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_TAGS", -1)
    }

    /**
     * Reads the file only while the cache is null and then returns the cached value until refresh
     * or setUsername replaces it. A stored null leaves the cache null, so the file is read again
     * on the next call.
     */
    override fun getUsername(): String? {
        if (username == null) {
            username = prefs.getString("username", null)
            LOG.debug("getUsername()::" + username + " / " + accountNumber, null)
        }
        return username
    }

    /**
     * Adds a listener at most once. Registered listeners see changes from all six files plus the
     * event sent directly by setSearchIndexingInProgress.
     */
    override fun registerPrefListener(listener: OnSharedPreferenceChangeListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    /**
     * Writes through a new editor from prefs.edit() rather than the shared prefsEditor, and
     * applies immediately.
     */
    override fun setGcmRegIdSentToServer(registrationId: String?) {
        prefs.edit().putString("GCM_REG_ID_SENT_TO_SERVER", registrationId).apply()
    }

    override fun setAccountExpiredTime(expired: Long) {
        prefsEditor.putLong("account_expired_time", expired).apply()
    }

    /**
     * Delegates with commit true, so any removal of the one-click set-password URL is applied
     * immediately.
     */
    override fun setPswdEnforcementEnabled(passwdEnforcementEnabled: Boolean) {
        setPswdEnforcementEnabled(passwdEnforcementEnabled, true)
    }

    override fun getBizShardId(): String? {
        return prefs.getString("BIZ_SHARD_ID", null)
    }

    override fun getOneClickSetPasswordUrl(): String? {
        return prefs.getString("ONE_CLICK_SET_PASSWORD_URL", null)
    }

    override fun getUtilityApiUrl(): String? {
        return prefs.getString("AcctInfoUtilityApiUrl", null)
    }

    /**
     * Stores the secret as Base64 text using flag 2, and getGcmSharedSecret decodes with the same
     * flag, so the bytes round-trip. A null secret stores null, which SharedPreferences treats as
     * removing the key.
     */
    override fun setGcmSharedSecret(secret: ByteArray?) {
        prefs.edit().putString("GCM_SHARED_SECRET", if (secret == null) null else android.util.Base64.encodeToString(secret, 2)).apply()
    }

    /**
     * Staged on prefsEditor; with commit false the value is written by the next apply of that
     * editor. isPremiumStatusNone reads this key.
     */
    override fun setUserPremiumStatus(status: Int, commit: Boolean) {
        prefsEditor.putInt("user_premium_status", status)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Only disabling enforcement has an effect, and only while a one-click set-password URL is
     * stored: that URL is then removed. Enabling never writes anything.
     */
    override fun setPswdEnforcementEnabled(passwdEnforcementEnabled: Boolean, commit: Boolean) {
        if (!passwdEnforcementEnabled && getOneClickSetPasswordUrl() != null) {
            prefsEditor.remove("ONE_CLICK_SET_PASSWORD_URL")
            if (commit) {
                prefsEditor.apply()
            }
        }
    }

    override fun getBizUploadedSize(): Long {
        return prefs.getLong("BIZ_UPLOADED_SIZE", 0L)
    }

    /**
     * Looks up the block time under the current username, so each username has its own key.
     */
    override fun getSnoteUploadBlockedUntil(): Long {
        return getSnoteUploadBlockedUntil(getUsername())
    }

    override fun getWebPrefixUrl(): String? {
        return prefs.getString("AcctInfoWebPrefixUrl", null)
    }

    override fun setCreatedTime(createdTime: Long, save: Boolean) {
        prefsEditor.putLong("account_created_date", createdTime)
        if (save) {
            prefsEditor.apply()
        }
    }

    override fun setGiftSubscriptionEnabled(giftSubscriptionEnabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapGiftSubscriptionsEnabled", giftSubscriptionEnabled)

        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Null or empty values are ignored. The value is only staged and is written by a later apply
     * of prefsEditor. isActiveRecurring compares this key against CANCELLATION_PENDING and
     * CANCELED.
     */
    override fun setPremiumStatus(value: String?) {
        if (!TextUtils.isEmpty(value)) {
            prefsEditor.putString("premium_status", value)
        }
    }

    override fun setShortcutsLastLocalUpdatedTime(time: Long) {
        prefsEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", time)
        prefsEditor.apply()
    }

    override fun getBusinessUserEmail(): String? {
        return prefs.getString("BUSINESS_USER_EMAIL", null)
    }

    /**
     * The key is the fixed prefix followed by the username; for username u1 it is
     * snote_upload_blocked_until_u1, and a null username produces a key ending in the text null.
     * The result is 0 when nothing is stored.
     */
    override fun getSnoteUploadBlockedUntil(user: String?): Long {
        return prefs.getLong("snote_upload_blocked_until_" + user, 0L)
    }

    override fun getWebUiUrl(): String? {
        return prefs.getString("BootstrapWebUiUrl", null)
    }

    override fun setAuthFailureMsg(message: String?) {
        prefs.edit().putString("AUTH_FAILURE_MSG", message).apply()
    }

    override fun setGoogleDriveAccount(account: String?) {
        prefsEditor.putString("GoogleDriveAcct", account)
        prefsEditor.apply()
    }

    override fun setPremiumPeriod(start: Long, stop: Long) {
        setPremiumPeriod(start, stop, true)
    }

    override fun setShortcutsLastLocalUpdatedTime(time: Long, commit: Boolean) {
        prefsEditor.putLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", time)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getBizVaultUserId(): Int {
        return prefs.getInt("BIZ_VAULT_USER_ID", 0)
    }

    /**
     * Reverses the stored format. It Base64-decodes the stored text with flag 0, reads the bytes
     * as UTF-8, passes the result and the current username to AppPreferences2.xorEncrypt, and
     * turns the returned bytes into a String. A missing value, an UnsupportedEncodingException and
     * a null from xorEncrypt each give null.
     */
    override fun getPassword(): String? {
        val user = getUsername()
        var decoded: String?
        try {
            val encryptedPassword = prefs.getString("encrypted_password", null)
            decoded = if (encryptedPassword != null) {
                val bytes = encryptedPassword.toByteArray()
                String(android.util.Base64.decode(bytes, 0, bytes.size, 0), charset("UTF-8"))
            } else {
                null
            }
        } catch (e: UnsupportedEncodingException) {
            LOG.error(e.toString(), e)
            decoded = null
        }

        return if (decoded != null) AppPreferences2.xorEncrypt(decoded, user)?.let { String(it) } else null
    }

    override fun getWorkspaceDashboardUrl(): String? {
        return prefs.getString("WORKSPACE_DASHBOARD_URL", null)
    }

    override fun getCommunicationEngineUrl(): String? {
        return prefs.getString("COMMUNICATION_ENGINE_URL", null)
    }

    override fun setCommunicationEngineUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("COMMUNICATION_ENGINE_URL", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Delegates with commit true, so the stored token and the side effects of the two-argument
     * form happen together.
     */
    override fun setAuthToken(authToken: String?) {
        setAuthToken(authToken, true)
    }

    override fun setHasWorkChats(value: Boolean) {
        prefsEditor.putBoolean("has_work_chats", value)
        prefsEditor.apply()
    }

    /**
     * Passing -1 for start or stop leaves that stored value unchanged. Example:
     * setPremiumPeriod(-1, 5000, true) updates only premium_stop to 5000 and applies.
     */
    override fun setPremiumPeriod(start: Long, stop: Long, commit: Boolean) {
        if (start != -1L) {
            prefsEditor.putLong("premium_start", start)
        }
        if (stop != -1L) {
            prefsEditor.putLong("premium_stop", stop)
        }
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPrivilege(privilege: Int, commit: Boolean) {
        prefsEditor.putInt("privalege", privilege)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getBizWebApiPrefix(): String? {
        return prefs.getString("BIZ_WEB_API_PREFIX", null)
    }

    /**
     * The key comes from DisplayUtils.accountPrefKey(), so this getter and setAccountPrefValue see
     * the same value only while that call returns the same key. The result is -1 when nothing is
     * stored.
     */
    override fun getAccountPrefValue(): Long {
        val key = DisplayUtils.accountPrefKey()
        return prefs.getLong(key, -1L)
    }

    override fun isPremiumStatusNone(): Boolean {
        return prefs.getInt("user_premium_status", 0) == PremiumStatus.NONE.value
    }

    /**
     * Reads the previous token before staging the new one, so the comparison below sees the old
     * value. The token is passed through AppPreferences2.xorEncrypt with the username and stored
     * as Base64 with DEFAULT flags. getAuthToken reverses both steps using the username current at
     * read time. A null token stores null.
     */
    override fun setAuthToken(authToken: String?, commit: Boolean) {
        LOG.debug("setAuthToken()::" + authToken?.length, null)
        val user = getUsername()
        val previousToken = getAuthToken()
        val encryptedAuthToken: String? = if (authToken != null) {
            val bytes = AppPreferences2.xorEncrypt(authToken, user)
            if (bytes != null) android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT) else null
        } else {
            null
        }
        prefsEditor.putString("encrypted_authtoken", encryptedAuthToken)

        if (commit) {
            prefsEditor.apply()
        }

        // Outside the China build, the GCM registration is dropped when the token is cleared or
        // replaced by a different one; setting the same token again leaves it alone. Any non-empty
        // token also clears the stored auth failure message, through a separate editor.
        if (!BootstrapManager.getInstance().isChinaBuild()) {
            if (TextUtils.isEmpty(authToken)) {
                EvernoteGCM.getInstance().unregister(account)
            } else {
                if (!TextUtils.equals(previousToken, authToken)) {
                    EvernoteGCM.getInstance().unregister(account)
                }
                setAuthFailureMsg(null)
            }
        }
        // reset all associated cookies
        if (TextUtils.isEmpty(authToken)) {
            AuthCookieManager.removeAllCookies("AccountInfo/setAuthToken", false)
        }
    }

    override fun setHasWorkChats(value: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("has_work_chats", value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPremiumUpgradeTime(time: Long, commit: Boolean) {
        prefsEditor.putLong("PREMIUM_UPGRADE_MS", time)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUserStoreUrl(url: String?) {
        prefsEditor.putString("AcctInfoUserStoreUrl", url)
        prefsEditor.apply()
    }

    override fun getCardscanUrl(): String {
        // The !! relies on the non-null default. A stored null is removed by SharedPreferences, so
        // the default is returned in that case too.
        return prefs.getString("BootstrapCardscanUrl", "https://cscan.service.example/cardagain")!!
    }

    override fun getPhotoLastUpdated(): Long {
        return prefs.getLong("photo_last_updated", 0L)
    }

    /**
     * Counts only for business users as judged by isBusinessUser; for anyone else it reads false
     * whatever is stored.
     */
    override fun isBusinessLoggedInSSODone(): Boolean {
        return isBusinessUser() && prefs.getBoolean("BUSINESS_ENABLE_SSO_DONE", false)
    }

    override fun setAvailablePoints(points: Int, commit: Boolean) {
        prefsEditor.putInt("available_points", points)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setIncentiveName(name: String?) {
        if (!TextUtils.isEmpty(name)) {
            prefsEditor.putString("incentive_name", name)
        }
    }

    override fun setLastServiceLevel(serviceLevel: ServiceLevel?, commit: Boolean) {
        if (serviceLevel != null) {
            prefsEditor.putInt("previous_service_level", serviceLevel.value)
        }
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUserStoreUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoUserStoreUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getCollapsedStacks(): String? {
        return uiSettingsPrefs.getString("collapsed_stacks", null)
    }

    override fun getPhotoUrl(): String? {
        return prefs.getString("photo_url", null)
    }

    /**
     * Like isBusinessLoggedInSSODone, this is gated on isBusinessUser, so a stored true has no
     * effect for non-business accounts.
     */
    override fun isBusinessLoggedEnableSSO(): Boolean {
        return isBusinessUser() && prefs.getBoolean("BUSINESS_SSO_NEEDED", false)
    }

    override fun setProfileUpdateVersion(version: Int, commit: Boolean) {
        prefsEditor.putInt("BootstrapProfileUpdateVersion", version)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Staged only; the value is written by the next apply of prefsEditor.
     */
    override fun setAutoIncentive(autoIncentive: Boolean) {
        prefsEditor.putBoolean("is_autoincentive", autoIncentive)
    }

    override fun setTimezone(timezone: String?) {
        prefsEditor.putString("timezone", timezone)
        prefsEditor.apply()
    }

    override fun getDrasaNexUrl(): String? {
        return prefs.getString("AcctInfoDrasaNexUrl", null)
    }

    override fun getPreferencesUsn(): Int {
        return prefs.getInt("PREFERENCES_USN", -1)
    }

    /**
     * Compares the stored bootstrap profile name ignoring case, and a missing profile name gives
     * false. Purchase, upgrade, email and next-level rules below branch on this result.
     */
    override fun isChinaRegion(): Boolean {
        return "Evernote-China".equals(getProfileName(), ignoreCase = true)
    }

    override fun setProfileName(profileName: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapProfileName", profileName)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Applies the flag (together with anything else staged on prefsEditor), then sends
     * ACTION_SSO_STATE_UPDATED through LocalBroadcastManager so in-process receivers can react.
     * The intent carries no extras.
     */
    override fun setBusinessSSOEnable(enableSSO: Boolean) {
        prefsEditor.putBoolean("BUSINESS_SSO_NEEDED", enableSSO).apply()
        val ssoEnable = Intent("com.obnevio.action.ACTION_SSO_STATE_UPDATED")
        LOG.debug("Send ACTION_SSO_STATE_UPDATED broadcast", null)
        LocalBroadcastManager.getInstance(Evernote.getAppContext()).sendBroadcast(ssoEnable)
    }

    override fun setReferAFriendUpsellTimes(times: Int) {
        prefs.edit().putInt("REFER_A_FRIEND_UPSELL_TIMES", times).apply()
    }

    override fun setTimezone(timezone: String?, commit: Boolean) {
        prefsEditor.putString("timezone", timezone)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getUserDevicesUsed(): Int {
        return prefs.getInt("USER_DEVICES_USED", 0)
    }

    override fun getSharedPreferences(): SharedPreferences {
        return prefs
    }

    /**
     * The isInitialized check makes this return false instead of throwing if prefs has not been
     * assigned yet. An empty stored URL also counts as absent.
     */
    override fun hasDrasaNexUrl(): Boolean {
        return ::prefs.isInitialized && !TextUtils.isEmpty(prefs.getString("AcctInfoDrasaNexUrl", null))
    }

    override fun setBootstrapServer(serverUrl: String?, port: Int, commit: Boolean) {
        prefsEditor.putString("BootstrapServerUrl", serverUrl)
        prefsEditor.putInt("BootstrapServerPort", port)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setDbCreated(dbCreated: Boolean) {
        prefsEditor.putBoolean("DB_CREATED", dbCreated)
        prefsEditor.apply()
    }

    /**
     * Joins the ids with commas and appends them to the stored list. Example: a stored "n1" plus a
     * call with "n2" and "n3" gives "n1,n2,n3". No ids, or a single empty id, leaves the list
     * unchanged. Null ids are appended as the text null, and duplicates are not filtered.
     */
    override fun addDismissedNotebookReminderDialogs(vararg notebookIds: String?) {
        val builder = StringBuilder()
        for (i in notebookIds.indices) {
            if (i > 0) {
                builder.append(",")
            }
            builder.append(notebookIds[i])
        }
        val added = builder.toString()
        if (!TextUtils.isEmpty(added)) {
            val existing = upsellPrefs2.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
            val updated = if (!TextUtils.isEmpty(existing)) existing + "," + added else added
            upsellPrefs2.edit().putString("DISMISSED_NB_REMINDER_DIALOGS_LIST", updated).apply()
        }
    }

    override fun setWebSocketUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoWebSocketUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getCurrentSku(): String? {
        return prefs.getString("current_sku", null)
    }

    /**
     * Unlike most string getters here, this one returns an empty string rather than null when
     * nothing is stored.
     */
    override fun getCommerceService(): String? {
        return prefs.getString("commerce_service", "")
    }

    /**
     * Needs both the flag and a stored database path; a true flag without LAST_DB_FILEPATH still
     * reads as not created.
     */
    override fun isDatabaseCreated(): Boolean {
        return prefs.getBoolean("DB_CREATED", false) && getLastDbFilePath() != null
    }

    override fun setBusinessEnabledSSODone(enableSSODone: Boolean) {
        prefsEditor.putBoolean("BUSINESS_ENABLE_SSO_DONE", enableSSODone).apply()
    }

    override fun setDbCreated(dbCreated: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("DB_CREATED", dbCreated)

        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setResourceSizeMax(resourceSizeMax: Long) {
        prefsEditor.putLong("RESOURCE_SIZE_MAX", resourceSizeMax)
        prefsEditor.apply()
    }

    /**
     * Clearing sessionCache makes the next getLoginInfo build a LoginInfo with the new username.
     */
    override fun setUsername(name: String?, commit: Boolean) {
        sessionCache = null
        this.username = name
        LOG.debug("setUsername(): " + name + " / " + accountNumber, null)
        prefsEditor.putString("username", name)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getDefaultBusinessCardNotebook(): String? {
        return prefs.getString("DEFAULT_BUSINESS_CARD_NB", null)
    }

    override fun getAccountExpiredTime(): Long {
        return prefs.getLong("account_expired_time", -1L)
    }

    override fun isDesktopUpsellCheckDone(): Boolean {
        return upsellPrefs2.getBoolean("DESKTOP_UPSELL_CHECK_DONE", false)
    }

    override fun setBusinessId(businessId: Int) {
        prefsEditor.putInt("BUSINESS_ID", businessId)
        prefsEditor.apply()
    }

    override fun setGnomeActive(active: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("GNOME_ACTIVE", active)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Clears sessionCache for the same reason as setUsername, because getLoginInfo copies the
     * service host.
     */
    override fun setServiceHost(host: String?, commit: Boolean) {
        sessionCache = null
        prefsEditor.putString("BootstrapServiceHost", host)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLastUsnChange(time: Long) {
        prefs.edit().putLong("LAST_USN_CHANGE", time).apply()
    }

    /**
     * Falls back to USER_NOTEBOOK when no business default is stored, and to null when neither key
     * exists.
     */
    override fun getDefaultBusinessNotebook(): String? {
        return prefs.getString("DEFAULT_BUSINESS_NB", prefs.getString("USER_NOTEBOOK", null))
    }

    override fun getPremiumStop(): Long {
        return prefs.getLong("premium_stop", -1L)
    }

    override fun isEmailVerified(): Boolean {
        return prefs.getBoolean("email_verified", false)
    }

    override fun setBusinessId(businessId: Int, commit: Boolean) {
        prefsEditor.putInt("BUSINESS_ID", businessId)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setGnomeWarmingPeriod(warmingPeriod: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("IS_GNOME_WARMING_PERIOD", warmingPeriod)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setServiceLevel(serviceLevel: ServiceLevel, commit: Boolean) {
        prefsEditor.putInt("SERVICE_LEVEL", serviceLevel.value)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUtilityApiUrl(url: String?) {
        prefsEditor.putString("AcctInfoUtilityApiUrl", url)
        prefsEditor.apply()
    }

    /**
     * A BUSINESS service level uses the business notebook chain; every other level reads
     * default_notebook only.
     */
    override fun getDefaultNotebookForAccount(): String? {
        if (isBusinessServiceLevel()) {
            return getDefaultBusinessNotebook()
        }
        return getDefaultNotebook()
    }

    override fun getPremiumUpgradeTime(): Long {
        return prefs.getLong("PREMIUM_UPGRADE_MS", -1L)
    }

    override fun isUserBusinessId4(): Boolean {
        return isUserBusinessId(4)
    }

    override fun setBusinessName(businessName: String?, commit: Boolean) {
        prefsEditor.putString("BUSINESS_NAME", businessName)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPremiumGroupMember(member: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_group_member", member)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setServiceUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapServiceUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUtilityApiUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoUtilityApiUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getDefaultNotebook(): String? {
        return prefs.getString("default_notebook", null)
    }

    /**
     * Reads the level stored by setLastServiceLevel, with the same BASIC fallback as
     * getServiceLevel.
     */
    override fun getPreviousServiceLevel(): ServiceLevel {
        return getServiceLevelPref("previous_service_level")
    }

    /**
     * Example: loginDate 1,000,000 and account_created_date 300,000 differ by 700,000 ms, which is
     * at least 600,000, so the result is true. A missing creation date reads as -1, so only the
     * login time matters then.
     */
    override fun isExistingUser(): Boolean {
        val loginTime = getLoginDate()
        val created = getAccountCreatedDate()
        LOG.debug("isExistingUser(): login:" + loginTime + " created:" + created, null)
        // at least ten minutes between account creation and login
        return loginTime - created >= 600000
    }

    override fun setBizNoteStoreUrl(url: String?) {
        prefsEditor.putString("BIZ_NOTE_STORE_URL", url)
        prefsEditor.apply()
    }

    override fun setPremiumGroupOwner(owner: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_group_owner", owner)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Marking progress stores the current time in milliseconds, which getSetupInProgressTime
     * returns. Clearing removes the key, so that getter returns 0.
     */
    override fun setSetupInProgress(inProgress: Boolean) {
        if (inProgress) {
            prefs.edit().putLong("SETUP_IN_PROGRESS", Date().time).apply()
        } else {
            prefs.edit().remove("SETUP_IN_PROGRESS").apply()
        }
    }

    override fun setWebPrefixUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoWebPrefixUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getDesktopInstallEmailSent(): Long {
        return upsellPrefs2.getLong("DESKTOP_INSTALL_EMAIL_SENT", -1L)
    }

    /**
     * Builds an ordered list of bootstrap and endpoint settings, then appends the extraPrefs
     * entries; toString formats this list. Some entries come through getters that apply defaults
     * (support URL, marketing URL, email gateway), so a value shown here may not be stored.
     */
    override fun getAccountInfoPairs(): List<Pair<String, String?>> {
        val pairs = ArrayList<Pair<String, String?>>()
        pairs.add(Pair.create("BootstrapProfileName", getProfileName()))
        pairs.add(Pair.create("BootstrapProfileUpdateVersion", Integer.toString(prefs.getInt("BootstrapProfileUpdateVersion", 0))))
        pairs.add(Pair.create("BootstrapServerUrl", getServerUrl()))
        pairs.add(Pair.create("BootstrapServerPort", Integer.toString(prefs.getInt("BootstrapServerPort", 0))))
        pairs.add(Pair.create("BootstrapServiceHost", getServiceHost()))
        pairs.add(Pair.create("BootstrapServiceUrl", getServiceUrl()))
        pairs.add(Pair.create("AcctInfoNoteStoreUrl", getNoteStoreUrl()))
        pairs.add(Pair.create("AcctInfoUserStoreUrl", getUserStoreUrl()))
        pairs.add(Pair.create("AcctInfoUtilityApiUrl", prefs.getString("AcctInfoUtilityApiUrl", null)))
        pairs.add(Pair.create("AcctInfoWebPrefixUrl", getWebPrefixUrl()))
        pairs.add(Pair.create("BootstrapSupportUrl", getSupportUrl()))
        pairs.add(Pair.create("BootstrapMarketingUrl", getMarketingUrl()))
        pairs.add(Pair.create("BootstrapEmailGateway", getEmailGateway()))
        pairs.add(Pair.create("BootstrapFacebookEnabled", java.lang.Boolean.toString(prefs.getBoolean("BootstrapFacebookEnabled", true))))
        pairs.add(Pair.create("BootstrapTwitterEnabled", java.lang.Boolean.toString(prefs.getBoolean("BootstrapTwitterEnabled", true))))
        pairs.add(Pair.create("BootstrapNoteSharingEnabled", java.lang.Boolean.toString(isNoteSharingEnabled())))
        pairs.add(Pair.create("BootstrapNotebookSharingEnabled", java.lang.Boolean.toString(isNotebookSharingEnabled())))
        pairs.add(Pair.create("BootstrapGiftSubscriptionsEnabled", java.lang.Boolean.toString(prefs.getBoolean("BootstrapGiftSubscriptionsEnabled", true))))
        pairs.add(Pair.create("BootstrapSponsoredAccountsEnabled", java.lang.Boolean.toString(prefs.getBoolean("BootstrapSponsoredAccountsEnabled", true))))
        val keys = extraPrefs.keys
        for (key in keys) {
            pairs.add(Pair.create(key, extraPrefs[key]))
        }
        return pairs
    }

    /**
     * Each OneTimeTask maps to its own boolean key. markOneTimeTaskDone sets it to true and
     * clearOneTimeTask removes it, so an unset task reads as not done.
     */
    override fun hasOneTimeTask(task: AppAccountInfo.OneTimeTask): Boolean {
        return prefs.getBoolean(task.prefString, false)
    }

    override fun setLastUpdatedBusinessNotesTime(time: Long) {
        countsPrefs.edit().putLong("LAST_UPDATED_BUSINESS_NOTES_TIME", time).apply()
    }

    override fun setSearchIndexed(indexed: Boolean) {
        commonSyncPrefs.edit().putBoolean("SEARCH_INDEXED", indexed).apply()
    }

    override fun setSetupResult(success: Boolean) {
        if (success) {
            prefs.edit().putBoolean("SETUP_RESULT", true).apply()
        } else {
            prefs.edit().remove("SETUP_RESULT").apply()
        }
    }

    /**
     * Clears sessionCache like the other bootstrap setters before staging the new URL.
     */
    override fun setWebUiUrl(url: String?, commit: Boolean) {
        sessionCache = null
        prefsEditor.putString("BootstrapWebUiUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getDesktopUpsellResellDate(): Long {
        return upsellPrefs2.getLong("DESKTOP_UPSELL_RESELL_DATE", -1L)
    }

    /**
     * Defaults to the PLUS resource size when no limit is stored; getNoteSizeMax and
     * getUploadLimit use PLUS defaults the same way.
     */
    override fun getResourceSizeMax(): Long {
        return prefs.getLong("RESOURCE_SIZE_MAX", AccountLevel.PLUS.resourceSize)
    }

    override fun isHomeExploreItemEnabled(): Boolean {
        return uiSettingsPrefs.getBoolean("HOME_ENABLE_EXPLORE_ITEM", true)
    }

    /**
     * Staged only, with no apply; the role reaches the file with the next apply of prefsEditor.
     */
    override fun setBusinessRole(role: UserRole) {
        prefsEditor.putInt("BUSINESS_ROLE", role.value)
    }

    /**
     * Stores the flag only in memory, then calls onSharedPreferenceChanged directly with
     * commonSyncPrefs and a key that is never written. Registered listeners therefore hear about
     * the change as if it were a preference.
     */
    override fun setSearchIndexingInProgress(inProgress: Boolean) {
        this.searchIndexingInProgress = inProgress
        onSharedPreferenceChanged(commonSyncPrefs, "SEARCH_INDEXING_IN_PROGRESS")
    }

    override fun setShardId(shardId: String?, commit: Boolean) {
        prefsEditor.putString("shardid", shardId)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setWorkspaceDashboardUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("WORKSPACE_DASHBOARD_URL", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * An empty or missing display name falls back to getEmail().
     */
    override fun getDisplayUsername(): String? {
        val displayName = prefs.getString("displayusername", null)
        return if (TextUtils.isEmpty(displayName)) getEmail() else displayName
    }

    override fun getServiceHost(): String? {
        return prefs.getString("BootstrapServiceHost", null)
    }

    /**
     * True for any stored value, including an empty string; in that case getDisplayUsername still
     * falls back to the email.
     */
    override fun hasDisplayUsername(): Boolean {
        return prefs.getString("displayusername", null) != null
    }

    override fun setBizShardId(shardId: String?) {
        prefsEditor.putString("BIZ_SHARD_ID", shardId)
        prefsEditor.apply()
    }

    override fun setShortcutsCollapsed(collapsed: Boolean) {
        prefsEditor.putBoolean("IS_SHORTCUTS_COLLAPSED", collapsed).apply()
    }

    override fun setShouldMigrateThumbnails(shouldMigrate: Boolean) {
        if (shouldMigrate) {
            prefs.edit().putBoolean("SHOULD_MIGRATE_THUMBNAILS", true).apply()
        } else {
            prefs.edit().remove("SHOULD_MIGRATE_THUMBNAILS").apply()
        }
    }

    override fun setPremiumAmazonRecurring(recurring: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_amazon_recurring", recurring)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getLastEmailConfirm(): Long {
        return prefs.getLong("last_email_confirm", -1L)
    }

    /**
     * Reads the file on every call with no caching, and every is*ServiceLevel helper goes through
     * here, so they always reflect the last written SERVICE_LEVEL.
     */
    override fun getServiceLevel(): ServiceLevel {
        return getServiceLevelPref("SERVICE_LEVEL")
    }

    override fun isNoteSharingEnabled(): Boolean {
        return prefs.getBoolean("BootstrapNoteSharingEnabled", true)
    }

    override fun setBizUploadedSize(size: Long) {
        prefsEditor.putLong("BIZ_UPLOADED_SIZE", size)
        prefsEditor.apply()
    }

    override fun setPremiumRecurring(recurring: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_recurring", recurring)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setSponsoredAccountsEnabled(sponsoredAccountsEnabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapSponsoredAccountsEnabled", sponsoredAccountsEnabled)

        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPremiumPaypalRecurring(recurring: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_paypal_recurring", recurring)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * A stored gateway wins. Otherwise it is derived from the service URL: a staging service URL
     * gives the staging gateway and the main web service URL gives the mobile gateway. Any other
     * URL, or none, gives null.
     */
    override fun getEmailGateway(): String? {
        var gateway = prefs.getString("BootstrapEmailGateway", null)
        if (gateway == null) {
            val serviceUrl = getServiceUrl()
            if (serviceUrl != null) {
                if (serviceUrl.contains("stage.service.example")) {
                    gateway = "stage.service.example"
                } else if (serviceUrl.contains("www.service.example")) {
                    gateway = "m.service.example"
                }
            }
        }
        return gateway
    }

    /**
     * BASIC, PLUS and PRO each get their own color, and every other level falls through to the
     * final color resource. An unrecognised stored level reads as BASIC through
     * getServiceLevelPref.
     */
    override fun getServiceLevelColor(): Int {
        val serviceLevel = getServiceLevel()
        if (serviceLevel == ServiceLevel.BASIC) {
            return R.color.basic_tier_gray
        }
        if (serviceLevel == ServiceLevel.PLUS) {
            return R.color.plus_tier_blue
        }
        if (serviceLevel == ServiceLevel.PRO) {
            return R.color.premium_tier_green
        }
        return R.color.pro_tier_ship_gray
    }

    override fun isNotebookSharingEnabled(): Boolean {
        return prefs.getBoolean("BootstrapNotebookSharingEnabled", true)
    }

    override fun setBusinessUserEmail(email: String?, commit: Boolean) {
        prefsEditor.putString("BUSINESS_USER_EMAIL", email)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLastAccountState(state: Int, commit: Boolean) {
        prefsEditor.putInt("last_account_state", state)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setSubscriptionCancellationPending(pending: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("SUBSCRIPTION_CANCELLATION_PENDING", pending)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * A null listener is ignored, and removing one that was never added does nothing.
     */
    override fun unregisterPrefListener(listener: OnSharedPreferenceChangeListener?) {
        if (listener == null) return
        try {
            synchronized(listeners) { listeners.remove(listener) }
        } catch (t: Exception) {
        }
    }

    /**
     * Returns the stored registration id only when it was saved under the app version passed in; a
     * mismatch yields null. No stored version reads as 0, so only a caller passing 0 matches then.
     */
    override fun getGcmRegistrationId(appVersion: Int): String? {
        if (appVersion != prefs.getInt("GCM_APP_VERSION", 0)) {
            return null
        }
        return prefs.getString("MESSAGING_GCM_ID", null)
    }

    /**
     * BUSINESS and BASIC both reach the else branch and get upgrade_basic.
     */
    override fun getUpgradeLabel(): String {
        return when (getServiceLevel()) {
            ServiceLevel.PRO -> "upgrade_pro"
            ServiceLevel.PREMIUM -> "upgrade_premium"
            ServiceLevel.PLUS -> "upgrade_plus"
            else -> "upgrade_basic"
        }
    }

    override fun isUploadOver50(): Boolean {
        return prefs.getBoolean("upload_over_50", false)
    }

    /**
     * 0 when no backoff time is stored.
     */
    override fun getBackoffTime(): Long {
        return syncStatePrefs.getLong("SYNC_BACKOFF_TIME", 0L)
    }

    override fun setBackoffTime(time: Long) {
        syncStateEditor.putLong("SYNC_BACKOFF_TIME", time).apply()
    }

    override fun setBizVaultUserId(userId: Int) {
        prefsEditor.putInt("BIZ_VAULT_USER_ID", userId)
        prefsEditor.apply()
    }

    override fun setLastDbFilePath(path: String?) {
        setLastDbFilePath(path, true)
    }

    override fun setSubscriptionExpirationDate(date: Long, commit: Boolean) {
        prefsEditor.putLong("SUBSCRIPTION_EXPIRATION_DATE", date)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getGcmRegIdSentToServer(): String? {
        return prefs.getString("GCM_REG_ID_SENT_TO_SERVER", null)
    }

    override fun getServiceUrl(): String? {
        return prefs.getString("BootstrapServiceUrl", null)
    }

    override fun isUploadOver75(): Boolean {
        return prefs.getBoolean("upload_over_75", false)
    }

    override fun setBizWebApiPrefix(prefix: String?) {
        prefsEditor.putString("BIZ_WEB_API_PREFIX", prefix)
        prefsEditor.apply()
    }

    /**
     * Logs the new path with a short stack trace both to the debug log and to ActivityLog, so
     * changes to the database location can be traced. With commit false the path waits on
     * prefsEditor.
     */
    override fun setLastDbFilePath(path: String?, commit: Boolean) {
        LOG.debug("setLastDBFilePath " + path + " " + CrashReporter.stackTraceString(8), null)
        ActivityLog.logEvent("setLastDBFilePath " + path + " " + CrashReporter.stackTraceString(6, true))
        prefsEditor.putString("LAST_DB_FILEPATH", path)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setValidUntil(validUntil: Long, commit: Boolean) {
        prefsEditor.putLong("VALID_UNTIL", validUntil)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Decodes with the same Base64 flag that setGcmSharedSecret used; an absent key returns null.
     */
    override fun getGcmSharedSecret(): ByteArray? {
        val gcmSharedSecret = prefs.getString("GCM_SHARED_SECRET", null)
            ?: return null
        val bytes = gcmSharedSecret.toByteArray()
        return android.util.Base64.decode(bytes, 0, bytes.size, 2)
    }

    override fun getSetupInProgressTime(): Long {
        return prefs.getLong("SETUP_IN_PROGRESS", 0L)
    }

    override fun isUploadOver95(): Boolean {
        return prefs.getBoolean("upload_over_95", false)
    }

    override fun setCanAccessBusiness(canAccess: Boolean) {
        prefsEditor.putBoolean("CAN_ACCESS_BUSINESS", canAccess).apply()
    }

    /**
     * Same as setLastDbFilePath, but it writes with commit(), which blocks until the file is
     * written, instead of apply(). Everything else staged on prefsEditor is committed along with
     * the path.
     */
    override fun setLastDbFilePathAndCommit(path: String?) {
        LOG.debug("setLastDBFilePathAndCommit " + path + " " + CrashReporter.stackTraceString(8), null)
        ActivityLog.logEvent("setLastDBFilePathAndCommit " + path + " " + CrashReporter.stackTraceString(6, true))
        prefsEditor.putString("LAST_DB_FILEPATH", path)
        prefsEditor.commit()
    }

    override fun setSupportUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapSupportUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getGoogleDriveAccount(): String? {
        return prefs.getString("GoogleDriveAcct", null)
    }

    override fun getShardId(): String? {
        return prefs.getString("shardid", null)
    }

    override fun hasOneClickSetPasswordUrl(): Boolean {
        return prefs.contains("ONE_CLICK_SET_PASSWORD_URL")
    }

    override fun setCanPurchasePlus(canPurchase: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("can_purchase_plus", canPurchase)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLastPurchaseCompleted(time: Long) {
        prefsEditor.putLong("last_purchase_completed", time)
        prefsEditor.apply()
    }

    /**
     * If the new status has no message, a copy is built that keeps the current message, taken from
     * the cache or loaded by getSyncStatus. The cache is replaced first, then all five fields are
     * written to the sync-state file in one apply. Example: a cached message "Syncing" and a new
     * status with an empty message and progress 40 stores progress 40 with message "Syncing".
     */
    override fun setSyncStatus(status: SyncStatus) {
        var status = status
        if (TextUtils.isEmpty(status.statusMsg)) {
            status = SyncStatus(
                status.account,
                status.progress,
                status.status,
                status.lowMemory,
                getSyncStatus().statusMsg,
                status.notebookName
            )
        }
        this.syncStatus = status
        syncStateEditor.putString("SYNC_STATUS_MSG", status.statusMsg)
        syncStateEditor.putInt("SYNC_STATUS_PROGRESS", status.progress)
        syncStateEditor.putInt("SYNC_STATUSE", status.status)
        syncStateEditor.putString("SYNC_STATUS_NOTEBOOK", status.notebookName)
        syncStateEditor.putInt("SYNC_STATUS_FLAGS", if (status.lowMemory) 1 else 0)
        syncStateEditor.apply()
    }

    override fun hasWorkChats(): Boolean {
        return prefs.getBoolean("has_work_chats", false)
    }

    override fun getSubscriptionExpirationDate(): Long {
        return prefs.getLong("SUBSCRIPTION_EXPIRATION_DATE", -1L)
    }

    /**
     * Decides only from account.type and does not consult the stored service level.
     */
    @Deprecated("")
    override fun isPayingUser(): Boolean {
        return account.type != AccountTier.BASIC
    }

    override fun setCanPurchasePremium(canPurchase: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("can_purchase_premium", canPurchase)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLastPurchaseCompleted(time: Long, commit: Boolean) {
        prefsEditor.putLong("last_purchase_completed", time)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setTaskLastSyncTime(time: Long) {
        prefs.edit().putLong("KEY_TASK_LAST_SYNC_TIME", time).apply()
    }

    override fun getIncentiveName(): String? {
        return prefs.getString("incentive_name", "")
    }

    /**
     * Long.MAX_VALUE when nothing is stored, so an absent value compares as later than any real
     * time.
     */
    override fun getValidUntil(): Long {
        return prefs.getLong("VALID_UNTIL", Long.MAX_VALUE)
    }

    /**
     * Requires premium_recurring to be true and premium_status to be neither CANCELLATION_PENDING
     * nor CANCELED. A missing status reads as an empty string and passes.
     */
    override fun isActiveRecurring(): Boolean {
        return isPremiumRecurring() && "CANCELLATION_PENDING" != prefs.getString("premium_status", "") &&
            "CANCELED" != prefs.getString("premium_status", "")
    }

    override fun setCanPurchasePro(canPurchase: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("can_purchase_pro", canPurchase)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLastSeenUpdateCount(count: Int, commit: Boolean) {
        prefsEditor.putInt("LAST_SEEN_UPDATE_COUNT", count)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Removes both setup markers in one apply, after which isTspSetupPending and isTspSetupStarted
     * read false.
     */
    override fun clearTspSetup() {
        prefsEditor.remove("tsp_setup_pending")
        prefsEditor.remove("tsp_setup_started")
        prefsEditor.apply()
    }

    override fun isReminderEmailDigestsEnabled(): Boolean {
        return prefs.getBoolean("reminder_email_digests", false)
    }

    override fun isAutoIncentive(): Boolean {
        return prefs.getBoolean("is_autoincentive", false)
    }

    override fun getSupportUrl(): String? {
        return prefs.getString("BootstrapSupportUrl", "https://help.service.example")
    }

    /**
     * Splits the comma list and compares each entry exactly. A null notebookId matches nothing,
     * because the entries are strings and never equal null.
     */
    override fun isNotebookReminderDialogDismissed(notebookId: String?): Boolean {
        val dismissed = upsellPrefs2.getString("DISMISSED_NB_REMINDER_DIALOGS_LIST", "")
        if (!TextUtils.isEmpty(dismissed)) {
            val ids = dismissed!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            for (id in ids) {
                if (id == notebookId) {
                    return true
                }
            }
        }
        return false
    }

    override fun setDesktopUpsellCheckActive(active: Boolean) {
        upsellPrefs2.edit().putBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", active).apply()
    }

    override fun setLastServerAccountInfoTimestamp(timestamp: Long, commit: Boolean) {
        prefsEditor.putLong("Last_server_acc_info_timestamp", timestamp)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setTspSetupStarted() {
        prefsEditor.putBoolean("tsp_setup_started", true)
        prefsEditor.apply()
    }

    /**
     * True only for a positive timestamp; the -1 default and a stored 0 both read as no local
     * update.
     */
    override fun hasShortcutsLocalUpdate(): Boolean {
        return getShortcutsLastLocalUpdatedTime() > 0L
    }

    override fun getLastAccountState(): Int {
        return prefs.getInt("last_account_state", 0)
    }

    override fun getSyncStatus(): SyncStatus {
        if (syncStatus == null) {
            synchronized(this) {
                if (syncStatus == null) {
                    val status = SyncStatus(account,
                        syncStatePrefs.getInt("SYNC_STATUS_PROGRESS", -1),
                        syncStatePrefs.getInt("SYNC_STATUSE", 2),
                        syncStatePrefs.getInt("SYNC_STATUS_FLAGS", 0) == 1,
                        syncStatePrefs.getString("SYNC_STATUS_MSG", "")!!,
                        syncStatePrefs.getString("SYNC_STATUS_NOTEBOOK", null)
                    )
                    syncStatus = status
                }
            }
        }
        return syncStatus!!
    }

    override fun isSearchIndexed(): Boolean {
        return commonSyncPrefs.getBoolean("SEARCH_INDEXED", false)
    }

    override fun setCardscanUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapCardscanUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLastUserObjectSyncTime(time: Long) {
        prefs.edit().putLong("LAST_USER_OBJECT_SYNC_TIME", time).apply()
    }

    /**
     * Stores the code of the last pay type used (the payment's PayType.payType()).
     */
    override fun setLastPayType(payTypeCode: Int) {
        prefsEditor.putInt("SP_KEY_TIME_LAST_PAY_TYPE", payTypeCode).apply()
    }

    /**
     * && binds tighter than ||, so a BUSINESS service level always grants access. Otherwise the
     * account needs a business id above 0 and CAN_ACCESS_BUSINESS, which reads true when unset.
     */
    override fun canAccessBusiness(): Boolean {
        return isBusinessServiceLevel() || isBusinessUser() && prefs.getBoolean("CAN_ACCESS_BUSINESS", true)
    }

    override fun getLastDbFilePath(): String? {
        return prefs.getString("LAST_DB_FILEPATH", null)
    }

    override fun getTaskLastSyncTime(): Long {
        return prefs.getLong("KEY_TASK_LAST_SYNC_TIME", 0L)
    }

    override fun isSearchIndexingInProgress(): Boolean {
        return searchIndexingInProgress
    }

    override fun setCollapsedStacks(stacks: String?) {
        uiSettingsPrefs.edit().putString("collapsed_stacks", stacks).apply()
    }

    /** Forgets the cached username and sync status; the next reads come from the preferences. */
    override fun refresh() {
        username = null
        syncStatus = null
    }

    override fun setLastUserRefreshTime(time: Long, commit: Boolean) {
        prefsEditor.putLong("last_user_refresh_time", time)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLatestRecurringType(type: Int) {
        prefsEditor.putInt("SP_KEY_TIME_LATEST_RECURRING_TYPE", type).apply()
    }

    /**
     * In the China region any one of the three purchase flags is enough. Elsewhere the flag must
     * match the current level: PREMIUM needs can_purchase_premium and PLUS needs
     * can_purchase_plus. All other levels get false.
     */
    override fun canPurchaseUpgrade(): Boolean {
        if (isChinaRegion()) {
            return canPurchasePro() || canPurchasePremium() || canPurchasePlus()
        }
        return isPremiumServiceLevel() && canPurchasePremium() || isPlusServiceLevel() && canPurchasePlus()
    }

    override fun getLastPurchaseCompleted(): Long {
        return prefs.getLong("last_purchase_completed", 0L)
    }

    override fun getLastPayType(): Int {
        // When nothing is stored, NO_PAY_TYPE is returned (callers then use ALIPAY_APP_RECURRING).
        return prefs.getInt("SP_KEY_TIME_LAST_PAY_TYPE", AppAccountInfo.NO_PAY_TYPE)
    }

    override fun hasServiceLevel(): Boolean {
        return prefs.contains("SERVICE_LEVEL")
    }

    override fun setDrasaNexUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoDrasaNexUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLocalDefaultBusinessNotebook(notebook: String?) {
        prefs.edit().putString("LOCAL_DEFAULT_BUSINESS_NB", notebook).apply()
    }

    override fun setSubscriptionRecurring(recurring: Boolean) {
        prefsEditor.putBoolean("SP_KEY_TIME_SUBSCRIPTION_RECURRING", recurring).apply()
    }

    override fun canPurchasePlus(): Boolean {
        return prefs.getBoolean("can_purchase_plus", false)
    }

    override fun getLastServerAccountInfoTimestamp(): Long {
        return prefs.getLong("Last_server_acc_info_timestamp", 0L)
    }

    /**
     * Stored as an ordinal; with nothing stored it reads as ANDROID_PAID's ordinal.
     */
    override fun getLatestRecurringType(): Int {
        return prefs.getInt("SP_KEY_TIME_LATEST_RECURRING_TYPE", LatestRecurringType.ANDROID_PAID.ordinal)
    }

    override fun getSetupResult(): Boolean {
        return prefs.getBoolean("SETUP_RESULT", false)
    }

    override fun setUserDevicesUsed(devicesUsed: Int, commit: Boolean) {
        prefsEditor.putInt("USER_DEVICES_USED", devicesUsed)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLocalDefaultNotebook(notebook: String?) {
        prefs.edit().putString("local_default_notebook", notebook).apply()
    }

    /**
     * Stores level.level, which getTimeServiceLevel and getTimeServiceLevelLiveData read back
     * through AccountLevel.fromLevel.
     */
    override fun setTimeServiceLevel(level: AccountLevel) {
        prefsEditor.putInt("SP_KEY_TIME_SERVICE_LEVEL", level.level).apply()
    }

    override fun canPurchasePremium(): Boolean {
        return prefs.getBoolean("can_purchase_premium", false)
    }

    override fun getLastUserObjectSyncTime(): Long {
        return prefs.getLong("LAST_USER_OBJECT_SYNC_TIME", 0L)
    }

    override fun isSubscriptionRecurring(): Boolean {
        return prefs.getBoolean("SP_KEY_TIME_SUBSCRIPTION_RECURRING", false)
    }

    override fun isShortcutsCollapsed(): Boolean {
        return prefs.getBoolean("IS_SHORTCUTS_COLLAPSED", false)
    }

    override fun setCurrentSku(sku: String?, commit: Boolean) {
        prefsEditor.putString("current_sku", sku)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setMarketingUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapMarketingUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setVipExpireAt(time: Long) {
        prefsEditor.putLong("SP_KEY_TIME_VIP_EXPIRE_AT", time).apply()
    }

    override fun canPurchasePro(): Boolean {
        return prefs.getBoolean("can_purchase_pro", false)
    }

    /**
     * Must run off the main thread, which assertNotMainThread checks. It queries only when
     * LAST_SEEN_UPDATE_COUNT has been set and this account's UpdateCounter has reached it.
     * Example: with last seen 5 and counter 7 it runs SUM(size) over notebooks, while with counter
     * 3 it returns -1. An empty query result (-1) falls back to the stored
     * SyncState.currentStorageUsed value.
     */
    @WorkerThread
    @Throws(Exception::class)
    override fun getCurrentStorageUsed(): Long {
        DisplayUtils.assertNotMainThread()
        val lastSeenUpdateCount = prefs.getInt("LAST_SEEN_UPDATE_COUNT", -1)
        if (lastSeenUpdateCount != -1 && UpdateCounter.getCount(account) >= lastSeenUpdateCount) {
            val longValue: Long = SqlQuery.fromTable("notebooks").select("SUM(size)")
                .query(account.databaseHelper()!!.writableDatabase)
                .map(ValueConverter.LONG).orElse(-1L)
            return if (longValue == -1L) prefs.getLong("SyncState.currentStorageUsed", -1L) else longValue
        }
        return -1L
    }

    /**
     * Converts the stored int with AccountLevel.fromLevel; nothing stored reads as BASIC's level.
     */
    override fun getTimeServiceLevel(): AccountLevel {
        val level = prefs.getInt("SP_KEY_TIME_SERVICE_LEVEL", AccountLevel.BASIC.level)
        return AccountLevel.fromLevel(level)
    }

    override fun isSubscriptionCancellationPending(): Boolean {
        return prefs.getBoolean("SUBSCRIPTION_CANCELLATION_PENDING", false)
    }

    override fun setDefaultBusinessCardNotebook(notebook: String?) {
        prefs.edit().putString("DEFAULT_BUSINESS_CARD_NB", notebook).apply()
    }

    override fun setMaterialSizeMax(size: Long, commit: Boolean) {
        prefsEditor.putLong("MATERIAL_SIZE_MAX", size)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setVipSource(source: Int) {
        prefsEditor.putInt("SP_KEY_TIME_VIP_SOURCE", source).apply()
    }

    override fun isDesktopUpsellCheckActive(): Boolean {
        return upsellPrefs2.getBoolean("DESKTOP_UPSELL_CHECK_ACTIVE", false)
    }

    override fun getLocalDefaultBusinessNotebook(): String? {
        return prefs.getString("LOCAL_DEFAULT_BUSINESS_NB", null)
    }

    /**
     * Wraps the same key as getTimeServiceLevel in a SharedPreferenceIntLiveData, defaulting to
     * BASIC's level, and maps each int it emits through AccountLevel.fromLevel.
     */
    override fun getTimeServiceLevelLiveData(): LiveData<AccountLevel> {
        return SharedPreferenceIntLiveData(prefs, "SP_KEY_TIME_SERVICE_LEVEL",
            AccountLevel.BASIC.level).map { level -> AccountLevel.fromLevel(level) }
    }

    override fun setPremiumPending(pending: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("premium_pending", pending)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setDefaultBusinessNotebook(notebook: String?) {
        prefs.edit().putString("DEFAULT_BUSINESS_NB", notebook).apply()
    }

    override fun setMessageStoreUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoMessageStoreUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setTwitterEnabled(twitterEnabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapTwitterEnabled", twitterEnabled)
        if (commit) prefsEditor.apply()
    }

    /**
     * Synchronized on this, so it cannot run alongside getLoginInfo, setUploadedPercentage or the
     * lazy load in getSyncStatus. Steps run in order: external storage directory, database file
     * and connection, the account's local store, the six preference files, listener removal, then
     * the user directory. A failure deleting the database or the user directory is logged and does
     * not stop the remaining steps.
     */
    @Synchronized
    override fun clean(context: Context) {
        LOG.debug("clean - mUserId = $accountNumber", null)

        ProviderUtils.clearSdCardDir(account)
        try {
            if (!TextUtils.isEmpty(getLastDbFilePath())) {
                FileUtils2.deleteFileAt(getLastDbFilePath())
            }
            account.closeDatabase()
        } catch (t: Throwable) {
            LOG.error("clean - failed to manually delete database", t)
        }

        account.localStore().edit().clear().apply()

        // delete global prefs
        prefsEditor.apply()
        // Changes that other setters had staged without committing were written by the apply()
        // above, so this clear() wipes them along with the rest of the file.
        prefsEditor.clear()
        prefsEditor.apply()

        // clear sync-time prefs
        syncStatePrefs.edit().clear().apply()

        // delete upsell prefs
        upsellPrefs2.edit().clear().apply()

        // clear stats prefs
        countsPrefs.edit().clear().apply()

        // clear search indexing prefs
        commonSyncPrefs.edit().clear().apply()

        // clear ui settings prefs
        uiSettingsPrefs.edit().clear().apply()

        // remove listeners
        prefs.unregisterOnSharedPreferenceChangeListener(this)
        syncStatePrefs.unregisterOnSharedPreferenceChangeListener(this)
        upsellPrefs2.unregisterOnSharedPreferenceChangeListener(this)
        countsPrefs.unregisterOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.unregisterOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.unregisterOnSharedPreferenceChangeListener(this)

        // clean up user dir
        try {
            AppComponents.file().deleteUserDirectory(accountNumber)
        } catch (t: Throwable) {
            LOG.error("clean - failed to delete user directory for " + accountNumber, null)
        }
    }

    override fun getLocalDefaultNotebook(): String? {
        return prefs.getString("local_default_notebook", null)
    }

    override fun getVipExpireAt(): Long {
        return prefs.getLong("SP_KEY_TIME_VIP_EXPIRE_AT", 0L)
    }

    override fun isPremiumPending(): Boolean {
        return prefs.getBoolean("premium_pending", false)
    }

    override fun setDefaultNotebook(notebook: String?) {
        prefsEditor.putString("default_notebook", notebook)
        prefsEditor.apply()
    }

    override fun setPremiumExpiration(expiration: Long, commit: Boolean) {
        prefsEditor.putLong("premium_expiration", expiration)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUpdatedBusinessNotes(count: Int) {
        countsPrefs.edit().putInt("UPDATED_BUSINESS_NOTES", count).apply()
    }

    /**
     * Stores an empty token through setAuthToken, which brings its side effects: GCM unregistering
     * outside China builds and cookie removal. It then has the account manager drop stored
     * credentials and announce the account change.
     */
    override fun clearAuthToken() {
        LOG.debug("clearAuthToken", null)
        setAuthToken("", true)
        AppComponents.accountManager().clearAccountCredentials(account)
        AppComponents.accountManager().notifyAccountChanged(account)
    }

    override fun getLoginDate(): Long {
        return prefs.getLong("loginDate", 0L)
    }

    override fun getVipSource(): Int {
        return prefs.getInt("SP_KEY_TIME_VIP_SOURCE", 0)
    }

    override fun isPremiumRecurring(): Boolean {
        return prefs.getBoolean("premium_recurring", false)
    }

    override fun setDefaultNotebook(notebook: String?, commit: Boolean) {
        prefsEditor.putString("default_notebook", notebook)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setNoteResourceCountMax(max: Int, commit: Boolean) {
        prefsEditor.putInt("USER_NOTE_RESOURCE_COUNT_MAX", max)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUploadLimitEnd(end: Long, commit: Boolean) {
        prefsEditor.putLong("upload_limit_end", end)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun clearOneTimeTask(task: AppAccountInfo.OneTimeTask) {
        prefs.edit().remove(task.prefString).apply()
    }

    /**
     * Returns the cached LoginInfo when there is one; otherwise it builds one from the service
     * host and username and caches it. setUsername, setServiceHost and setWebUiUrl null the cache.
     * An exception while building returns null without caching, so the next call tries again.
     */
    @Synchronized
    override fun getLoginInfo(): LoginInfo? {
        val cached = sessionCache
        if (cached != null) {
            return cached
        }
        try {
            val serviceHost = getServiceHost()
            val user = getUsername()
            LOG.debug("LoginInfo create: user=$user servicehost=$serviceHost", null)
            val session = LoginInfo(false, user, null, serviceHost, null, null, null)
            sessionCache = session
            return session
        } catch (e: Exception) {
            LOG.error("exception getLoginInfo:", e)
            return null
        }
    }

    override fun getUploadLimitEnd(): Long {
        return prefs.getLong("upload_limit_end", 0L)
    }

    override fun isTspSetupPending(): Boolean {
        return prefs.getBoolean("tsp_setup_pending", false)
    }

    override fun setDesktopInstallEmailSent(time: Long) {
        upsellPrefs2.edit().putLong("DESKTOP_INSTALL_EMAIL_SENT", time).apply()
    }

    override fun setNoteSharingEnabled(noteSharingEnable: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapNoteSharingEnabled", noteSharingEnable)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUploadLimit(limit: Long) {
        prefsEditor.putLong("upload_limit", limit)
        prefsEditor.apply()
    }

    /**
     * Removes only the stored password; the encrypted auth token is kept.
     */
    override fun clearPassword() {
        prefs.edit().remove("encrypted_password").apply()
    }

    /**
     * A missing and an empty stored value both yield the default marketing URL, so the result is
     * never null or empty.
     */
    override fun getMarketingUrl(): String {
        val url = prefs.getString("BootstrapMarketingUrl", "https://service.example")
        return if (!TextUtils.isEmpty(url)) url!! else "https://service.example"
    }

    override fun getUploadLimit(): Long {
        return prefs.getLong("upload_limit", AccountLevel.PLUS.quotaLimit)
    }

    override fun isTspSetupStarted(): Boolean {
        return prefs.getBoolean("tsp_setup_started", false)
    }

    override fun setDesktopUpsellResellDate(date: Long) {
        upsellPrefs2.edit().putLong("DESKTOP_UPSELL_RESELL_DATE", date).apply()
    }

    override fun setMaxNoteContentStoredSize(maxNoteContentStoredSize: Long) {
        prefsEditor.putLong("NOTE_SIZE_MAX", maxNoteContentStoredSize)
        prefsEditor.apply()
    }

    override fun setUploadLimit(limit: Long, commit: Boolean) {
        prefsEditor.putLong("upload_limit", limit)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Removes the preferences USN and the local shortcuts timestamp together, so getPreferencesUsn
     * then reads -1 and hasShortcutsLocalUpdate reads false.
     */
    override fun clearPreferencesSyncState() {
        prefsEditor.remove("PREFERENCES_USN").remove("SHORTCUTS_LAST_LOCAL_UPDATED_TIME").apply()
    }

    override fun getMaterialSizeMax(): Long {
        return prefs.getLong("MATERIAL_SIZE_MAX", Long.MAX_VALUE)
    }

    override fun getUploaded(): Long {
        return commonSyncPrefs.getLong("uploaded", 0L)
    }

    /**
     * In the China region, anyone who is neither a business user nor PRO may upgrade. Elsewhere,
     * anyone not premium or above may, and isPremiumOrAbove also counts business users.
     */
    override fun canUpgrade(): Boolean {
        if (isChinaRegion()) {
            return !isBusinessOrPro()
        }
        return !isPremiumOrAbove()
    }

    override fun setDesktopUpsellCheckDone(done: Boolean) {
        upsellPrefs2.edit().putBoolean("DESKTOP_UPSELL_CHECK_DONE", done).apply()
    }

    override fun setNotebookSharingEnabled(notebookSharingEnable: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapNotebookSharingEnabled", notebookSharingEnable)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUploadedPercentage(percentage: Int) {
        setUploadedPercentage(percentage, true)
    }

    override fun isShortcutsViewed(): Boolean {
        return prefs.getBoolean("SHORTCUTS_VIEWED", false)
    }

    override fun getMessageStoreUrl(): String? {
        return prefs.getString("AcctInfoMessageStoreUrl", null)
    }

    /**
     * Reads Integer.MAX_VALUE when no limit is stored, as getLinkedNotebookMax does.
     */
    override fun getAdvertisedDeviceLimit(): Int {
        return prefs.getInt("USER_ADVERTISED_DEVICE_LIMIT", Integer.MAX_VALUE)
    }

    override fun isBusinessUser(): Boolean {
        return isBusinessServiceLevel() || getBusinessId() > 0
    }

    override fun setDisplayUsername(displayName: String?) {
        prefsEditor.putString("displayusername", displayName)
        prefsEditor.apply()
    }

    override fun setNoteStoreUrl(url: String?) {
        prefsEditor.putString("AcctInfoNoteStoreUrl", url)
        prefsEditor.apply()
    }

    /**
     * Keeps at most one of the three threshold flags: 95 and above sets upload_over_95, 75 to 94
     * sets upload_over_75, 50 to 74 sets upload_over_50, and below 50 removes all three. Example:
     * 80 sets upload_over_75 and removes the other two.
     */
    @Synchronized
    override fun setUploadedPercentage(percentage: Int, commit: Boolean) {
        val editor = prefsEditor
        if (percentage >= 95) {
            editor.putBoolean("upload_over_95", true)
            editor.remove("upload_over_50").remove("upload_over_75")
            LOG.debug("setUploadedPercentage percentage over 95", null)
        } else if (percentage >= 75) {
            editor.putBoolean("upload_over_75", true)
            editor.remove("upload_over_50").remove("upload_over_95")
            LOG.debug("setUploadedPercentage percentage over 75", null)
        } else if (percentage >= 50) {
            editor.putBoolean("upload_over_50", true)
            editor.remove("upload_over_75").remove("upload_over_95")
            LOG.debug("setUploadedPercentage percentage over 50", null)
        } else {
            editor.remove("upload_over_95").remove("upload_over_50").remove("upload_over_75")
            LOG.debug("setUploadedPercentage percentage under 50", null)
        }
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * hasDisplayUsername is true even for an empty stored name, and getDisplayUsername then falls
     * back to the email, so both paths end at getEmail() when there is no usable display name.
     */
    override fun getDisplayName(): String? {
        return if (hasDisplayUsername()) getDisplayUsername() else getEmail()
    }

    override fun getEmail(): String? {
        return prefs.getString("email", null)
    }

    /**
     * A stored id of 0 means no business, so the result is false even when asked about 0.
     */
    override fun isUserBusinessId(businessId: Int): Boolean {
        val userBusinessId = prefs.getInt("BUSINESS_ID", 0)
        LOG.debug("isUserBusinessId()::businessId=" + businessId + "::userBusinessId=" + userBusinessId, null)
        if (userBusinessId == 0) {
            return false
        }
        return userBusinessId == businessId
    }

    override fun setDisplayUsername(displayName: String?, commit: Boolean) {
        prefsEditor.putString("displayusername", displayName)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setNoteStoreUrl(url: String?, commit: Boolean) {
        prefsEditor.putString("AcctInfoNoteStoreUrl", url)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUploaded(uploaded: Long) {
        commonSyncPrefs.edit().putLong("uploaded", uploaded).apply()
    }

    /**
     * Called by each of the six files registered in init, and directly by
     * setSearchIndexingInProgress. It forwards to every registered listener while holding the
     * set's lock, so register and unregister calls from other threads wait until forwarding ends.
     * A change to the note or notebook count keys also triggers Tracker.updateStats.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        synchronized(listeners) {
            for (li in listeners) {
                li.onSharedPreferenceChanged(sharedPreferences, key)
            }

            // Send stats when notes or notebooks are being updated
            if ("NUMBER_OF_NOTES" == key || "NUMBER_OF_NOTEBOOKS" == key) {
                Tracker.updateStats()
            }
        }
    }

    override fun getAccountCreatedDate(): Long {
        return prefs.getLong("account_created_date", -1L)
    }

    override fun getPremiumExpiration(): Long {
        return prefs.getLong("premium_expiration", 0L)
    }

    override fun getServiceEmail(): String? {
        return prefs.getString("evernote_email", null)
    }

    override fun isBusinessServiceLevel(): Boolean {
        return getServiceLevel() == ServiceLevel.BUSINESS
    }

    override fun setLastEmailConfirm(time: Long) {
        prefsEditor.putLong("last_email_confirm", time)
        prefsEditor.apply()
    }

    override fun setShortcutCount(count: Int) {
        countsPrefs.edit().putInt("NUMBER_OF_SHORTCUTS", count).apply()
    }

    override fun setAddedShortcut() {
        prefs.edit().putBoolean("ADDED_SHORTCUT", true).apply()
    }

    override fun getAuthFailureMsg(): String? {
        return prefs.getString("AUTH_FAILURE_MSG", null)
    }

    /**
     * Picks the level whose int value is one above the current level, or null when no such level
     * exists. In the China region a BUSINESS result is replaced by PRO.
     */
    override fun getNextServiceLevel(): ServiceLevel? {
        val next = ServiceLevel.findByValue(getServiceLevel().value + 1)
        return if (isChinaRegion() && next == ServiceLevel.BUSINESS) ServiceLevel.PRO else next
    }

    override fun isBusinessOrPro(): Boolean {
        return isBusinessUser() || isProServiceLevel()
    }

    override fun setEmailVerified(verified: Boolean) {
        setEmailVerified(verified, true)
    }

    override fun setOneClickAccountCreationDate(date: Long) {
        prefs.edit().putLong("ONE_CLICK_ACCOUNT_CREATION_DATE", date).apply()
    }

    override fun setAdvertisedDeviceLimit(limit: Int, commit: Boolean) {
        prefsEditor.putInt("USER_ADVERTISED_DEVICE_LIMIT", limit)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Mirror of setAuthToken. It Base64-decodes the stored text with DEFAULT flags as UTF-8, then
     * runs AppPreferences2.xorEncrypt with the current username and builds the String. Any
     * exception during decoding gives null, as do a missing value and a null or empty result from
     * xorEncrypt. The debug line records only lengths, not the token text.
     */
    override fun getAuthToken(): String? {
        val user = getUsername()
        val builder = StringBuilder("getAuthToken()")
        var decoded: String?
        try {
            val stored = prefs.getString("encrypted_authtoken", null)
            builder.append("::authToken:")
            builder.append(stored?.length)
            decoded = if (stored != null) {
                val bytes = stored.toByteArray()
                String(android.util.Base64.decode(bytes, 0, bytes.size, 0), charset("UTF-8"))
            } else {
                null
            }
        } catch (e: Exception) {
            LOG.error("getAuthToken()::$e", e)
            decoded = null
        }
        builder.append("::decodedAuthtoken:")
        builder.append(decoded?.length)
        val authToken: String?
        if (decoded != null) {
            val bytes = AppPreferences2.xorEncrypt(decoded, user)
            builder.append("::decryptedAuthToken:")
            builder.append(bytes?.size)
            authToken = if (bytes != null && bytes.isNotEmpty()) String(bytes) else null
        } else {
            authToken = null
        }
        LOG.debug(builder.toString(), null)
        return authToken
    }

    override fun getNoteSizeMax(): Long {
        return prefs.getLong("NOTE_SIZE_MAX", AccountLevel.PLUS.noteSize)
    }

    override fun getLinkedNotebookMax(): Int {
        return prefs.getInt("USER_LINKED_NOTEBOOK_MAX", Integer.MAX_VALUE)
    }

    /**
     * Outside the China region this is always true; inside it, the stored flag decides and
     * defaults to true.
     */
    override fun isEmailAvailable(): Boolean {
        return prefs.getBoolean("email_available", true) || !isChinaRegion()
    }

    /**
     * Marking the email unverified also resets last_email_confirm to 0 on the same editor, so both
     * changes land in the same apply.
     */
    override fun setEmailVerified(verified: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("email_verified", verified)
        if (!verified) {
            prefsEditor.putLong("last_email_confirm", 0L)
        }
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setOneClickSetPasswordUrl(url: String?) {
        prefs.edit().putString("ONE_CLICK_SET_PASSWORD_URL", url).apply()
    }

    override fun setEmail(email: String?, commit: Boolean) {
        prefsEditor.putString("email", email)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getProfileUpdateVersion(): Int {
        return prefs.getInt("BootstrapProfileUpdateVersion", 0)
    }

    override fun getNoteStoreUrl(): String? {
        return prefs.getString("AcctInfoNoteStoreUrl", null)
    }

    override fun getBoundMobile(): String? {
        return prefs.getString("USER_BINDED_MOBILE", null)
    }

    /**
     * True for an account that has a business id above 0 but a service level other than BUSINESS.
     */
    override fun hasBusinessWithoutBusinessLevel(): Boolean {
        return !isBusinessServiceLevel() && getBusinessId() > 0
    }

    /**
     * Returns false only when the record or its attributes are null. When a confirmation time is
     * set, the email is marked verified and that time is stored. Otherwise the email is marked
     * unverified, which resets the confirmation time to 0.
     */
    override fun applyShareRecord(sn: ShareRecord?, commit: Boolean): Boolean {
        if (sn != null) {
            val attrs = sn.getAttributes()
            if (attrs != null) {
                if (attrs.isSetEmailAddressLastConfirmed()) {
                    setEmailVerified(true, commit)
                    val lastConfirmed = attrs.getEmailAddressLastConfirmed()
                    prefsEditor.putLong("last_email_confirm", lastConfirmed)
                    if (commit) {
                        prefsEditor.apply()
                    }
                } else {
                    setEmailVerified(false, commit)
                }
                return true
            }
        }
        return false
    }

    override fun setSnoteUploadBlockedUntil(time: Long) {
        setSnoteUploadBlockedUntil(getUsername(), time)
    }

    override fun setEmailAvailable(available: Boolean) {
        prefs.edit().putBoolean("email_available", available).apply()
    }

    override fun getProfileName(): String? {
        return prefs.getString("BootstrapProfileName", null)
    }

    /**
     * Reads any key in the counts file, returning -1 when it is absent, like the named count
     * getters.
     */
    override fun getCountByKey(key: String?): Int {
        return countsPrefs.getInt(key, -1)
    }

    /**
     * A BUSINESS service level always gets 1000 regardless of what is stored; other levels use the
     * stored maximum, which reads as 1000 when unset.
     */
    override fun getNoteResourceCountMax(): Int {
        if (isBusinessServiceLevel()) {
            return 1000
        }
        return prefs.getInt("USER_NOTE_RESOURCE_COUNT_MAX", 1000)
    }

    override fun isPlusServiceLevel(): Boolean {
        return getServiceLevel() == ServiceLevel.PLUS
    }

    override fun setReminderEmailDigests(enabled: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("reminder_email_digests", enabled)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setSnoteUploadBlockedUntil(user: String?, time: Long) {
        prefs.edit().putLong("snote_upload_blocked_until_" + user, time).apply()
    }

    override fun setServiceEmail(email: String?, commit: Boolean) {
        prefsEditor.putString("evernote_email", email)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Produces "AccountInfo {" followed by one indented key=value line per entry from
     * getAccountInfoPairs, separated by the platform line separator, and a closing brace.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val separator = System.getProperty("line.separator")
        builder.append("AccountInfo {")
        builder.append(separator)
        for (pair in getAccountInfoPairs()) {
            builder.append("  ")
            builder.append(pair.first)
            builder.append("=")
            builder.append(pair.second)
            builder.append(separator)
        }
        return builder.append("}").toString()
    }

    override fun getServerPort(): Int {
        return prefs.getInt("BootstrapServerPort", 0)
    }

    override fun getLinkedNotebookCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", -1)
    }

    override fun getUserNotebook(): String? {
        return prefs.getString("USER_NOTEBOOK", null)
    }

    override fun isPlusOrAbove(): Boolean {
        return isPlusServiceLevel() || isPremiumOrAbove()
    }

    override fun setEmailGateway(gateway: String?, commit: Boolean) {
        prefsEditor.putString("BootstrapEmailGateway", gateway)
        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * Writes to whatever key DisplayUtils.accountPrefKey() returns at call time, using a separate
     * editor that applies immediately.
     */
    override fun setAccountPrefValue(value: Long) {
        val key = DisplayUtils.accountPrefKey()
        prefs.edit().putLong(key, value).apply()
    }

    override fun setUserId(id: Int, commit: Boolean) {
        prefsEditor.putInt("userid", id)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun getServerUrl(): String? {
        return prefs.getString("BootstrapServerUrl", null)
    }

    override fun getLinkedTagCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_LINKED_TAGS", -1)
    }

    /**
     * 250 when no limit is stored.
     */
    override fun getNotebookMax(): Int {
        return prefs.getInt("USER_NOTEBOOK_MAX", 250)
    }

    override fun isPremiumServiceLevel(): Boolean {
        return getServiceLevel() == ServiceLevel.PREMIUM
    }

    /**
     * Stores the text as given, so the caller must pass the Base64 form that getPassword decodes
     * and then runs through xorEncrypt with the username.
     */
    @Deprecated("")
    override fun setEncryptedPassword(password: String?) {
        prefs.edit().putString("encrypted_password", password).apply()
    }

    override fun setPhotoLastUpdated(time: Long, commit: Boolean) {
        prefsEditor.putLong("photo_last_updated", time)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setLinkNotebooksMax(notebookMaxNumber: Int, commit: Boolean) {
        prefsEditor.putInt("USER_LINKED_NOTEBOOK_MAX", notebookMaxNumber)

        if (commit) {
            prefsEditor.apply()
        }
    }

    /**
     * 0 means no business; isBusinessUser and hasBusinessWithoutBusinessLevel treat any value
     * above 0 as membership.
     */
    override fun getBusinessId(): Int {
        return prefs.getInt("BUSINESS_ID", 0)
    }

    override fun getNotebookCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTEBOOKS", -1)
    }

    override fun getShortcutsLastLocalUpdatedTime(): Long {
        return prefs.getLong("SHORTCUTS_LAST_LOCAL_UPDATED_TIME", -1L)
    }

    /**
     * Business users count here even when their service level is not BUSINESS, because
     * isBusinessUser also accepts a business id.
     */
    override fun isPremiumOrAbove(): Boolean {
        return isPremiumServiceLevel() || isBusinessUser() || isProServiceLevel()
    }

    // a value of -1 leaves the stored count unchanged
    override fun setCounts(
        notes: Int, businessNotes: Int, places: Int, tags: Int, linkedTags: Int, notebooks: Int,
        linkedNotebooks: Int, skitches: Int, snotes: Int, shortcuts: Int, qmemoNotes: Int
    ) {
        // Uses its own editor on the counts file and writes all the given counts in one apply.
        // Because this object listens on that file, writing NUMBER_OF_NOTES or NUMBER_OF_NOTEBOOKS
        // also reaches Tracker.updateStats. Example: a call with notes 10 and -1 everywhere else
        // changes only NUMBER_OF_NOTES.
        val editor = countsPrefs.edit()
        if (notes != -1) {
            editor.putInt("NUMBER_OF_NOTES", notes)
        }
        if (businessNotes != -1) {
            editor.putInt("NUMBER_OF_BUSINESS_NOTES", businessNotes)
        }
        if (places != -1) {
            editor.putInt("NUMBER_OF_PLACES", places)
        }
        if (tags != -1) {
            editor.putInt("NUMBER_OF_TAGS", tags)
        }
        if (linkedTags != -1) {
            editor.putInt("NUMBER_OF_LINKED_TAGS", linkedTags)
        }
        if (notebooks != -1) {
            editor.putInt("NUMBER_OF_NOTEBOOKS", notebooks)
        }
        if (linkedNotebooks != -1) {
            editor.putInt("NUMBER_OF_LINKED_NOTEBOOKS", linkedNotebooks)
        }
        if (skitches != -1) {
            editor.putInt("NUMBER_OF_SKITCHES", skitches)
        }
        if (snotes != -1) {
            editor.putInt("NUMBER_OF_SNOTES", snotes)
        }
        if (shortcuts != -1) {
            editor.putInt("NUMBER_OF_SHORTCUTS", shortcuts)
        }
        if (qmemoNotes != -1) {
            editor.putInt("NUMBER_OF_QMEMO_NOTES", qmemoNotes)
        }
        editor.apply()
    }

    override fun setPhotoUrl(photoUrl: String?, commit: Boolean) {
        prefsEditor.putString("photo_url", photoUrl)

        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setMailLimitDaily(limit: Int, commit: Boolean) {
        prefsEditor.putInt("USER_MAIL_LIMIT_DAILY", limit)
        if (commit) prefsEditor.apply()
    }

    override fun getBusinessName(): String? {
        return prefs.getString("BUSINESS_NAME", null)
    }

    override fun getNoteCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_NOTES", -1)
    }

    override fun getUserStoreUrl(): String? {
        return prefs.getString("AcctInfoUserStoreUrl", null)
    }

    override fun isProServiceLevel(): Boolean {
        return getServiceLevel() == ServiceLevel.PRO
    }

    override fun setFacebookEnabled(facebookEnable: Boolean, commit: Boolean) {
        prefsEditor.putBoolean("BootstrapFacebookEnabled", facebookEnable)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setPreferencesUsn(usn: Int) {
        prefsEditor.putInt("PREFERENCES_USN", usn)
        prefsEditor.apply()
    }

    /**
     * A null info or a null phone number leaves the stored number unchanged, so this method cannot
     * clear it.
     */
    override fun setBoundMobile(info: PhoneNumberInfo?) {
        if (info != null && info.phoneNumber != null) {
            prefsEditor.putString("USER_BINDED_MOBILE", info.phoneNumber)
            prefsEditor.apply()
        }
    }

    override fun getBizNoteStoreUrl(): String? {
        return prefs.getString("BIZ_NOTE_STORE_URL", null)
    }

    override fun getPlaceCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_PLACES", -1)
    }

    override fun getTimezone(): String? {
        return prefs.getString("timezone", null)
    }

    /**
     * Resolves the SKU to an internal name in one of three ways: it is already in
     * InternalSKUs.ALL_SKUS, SkuUtils accepts its format (hyphens then become underscores), or the
     * billing helper maps it. An unresolved SKU gives false. A PREMIUM account matches the premium
     * monthly or yearly SKU, or any resolved SKU for a business user. A PLUS account matches the
     * plus SKUs, and other levels never match.
     */
    override fun matchesUserServiceLevel(sku: String?): Boolean {
        if (sku == null) {
            LOG.debug("matchesUserServiceLevel: SKU is null! This should not happen", null)
        }
        val internalSku: String?
        if (CollectionUtils.contains(sku, InternalSKUs.ALL_SKUS)) {
            internalSku = sku
        } else if (SkuUtils.isInternalSkuFormat(sku)) {
            internalSku = if (SkuUtils.isInternalSkuFormat(sku)) sku?.replace("-", "_") else null
        } else {
            internalSku = account.billingHelper().getInternalSku(sku)
        }

        if (internalSku == null) {
            return false
        }
        LOG.debug("Account already upgraded to serviceLevel:" + getServiceLevel() + " sku:" + sku, null)

        return when (getServiceLevel()) {
            ServiceLevel.PREMIUM -> "premium_1mon" == internalSku || "premium_1year" == internalSku || isBusinessUser()
            ServiceLevel.PLUS -> "plus_1mon" == internalSku || "plus_1year" == internalSku
            else -> false
        }
    }

    override fun markOneTimeTaskDone(task: AppAccountInfo.OneTimeTask) {
        prefs.edit().putBoolean(task.prefString, true).apply()
    }

    override fun setPreferencesUsn(usn: Int, commit: Boolean) {
        prefsEditor.putInt("PREFERENCES_USN", usn)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setUserNotebook(notebook: String?) {
        prefs.edit().putString("USER_NOTEBOOK", notebook).apply()
    }

    override fun getLastUpdatedBusinessNotesTime(): Long {
        return countsPrefs.getLong("LAST_UPDATED_BUSINESS_NOTES_TIME", 0L)
    }

    override fun getShortcutCount(): Int {
        return countsPrefs.getInt("NUMBER_OF_SHORTCUTS", -1)
    }

    override fun getWebSocketUrl(): String? {
        return prefs.getString("AcctInfoWebSocketUrl", null)
    }

    /**
     * Writes everything staged on prefsEditor, whether by setters called with commit false or by
     * setters that never apply.
     */
    override fun applyChanges() {
        prefsEditor.apply()
    }

    /**
     * Stores the registration id and its app version in one apply, and getGcmRegistrationId checks
     * the two together.
     */
    override fun setGcmRegistrationId(registrationId: String?, appVersion: Int) {
        prefs.edit().putInt("GCM_APP_VERSION", appVersion).putString("MESSAGING_GCM_ID", registrationId).apply()
    }

    override fun setCommerceService(service: String?, commit: Boolean) {
        prefsEditor.putString("commerce_service", service)
        if (commit) {
            prefsEditor.apply()
        }
    }

    override fun setNotebookMax(notebookNumber: Int, commit: Boolean) {
        prefsEditor.putInt("USER_NOTEBOOK_MAX", notebookNumber)

        if (commit) {
            prefsEditor.apply()
        }
    }

    companion object {
        private val LOG = Logger(AccountInfoImpl::class.java.simpleName, null)
    }

    /**
     * An id of 0 or below throws IllegalArgumentException before any file is opened.
     */
    init {
        LOG.debug("creating new AccountInfo()::userId:$userId", null)
        if (userId <= 0) {
            throw IllegalArgumentException("user id cannot be 0")
        }

        // handles general user prefs
        prefs = ObservablePreferences(this,
            context.getSharedPreferences(userId.toString() + ".pref",
                Context.MODE_PRIVATE),
            AppExecutors.background())
        // The shared editor is an ObservableEditor belonging to the wrapping
        // ObservablePreferences, so writes staged through prefsEditor go through that wrapper.
        prefsEditor = (prefs as ObservablePreferences).ObservableEditor()

        // handles sync-time user prefs
        syncStatePrefs =
            context.getSharedPreferences(prefsFileName("sync_state"), Context.MODE_PRIVATE)
        // Kept as the field syncStateEditor and reused by setSyncStatus and setBackoffTime.
        syncStateEditor = syncStatePrefs.edit()

        // handles upsell prefs
        upsellPrefs2 =
            context.getSharedPreferences(prefsFileName("upsell"), Context.MODE_PRIVATE)

        // handles notes/notebook count prefs
        countsPrefs =
            context.getSharedPreferences(prefsFileName("counts"), Context.MODE_PRIVATE)

        // handles search indexing prefs
        commonSyncPrefs =
            context.getSharedPreferences(prefsFileName("common_sync"), Context.MODE_PRIVATE)

        // handle ui prefs
        uiSettingsPrefs =
            context.getSharedPreferences(prefsFileName("ui_settings"), Context.MODE_PRIVATE)
        // find and transfer the old stuff
        if (prefs.getInt("PrefVersion", 0) != 1) {
            // This local prefsEditor shadows the field. It is a fresh editor, used only here to
            // stage removals of migrated keys and to write the version.
            val prefsEditor = prefs.edit()
            val prefsMap = prefs.all
            if (prefsMap == null || prefsMap.size == 0) {
                // if we don't have any prefs, just write the version
                prefsEditor.putInt("PrefVersion", 1).apply()
            } else {
                // Each block copies one key list out of the main file into its side file and
                // applies the side file. It stages removal from the main file only for keys that
                // existed. The main file's removals and the version are applied after all five
                // side files have been applied.
                val emailPrefsEditor = syncStatePrefs.edit()
                for (p in AppAccountInfo.syncStatusPrefs) {
                    if (migratePref(prefs, emailPrefsEditor, p)) {
                        prefsEditor.remove(p.name)
                    }
                }
                emailPrefsEditor.apply()

                val eulaPrefsEditor = upsellPrefs2.edit()
                for (p in AppAccountInfo.upsellPrefs) {
                    if (migratePref(prefs, eulaPrefsEditor, p)) {
                        prefsEditor.remove(p.name)
                    }
                }
                eulaPrefsEditor.apply()

                val statsPrefsEditor = countsPrefs.edit()
                for (p in AppAccountInfo.statsPrefs) {
                    if (migratePref(prefs, statsPrefsEditor, p)) {
                        prefsEditor.remove(p.name)
                    }
                }
                statsPrefsEditor.apply()

                val searchIndexingPrefsEditor = commonSyncPrefs.edit()
                for (p in AppAccountInfo.searchPrefs) {
                    if (migratePref(prefs, searchIndexingPrefsEditor, p)) {
                        prefsEditor.remove(p.name)
                    }
                }
                searchIndexingPrefsEditor.apply()

                val uiSettingsPrefsEditor = uiSettingsPrefs.edit()
                for (p in AppAccountInfo.homePrefs) {
                    if (migratePref(prefs, uiSettingsPrefsEditor, p)) {
                        prefsEditor.remove(p.name)
                    }
                }
                uiSettingsPrefsEditor.apply()

                // Stamps a login date during migration when none exists, in the same apply that
                // sets PrefVersion to 1.
                if (prefs.getLong("loginDate", 0L) == 0L) {
                    prefsEditor.putLong("loginDate", System.currentTimeMillis())
                }

                prefsEditor.putInt("PrefVersion", 1)
                prefsEditor.apply()
            }
        }

        // Make sure login date is set
        if (prefs.getLong("loginDate", 0L) == 0L) {
            // Covers new files, where the empty-map branch wrote only PrefVersion, and any file
            // that still lacks loginDate. isExistingUser measures from this value.
            prefsEditor.putLong("loginDate", System.currentTimeMillis())
            prefsEditor.apply()
        }

        // The object listens on all six files from here on; clean() removes all six registrations.
        prefs.registerOnSharedPreferenceChangeListener(this)
        syncStatePrefs.registerOnSharedPreferenceChangeListener(this)
        commonSyncPrefs.registerOnSharedPreferenceChangeListener(this)
        upsellPrefs2.registerOnSharedPreferenceChangeListener(this)
        countsPrefs.registerOnSharedPreferenceChangeListener(this)
        uiSettingsPrefs.registerOnSharedPreferenceChangeListener(this)
    }
}

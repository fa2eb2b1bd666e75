package com.evernote

import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.text.TextUtils
import androidx.annotation.WorkerThread
import logging.Logger2
import com.evernote.android.multishotcamera.ResultType
import com.evernote.client.AccountPrefs
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder
import com.evernote.preferences.PreferenceChangeObservable
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.util.AppComponents
import com.evernote.util.TimeUtils
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object AppPreferences {

    open class BooleanPref : Preference2<Boolean?> {
        constructor(key: String, default: Boolean?) : super(null, key, default, false)
        constructor(key: String, default: Boolean?, isTest: Boolean) : super(null, key, default, isTest)
        constructor(key: String, default: Boolean?, account: AccountPrefs?) : super(null, key, default, false, account)
        constructor(prefsFileName: String?, key: String, default: Boolean?, isTest: Boolean) : super(prefsFileName, key, default, isTest)

        override fun write(editor: Editor, value: Boolean?) {
            editor.putBoolean(key, value!!)
        }

        override fun normalize(value: Boolean?): Boolean {
            return value ?: false
        }

        override fun get(): Boolean {
            val def: Boolean = default ?: false
            return if (key == null) {
                def
            } else prefs.getBoolean(key, def)
        }

        var value: Boolean
            get() = get()
            set(newValue) = set(newValue)

        fun value(): Boolean = get()

        fun isEnabled(): Boolean = get()
    }

    open class LongPref : Preference2<Long?> {
        constructor(key: String, default: Long?) : super(null, key, default, false)
        constructor(prefsFileName: String?, key: String, default: Long?) : super(prefsFileName, key, default, false)
        constructor(key: String, default: Long?, isTest: Boolean) : super(null, key, default, isTest)
        constructor(key: String, default: Long?, account: AccountPrefs?) : super(key, default, account)

        override fun write(editor: Editor, value: Long?) {
            editor.putLong(key, value!!)
        }

        override fun normalize(value: Long?): Long? {
            return value ?: default
        }

        override fun get(): Long {
            val def: Long = default ?: 0
            return if (key == null) {
                def
            } else prefs.getLong(key, def)
        }

        var value: Long
            get() = get()
            set(newValue) = set(newValue)

        fun value(): Long = get()
    }

    open class IntPref @JvmOverloads constructor(key: String, default: Int?, account: AccountPrefs? = null) : Preference2<Int?>(key, default, account) {
        override fun write(editor: Editor, value: Int?) {
            editor.putInt(key, value!!)
        }

        override fun normalize(value: Int?): Int {
            return value ?: 0
        }

        override fun get(): Int? {
            return if (key == null) {
                default
            } else prefs.getInt(key, default!!)
        }

        fun increment(incr: Int) {
            set(get()!! + incr)
        }

        var value: Int
            get() = get() ?: 0
            set(newValue) = set(newValue)

        fun value(): Int = get() ?: 0

        fun setInt(newValue: Int) = set(newValue)
    }

    open class StringPref : Preference2<String?> {
        constructor(key: String, default: String?) : super(null, key, default, false)
        constructor(key: String, default: String?, isTest: Boolean) : super(null, key, default, isTest)
        constructor(key: String, default: String?, account: AccountPrefs?) : super(key, default, account)
        constructor(prefsFileName: String?, key: String, default: String?, isTest: Boolean) : super(prefsFileName, key, default, isTest)

        override fun write(editor: Editor, value: String?) {
            editor.putString(key, value)
        }

        override fun normalize(value: String?): String? {
            return value
        }

        override fun get(): String? {
            return if (key == null) {
                default
            } else prefs.getString(key, default)
        }

        var value: String?
            get() = get()
            set(newValue) = set(newValue)

        fun value(): String? = get()

        fun startsWithIgnoreCase(start: String): Boolean {
            val value = get()
            return value != null && value.toLowerCase().startsWith(start.toLowerCase())
        }

        fun getIntOr(defValue: Int): Int {
            var value = defValue
            try {
                value = get()!!.toInt()
            } catch (e: Exception) {
                // If the value is not an Int or the value is null,
                // just ignore exception and use the default.
            }
            return value
        }
    }

    abstract class SetPref<T>(key: String, default: Set<T>?) : Preference2<Set<T>?>(null, key, default, false) {
        @Synchronized
        fun add(value: T) {
            val currentSet = get()!!.toMutableSet()
            currentSet.add(value)
            val editor = prefs.edit()
            write(editor, currentSet)
            editor.apply()
        }

        @Suppress("UNCHECKED_CAST")
        override fun write(editor: Editor, value: Set<T>?) {
            if (value == null) {
                editor.putStringSet(key, null)
                return
            }
            var output = value.mapTo(HashSet(value.size)) { it.toString() }
            editor.putStringSet(key, output)
        }

        @Suppress("UNCHECKED_CAST")
        override fun get(): Set<T>? {
            if (key == null) {
                return default
            }
            if (!prefs.contains(key)) {
                return default
            }
            val outputPrefs = prefs.getStringSet(key, null)
            val outputSet = HashSet<T>(outputPrefs!!.size)
            outputPrefs.forEach {
                try {
                    outputSet.add(it.toInt() as T)
                } catch (t: Throwable) {
                    logger.error("failed to parse int", t)
                }
            }
            return outputSet
        }
    }

    open class IntSetPref(key: String, default: Set<Int>) : SetPref<Int>(key, default)

    class TimestampPref : LongPref {
        constructor(key: String, default: Long?) : super(key, default)
        constructor(prefsFileName: String?, key: String, default: Long?) : super(prefsFileName, key, default)
        constructor(key: String, default: Long?, account: AccountPrefs?) : super(key, default, account)

        fun isStale(duration: Long): Boolean {
            return TimeUtils.hasElapsed(get(), duration)
        }

        fun markNow() {
            set(System.currentTimeMillis())
        }

        /**
         * True when a time has been recorded and it is less than a day old (a new install or user
         * within its first day), e.g. for experiments that only enrol new users.
         */
        fun isEligible(): Boolean {
            val time = get() ?: 0L
            return time > 0L && !TimeUtils.hasElapsed(time, TimeUnit.DAYS.toMillis(1))
        }

        fun update() = markNow()

        /** Same as [markNow]. */
        fun setToNow() = markNow()

        /** True when at least [duration] ms have passed since the stored time (same as [isStale]). */
        fun isOlderThan(duration: Long): Boolean = isStale(duration)
    }

    // Test values only apply while test preferences are enabled; otherwise the default is returned.
    open class TestStringPref(key: String, default: String?) : StringPref(key, default, true) {
        override val prefs: SharedPreferences
            get() = AppComponents.testPrefs()

        override fun get(): String? {
            return if (!AppComponents.features().isTestPrefsEnabled()) {
                default
            } else {
                super.get()
            }
        }
    }

    class TestIntPref(key: String, default: Int?) : IntPref(key, default) {
        override val prefs: SharedPreferences
            get() = AppComponents.testPrefs()

        override fun get(): Int? {
            return if (!AppComponents.features().isTestPrefsEnabled()) {
                default
            } else {
                super.get()
            }
        }
    }

    class TestLongPref(key: String, default: Long?) : LongPref(key, default, true) {
        override val prefs: SharedPreferences
            get() = AppComponents.testPrefs()

        override fun get(): Long {
            return if (!AppComponents.features().isTestPrefsEnabled()) {
                default ?: 0L
            } else {
                super.get()
            }
        }
    }

    open class TestBooleanPref(key: String, default: Boolean?) : BooleanPref(key, default, true) {
        override val prefs: SharedPreferences
            get() = AppComponents.testPrefs()

        override fun get(): Boolean {
            return if (!AppComponents.features().isTestPrefsEnabled()) {
                default ?: false
            } else {
                super.get()
            }
        }
    }

    open class IntStringPref(key: String, default: Int) : StringPref(key, "${default}")

    abstract class Preference2<T>(
        private val prefsFileName: String?,
        val key: String,
        val default: T,
        isTest: Boolean,
        account: AccountPrefs? = null
    ) {
        internal val account: AccountPrefs?

        constructor(key: String, default: T, account: AccountPrefs?) : this(null, key, default, false, account)

        init {
            if (isTest) {
                testPrefs.add(this)
            } else {
                allPrefs.add(this)
            }
            this.account = account
        }

        internal open fun normalize(value: T): T {
            return value
        }

        abstract fun get(): T

        fun set(value: T) {
            val editor = prefs.edit()
            write(editor, normalize(value))
            editor.apply()
        }

        fun setBlocking(value: T) {
            val editor = prefs.edit()
            write(editor, normalize(value))
            editor.commit()
        }

        fun clear() {
            val editor = prefs.edit()
            editor.remove(key)
            editor.apply()
        }

        fun reset() {
            set(default)
        }

        fun observe(): Observable<T> {
            return PreferenceChangeObservable(prefs).observeChanges()
                .filter(KeyPredicate(this))
                .map { if (it.preferences.contains(key)) get() else default }
        }

        fun exists(): Boolean {
            return prefs.contains(key)
        }

        fun put(newValue: T) = set(newValue)

        /** Same as [set] (the write is applied asynchronously). */
        fun asyncSet(newValue: T) = set(newValue)

        /** Same as [set]. */
        fun putVal(newValue: T) = set(newValue)

        /** Stores the default value, so the preference exists from now on. */
        fun persistDefault() = set(default)

        /** Stores the default value when nothing is stored yet; a stored value stays. */
        fun init() {
            if (!exists()) {
                persistDefault()
            }
        }

        /** Same as [observe]: the value each time it changes. */
        fun changes(): Observable<T> = observe()

        internal abstract fun write(editor: Editor, value: T)

        protected open val prefs: SharedPreferences
            get() = if (account != null) {
                account.preferences
            } else if (TextUtils.isEmpty(prefsFileName)) {
                AppPreferences2.getDefaultPreferences()
            } else {
                AppPreferences2.getPreferencesByName(prefsFileName!!)
            }
    }

    abstract class TimedCache<T>(private val pref: Preference2<T>, private val maxAgeMs: Long) {
        private val timestampPref: TimestampPref

        init {
            timestampPref = if (pref.account != null) {
                TimestampPref(pref.key + "_timestamp", 0L, pref.account)
            } else {
                TimestampPref(pref.key + "_timestamp", 0L)
            }
        }

        fun getValue(): T {
            return pref.get()
        }

        val isExpired: Boolean
            get() = timestampPref.isStale(maxAgeMs)

        @WorkerThread
        fun refresh(): Boolean {
            return try {
                val value = load()
                pref.set(value)
                timestampPref.markNow()
                true
            } catch (e: Exception) {
                false
            }
        }

        @WorkerThread
        @Throws(Exception::class)
        protected abstract fun load(): T
    }

    private val allPrefs = ArrayList<Preference2<*>>()

    private val testPrefs = ArrayList<Preference2<*>>()

    @JvmStatic
    fun findPref(name: String): Preference2<*>? {
        for (pref in allPrefs) {
            if (pref.key == name) {
                return pref
            }
        }
        return null
    }

    /**
     * Removes the keys of all test preferences from the default preferences
     */
    @JvmStatic
    fun clearTestPrefs() {
        try {
            val editor = AppPreferences2.getDefaultPreferences().edit()
            for (pref in testPrefs) {
                editor.remove(pref.key)
            }
            editor.apply()
        } catch (e: Exception) {
            logger.error("removeAllTestPreferences - exception thrown: ", e)
        }
    }

    private val logger = Logger2(AppPreferences::class.java.simpleName, null)

    @JvmField val skittleFleShown = BooleanPref("SKITTLE_FLE_SHOWN", false)

    @JvmField val skittleFleCompleted = BooleanPref("SKITTLE_FLE_COMPLETED", false)

    @JvmField val useFollowSystem = BooleanPref("USE_FOLLOW_SYSTEM", true)

    @JvmField val useDarkTheme = BooleanPref("USE_DARK_THEME", false)

    @JvmField val useTalroLinMutationObserver = BooleanPref("use_common_editor_mutation_observer", false)

    @JvmField val richLinksEnabled = BooleanPref("rich_links_enabled", true)

    // Registered in the preference list only; no field keeps these.
    init {
        LongPref("PLAY_SERVICES_TRACKED", -1L)
    }

    @JvmField val collectDocumentsEnabled = BooleanPref("COLLECT_DOCUMENTS_ENABLED", true)

    @JvmField val collectPopoverShown = BooleanPref("COLLECT_POPOVER_SHOWN", false)

    @JvmField val allowWorkChatLoadingScreen = BooleanPref("ALLOW_WORK_CHAT_LOADING_SCREEN", false)

    @JvmField val searchUpsellDialogEnabled = BooleanPref("SEARCH_UPSELL_DIALOG_ENABLED", true)

    @JvmField val collectFleCardAddedToShow = BooleanPref("COLLECT_FLE_CARD_ADDED_TO_SHOW", false)

    @JvmField val collectFleCardDismissed = BooleanPref("COLLECT_FLE_CARD_DISMISSED", false)

    @JvmField val showWorkChat = BooleanPref("SHOW_WORK_CHAT", true)

    @JvmField val openidShowAssociateSuccess = BooleanPref("openid_show_associate_success", false)

    @JvmField val sendCrashesOnStartup = BooleanPref("send_crashes_on_startup", false)

    @JvmField val notifiedUserForciblySignedOut = BooleanPref("notified_user_forcibly_signed_out", false)

    @JvmField val offlineNbUpsellOnNbOpenShown = BooleanPref("offline_nb_upsell_on_nb_open_shown", false)

    @JvmField val gpsAndOrNetworkUseEnabled = BooleanPref("GpsAndOrNetworkUseEnabled", true)

    @JvmField val offlineNotebooksUpsellNotificationsReminderSet =
        BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_NOTIFICATIONS_REMINDER_SET", false)

    @JvmField val freeTrialInterstitialShown = BooleanPref("FREE_TRIAL_INTERSTITIAL_SHOWN", false)

    @JvmField val xgClickAllowNotificationDialog = BooleanPref("XG_CLICK_ALLOW_NOTIFICATION_DIALOG", false)

    @JvmField val xgMessageNotificationEnabled = BooleanPref("XG_MESSAGE_NOTIFICATION_ENABLED", true)

    @JvmField val remindClipperEnabled = BooleanPref("REMIND_CLIPPER_ENABLED", true)

    @JvmField val xgBindAccount = BooleanPref("XG_BIND_ACCOUNT", false)

    @JvmField val isSubscribeSystemCalendar = BooleanPref("IS_SUBSCRIBE_SYSTEM_CALENDAR", false)

    @JvmField val offlineNotebooksUpsellActivatedFor3rdNb = BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_FOR_3RD_NB", false)

    @JvmField val offlineNotebooksUpsellSeen = BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_SEEN", false)

    @JvmField val richTextToolbarEnabled = BooleanPref("PREF_RICH_TEXT_TOOLBAR_ENABLED", false)

    @JvmField val widgetDialogShown = BooleanPref("WIDGET_DIALOG_SHOWN", false)

    @JvmField val widgetHintShown = BooleanPref("WIDGET_HINT_SHOWN", false)

    init {
        IntPref("PRONUNCIATION_CREATED", 0)
    }

    @JvmField val huaweiPenkitEnable = BooleanPref("HUAWEI_PENKIT_ENABLE", false)

    @JvmField val handwritingFirstShow = BooleanPref("HANDWRITING_FIRST_SHOW", true)

    @JvmField val promptCreateFirstTextNote = BooleanPref("PROMPT_CREATE_FIRST_TEXT_NOTE", true)

    init {
        BooleanPref("RECORDING_TRANSLATE_TIP", true)
        BooleanPref("RTE_GUIDE_ENABLE", false)
    }

    @Deprecated("")
    @JvmField val autoTitleEnabled = BooleanPref("ENABLE_AUTO_TITLE", false)

    @JvmField val autoTitleLocationEnabled = BooleanPref("ENABLE_AUTO_TITLE_LOCATION", false)

    @JvmField val autoTitleCalendarEnabled = BooleanPref("ENABLE_AUTO_TITLE_CALENDAR", false)

    @JvmField val sharedWithMeFleShown = BooleanPref("SHARED_WITH_ME_FLE_SHOWN", false, false)

    /**
     * Indicates the user has presumably launched app at least once.
     */
    @JvmField val appLaunchedByUserOnce = BooleanPref("APP_LAUNCHED_BY_USER_ONCE", false, false)

    @JvmField val moveToXauth = BooleanPref("MOVE_TO_XAUTH", false)

    @JvmField val dbOnSdCard = BooleanPref("DB_ON_SD_CARD", false)

    @JvmField val showOfflineNotebookUpsell = BooleanPref("SHOW_OFFLINE_NOTEBOOK_UPSELL", false)

    @JvmField val quickNoteNotification = BooleanPref("QuickNoteNotification", false)

    @JvmField val mediaPlayerShowRemainingTime = BooleanPref("media_player_show_remaining_time", false)

    @JvmField val sharedWithMeReverseSortBy = BooleanPref(
        "SHARED_WITH_ME_REVERSE_SORT_BY",
        MessageAttachmentGroupOrder.defaultOrder().isReverse()
    )

    @JvmField val userInactiveNotificationSent = BooleanPref("USER_INACTIVE_NOTIFICATION_SENT", false)

    @JvmField val pinLockFingerprintEnabled = BooleanPref("PIN_LOCK_FINGERPRINT_ENABLED", false)

    @JvmField val cePhoneNumberEnabled = BooleanPref("CE_PHONE_NUMBER_ENABLED", true)

    @JvmField val trackNextReminderAsFirstReminder = BooleanPref("TRACK_NEXT_REMINDER_AS_FIRST_REMINDER", false)

    @JvmField val existingUserEligibleForHva = BooleanPref("hva_global.pref", "EXISTING_USER_ELIGIBLE_FOR_HVA", false, false)

    init {
        BooleanPref("SHOWN_PLAY_SERVICES_UPDATE", true)
    }

    @JvmField val nbGuidForOfflineNbUpsell = StringPref("nb_guid_for_offline_nb_upsell", null)

    @JvmField val prefUseridList = StringPref("PREF_USERID_LIST", "")

    @JvmField val lastListFormat = StringPref("PREF_LAST_LIST_FORMAT", null)

    @JvmField val last3TextFormat = StringPref("PREF_LAST3_TEXT_FORMAT", "")

    @JvmField val richTextToolbarScrollState = StringPref("PREF_RICH_TEXT_TOOLBAR_SCROLL_STATE", null)

    init {
        StringPref("skittle_default_config_id", null)
    }

    @JvmField val searchContextBytesInfo = StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

    @JvmField val eventAlarmPendingId = StringPref("EVENT_ALARM_PENDING_ID", "")

    @JvmField val ignoreBattery = LongPref("IGNORE_BATTERY", -1L)

    @JvmField val versionSupported = StringPref("version_supported", null)

    @JvmField val widgetDisplayDespitePin = BooleanPref("WIDGET_DISPLAY_DISPITE_PIN", false)

    @JvmField val widgetFleUserHasAddedWidgetAtLeastOnce =
        BooleanPref("WidgetFle.pref", "widget_fle_user_has_added_widget_at_least_once", false, false)

    @JvmField val widgetFleSeen = BooleanPref("WidgetFle.pref", "widget_fle_seen_bool", false, false)

    @JvmField val widgetFleCompleted = BooleanPref("WidgetFle.pref", "widget_fle_completed_bool", false, false)

    @JvmField val regAttemptedUserId = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_USER_ID", null, false)

    @JvmField val regAttemptedEmail = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_EMAIL", null, false)

    @JvmField val regAttemptedMobile = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_MOBILE", null, false)

    @JvmField val regAttemptedOtp = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_OTP", null, false)

    @JvmField val regAttemptedPass = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_PASS", null, false)

    @JvmField val regSetPasswordUrl = StringPref("REG_PREF", "REG_PREF_SET_PASSWORD_URL", null, false)

    @JvmField val regOneClick = BooleanPref("REG_PREF", "REG_PREF_ONE_CLICK", false, false)

    @JvmField val regGoogleToken = StringPref("REG_PREF", "REG_PREF_GOOGLE_TOKEN", null, false)

    @JvmField val loginAttemptedUser = StringPref("REG_PREF", "LOGIN_PREF_ATTEMPTED_USER", null, false)

    @JvmField val loginAttemptedPass = StringPref("REG_PREF", "LOGIN_PREF_ATTEMPTED_PASS", null, false)

    @JvmField val loginAutoRetry = BooleanPref("REG_PREF", "LOGIN_PREF_AUTO_RETRY", false, false)

    @JvmField val registrationAppVersion = StringPref("REG_PREF", "REGISTRATION_APP_VERSION", null, false)

    @JvmField val attemptedUsername = StringPref("attempted_username", null)

    init {
        BooleanPref("WECHAT_REG_PREF", "REG_PREF_WECHAT_LOGIN", false, false)
    }

    @JvmField val registrationAllocationGroup = StringPref("REG_PREF", "REGISTRATION_ALLOCATION_GROUP", "", false)

    @JvmField val googleLoginUnderGoing = BooleanPref("googleLoginUnderGoint", false)

    init {
        BooleanPref("TASK_AI_POLICY_AGREE", false)
    }

    @JvmField val talroLinUndoRedoTimeout = IntPref("common_editor_undo_redo_timeout", 2000)

    init {
        IntPref("USER_ID_ON_LOG_OUT", -1)
    }

    @JvmField val messageNotesOverviewSortBy = IntPref(
        "MessageNotesOverviewSORT_BY_NEW",
        MessageAttachmentGroupOrder.defaultOrder().sortBy().ordinal
    )

    @JvmField val failedAttempts = IntPref("failed_attempts", 0)

    @JvmField val quickNotificationNoteContext = IntPref("quick_notification_note_context", 0)

    @JvmField val clipperLastUsedId = IntPref("clipper_last_used_id", 0)

    @JvmField val showFirstReminderExperimentAtXNotes = IntPref("SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES", Int.MAX_VALUE)

    @JvmField val collectPopoverCheckNumber = IntPref("COLLECT_POPOVER_CHECK_NUMBER", 0)

    @JvmField val hvaCardPosition = IntPref("HVA_CARD_POSITION", 0)

    @JvmField val everhubRedPointStartEnd = StringPref("EVERHUB_RED_POINT_START_END", "1970-01-01 00:00/1970-01-01 00:00")

    @JvmField val everhubRedPointShowCount = IntPref("EVERHUB_RED_POINT_SHOW_COUNT", 0)

    @JvmField val everhubEntranceIconUrl = StringPref("EVERHUB_ENTRANCE_ICON_URL", "")

    @JvmField val everhubPopupStartEnd = StringPref("EVERHUB_POPUP_START_END", "")

    @JvmField val everhubPopupShowCount = IntPref("EVERHUB_POPUP_SHOW_COUNT", 0)

    @JvmField val everhubPopupShow = BooleanPref("EVERHUB_POPUP_SHOW", false)

    @JvmField val everhubPopupLastDismissTime = LongPref("EVERHUB_POPUP_LAST_DISMISS_TIME", 0L)

    @JvmField val docSearchResultFrequency = TimestampPref("global_upsell.pref", "doc_search_result_frequency", 0L)

    @JvmField val docSearchGlobalCoolDownTime = TimestampPref("global_upsell.pref", "doc_search_global_cool_down_time", 0L)

    @JvmField val docSearchViewMessageFrequency = TimestampPref("global_upsell.pref", "doc_search_view_message_frequency", 0L)

    @JvmField val reintroduceCardsDuration = TimestampPref("REINTRODUCE_CARDS_DURATION", 0L)

    @JvmField val activeUserId = IntPref("PREF_ACTIVE_USERID", 0)

    @JvmField val numOfNewAnnouncements = IntPref("NUM_OF_NEW_ANNOUNCEMENTS", -1)

    @JvmField val prefLastSelectedAttachmentType =
        IntPref("PREF_LAST_SELECTED_ATTACHMENT_TYPE", NoteAttachmentDialog.AttachmentType.TAKE_PHOTO.value)

    @JvmField val prefLastSelectedAttachmentAttachType =
        IntPref("PREF_LAST_SELECTED_ATTACHMENT_ATTACH_TYPE", -1)

    @JvmField val prefLastSelectedAttachmentCreateType =
        IntPref("PREF_LAST_SELECTED_ATTACHMENT_CREATE_TYPE", -1)

    @JvmField val svgCrashCount = IntPref("SVG_CRASH_COUNT", 0)

    @JvmField val overrideNoteBodySize = IntPref("override_note_body_size", 50)

    @JvmField val hvaCarouselPosition = IntPref("HVA_CAROUSEL_POSITION", 0)

    @JvmField val appIndexServiceLastIndexed = TimestampPref("app_index_service_last_indexed", 0L)

    @JvmField val firstVersionInstallTime = TimestampPref("FIRST_VERSION_INSTALL_TIME", System.currentTimeMillis())

    @JvmField val lastLaunchTime = TimestampPref("last_launch_time", 0L)

    @JvmField val disableSync = TimestampPref("disable_sync", 0L)

    @JvmField val lastSsoNeededDialogShownTimestamp = TimestampPref("LAST_SSO_NEEDED_DIALOG_SHOWN_TIMESTAMP", 0L)

    init {
        TimestampPref("SHOW_QUOTA_UPSELL_TIMESTAMP", 0L)
    }

    @JvmField val hvaCardLastSeenTime = TimestampPref("HVA_CARD_LAST_SEEN_TIME", 0L)

    @JvmField val userFirstLanding = TimestampPref("USER_FIRST_LANDING", 0L)

    @JvmField val hvaExistingUserStartTimestamp = TimestampPref("HVA_EXISTING_USER_START_TIMESTAMP", 0L)

    @JvmField val hvaCameraLastUsedTimestamp = TimestampPref("HVA_CAMERA_LAST_USED_TIMESTAMP", 0L)

    @JvmField val hvaPhotosLibraryUsedTimestamp = TimestampPref("HVA_PHOTOS_LIBRARY_USED_TIMESTAMP", 0L)

    @JvmField val cameraResultType = IntStringPref("CAMERA_RESULT_TYPE", ResultType.DEFAULT.id)

    @JvmField val persistedLoggedOutUsers = IntSetPref("PERSISTED_LOGGED_OUT_USERS", HashSet())

    @JvmField val userPromotClickedTable = IntSetPref("USER_PROMOT_CLICKED_TABLE", HashSet())

    @JvmField val promoClickedIdsTable = IntSetPref("PROMO_CLICKED_IDS_TABLE", HashSet())

    @JvmField val writeEventsToGaEnabled = BooleanPref("WRITE_EVENTS_TO_GA_ENABLED", true)

    @JvmField val writeEventsToGaCheckedTimestamp = LongPref("WRITE_EVENTS_TO_GA_CHECKED_TIMESTAMP", 0L)

    @JvmField val editorTracked = TimestampPref("EDITOR_TRACKED", 0L)

    init {
        BooleanPref("TRANSLATION_TO_SERVER_ENABLE", false)
    }

    @JvmField val showTaskPrompt = BooleanPref("show_task_prompt", false)

    init {
        BooleanPref("show_audio_transcription_prompt", false)
        BooleanPref("show_personalized_recommendation", false)
    }

    @JvmField val prefLastCheckTab = IntPref("PREF_LAST_CHECK_TAB", 0)

    @JvmField val prefLastCheckCalendarTab =
        IntPref("PREF_LAST_CHECK_CALENDAR_TAB", -1)

    @JvmField val scheduleEventLastSyncTime = LongPref("SCHEDULE_EVENT_LAST_SYNC_TIME", 0L)

    @JvmField val screenOn = BooleanPref("SCREEN_ON", false)

    @JvmField val prefAndroidId = StringPref("PREF_ANDROID_ID", "")


    @JvmStatic
    fun allPreferences(): List<Preference2<*>> = ArrayList(allPrefs)

    @JvmStatic
    fun testPreferences(): List<Preference2<*>> = ArrayList(testPrefs)

    /** An experiment that runs until invalidated; once invalidated it stays off. */
    class ExperimentPref(key: String) : BooleanPref(key, true) {
        fun isActive(): Boolean = get()

        fun invalidate() = set(false)
    }

    @JvmField val USER_IDS = StringPref("USER_IDS", null)

    @JvmField val lastVersionInstallTime = TimestampPref("LAST_VERSION_INSTALL_TIME_MS", 0L)

    @JvmField val everhubPopupState = IntPref("EVERHUB_POPUP_STATE", 0)

    @JvmField val everhubPopupIconUrl = StringPref("EVERHUB_POPUP_ICON_URL", "")

    @JvmField val everhubPopupDismissed = IntPref("EVERHUB_POPUP_DISMISSED", 0)

    @JvmField val everhubRedPointDismissed = IntPref("EVERHUB_RED_POINT_DISMISSED", 0)

    @JvmField val pendingRegistration = StringPref("REG_PREF", "REG_PREF_PENDING_REGISTRATION", null, false)

    @JvmField val reauthState = StringPref("REAUTH_STATE", null)

    @JvmField val newUserFlag = IntPref("NEW_USER_FLAG", 0)

    @JvmField val registrationTime = TimestampPref("REGISTRATION_TIME", 0L)

    @JvmField val upgradedFromLegacyDb = BooleanPref("UPGRADED_FROM_LEGACY_DB", false)

    @JvmField val dbCorruption = BooleanPref("DB_CORRUPTION", false)

    @JvmField val docSearchUpsellEnabled = BooleanPref("DOC_SEARCH_UPSELL_ENABLED", true)

    @JvmField val firstReminderExperiment = ExperimentPref("FIRST_REMINDER_EXPERIMENT")

    /** Editor switches of the test settings. */
    object Test {
        @JvmField val CE_DEBUG = TestBooleanPref("ce_debug", false)
        @JvmField val KEY_USE_EXTERNAL_COMMON_EDITOR = TestBooleanPref("use_external_common_editor", false)
        @JvmField val KEY_USE_EXTERNAL_MINDMAP_EDITOR = TestBooleanPref("use_external_mindmap_editor", false)
        @JvmField val KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR = TestBooleanPref("use_external_super_template_editor", false)
        @JvmField val EXTERNAL_COMMON_EDITOR_URL = TestStringPref("external_common_editor_url", "")
        @JvmField val EXTERNAL_MINDMAP_EDITOR_URL = TestStringPref("external_mindmap_editor_url", "")
        @JvmField val EXTERNAL_SUPER_TEMPLATE_EDITOR_URL = TestStringPref("external_super_template_editor_url", "")
        @JvmField val FORCE_REPORT_SPACY_CLIENT = TestBooleanPref("force_report_spacy_client", false)
        @JvmField val OVERRIDE_LOGIN_MULTI_ACCOUNT_RESTRICTIONS = TestBooleanPref("override_login_multi_account_restrictions_test", false)
        @JvmField val delaySyvoTroAcquisition = TestBooleanPref("delay_syvotro_acquisition", false)
        @JvmField val testFakeViewPresence = TestBooleanPref("test_fake_view_presence", false)
    }

    object TestPreferences {
        @JvmField
        var cachedTime = 0L

        @JvmField val forcePromoEmail = TestBooleanPref("force_promo_email", false)

        @JvmField val useStageOemEnvironment = TestBooleanPref("use_stage_oem_environment", true)

        @JvmField val allowBackButtonChoiceScreen = TestBooleanPref("allow_back_button_choice_screen", false)

        @JvmField val allowImeLogs = TestBooleanPref("allow_ime_logs", false)

        @JvmField val appIndexUseGenericImage = TestBooleanPref("app_index_use_generic_image", false)

        @JvmField val forceUnsupportedVersionBeforeLogin = TestBooleanPref("force_unsupported_version_before_login", false)

        @JvmField val forceUnsupportedVersionAfterLogin = TestBooleanPref("force_unsupported_version_after_login", false)

        @JvmField val useTalroLinPause = TestBooleanPref("use_common_editor_pause", false)

        @JvmField val delaySyvoTroPollFrequency = TestBooleanPref("delay_note_lock_poll_frequency", false)

        @JvmField val delaySyvoTroAcquisition = TestBooleanPref("delay_note_lock_acquisition", false)

        @JvmField val allowSyncFromEditor = TestBooleanPref("allow_sync_from_editor", false)

        @JvmField val forceClientOutdatedErrorDialog = TestBooleanPref("clientOutdated_error", false)

        @JvmField val enableLeakCanaryDebugInfo = TestBooleanPref("leak_canary", false)

        // Registered in the test preference list only; no field keeps these.
        init {
            TestBooleanPref("strict_mode", false)
        }

        @JvmField val enableRxStackTraces = TestBooleanPref("enable_rx_stack_traces", false)

        @JvmField val crashImmediately = TestBooleanPref("crash_immediately", false)

        @JvmField val forceDbOpenError = TestBooleanPref("force_db_open_error", false)

        @JvmField val reportCrashesOnInternal = TestBooleanPref("report_crashes_on_internal", false)

        @JvmField val forceManageDevicesDrawer = TestBooleanPref("force_manage_devices_drawer", false)

        @JvmField val debugChoiceScreen = TestBooleanPref("debug_choice_screen", false)

        @JvmField val mockWebviewUpdate = TestBooleanPref("mock_webview_update", false)

        @JvmField val delayOfflineNotebookDownload = TestBooleanPref("delay_offline_notebook_download", false)

        @JvmField val useTestHtmlOemEngine = TestBooleanPref("use_test_html_oem_engine", false)

        @JvmField val ignoreOemEngineClock = TestBooleanPref("ignore_oem_engine_clock", false)

        @JvmField val forceUpsyncToFail = TestBooleanPref("force_upsync_to_fail", false)

        @JvmField val slowPersonalAccountSync = TestBooleanPref("SLOW_PERSONAL_ACCOUNT_SYNC", false)

        @JvmField val manualSyncOnly = TestBooleanPref("manual_sync_only", false)

        @JvmField val askForBlockDataUsage = TestBooleanPref("ask_for_block_data_usage", false)

        @JvmField val alwaysFailPromotionsShown = TestBooleanPref("always_fail_promotions_shown", false)

        /**
         * Use web billing
         */
        @JvmField val useWebBilling = TestBooleanPref("use_web_billing", false)

        @JvmField val stopAfterGooglePurchase = TestBooleanPref("stop_after_google_purchase", false)

        /**
         * Use mocked billing implementation
         */
        @JvmField val useMockBilling = TestBooleanPref("use_mock_billing", false)

        @JvmField val forceGooglePlayToFailFetchingPrices = TestBooleanPref("force_google_play_to_fail_fetching_prices", false)

        @JvmField val useTestSkuForGooglePlay = TestBooleanPref("use_test_sku_for_google_play", false)

        @JvmField val alwaysShowChurnReduction = TestBooleanPref("always_show_churn_reduction", false)

        @JvmField val appUpdateDialogForLoggedOutUser = TestBooleanPref("app_update_dialog_for_logged_out_user", false)

        @JvmField val disablePhasedRollout = TestBooleanPref("disable_phased_rollout", false)

        @JvmField val httpSlow = TestBooleanPref("testp_http_slow", false)

        @JvmField val syncTimeOut = TestBooleanPref("sync_time_out", false)

        @JvmField val gaQuickDispatchPeriod = TestBooleanPref("ga_quick_dispatch_period", false)

        @JvmField val testCardsNoteList = TestBooleanPref("test_pref_test_cards_note_list", false)

        @JvmField val testPrefAlwaysLoading = TestBooleanPref("test_pref_always_loading", false)

        @JvmField val noInteractionHappened = TestBooleanPref("usage_no_user_interaction", false)

        @JvmField val testPreloadFlag = TestBooleanPref("test_preload_flag", false)

        @JvmField val quickSync = TestBooleanPref("quick_sync", false)

        @JvmField val syncInactivityThreshold = TestBooleanPref("sync_inactivity_threshold", false)

        @JvmField val simulateNwFailureAfterNoteCreate = TestBooleanPref("simulate_nw_failure_after_note_create", false)

        @JvmField val doNotRecoverNote = TestBooleanPref("do_not_recover_note", false)

        @JvmField val corruptRepairEditNote = TestBooleanPref("corrupt_repair_edit_note", false)

        @JvmField val corruptEditNote = TestBooleanPref("corrupt_edit_note", false)

        init {
            TestBooleanPref("corrupt_show_edit_note", false)
        }

        @JvmField val corruptResourceFilename = TestBooleanPref("corrupt_resource_filename", false)

        @JvmField val editorDoNotCheckSize = TestBooleanPref("editor_do_not_check_size", false)

        @JvmField val noteUploadFailureQuota = TestBooleanPref("note_upload_failure_quota", false)

        init {
            TestBooleanPref("market_use_locale_country", false)
            TestBooleanPref("direct_download_daltetro", false)
        }

        /**
         * enables firstLaunchTutorial
         */
        @JvmField val firstLaunchTutorialEnabled = TestBooleanPref("first_launch_tutorial_enabled", true)

        @JvmField val forceUseWebEditor = TestBooleanPref("force_use_web_editor", false)

        @JvmField val disableDialogs = TestBooleanPref("disable_dialogs", false)

        @JvmField val testPrefShadowShowPopupWhenInvalid = TestBooleanPref("test_pref_shadow_show_popup_when_invalid", false)

        @JvmField val increaseNotebookPresenceWindow = TestBooleanPref("increase_notebook_presence_window", false)

        @JvmField val testFakeViewPresence = TestBooleanPref("test_fake_view_presence", false)

        @JvmField val testFailAllMessageSends = TestBooleanPref("test_fail_all_message_sends", false)

        init {
            TestBooleanPref("test_use_chrome", false)
        }

        @JvmField val logGaTrackEventsToConsole = TestBooleanPref("log_ga_track_events_to_console", false)

        @JvmField val forceDisableGaEvents = TestBooleanPref("FORCE_DISABLE_GA_EVENTS", false)

        init {
            TestBooleanPref("FORCE_ENABLE_KOCHAVA", false)
            TestBooleanPref("use_market_test_url", false)
        }

        @JvmField val skipCachedSearchResults = TestBooleanPref("skip_cached_search_results", false)

        @JvmField val failAtNetworkSearches = TestBooleanPref("fail_at_network_searches", false)

        @JvmField val serviceUseHttps = TestBooleanPref("service_use_https", true)

        @JvmField val allowClientSideGoogleOpenidTokenValidation =
            TestBooleanPref("allow_client_side_google_openid_token_validation", false)

        @JvmField val allowAppindexLog = TestBooleanPref("allow_appindex_log", false)

        @JvmField val neverShowDefaultBusinessNotebookDialog = TestBooleanPref("never_show_default_business_notebook_dialog", false)

        @JvmField val allowInjectTestContentDrasaNex = TestBooleanPref("allow_inject_test_content_comm_engine", false)

        @JvmField val overrideLoginMultiAccountRestrictions = TestBooleanPref("override_login_multi_account_restrictions", false)

        @JvmField val printStackTraces = TestBooleanPref("print_stack_traces", false)

        @JvmField val simulateSsoCacheDelay = TestBooleanPref("simulate_sso_cache_delay", false)

        @JvmField val useFakeGoogleBilling = TestBooleanPref("use_fake_google_billing", false)

        @JvmField val useMessageLandingActivity = TestBooleanPref("use_message_landing_activity", false)

        @JvmField val defaultToChinaProfile = TestBooleanPref("default_to_china_profile", false)

        @JvmField val expireBusinessAuth = TestBooleanPref("expire_business_auth", false)

        @JvmField val allowLiveStrokesRenderingToggles = TestBooleanPref("ALLOW_LIVE_STROKES_RENDERING_TOGGLES", false)

        @JvmField val ceDelayAttach = TestBooleanPref("ce_delay_attach", false)

        @JvmField val ceDelayStopRecord = TestBooleanPref("ce_delay_stop_record", false)

        @JvmField val showCeCrashButton = TestBooleanPref("show_ce_crash_button", false)

        @JvmField val installLocalhostInterceptor = TestBooleanPref("install_localhost_interceptor", false)

        @JvmField val ceDebug = TestBooleanPref("CE_DEBUG", false)

        @JvmField val forceEnableWorkspaces = TestBooleanPref("FORCE_ENABLE_WORKSPACES", false)

        @JvmField val forceReportSpacyClient = TestBooleanPref("FORCE_REPORT_SPACY_CLIENT", false)

        @JvmField val showWorkspaceLinks = TestBooleanPref("show_workspace_links", false)

        @JvmField val blockJavascriptCallbacks = TestBooleanPref("block_javascript_callbacks", false)

        @JvmField val tpnsOnlyForTestKey = TestBooleanPref("TPNS_ONLY_FOR_TEST_KEY", false)

        @JvmField val useExternalTalroLin = TestBooleanPref("key_use_external_common_editor", false)

        @JvmField val useExternalMindmapEditor = TestBooleanPref("key_use_external_mindmap_editor", false)

        @JvmField val useExternalSuperTemplateEditor = TestBooleanPref("key_use_external_super_template_editor", false)

        @JvmField val forceUpdatePaywallInfo = TestBooleanPref("FORCE_UPDATE_PAYWALL_INFO", false)

        @JvmField val disableSmartLock = TestBooleanPref("disable_smart_lock", false)

        @JvmField val testFakeViewPresenceCount = TestStringPref("test_fake_view_presence_count", "2")

        @JvmField val testMcc = TestStringPref("test_mcc", null)

        @JvmField val testMnc = TestStringPref("test_mnc", null)

        @JvmField val testImei = TestStringPref("test_imei", null)

        @JvmField val testModel = TestStringPref("test_model", null)

        @JvmField val testMacAddress = TestStringPref("test_mac_address", null)

        @JvmField val useDifferentTagManager = TestStringPref("use_different_tag_manager", null)

        @JvmField val onboardingOverrideUserId = TestStringPref("onboarding_override_user_id", null)

        @JvmField val overrideBackgroundSchedule = TestStringPref("override_background_update_interval", null)

        @JvmField val fakePremiumExpiring = TestStringPref("fake_premium_expiring", null)

        @JvmField val setSubscriptionExpired = TestStringPref("set_subscription_expired", "-1")

        @JvmField val mockPricingEnServerError = TestStringPref("pricing_en_server_error", "0")

        @JvmField val overrideLocale = TestStringPref("overrideLocale", "-1")

        @JvmField val premiumSkuOverride = TestStringPref("premiumSkuOverride", "0")

        @JvmField val availableDataSize = TestStringPref("availableDataSize", "")

        @JvmField val forceUseDifferentService = TestStringPref("useDifferentService", null)

        @JvmField val oemEngineFastCheckDelay = TestStringPref("OEMEngineFastCheckDelay", "")

        @JvmField val oemEngineRefreshDelay = TestStringPref("OEMEngineRefreshDelay", "")

        @JvmField val storageMigrationScenario = TestStringPref("storageMigrationScenario", "0")

        @JvmField val externalTalroLinUrl = TestStringPref("external_common_editor_url", "")

        @JvmField val externalMindmapEditorUrl = TestStringPref("external_mindmap_editor_url", "")

        @JvmField val externalSuperTemplateEditorUrl = TestStringPref("external_super_template_editor_url", "")

        @JvmField val forceLoadEnml = TestStringPref(
            "force_load_enml",
            "x<!DOCTYPE en-note SYSTEM \"http://xml.notes.example/pub/enml2.dtd\"><en-note><div>ddddd</div><div>br &amp; br clear only</div><div><br />= br only <br /><br /> = br clear only <br clear=\"none\" /><br clear=\"none\" />END</div></en-note>"
        )

        @JvmField val forceHtmlPasteContent = TestStringPref(
            "force_html_paste_content",
            "x<p style=\"margin-top: 1.5rem; margin-bottom: 1.5rem; color: rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-height: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 1; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(252, 252, 252);\"><span>a<span>b</span>c</span></p><p style=\"margin-top: 1.5rem; margin-bottom: 1.5rem; color: rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-height: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 1; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(252, 252, 252);\"><span>= text.</span></p><p style=\"margin-top: 1.5rem; margin-bottom: 1.5rem; color: rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-height: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 1; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(252, 252, 252);\"><span>=<span><span class=\"Apple-converted-space\">\u00a0</span>text.</span></span></p>"
        )

        @JvmField val serviceBootstrapUrl = TestStringPref(
            "service_bootstrap_url",
            "http://10.0.2.2:8080"
        )

        @JvmField val testPrefSearch = TestStringPref("test_pref_search", "")

        @JvmField val overrideSyncIntervalPersonal = TestLongPref("override_sync_interval_personal", -1L)

        @JvmField val overrideSyncIntervalLinked = TestLongPref("override_sync_interval_linked", -1L)

        @JvmField val overrideSyncIntervalBusiness = TestLongPref("override_sync_interval_business", -1L)

        @JvmField val delayUploadMs = TestLongPref("delay_upload_ms", -1L)

        @JvmField val delayCeNoteContentLoadMs = TestLongPref("delay_ce_note_content_load_ms", -1L)

        @JvmField val overrideNoteTitleSize =
            TestIntPref("override_note_title_size", 0)
        @JvmField val overrideNotebookNameSize =
            TestIntPref("override_notebook_name_size", 0)
        @JvmField val overrideSectionLabelSize =
            TestIntPref("override_section_label_size", 0)
        @JvmField val overrideNotebookTitleSize =
            TestIntPref("override_notebook_title_size", 0)
        @JvmField val overrideNotebookSummarySize =
            TestIntPref("override_notebook_summary_size", 0)
        @JvmField val overrideNoteSummarySize =
            TestIntPref("override_note_summary_size", 0)
        @JvmField val overrideNotelistNoteTitleSize =
            TestIntPref("override_notelist_note_title_size", 0)

        init {
            BooleanPref("DISABLE_WELCOME_INTRO_CARDS", false)
        }

        @JvmField val choiceScreenDebugMode = TestBooleanPref("choice_screen_debug_mode", false)
        @JvmField val leakCanary = TestBooleanPref("leak_canary", false)
        @JvmField val billingAvailable = TestBooleanPref("billing_available", false)
        @JvmField val FeatureFlags = TestBooleanPref("feature_flags", false)
        @JvmField val BusinessSettings = TestBooleanPref("business_settings", false)
        @JvmField val FORCE_UPDATE_SUPERNOTE_PAYWALL_INFO = TestBooleanPref("force_update_supernote_paywall_info", false)
        @JvmField val buildFeatureFlag = TestStringPref("build_feature_flag", null)
        @JvmField val testSetting = TestBooleanPref("test_setting", false)
        @JvmField val keyUseExternalTalroLin = TestBooleanPref("use_external_talrolin", false)
        @JvmField val keyUseExternalMindmapEditor = TestBooleanPref("use_external_mindmap_editor_key", false)
        @JvmField val testpHttpSlow = TestBooleanPref("test_http_slow", false)
        @JvmField val usageNoUserInteraction = TestBooleanPref("usage_no_user_interaction", false)
        @JvmField val appIndexVerboseLogging = TestBooleanPref("app_index_verbose_logging", false)
        @JvmField val forceAppUpdateDialog = TestBooleanPref("force_app_update_dialog", false)
        @JvmField val IGNORE_BILLING_PERMISSION = TestBooleanPref("ignore_billing_permission", false)
        @JvmField val USE_TEST_PURCHASE_SKU = TestBooleanPref("use_test_purchase_sku", false)
        @JvmField val pricingEnServerError = TestStringPref("pricing_en_server_error", null)
        @JvmField val keyUseExternalSuperTemplateEditor = TestBooleanPref("use_external_super_template_editor_key", false)
        @JvmField val testPrefTestCardsNoteList = TestBooleanPref("test_cards_note_list", false)
    }
}

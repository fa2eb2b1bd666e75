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
import com.evernote.util.AppServiceLocator
import com.evernote.util.TimeUtils
import tn.t_2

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
            val currentSet = get()
            (currentSet as MutableSet<T>).add(value)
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
    }

    // Test values only apply while test preferences are enabled; otherwise the default is returned.
    open class TestStringPref(key: String, default: String?) : StringPref(key, default, true) {
        override val prefs: SharedPreferences
            get() = AppServiceLocator.testPrefs()

        override fun get(): String? {
            return if (!AppServiceLocator.features().isTestPrefsEnabled()) {
                default
            } else {
                super.get()
            }
        }
    }

    class TestIntPref(key: String, default: Int?) : IntPref(key, default) {
        override val prefs: SharedPreferences
            get() = AppServiceLocator.testPrefs()

        override fun get(): Int? {
            return if (!AppServiceLocator.features().isTestPrefsEnabled()) {
                default
            } else {
                super.get()
            }
        }
    }

    class TestLongPref(key: String, default: Long?) : LongPref(key, default, true) {
        override val prefs: SharedPreferences
            get() = AppServiceLocator.testPrefs()

        override fun get(): Long {
            return if (!AppServiceLocator.features().isTestPrefsEnabled()) {
                default ?: 0L
            } else {
                super.get()
            }
        }
    }

    open class TestBooleanPref(key: String, default: Boolean?) : BooleanPref(key, default, true) {
        override val prefs: SharedPreferences
            get() = AppServiceLocator.testPrefs()

        override fun get(): Boolean {
            return if (!AppServiceLocator.features().isTestPrefsEnabled()) {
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

        fun observe(): t_2<T> {
            return PreferenceChangeObservable(prefs, null).observeChanges()
                .J(KeyPredicate(this))
                .Z { if ((it as PreferenceChangeObservable.ChangeEvent).preferences.contains(key)) get() else default }
                .y()
        }

        fun exists(): Boolean {
            return prefs.contains(key)
        }

        internal abstract fun write(editor: Editor, value: T)

        protected open val prefs: SharedPreferences
            get() = if (account != null) {
                account.preferences
            } else if (TextUtils.isEmpty(prefsFileName)) {
                PreferenceStore.getDefaultPreferences()
            } else {
                PreferenceStore.getPreferencesByName(prefsFileName!!)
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
    fun clearTestPrefs() {
        try {
            val editor = PreferenceStore.getDefaultPreferences().edit()
            for (pref in testPrefs) {
                editor.remove(pref.key)
            }
            editor.apply()
        } catch (e: Exception) {
            logger.error("removeAllTestPreferences - exception thrown: ", e)
        }
    }

    private val logger = Logger2(AppPreferences::class.java.simpleName, null)

    val skittleFleShown = BooleanPref("SKITTLE_FLE_SHOWN", false)

    val skittleFleCompleted = BooleanPref("SKITTLE_FLE_COMPLETED", false)

    val useFollowSystem = BooleanPref("USE_FOLLOW_SYSTEM", true)

    val useDarkTheme = BooleanPref("USE_DARK_THEME", false)

    val useTalroLinMutationObserver = BooleanPref("use_common_editor_mutation_observer", false)

    val richLinksEnabled = BooleanPref("rich_links_enabled", true)

    // Registered in the preference list only; no field keeps these.
    init {
        LongPref("PLAY_SERVICES_TRACKED", -1L)
    }

    val collectDocumentsEnabled = BooleanPref("COLLECT_DOCUMENTS_ENABLED", true)

    val collectPopoverShown = BooleanPref("COLLECT_POPOVER_SHOWN", false)

    val allowWorkChatLoadingScreen = BooleanPref("ALLOW_WORK_CHAT_LOADING_SCREEN", false)

    val searchUpsellDialogEnabled = BooleanPref("SEARCH_UPSELL_DIALOG_ENABLED", true)

    val collectFleCardAddedToShow = BooleanPref("COLLECT_FLE_CARD_ADDED_TO_SHOW", false)

    val collectFleCardDismissed = BooleanPref("COLLECT_FLE_CARD_DISMISSED", false)

    val showWorkChat = BooleanPref("SHOW_WORK_CHAT", true)

    val openidShowAssociateSuccess = BooleanPref("openid_show_associate_success", false)

    val sendCrashesOnStartup = BooleanPref("send_crashes_on_startup", false)

    val notifiedUserForciblySignedOut = BooleanPref("notified_user_forcibly_signed_out", false)

    val offlineNbUpsellOnNbOpenShown = BooleanPref("offline_nb_upsell_on_nb_open_shown", false)

    val gpsAndOrNetworkUseEnabled = BooleanPref("GpsAndOrNetworkUseEnabled", true)

    val offlineNotebooksUpsellNotificationsReminderSet =
        BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_NOTIFICATIONS_REMINDER_SET", false)

    val freeTrialInterstitialShown = BooleanPref("FREE_TRIAL_INTERSTITIAL_SHOWN", false)

    val xgClickAllowNotificationDialog = BooleanPref("XG_CLICK_ALLOW_NOTIFICATION_DIALOG", false)

    val xgMessageNotificationEnabled = BooleanPref("XG_MESSAGE_NOTIFICATION_ENABLED", true)

    val remindClipperEnabled = BooleanPref("REMIND_CLIPPER_ENABLED", true)

    val xgBindAccount = BooleanPref("XG_BIND_ACCOUNT", false)

    val isSubscribeSystemCalendar = BooleanPref("IS_SUBSCRIBE_SYSTEM_CALENDAR", false)

    val offlineNotebooksUpsellActivatedFor3rdNb = BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_FOR_3RD_NB", false)

    val offlineNotebooksUpsellSeen = BooleanPref("OFFLINE_NOTEBOOKS_UPSELL_SEEN", false)

    val richTextToolbarEnabled = BooleanPref("PREF_RICH_TEXT_TOOLBAR_ENABLED", false)

    val widgetDialogShown = BooleanPref("WIDGET_DIALOG_SHOWN", false)

    val widgetHintShown = BooleanPref("WIDGET_HINT_SHOWN", false)

    init {
        IntPref("PRONUNCIATION_CREATED", 0)
    }

    val huaweiPenkitEnable = BooleanPref("HUAWEI_PENKIT_ENABLE", false)

    val handwritingFirstShow = BooleanPref("HANDWRITING_FIRST_SHOW", true)

    val promptCreateFirstTextNote = BooleanPref("PROMPT_CREATE_FIRST_TEXT_NOTE", true)

    init {
        BooleanPref("RECORDING_TRANSLATE_TIP", true)
        BooleanPref("RTE_GUIDE_ENABLE", false)
    }

    @Deprecated("")
    val autoTitleEnabled = BooleanPref("ENABLE_AUTO_TITLE", false)

    val autoTitleLocationEnabled = BooleanPref("ENABLE_AUTO_TITLE_LOCATION", false)

    val autoTitleCalendarEnabled = BooleanPref("ENABLE_AUTO_TITLE_CALENDAR", false)

    val sharedWithMeFleShown = BooleanPref("SHARED_WITH_ME_FLE_SHOWN", false, false)

    /**
     * Indicates the user has presumably launched app at least once.
     */
    val appLaunchedByUserOnce = BooleanPref("APP_LAUNCHED_BY_USER_ONCE", false, false)

    val moveToXauth = BooleanPref("MOVE_TO_XAUTH", false)

    val dbOnSdCard = BooleanPref("DB_ON_SD_CARD", false)

    val showOfflineNotebookUpsell = BooleanPref("SHOW_OFFLINE_NOTEBOOK_UPSELL", false)

    val quickNoteNotification = BooleanPref("QuickNoteNotification", false)

    val mediaPlayerShowRemainingTime = BooleanPref("media_player_show_remaining_time", false)

    val sharedWithMeReverseSortBy = BooleanPref(
        "SHARED_WITH_ME_REVERSE_SORT_BY",
        MessageAttachmentGroupOrder.defaultOrder().isReverse()
    )

    val userInactiveNotificationSent = BooleanPref("USER_INACTIVE_NOTIFICATION_SENT", false)

    val pinLockFingerprintEnabled = BooleanPref("PIN_LOCK_FINGERPRINT_ENABLED", false)

    val cePhoneNumberEnabled = BooleanPref("CE_PHONE_NUMBER_ENABLED", true)

    val trackNextReminderAsFirstReminder = BooleanPref("TRACK_NEXT_REMINDER_AS_FIRST_REMINDER", false)

    val existingUserEligibleForHva = BooleanPref("hva_global.pref", "EXISTING_USER_ELIGIBLE_FOR_HVA", false, false)

    init {
        BooleanPref("SHOWN_PLAY_SERVICES_UPDATE", true)
    }

    val nbGuidForOfflineNbUpsell = StringPref("nb_guid_for_offline_nb_upsell", null)

    val prefUseridList = StringPref("PREF_USERID_LIST", "")

    val lastListFormat = StringPref("PREF_LAST_LIST_FORMAT", null)

    val last3TextFormat = StringPref("PREF_LAST3_TEXT_FORMAT", "")

    val richTextToolbarScrollState = StringPref("PREF_RICH_TEXT_TOOLBAR_SCROLL_STATE", null)

    init {
        StringPref("skittle_default_config_id", null)
    }

    val searchContextBytesInfo = StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

    val eventAlarmPendingId = StringPref("EVENT_ALARM_PENDING_ID", "")

    val ignoreBattery = LongPref("IGNORE_BATTERY", -1L)

    val versionSupported = StringPref("version_supported", null)

    val widgetDisplayDespitePin = BooleanPref("WIDGET_DISPLAY_DISPITE_PIN", false)

    val widgetFleUserHasAddedWidgetAtLeastOnce =
        BooleanPref("WidgetFle.pref", "widget_fle_user_has_added_widget_at_least_once", false, false)

    val widgetFleSeen = BooleanPref("WidgetFle.pref", "widget_fle_seen_bool", false, false)

    val widgetFleCompleted = BooleanPref("WidgetFle.pref", "widget_fle_completed_bool", false, false)

    val regAttemptedUserId = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_USER_ID", null, false)

    val regAttemptedEmail = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_EMAIL", null, false)

    val regAttemptedMobile = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_MOBILE", null, false)

    val regAttemptedOtp = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_OTP", null, false)

    val regAttemptedPass = StringPref("REG_PREF", "REG_PREF_ATTEMPTED_PASS", null, false)

    val regSetPasswordUrl = StringPref("REG_PREF", "REG_PREF_SET_PASSWORD_URL", null, false)

    val regOneClick = BooleanPref("REG_PREF", "REG_PREF_ONE_CLICK", false, false)

    val regGoogleToken = StringPref("REG_PREF", "REG_PREF_GOOGLE_TOKEN", null, false)

    val loginAttemptedUser = StringPref("REG_PREF", "LOGIN_PREF_ATTEMPTED_USER", null, false)

    val loginAttemptedPass = StringPref("REG_PREF", "LOGIN_PREF_ATTEMPTED_PASS", null, false)

    val loginAutoRetry = BooleanPref("REG_PREF", "LOGIN_PREF_AUTO_RETRY", false, false)

    val registrationAppVersion = StringPref("REG_PREF", "REGISTRATION_APP_VERSION", null, false)

    val attemptedUsername = StringPref("attempted_username", null)

    init {
        BooleanPref("WECHAT_REG_PREF", "REG_PREF_WECHAT_LOGIN", false, false)
    }

    val registrationAllocationGroup = StringPref("REG_PREF", "REGISTRATION_ALLOCATION_GROUP", "", false)

    val googleLoginUnderGoing = BooleanPref("googleLoginUnderGoint", false)

    init {
        BooleanPref("TASK_AI_POLICY_AGREE", false)
    }

    val talroLinUndoRedoTimeout = IntPref("common_editor_undo_redo_timeout", 2000)

    init {
        IntPref("USER_ID_ON_LOG_OUT", -1)
    }

    val messageNotesOverviewSortBy = IntPref(
        "MessageNotesOverviewSORT_BY_NEW",
        MessageAttachmentGroupOrder.defaultOrder().sortBy().ordinal
    )

    val failedAttempts = IntPref("failed_attempts", 0)

    val quickNotificationNoteContext = IntPref("quick_notification_note_context", 0)

    val clipperLastUsedId = IntPref("clipper_last_used_id", 0)

    val showFirstReminderExperimentAtXNotes = IntPref("SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES", Int.MAX_VALUE)

    val collectPopoverCheckNumber = IntPref("COLLECT_POPOVER_CHECK_NUMBER", 0)

    val hvaCardPosition = IntPref("HVA_CARD_POSITION", 0)

    val everhubRedPointStartEnd = StringPref("EVERHUB_RED_POINT_START_END", "1970-01-01 00:00/1970-01-01 00:00")

    val everhubRedPointShowCount = IntPref("EVERHUB_RED_POINT_SHOW_COUNT", 0)

    val everhubEntranceIconUrl = StringPref("EVERHUB_ENTRANCE_ICON_URL", "")

    val everhubPopupStartEnd = StringPref("EVERHUB_POPUP_START_END", "")

    val everhubPopupShowCount = IntPref("EVERHUB_POPUP_SHOW_COUNT", 0)

    val everhubPopupShow = BooleanPref("EVERHUB_POPUP_SHOW", false)

    val everhubPopupLastDismissTime = LongPref("EVERHUB_POPUP_LAST_DISMISS_TIME", 0L)

    val docSearchResultFrequency = TimestampPref("global_upsell.pref", "doc_search_result_frequency", 0L)

    val docSearchGlobalCoolDownTime = TimestampPref("global_upsell.pref", "doc_search_global_cool_down_time", 0L)

    val docSearchViewMessageFrequency = TimestampPref("global_upsell.pref", "doc_search_view_message_frequency", 0L)

    val reintroduceCardsDuration = TimestampPref("REINTRODUCE_CARDS_DURATION", 0L)

    val activeUserId = IntPref("PREF_ACTIVE_USERID", 0)

    val numOfNewAnnouncements = IntPref("NUM_OF_NEW_ANNOUNCEMENTS", -1)

    val prefLastSelectedAttachmentType =
        IntPref("PREF_LAST_SELECTED_ATTACHMENT_TYPE", NoteAttachmentDialog.AttachmentType.TAKE_PHOTO.value)

    val prefLastSelectedAttachmentAttachType =
        IntPref("PREF_LAST_SELECTED_ATTACHMENT_ATTACH_TYPE", -1)

    val prefLastSelectedAttachmentCreateType =
        IntPref("PREF_LAST_SELECTED_ATTACHMENT_CREATE_TYPE", -1)

    val svgCrashCount = IntPref("SVG_CRASH_COUNT", 0)

    val overrideNoteBodySize = IntPref("override_note_body_size", 50)

    val hvaCarouselPosition = IntPref("HVA_CAROUSEL_POSITION", 0)

    val appIndexServiceLastIndexed = TimestampPref("app_index_service_last_indexed", 0L)

    val firstVersionInstallTime = TimestampPref("FIRST_VERSION_INSTALL_TIME", System.currentTimeMillis())

    val lastLaunchTime = TimestampPref("last_launch_time", 0L)

    val disableSync = TimestampPref("disable_sync", 0L)

    val lastSsoNeededDialogShownTimestamp = TimestampPref("LAST_SSO_NEEDED_DIALOG_SHOWN_TIMESTAMP", 0L)

    init {
        TimestampPref("SHOW_QUOTA_UPSELL_TIMESTAMP", 0L)
    }

    val hvaCardLastSeenTime = TimestampPref("HVA_CARD_LAST_SEEN_TIME", 0L)

    val userFirstLanding = TimestampPref("USER_FIRST_LANDING", 0L)

    val hvaExistingUserStartTimestamp = TimestampPref("HVA_EXISTING_USER_START_TIMESTAMP", 0L)

    val hvaCameraLastUsedTimestamp = TimestampPref("HVA_CAMERA_LAST_USED_TIMESTAMP", 0L)

    val hvaPhotosLibraryUsedTimestamp = TimestampPref("HVA_PHOTOS_LIBRARY_USED_TIMESTAMP", 0L)

    val cameraResultType = IntStringPref("CAMERA_RESULT_TYPE", ResultType.DEFAULT.id)

    val persistedLoggedOutUsers = IntSetPref("PERSISTED_LOGGED_OUT_USERS", HashSet())

    val userPromotClickedTable = IntSetPref("USER_PROMOT_CLICKED_TABLE", HashSet())

    val promoClickedIdsTable = IntSetPref("PROMO_CLICKED_IDS_TABLE", HashSet())

    val writeEventsToGaEnabled = BooleanPref("WRITE_EVENTS_TO_GA_ENABLED", true)

    val writeEventsToGaCheckedTimestamp = LongPref("WRITE_EVENTS_TO_GA_CHECKED_TIMESTAMP", 0L)

    val editorTracked = TimestampPref("EDITOR_TRACKED", 0L)

    init {
        BooleanPref("TRANSLATION_TO_SERVER_ENABLE", false)
    }

    val showTaskPrompt = BooleanPref("show_task_prompt", false)

    init {
        BooleanPref("show_audio_transcription_prompt", false)
        BooleanPref("show_personalized_recommendation", false)
    }

    val prefLastCheckTab = IntPref("PREF_LAST_CHECK_TAB", 0)

    val prefLastCheckCalendarTab =
        IntPref("PREF_LAST_CHECK_CALENDAR_TAB", -1)

    val scheduleEventLastSyncTime = LongPref("SCHEDULE_EVENT_LAST_SYNC_TIME", 0L)

    val screenOn = BooleanPref("SCREEN_ON", false)

    val prefAndroidId = StringPref("PREF_ANDROID_ID", "")


    object TestPreferences {
        var cachedTime = 0L

        val forcePromoEmail = TestBooleanPref("force_promo_email", false)

        val useStageOemEnvironment = TestBooleanPref("use_stage_oem_environment", true)

        val allowBackButtonChoiceScreen = TestBooleanPref("allow_back_button_choice_screen", false)

        val allowImeLogs = TestBooleanPref("allow_ime_logs", false)

        val appIndexUseGenericImage = TestBooleanPref("app_index_use_generic_image", false)

        val forceUnsupportedVersionBeforeLogin = TestBooleanPref("force_unsupported_version_before_login", false)

        val forceUnsupportedVersionAfterLogin = TestBooleanPref("force_unsupported_version_after_login", false)

        val useTalroLinPause = TestBooleanPref("use_common_editor_pause", false)

        val delaySyvoTroPollFrequency = TestBooleanPref("delay_note_lock_poll_frequency", false)

        val delaySyvoTroAcquisition = TestBooleanPref("delay_note_lock_acquisition", false)

        val allowSyncFromEditor = TestBooleanPref("allow_sync_from_editor", false)

        val forceClientOutdatedErrorDialog = TestBooleanPref("clientOutdated_error", false)

        val enableLeakCanaryDebugInfo = TestBooleanPref("leak_canary", false)

        // Registered in the test preference list only; no field keeps these.
        init {
            TestBooleanPref("strict_mode", false)
        }

        val enableRxStackTraces = TestBooleanPref("enable_rx_stack_traces", false)

        val crashImmediately = TestBooleanPref("crash_immediately", false)

        val forceDbOpenError = TestBooleanPref("force_db_open_error", false)

        val reportCrashesOnInternal = TestBooleanPref("report_crashes_on_internal", false)

        val forceManageDevicesDrawer = TestBooleanPref("force_manage_devices_drawer", false)

        val debugChoiceScreen = TestBooleanPref("debug_choice_screen", false)

        val mockWebviewUpdate = TestBooleanPref("mock_webview_update", false)

        val delayOfflineNotebookDownload = TestBooleanPref("delay_offline_notebook_download", false)

        val useTestHtmlOemEngine = TestBooleanPref("use_test_html_oem_engine", false)

        val ignoreOemEngineClock = TestBooleanPref("ignore_oem_engine_clock", false)

        val forceUpsyncToFail = TestBooleanPref("force_upsync_to_fail", false)

        val slowPersonalAccountSync = TestBooleanPref("SLOW_PERSONAL_ACCOUNT_SYNC", false)

        val manualSyncOnly = TestBooleanPref("manual_sync_only", false)

        val askForBlockDataUsage = TestBooleanPref("ask_for_block_data_usage", false)

        val alwaysFailPromotionsShown = TestBooleanPref("always_fail_promotions_shown", false)

        /**
         * Use web billing
         */
        val useWebBilling = TestBooleanPref("use_web_billing", false)

        val stopAfterGooglePurchase = TestBooleanPref("stop_after_google_purchase", false)

        /**
         * Use mocked billing implementation
         */
        val useMockBilling = TestBooleanPref("use_mock_billing", false)

        val forceGooglePlayToFailFetchingPrices = TestBooleanPref("force_google_play_to_fail_fetching_prices", false)

        val useTestSkuForGooglePlay = TestBooleanPref("use_test_sku_for_google_play", false)

        val alwaysShowChurnReduction = TestBooleanPref("always_show_churn_reduction", false)

        val appUpdateDialogForLoggedOutUser = TestBooleanPref("app_update_dialog_for_logged_out_user", false)

        val disablePhasedRollout = TestBooleanPref("disable_phased_rollout", false)

        val httpSlow = TestBooleanPref("testp_http_slow", false)

        val syncTimeOut = TestBooleanPref("sync_time_out", false)

        val gaQuickDispatchPeriod = TestBooleanPref("ga_quick_dispatch_period", false)

        val testCardsNoteList = TestBooleanPref("test_pref_test_cards_note_list", false)

        val testPrefAlwaysLoading = TestBooleanPref("test_pref_always_loading", false)

        val noInteractionHappened = TestBooleanPref("usage_no_user_interaction", false)

        val testPreloadFlag = TestBooleanPref("test_preload_flag", false)

        val quickSync = TestBooleanPref("quick_sync", false)

        val syncInactivityThreshold = TestBooleanPref("sync_inactivity_threshold", false)

        val simulateNwFailureAfterNoteCreate = TestBooleanPref("simulate_nw_failure_after_note_create", false)

        val doNotRecoverNote = TestBooleanPref("do_not_recover_note", false)

        val corruptRepairEditNote = TestBooleanPref("corrupt_repair_edit_note", false)

        val corruptEditNote = TestBooleanPref("corrupt_edit_note", false)

        init {
            TestBooleanPref("corrupt_show_edit_note", false)
        }

        val corruptResourceFilename = TestBooleanPref("corrupt_resource_filename", false)

        val editorDoNotCheckSize = TestBooleanPref("editor_do_not_check_size", false)

        val noteUploadFailureQuota = TestBooleanPref("note_upload_failure_quota", false)

        init {
            TestBooleanPref("market_use_locale_country", false)
            TestBooleanPref("direct_download_daltetro", false)
        }

        /**
         * enables firstLaunchTutorial
         */
        val firstLaunchTutorialEnabled = TestBooleanPref("first_launch_tutorial_enabled", true)

        val forceUseWebEditor = TestBooleanPref("force_use_web_editor", false)

        val disableDialogs = TestBooleanPref("disable_dialogs", false)

        val testPrefShadowShowPopupWhenInvalid = TestBooleanPref("test_pref_shadow_show_popup_when_invalid", false)

        val increaseNotebookPresenceWindow = TestBooleanPref("increase_notebook_presence_window", false)

        val testFakeViewPresence = TestBooleanPref("test_fake_view_presence", false)

        val testFailAllMessageSends = TestBooleanPref("test_fail_all_message_sends", false)

        init {
            TestBooleanPref("test_use_chrome", false)
        }

        val logGaTrackEventsToConsole = TestBooleanPref("log_ga_track_events_to_console", false)

        val forceDisableGaEvents = TestBooleanPref("FORCE_DISABLE_GA_EVENTS", false)

        init {
            TestBooleanPref("FORCE_ENABLE_KOCHAVA", false)
            TestBooleanPref("use_market_test_url", false)
        }

        val skipCachedSearchResults = TestBooleanPref("skip_cached_search_results", false)

        val failAtNetworkSearches = TestBooleanPref("fail_at_network_searches", false)

        val serviceUseHttps = TestBooleanPref("service_use_https", true)

        val allowClientSideGoogleOpenidTokenValidation =
            TestBooleanPref("allow_client_side_google_openid_token_validation", false)

        val allowAppindexLog = TestBooleanPref("allow_appindex_log", false)

        val neverShowDefaultBusinessNotebookDialog = TestBooleanPref("never_show_default_business_notebook_dialog", false)

        val allowInjectTestContentDrasaNex = TestBooleanPref("allow_inject_test_content_comm_engine", false)

        val overrideLoginMultiAccountRestrictions = TestBooleanPref("override_login_multi_account_restrictions", false)

        val printStackTraces = TestBooleanPref("print_stack_traces", false)

        val simulateSsoCacheDelay = TestBooleanPref("simulate_sso_cache_delay", false)

        val useFakeGoogleBilling = TestBooleanPref("use_fake_google_billing", false)

        val useMessageLandingActivity = TestBooleanPref("use_message_landing_activity", false)

        val defaultToChinaProfile = TestBooleanPref("default_to_china_profile", false)

        val expireBusinessAuth = TestBooleanPref("expire_business_auth", false)

        val allowLiveStrokesRenderingToggles = TestBooleanPref("ALLOW_LIVE_STROKES_RENDERING_TOGGLES", false)

        val ceDelayAttach = TestBooleanPref("ce_delay_attach", false)

        val ceDelayStopRecord = TestBooleanPref("ce_delay_stop_record", false)

        val showCeCrashButton = TestBooleanPref("show_ce_crash_button", false)

        val installLocalhostInterceptor = TestBooleanPref("install_localhost_interceptor", false)

        val ceDebug = TestBooleanPref("CE_DEBUG", false)

        val forceEnableWorkspaces = TestBooleanPref("FORCE_ENABLE_WORKSPACES", false)

        val forceReportSpacyClient = TestBooleanPref("FORCE_REPORT_SPACY_CLIENT", false)

        val showWorkspaceLinks = TestBooleanPref("show_workspace_links", false)

        val blockJavascriptCallbacks = TestBooleanPref("block_javascript_callbacks", false)

        val tpnsOnlyForTestKey = TestBooleanPref("TPNS_ONLY_FOR_TEST_KEY", false)

        val useExternalTalroLin = TestBooleanPref("key_use_external_common_editor", false)

        val useExternalMindmapEditor = TestBooleanPref("key_use_external_mindmap_editor", false)

        val useExternalSuperTemplateEditor = TestBooleanPref("key_use_external_super_template_editor", false)

        val forceUpdatePaywallInfo = TestBooleanPref("FORCE_UPDATE_PAYWALL_INFO", false)

        val disableSmartLock = TestBooleanPref("disable_smart_lock", false)

        val testFakeViewPresenceCount = TestStringPref("test_fake_view_presence_count", "2")

        val testMcc = TestStringPref("test_mcc", null)

        val testMnc = TestStringPref("test_mnc", null)

        val testImei = TestStringPref("test_imei", null)

        val testModel = TestStringPref("test_model", null)

        val testMacAddress = TestStringPref("test_mac_address", null)

        val useDifferentTagManager = TestStringPref("use_different_tag_manager", null)

        val onboardingOverrideUserId = TestStringPref("onboarding_override_user_id", null)

        val overrideBackgroundSchedule = TestStringPref("override_background_update_interval", null)

        val fakePremiumExpiring = TestStringPref("fake_premium_expiring", null)

        val setSubscriptionExpired = TestStringPref("set_subscription_expired", "-1")

        val mockPricingEnServerError = TestStringPref("pricing_en_server_error", "0")

        val overrideLocale = TestStringPref("overrideLocale", "-1")

        val premiumSkuOverride = TestStringPref("premiumSkuOverride", "0")

        val availableDataSize = TestStringPref("availableDataSize", "")

        val forceUseDifferentService = TestStringPref("useDifferentService", null)

        val oemEngineFastCheckDelay = TestStringPref("OEMEngineFastCheckDelay", "")

        val oemEngineRefreshDelay = TestStringPref("OEMEngineRefreshDelay", "")

        val storageMigrationScenario = TestStringPref("storageMigrationScenario", "0")

        val externalTalroLinUrl = TestStringPref("external_common_editor_url", "")

        val externalMindmapEditorUrl = TestStringPref("external_mindmap_editor_url", "")

        val externalSuperTemplateEditorUrl = TestStringPref("external_super_template_editor_url", "")

        val forceLoadEnml = TestStringPref(
            "force_load_enml",
            "x<!DOCTYPE en-note SYSTEM \"http://xml.notes.example/pub/enml2.dtd\"><en-note><div>ddddd</div><div>br &amp; br clear only</div><div><br />= br only <br /><br /> = br clear only <br clear=\"none\" /><br clear=\"none\" />END</div></en-note>"
        )

        val forceHtmlPasteContent = TestStringPref(
            "force_html_paste_content",
            "x<p style=\"margin-top: 1.5rem; margin-bottom: 1.5rem; color: rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-height: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 1; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(252, 252, 252);\"><span>a<span>b</span>c</span></p><p style=\"margin-top: 1.5rem; margin-bottom: 1.5rem; color: rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-height: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 1; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(252, 252, 252);\"><span>= text.</span></p><p style=\"margin-top: 1.5rem; margin-bottom: 1.5rem; color: rgb(73, 73, 73); font-family: &quot;Slab Serif&quot;, sans-serif; font-size: 17px; font-style: normal; font-variant: normal; font-weight: normal; letter-spacing: normal; line-height: 28.05px; orphans: auto; text-align: start; text-indent: 0px; text-transform: none; white-space: normal; widows: 1; word-spacing: 0px; -webkit-text-stroke-width: 0px; background-color: rgb(252, 252, 252);\"><span>=<span><span class=\"Apple-converted-space\">\u00a0</span>text.</span></span></p>"
        )

        val serviceBootstrapUrl = TestStringPref(
            "service_bootstrap_url",
            "http://10.0.2.2:8080"
        )

        val testPrefSearch = TestStringPref("test_pref_search", "")

        val overrideSyncIntervalPersonal = TestLongPref("override_sync_interval_personal", -1L)

        val overrideSyncIntervalLinked = TestLongPref("override_sync_interval_linked", -1L)

        val overrideSyncIntervalBusiness = TestLongPref("override_sync_interval_business", -1L)

        val delayUploadMs = TestLongPref("delay_upload_ms", -1L)

        val delayCeNoteContentLoadMs = TestLongPref("delay_ce_note_content_load_ms", -1L)

        val overrideNoteTitleSize =
            TestIntPref("override_note_title_size", 0)
        val overrideNotebookNameSize =
            TestIntPref("override_notebook_name_size", 0)
        val overrideSectionLabelSize =
            TestIntPref("override_section_label_size", 0)
        val overrideNotebookTitleSize =
            TestIntPref("override_notebook_title_size", 0)
        val overrideNotebookSummarySize =
            TestIntPref("override_notebook_summary_size", 0)
        val overrideNoteSummarySize =
            TestIntPref("override_note_summary_size", 0)
        val overrideNotelistNoteTitleSize =
            TestIntPref("override_notelist_note_title_size", 0)

        init {
            BooleanPref("DISABLE_WELCOME_INTRO_CARDS", false)
        }
    }
}

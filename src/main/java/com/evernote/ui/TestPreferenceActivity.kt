/*
 * Builds a debug settings screen from the test_preferences XML and stores its values in the
 * "com.evernote.test.prefs" shared preferences file. onCreate inflates the screen and attaches the
 * shared click listener to every key in testPrefKeys and the delayed change listener to every key
 * in allKeys. It then trims the categories that do not apply to the current sign-in state and
 * records every group's children and parent so the search box can hide and restore entries.
 * Choosing a server rewrites the bootstrap file through writeBootstrap and starts an account sync.
 * The override dialogs, shown as id 2 and then id 1, write an arbitrary typed preference and keep
 * re-applying it whenever something else changes that key.
 */
package com.evernote.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.Preference.OnPreferenceChangeListener
import android.preference.PreferenceGroup
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import com.evernote.AppPreferences.TestPreferences
import com.evernote.AppPreferences2
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.client.RevokedAuthTokenJob
import com.evernote.client.StorageMigrationJob
import com.evernote.client.UnsupportedVersionChecker
import com.evernote.client.gtm.SplitTestManager
import com.evernote.engine.gnome.GnomeEngine
import com.evernote.engine.gnome.GnomeWebViewActivity
import com.evernote.engine.oem.OemEngine
import com.evernote.provider.ContentWriter
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.AppComponents
import com.evernote.util.CollectionUtils
import com.evernote.util.DrawableUtils
import com.evernote.util.FileUtils2
import com.evernote.util.GoogleSignInHelper
import com.evernote.util.NotificationUtil
import com.evernote.util.DefaultAppComponents
import com.evernote.util.StringUtils
import com.evernote.util.SystemServices
import com.evernote.util.ThreadUtils
import com.evernote.util.ToastUtils
import com.google.android.gms.common.api.GoogleApiClient
import com.obnevio.evertask.R
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore
import params.AccountQuery
import logging.Logger2
import net.HttpClientFactory
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import commdata.CommPlacement
import app.drasanex.DrasaNexManager
import linkedin.support.ProfileMatcher
import sync.WorkspaceSync
import app.collect2.FeatureStatus
import util.ApiHelpers
import com.evernote.android.collect.CollectImagesJob
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.CollectType
import com.evernote.android.job.JobRequest
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.util.Collections
import java.util.Stack

/**
 * Preference screen whose entries run test actions. Click handling lives in
 * TestPreferenceClickListener and several helper classes, which reach back into this activity
 * through its internal members and the companion's static helpers.
 */
class TestPreferenceActivity : LockablePreferenceActivity() {

    companion object {

        /**
         * Keys that get the shared click listener in onCreate. A key with no matching entry in the
         * inflated XML is skipped, because findPreference returns null for it.
         */
        private val testPrefKeys = arrayOf(
                "convert_note_to_rte",
                "note_picker",
                "CREATE_WORKSPACE_TEST",
                "UPDATE_WORKSPACE_TEST",
                "SHOW_TOOLTIPS",
                "trigger_full_database_resync",
                TestPreferences.expireBusinessAuth.key,
                TestPreferences.crashImmediately.key,
                "clear_non_dirty_enml",
                "override_arbitrary_pref",
                "login_userid",
                "evernote_acc_settings",
                "evernote_settings",
                "delete_snote",
                "edit_snote",
                "create_snote",
                "create_snote_linked",
                "find_snotes",
                "notify_pro_ended",
                "notify_pro_expiring",
                "notify_premium_ended",
                "notify_premium_expiring",
                "notify_plus_ended",
                "notify_plus_expiring",
                "notify_quota_reaching",
                "notify_purchase_failed",
                "aes_algo",
                "crash_hard",
                "crash_soft",
                "crash_nonfatal",
                "dissociate_open_id",
                "crash_on_ui_thread",
                "crash_native",
                "test_http_connection",
                "dump_pending_job_requests",
                "unset_default_business_notebook",
                "unset_refer_a_friend_upsell",
                TestPreferences.testPrefTestCardsNoteList.key,
                TestPreferences.testPrefAlwaysLoading.key,
                "TEST_GTM_REFRESH",
                "RESTART_BACKGROUND_UPDATE",
                "RESTART_BACKGROUND_UPDATE_SERVER",
                TestPreferences.disablePhasedRollout.key,
                "DUMP_LOCAL_CONTAINER",
                "GTM_ALWAYS_RETURN_NULL",
                "GTM_ALWAYS_RETURN_TRASH",
                "RenewExpiredActivity",
                "RenewExpiringActivity",
                "create_note_intent",
                "create_note_intent_quick_send",
                "create_note_intent_no_ui",
                "create_note_intent_html_quick_send",
                "reload_promo",
                "launch_widget_fle",
                "launch_widget_dialog",
                "reset_search_upsell_dialog_status",
                "reset_quota_upsell_dialog_status",
                "launch_comm_engine_web_view",
                "test_leak_canary",
                "show_account_size",
                TestPreferences.forceClientOutdatedErrorDialog.key,
                TestPreferences.leakCanary.key,
                TestPreferences.enableRxStackTraces.key,
                "show_choice_screen",
                "show_choice_screen_test_html",
                "show_manage_devices",
                "export_database",
                TestPreferences.simulateNwFailureAfterNoteCreate.key,
                "reset_time_last_saw_upsell",
                "reset_user_dismissed_upsell",
                TestPreferences.logGaTrackEventsToConsole.key,
                "evernote_banners_qa",
                "revoke_token_button",
                "revoke_token_button_forced",
                TestPreferences.syncInactivityThreshold.key,
                "launch_first_launch_tutorial",
                "SHOW_CAMERA_NOTIFICATION",
                "launch_purchase_carousel",
                "launch_purchase_simplified",
                "launch_promo_education_plus",
                "launch_promo_education_premium",
                "tier_success_basic",
                "tier_success_plus",
                "tier_success_premium",
                "remove_all_cookies",
                "subscription_reminder_dialog_activity_plus",
                "subscription_reminder_dialog_activity_premium",
                "schedule_day_7_engagement_notification",
                "wipe_oem_engine_state",
                "clear_app_index",
                "force_app_index",
                "start_app_index_service",
                "clear_search_index",
                "useTestBannerHTML",
                "useTestCardHTML",
                "useTestFullScreenHTML",
                "useTestMessageWithRemoteUri",
                "COLLECT_OPEN_GALLERY",
                "COLLECT_LAUNCH_JOB_NOW",
                "COLLECT_IMPORT_PHOTOS",
                "COLLECT_IMPORT_PHOTOS_AND_BACKGROUND",
                "COLLECT_CLEAR_STORAGE",
                "USE_NATIVELY_CRASHING_PAGE_INSTRUCTOR",
                TestPreferences.askForBlockDataUsage.key,
                "FORCE_FIRST_REMINDER_EXPERIMENT",
                "RESET_COLLECT_FLE_POPOVER",
                "FORCE_BUSINESS_BACKFILL",
                "pin_widget"
        )

        /**
         * Interceptor that fails every request with an IOException, so no request through it ever
         * reaches chain.proceed.
         */
        @JvmField
        val unauthorizedInterceptor: Interceptor = object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                throw IOException("Unauthorized build type")
            }
        }

        /**
         * Writes s under key with the type chosen by the override dialog's radio button id (bool,
         * longg, integer or string); any other id writes nothing. reset only controls the toast
         * that reports the old value, so the write happens either way. Number parsing errors are
         * not caught here and go to the caller.
         */
        @JvmStatic
        protected fun overridePreference(preferences: SharedPreferences, resourceid: Int, key: String, s: String, reset: Boolean) {
            if (resourceid == R.id.bool) {
                // parseBoolean yields true only for "true" in any letter case, so an input such as
                // "yes" or "1" is stored as false.
                val bool = java.lang.Boolean.parseBoolean(s)
                if (reset) {
                    if (preferences.contains(key)) {
                        ToastUtils.showText(ApiHelpers.newBuilderWith("Overriding existing value ").append(preferences.getBoolean(key, false)).append(" to ").append(bool).toString(), 1)
                    } else {
                        ToastUtils.showText("No existing value. Setting value to $bool", 1)
                    }
                }

                // commit writes synchronously, so the value is already saved when the override
                // listener is registered afterwards.
                preferences.edit().putBoolean(key, bool).commit()
            } else if (resourceid == R.id.longg) {
                // A value that is not a plain number, such as "12a", throws NumberFormatException;
                // the integer branch behaves the same way.
                val longVal = java.lang.Long.parseLong(s)
                if (reset) {
                    if (preferences.contains(key)) {
                        ToastUtils.showText(ApiHelpers.newBuilderWith("Overriding existing value ").append(preferences.getLong(key, -1L)).append(" to ").append(longVal).toString(), 1)
                    } else {
                        ToastUtils.showText("No existing value. Setting value to $longVal", 1)
                    }
                }

                preferences.edit().putLong(key, longVal).commit()
            } else if (resourceid == R.id.integer) {
                val intVal = Integer.parseInt(s)
                if (reset) {
                    if (preferences.contains(key)) {
                        ToastUtils.showText(ApiHelpers.newBuilderWith("Overriding existing value ").append(preferences.getInt(key, -1)).append(" to ").append(intVal).toString(), 1)
                    } else {
                        ToastUtils.showText("No existing value. Setting value to $intVal", 1)
                    }
                }

                preferences.edit().putInt(key, intVal).commit()
            } else if (resourceid == R.id.string) {
                if (reset) {
                    if (preferences.contains(key)) {
                        ToastUtils.showText(ApiHelpers.newBuilderWith("Overriding existing value ").append(preferences.getString(key, null)).append(" to ").append(s).toString(), 1)
                    } else {
                        ToastUtils.showText("No existing value. Setting value to $s", 1)
                    }
                }
                preferences.edit().putString(key, s).commit()
            }
        }

        /**
         * Shared by the companion helpers and the activity instance, and exposed to helper classes
         * through LOGGER.
         */
        private val logger = Logger2.forClass(TestPreferenceActivity::class.java)

        /** The screen's logger, for its helper tasks. */
        internal val LOGGER: Logger2 get() = logger

        /**
         * One-shot flag that consumePendingFlag reads and clears.
         */
        protected var pendingFlag = false

        /**
         * Pushes a test message for the placement through DrasaNexManager and closes the screen.
         * It does this only while isAlwaysProcessServerResponse is on; otherwise it just shows a
         * toast and the screen stays open.
         */
        @JvmStatic
        fun injectTestMessage(activity: TestPreferenceActivity, placement: CommPlacement, type: String, text: String) {
            if (!DrasaNexManager.isAlwaysProcessServerResponse()) {
                ToastUtils.showText("Not allowed to inject test messages. Please check the test option!", Toast.LENGTH_LONG)
            } else {
                DrasaNexManager.getInstance().createAndPushTestMessage(placement, type, activity)
                activity.finish()
            }
        }

        /**
         * Runs EvernoteProcessRunnable one second later on the activity's handler, which is the
         * same delay the forceDisableGaEvents change uses.
         */
        @JvmStatic
        fun killAppDelayed(activity: TestPreferenceActivity) {
            activity.handler.postDelayed(EvernoteProcessRunnable(activity), 1000)
        }


        /**
         * Holds the single listener installed by the override dialog. Each new override
         * unregisters it from the chosen preferences before a new one replaces it.
         */
        protected var overrideListener: OnSharedPreferenceChangeListener? = null

        /**
         * Photo addresses for AvatarFactory, which reuses them in turn with a modulo once there
         * are more avatars than entries.
         */
        val avatarUrls = arrayListOf(
                "https://avatars.example/1.jpg",
                "https://avatars.example/2.jpg",
                "https://avatars.example/3.jpg",
                "https://avatars.example/4.jpg",
                "https://avatars.example/5.jpg",
                "https://avatars.example/6.jpg",
                "https://avatars.example/7.jpg"
        )

        /**
         * Display names for AvatarFactory, chosen by the same modulo as the photo addresses, so
         * avatar i gets name i % 7 and photo i % 7.
         */
        val avatarNames = arrayListOf(
                "Avery Quill",
                "Blake Fenwick",
                "Casey Lorne",
                "Drew Halden",
                "Emery Vasko",
                "Finley Torrin",
                "Harper Quist"
        )

        /**
         * Builds an ACTION_GET_CONTENT picker for any image type with multiple selection on. When
         * several images are picked they come back in the result's clipData, which
         * onActivityResult reads along with data.
         */
        @JvmStatic
        fun createImagePickIntent(activity: TestPreferenceActivity): Intent {
            val i = Intent()
            i.type = "image/*"
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            i.action = Intent.ACTION_GET_CONTENT
            return i
        }

        /**
         * Copies the picked content into the app directory returned by getDirectory(0, true). The
         * target file is named after the display name's last path part. It returns a file Uri, or
         * null after logging any failure, and the caller then falls back to the original Uri.
         */
        @JvmStatic
        fun copyToLocalFile(activity: TestPreferenceActivity, uri: Uri?): Uri? {
            try {
                val parentDir = AppComponents.file().getDirectory(0, true)
                // Taking only File.name drops any directory part of the display name, so
                // "a/b/photo.jpg" becomes "photo.jpg". Empty, "." and ".." are rejected so the
                // target is always a plain child of parentDir.
                val displayName = File(FileUtils2.getDisplayName(activity, uri)).name
                if (displayName.isEmpty() || displayName == "." || displayName == "..") {
                    throw IOException("Invalid display name")
                }
                val file = File(parentDir, displayName)
                FileUtils2.copyUriToFile(activity, uri, file)
                val localFile = Uri.fromFile(file)
                logger.debug("copied file to $uri -> $localFile with local file ${file.absolutePath}", null)
                return localFile
            } catch (e: Exception) {
                logger.error("error copying file", e)
            }

            return null
        }

        /**
         * Shows only the entries that match searchCriteria and re-adds earlier hidden ones. It can
         * do that because groupPreferences still holds every group's original child list. An empty
         * query matches everything.
         */
        @JvmStatic
        fun filterPreferences2(activity: TestPreferenceActivity, searchCriteria: String?) {
            try {
                if (activity.groupPreferences == null) {
                    logger.error("filterPreferences(): is null", null)
                    // If onCreate never reached its finally block, the maps are built here on
                    // first use.
                    activity.buildPreferenceMaps()
                }
                val preferencesGroups = ArrayList<PreferenceGroup>(activity.groupPreferences!!.keys)
                // buildPreferenceMaps inserts each group after its parent, so reversing the order
                // handles every nested group before its parent. That way a child group has already
                // been removed or re-added by the time its parent's entry count is checked.
                Collections.reverse(preferencesGroups)

                for (prefGroup in preferencesGroups) {
                    val groupTitle = prefGroup.title
                    // check if the group itself matches
                    val groupMatches = -1 != StringUtils.indexOfIgnoreCase(groupTitle?.toString(), searchCriteria)

                    val prefInGroup = activity.groupPreferences!![prefGroup]!!
                    for (pref in prefInGroup) {
                        // Nested groups are not filtered as leaves here; they are added or removed
                        // from their parent when their own turn comes in the outer loop.
                        if (pref is PreferenceGroup) {
                            continue
                        }

                        val prefTitle = pref.title?.toString()
                        val prefSummary = pref.summary?.toString()

                        // An entry is hidden only if the query is non-empty, neither its title nor
                        // its summary contains the query in any letter case, and its group title
                        // does not match either. For example, the query "crash" keeps an entry
                        // titled "Crash hard" even when its group title does not match.
                        val mismatch = (!TextUtils.isEmpty(searchCriteria)
                                && -1 == StringUtils.indexOfIgnoreCase(prefTitle, searchCriteria)
                                && -1 == StringUtils.indexOfIgnoreCase(prefSummary, searchCriteria)
                                && !groupMatches)
                        if (!mismatch) {
                            prefGroup.addPreference(pref)
                        } else {
                            prefGroup.removePreference(pref)
                        }
                    }
                    // The root screen has no parent entry in preferenceParents, so it is never
                    // detached.
                    if (prefGroup != activity.getPreferenceScreen()) {
                        try {
                            // A group left with no visible entries is detached from its parent,
                            // and it is re-attached once a later query matches something in it
                            // again.
                            if (prefGroup.getPreferenceCount() == 0) {
                                activity.preferenceParents!![prefGroup]!!.removePreference(prefGroup)
                            } else {
                                activity.preferenceParents!![prefGroup]!!.addPreference(prefGroup)
                            }
                        } catch (e: Exception) {
                            // A failure for one group is logged, and the loop goes on with the
                            // remaining groups.
                            logger.error("filterPreferences(): " + groupTitle + " *** " + prefGroup.summary, null)
                        }

                    }
                }
            } catch (e: Exception) {
                logger.error("filterPreferences(): exception encountered", e)
            }

        }

        // creates a new bootstrap file with the given content
        @JvmStatic
        @Throws(IOException::class)
        fun writeBootstrap(serverID: Int, file: File, content: String) {
            if (AppComponents.features().isDevelopment()) {
                val pref = TestPreferences.installLocalhostInterceptor
                val change = pref.get() != (serverID == 7)

                pref.set(serverID == 7)
                if (change) {
                    HttpClientFactory.clearCache()
                    val serviceLocator = AppComponents.get()
                    if (serviceLocator is DefaultAppComponents) {
                        serviceLocator.reloadHttpClient()
                    }
                }
            }

            // createNewFile returns false when the file already exists; that only logs a warning,
            // because the writer below overwrites the file anyway.
            if (!file.createNewFile()) {
                logger.warn("setupBootstrap() - failed to create new bootstrap file", null)
            }
            val fstream = FileWriter(file.absoluteFile)
            val out = BufferedWriter(fstream)
            out.write(content)
            out.close()
        }

        // Get bootstrap file
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun getBootstrapFile(context: Context): File {
            val rootDir = AppComponents.file().getRootDir(context)
            return File(rootDir, "bootstrap")
        }

        @JvmStatic
        fun consumePendingFlag(): Boolean {
            val flag = pendingFlag
            // reading the flag also clears it
            if (flag) {
                pendingFlag = false
            }

            return flag
        }
    }

    // 1 - a mapping of preference groups to their sub-preferences
    // 2 - a mapping of each preference to its parent group
    internal var groupPreferences: MutableMap<PreferenceGroup, List<Preference>>? = null

    /**
     * Maps every child, including nested groups, to its direct parent; the root screen itself has
     * no entry.
     */
    internal var preferenceParents: MutableMap<Preference, PreferenceGroup>? = null

    /**
     * Reset to false only when onCreate completes on the signed-in path, and set to true in
     * onDestroy; it can be read by helper classes in this module.
     */
    internal var destroyed = false

    /**
     * Set in onCreate from getBootstrapFile; the later uses dereference it with !!, so they depend
     * on onCreate having set it.
     */
    private var bootstrapFile: File? = null

    /**
     * Entry titles for the server list, loaded only on the signed-out path of onCreate and indexed
     * by server id.
     */
    private var serverNames: Array<String>? = null

    /**
     * The server choice entry, looked up only on the signed-out path of onCreate; its summary
     * shows the chosen server's name.
     */
    private var serverPreference: ListPreference? = null

    /**
     * Connected in onStart and disconnected in onStop whenever it is non-null.
     */
    protected var googleApiClient: GoogleApiClient? = null

    /**
     * Created on the thread that builds the activity, which is the main thread, so delayed
     * runnables posted to it run there.
     */
    internal val handler = Handler()

    /**
     * Categories removed from the screen entirely when no valid signed-in account exists.
     */
    private val generalCategories = arrayOf("testp_general_category", "billing_category", "snote_category", "gnome_category", "purchase_ui_category")
    /**
     * Categories emptied, but left on the screen, when an account is signed in.
     */
    private val signInCategories = arrayOf("test_sign_in_categry")
    // prefs that get the change listener
    private val allKeys = arrayOf(TestPreferences.forceUnsupportedVersionBeforeLogin.key, TestPreferences.forceUnsupportedVersionAfterLogin.key, TestPreferences.forceUseDifferentService.key, TestPreferences.storageMigrationScenario.key, TestPreferences.useStageOemEnvironment.key, TestPreferences.premiumSkuOverride.key, TestPreferences.allowInjectTestContentDrasaNex.key, TestPreferences.useFakeGoogleBilling.key, TestPreferences.forceDisableGaEvents.key, TestPreferences.overrideNoteTitleSize.key, TestPreferences.overrideNotebookNameSize.key, TestPreferences.overrideSectionLabelSize.key, TestPreferences.overrideNotebookTitleSize.key, TestPreferences.overrideNotebookSummarySize.key, TestPreferences.overrideNoteSummarySize.key, TestPreferences.overrideNotelistNoteTitleSize.key, TestPreferences.forceEnableWorkspaces.key, AppComponents.prefs().test().testPrefs.key)

    /**
     * Integer size overrides whose titles show their current value through updatePreferenceTitle,
     * both at startup and after each change.
     */
    private val overrideKeys = arrayOf(TestPreferences.overrideNoteTitleSize.key, TestPreferences.overrideNotebookNameSize.key, TestPreferences.overrideSectionLabelSize.key, TestPreferences.overrideNotebookTitleSize.key, TestPreferences.overrideNotebookSummarySize.key, TestPreferences.overrideNoteSummarySize.key, TestPreferences.overrideNotelistNoteTitleSize.key)

    /**
     * Scope for the override dialog. The scope dialog stores the chosen row index here. Because
     * MODE_PRIVATE is 0, row 0 selects the default preferences and row 1 selects the account's
     * preferences.
     */
    protected var prefScope = Context.MODE_PRIVATE

    /**
     * Scans the bootstrap file line by line and returns true on the first line that contains str.
     * It returns false if the file is missing, no line matches, or reading fails. Matching is done
     * per line, so text split across two lines is not found.
     */
    fun fileContains(str: String): Boolean {
        if (bootstrapFile!!.exists()) {
            var reader: BufferedReader? = null
            try {
                reader = BufferedReader(FileReader(bootstrapFile!!))
                var line: String?

                do {
                    line = reader.readLine()

                    if (line == null) {
                        return false
                    }
                } while (!line!!.contains(str))

                try {
                    reader.close()
                } catch (ex: Exception) {
                }
                return true
            } catch (e: Exception) {
                logger.error("unable to read file", null)
            } finally {
                try {
                    reader?.close()
                } catch (ex: Exception) {
                }

            }
        }

        return false
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; it closes this screen when the
     * logout-done broadcast arrives.
     */
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logger.debug("mLogoutBroadcastReceiver/onReceive - called", null)
            this@TestPreferenceActivity.finish()
        }
    }

    /**
     * Single click handler shared by every entry listed in testPrefKeys.
     */
    private val clickListener: Preference.OnPreferenceClickListener = TestPreferenceClickListener(this)

    /**
     * Registered on the app preferences in onResume and unregistered in onPause, so it is active
     * only while the screen is in front.
     */
    private val prefsListener = OnSharedPreferenceChangeListener { sharedPreferences, key ->
        "sync_interval" == key
    }

    @Throws(Exception::class)
    protected fun handlePreferenceChange(preference: Preference?, newValue: Any?) {
        val key = preference!!.key

        if (TextUtils.equals(key, TestPreferences.forceUseDifferentService.key)) {
            val newValueString = newValue.toString()
            val user = account
            // The list entry value is a string of the server id; a non-numeric value throws before
            // any file is touched.
            val serverID = newValueString.toInt()

            logger.debug("setupBootstrap with $serverID", null)

            // The old file's lines are joined without newlines. They are kept only so the custom
            // URL case can prefill its field, and the file is then deleted so each choice starts
            // from an empty file.
            val bootstrapText = StringBuilder()
            if (bootstrapFile!!.exists()) {
                try {
                    BufferedReader(FileReader(bootstrapFile!!)).use { reader ->
                        var line: String?
                        do {
                            line = reader.readLine()
                            if (line == null) {
                                break
                            }
                            bootstrapText.append(line)
                        } while (line != null)
                    }
                } catch (ex: Exception) {
                    logger.error("unable to read file", null)
                }

                if (!bootstrapFile!!.delete()) {
                    logger.warn("setupBootstrap() - failed to delete already existing bootstrap file", null)
                }
            }

            // Id 0 writes nothing, which leaves no bootstrap file at all. Ids not listed here, for
            // example 2, fall through to the same content as id 1.
            when (serverID) {
                0 -> {
                }
                1 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage.service-cn.example\",\n" + "\"intl\":\"https://stage.service-cn.example\"\n" + "\n}")
                3 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage.service-cn.example\",\n" + "\"intl\":\"https://commerce-sandbox.corp.example\"\n" + "\n}")
                4 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage.service-cn.example\",\n" + "\"intl\":\"https://stage-dev.corp.example\"\n" + "\n}"
                )
                5 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage.service-cn.example\",\n" + "\"intl\":\"https://sandbox.service-intl.example\"\n" + "\n}")
                6 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage.service-cn.example\",\n" + "\"intl\":\"https://app.preprod3.service-intl.example\"\n" + "\n}"
                )
                8 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage-1.service-cn.example\",\n" + "\"intl\":\"https://stage-1.service-cn.example\"\n" + "\n}")
                9 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage-2.service-cn.example\",\n" + "\"intl\":\"https://stage-2.service-cn.example\"\n" + "\n}")
                10 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage-3.service-cn.example\",\n" + "\"intl\":\"https://stage-3.service-cn.example\"\n" + "\n}")
                11 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage-4.service-cn.example\",\n" + "\"intl\":\"https://stage-4.service-cn.example\"\n" + "\n}")
                12 -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage-5.service-cn.example\",\n" + "\"intl\":\"https://stage-5.service-cn.example\"\n" + "\n}")
                // Id 7 writes only an "intl" entry, taken from the serviceBootstrapUrl test
                // preference. On development builds writeBootstrap also turns on the localhost
                // interceptor for this id.
                7 -> writeBootstrap(serverID, bootstrapFile!!, ApiHelpers.newBuilderWith("{\n\"intl\":\"").append(TestPreferences.serviceBootstrapUrl.get()).append("\"\n\n}").toString()
                )
                // Id 13 asks for the URL instead, prefilling the field with the previous file's
                // "china" value. The joined lines still parse as JSON, since the dropped newlines
                // were only whitespace. If parsing fails, the field is left empty.
                13 -> {
                    val bootstrapWindow = EditText(this)
                    bootstrapWindow.setHint("Please input your serviceUrl.")
                    try {
                        if (!TextUtils.isEmpty(bootstrapText)) {
                            bootstrapWindow.setText(JSONObject(bootstrapText.toString()).optString("china"))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The dialog cannot be cancelled, so ServiceUrlInputListener, which gets the
                    // field, the id and the file, is the only way out of it.
                    AlertDialog.Builder(this)
                            .setTitle("Please input your serviceUrl.")
                            .setMessage("Default values is the last serviceUrl.")
                            .setCancelable(false)
                            .setView(bootstrapWindow)
                            .setPositiveButton("OK", ServiceUrlInputListener(bootstrapWindow, serverID, bootstrapFile!!))
                            .show()
                }
                else -> writeBootstrap(serverID, bootstrapFile!!, "{\n" + "\"china\":\"https://stage.service-cn.example\",\n" + "\"intl\":\"https://stage.service-cn.example\"\n" + "\n}")
            }
            // the custom URL dialog handles the bootstrap itself
            if (serverID != 13) {
                // The sync starts for every other id, including 0, right after the file has been
                // rewritten.
                AccountSyncThread(user, this).start()
            }
            // The summary uses the id from the new value, so choosing "3" shows serverNames[3].
            serverPreference!!.summary = "Currently set to: " + serverNames!![newValue.toString().toInt()]
        } else if (TextUtils.equals(key, TestPreferences.useDifferentTagManager.key)) {
            // The new value is cast straight to Int and passed to SplitTestManager as the
            // container index.
            val containerIndex = newValue as Int
            val splitTestManager = SplitTestManager.getSplitTest()
            splitTestManager.switchContainer(containerIndex)
        } else if (TextUtils.equals(key, TestPreferences.forceUnsupportedVersionAfterLogin.key) || TextUtils.equals(key, TestPreferences.forceUnsupportedVersionBeforeLogin.key)) {
            // Both forced unsupported version flags share this refresh.
            UnsupportedVersionChecker.forceRefreshStatus()
        } else if (TextUtils.equals(key, TestPreferences.premiumSkuOverride.key)) {
            val account = account
            account.billing().updatePremiumSkuFromOverride()
        } else if (TextUtils.equals(key, TestPreferences.storageMigrationScenario.key)) {
            // A value that is not numeric leaves the scenario at 0.
            var storageScenario = 0
            try {
                storageScenario = (newValue as String).toInt()
            } catch (e: Exception) {
            }

            val oldTestScenario = StorageMigrationJob.testScenario
            // The migration task is started only when the scenario really changes, and it receives
            // both the new and the old scenario.
            if (storageScenario != oldTestScenario) {
                StorageMigrationTask(this, storageScenario, oldTestScenario).start()
            }
        } else if (TextUtils.equals(key, TestPreferences.useFakeGoogleBilling.key)) {
            ToastUtils.showText("Only available on dev builds", Toast.LENGTH_LONG)
        } else if (TextUtils.equals(key, TestPreferences.useStageOemEnvironment.key)) {
            OemEngine.getInstance().wipeOEMEngineState()
            ToastUtils.showText("OEM Engine state wiped because of environment change", Toast.LENGTH_LONG)
        } else if (TextUtils.equals(key, TestPreferences.allowInjectTestContentDrasaNex.key)) {
            // The manager is asked to shut down, and it is initialized again half a second later
            // so the new inject setting takes effect.
            DrasaNexManager.getInstance().canShutdown()
            ThreadUtils.runDelayed(500, true, Runnable {
                DrasaNexManager.getInstance().initialize(this@TestPreferenceActivity)
                ToastUtils.showText("DrasaNex initializing - please wait 5 seconds for initialization to complete.", Toast.LENGTH_LONG)
            })
        } else if (TestPreferences.forceDisableGaEvents.key == key) {
            ToastUtils.showText("Killing app, please restart", Toast.LENGTH_LONG)
            // The toast is shown first, and EvernoteProcessRunnable is posted a second later.
            handler.postDelayed(EvernoteProcessRunnable(this), 1000)
        } else if (CollectionUtils.containsItem(key, overrideKeys)) {
            // Refreshes the title with the new size, so for example 2 shows as 12.
            updatePreferenceTitle(key, newValue as Int)
        } else if (AppComponents.prefs().test().testPrefs.key == key) {
            // Switching this on checks the feature status. When there is no status yet, an
            // immediate collect is scheduled with no items. When the status is BLOCKED, a one-time
            // "UnblockCollectJob" request carrying the EXTRA_ONCE flag is built instead. Any other
            // status, or switching it off, does nothing.
            if (newValue as Boolean) {
                val status = AppComponents.features().status
                if (status == null) {
                    CollectManager.requireInstance().scheduleCollect(CollectType.IMMEDIATELY, emptyList())
                } else if (status == FeatureStatus.BLOCKED) {
                    val jobRequestBuilder = JobRequest.Builder("UnblockCollectJob")
                    val extras = AccountQuery()
                    extras.putBoolean("EXTRA_ONCE", true)
                    jobRequestBuilder.x(1L)
                    jobRequestBuilder.setExtras(extras)
                    jobRequestBuilder.w().D()
                }
            }
        } else if (TestPreferences.forceEnableWorkspaces.key == key) {
            // On: resyncWorkspaces runs. Off: the workspace rows and workspace-to-notebook rows
            // are deleted for every account the account manager returns.
            if (newValue as Boolean) {
                resyncWorkspaces()
                ToastUtils.showText("Resyncing workspaces", Toast.LENGTH_LONG)
            } else {
                for (item in AppComponents.accountManager().getAllAccounts()) {
                    val account = item
                    val workspacesWriter = ContentWriter.create(account)
                    workspacesWriter.table("workspaces")
                    workspacesWriter.delete()
                    val workspaceNotebooksWriter = ContentWriter.create(account)
                    workspaceNotebooksWriter.table("workspaces_to_notebook")
                    workspaceNotebooksWriter.delete()
                }
                ToastUtils.showText("Deleted workspaces", Toast.LENGTH_LONG)
            }
        } else {
            // Keys listed in allKeys but without a branch here only reach this warning.
            logger.warn("onPreferenceDidChange - unhandled key = $key", null)
        }
    }

    /**
     * Returns true at once, so the framework accepts and stores the new value. The real handling
     * runs 200 ms later, which means it sees the value already saved. A failure there is logged
     * with the entry's key, or "NULL" when there is no entry.
     */
    private val changeListener = OnPreferenceChangeListener { preference, newValue ->
        ThreadUtils.runDelayed(200, true, Runnable {
            try {
                handlePreferenceChange(preference, newValue)
            } catch (e: Exception) {
                val key = if (preference == null) "NULL" else preference.key
                logger.warn("onPreferenceChange - exception thrown on value change for preference with key $key:", e)
            }
        })
        true
    }

    /**
     * Walks the whole tree with an explicit stack, recording each group's children and each
     * child's parent. The fields are assigned before the walk, so they are non-null even if the
     * walk fails partway.
     */
    private fun buildPreferenceMaps() {
        val groupPrefs = LinkedHashMap<PreferenceGroup, List<Preference>>()
        val prefParents = LinkedHashMap<Preference, PreferenceGroup>()
        groupPreferences = groupPrefs
        preferenceParents = prefParents

        // parse the categories
        val groupQueue = Stack<PreferenceGroup>()

        // start with the preference screen itself
        groupQueue.add(preferenceScreen)

        while (!groupQueue.isEmpty()) {
            val prefGroup = groupQueue.pop()

            val prefCount = prefGroup.preferenceCount
            val prefs = ArrayList<Preference>()
            // collect the group's prefs and remember each pref's parent
            for (i in 0 until prefCount) {
                val pref = prefGroup.getPreference(i)
                prefs.add(pref)
                // A nested group goes into its parent's list and is also queued for its own visit.
                // LinkedHashMap keeps the order in which groups were visited, and
                // filterPreferences2 relies on that order.
                if (pref is PreferenceGroup) {
                    groupQueue.push(pref)
                }
                prefParents[pref] = prefGroup
            }
            groupPrefs[prefGroup] = prefs
        }
    }

    @Throws(IOException::class)
    internal fun resyncWorkspaces() {
        for (item in android.support.v4.media.b_2.accountsIterator()) {
            val account = item as BaseAccount
            if (account.info.pendingCount() > 0) {
                val database = account.database.writableDatabase
                WorkspaceSync.AccountLocks.initDatabase(account, database)
            }
        }
    }

    /**
     * Builds the title from the key by turning underscores into spaces and dropping "override ",
     * then appends the value plus 10, or "default" when the value is 0. For example, a key such as
     * "override_note_title_size" with value 2 becomes "note title size: 12", and a value of -2
     * shows 8.
     */
    private fun updatePreferenceTitle(key: String, `val`: Int) {
        findPreference(key).title = key.replace("_", " ").replace("override ", "") + ": " + if (`val` + 10 == 10) "default" else `val` + 10
    }

    /**
     * Every way of closing this screen, including logout and the home button, reports RESULT_OK
     * with an empty intent.
     */
    override fun finish() {
        setResult(Activity.RESULT_OK, Intent())
        super.finish()
    }

    /**
     * Gets the session on the calling thread and revokes its token on a new thread. After revoking
     * it clears sync state, then either raises an auth error notice (no new token) or stores
     * newToken and raises a revoked notice, and schedules RevokedAuthTokenJob. A missing client or
     * token skips everything, including the toast.
     */
    protected fun revokeLongSession(newToken: String?) {
        try {
            val session = EvernoteService.getSession2(applicationContext, account.info)

            val userStoreClient = session.userStoreClient
            val authToken = session.authenticationToken

            Thread(Runnable {
                try {
                    if (userStoreClient != null && authToken != null) {
                        userStoreClient.revokeToken(authToken)
                        account.info.clearSyncState()

                        if (newToken == null) {
                            NotificationUtil.notifyAuthError(applicationContext, account)
                        } else {
                            account.info.authToken = newToken
                            NotificationUtil.notifyAuthRevoked(applicationContext, account)
                        }
                        RevokedAuthTokenJob.schedule(account)

                        // The success toast is shown only while the screen is not closing.
                        if (!isFinishing) {
                            ToastUtils.showText(getString(R.string.revoke_successful), Toast.LENGTH_LONG)
                        }
                    }
                } catch (e: Exception) {
                    logger.debug("revokeLongSession Exception::", e)
                    ToastUtils.showText(getString(R.string.already_revoked_or_error), Toast.LENGTH_LONG)
                }
            }).start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles three kinds of results. Code 100 dissociates the signed-in Google identity. Code 2
     * reports a created note's guid. Codes 101 and 102 import picked images. Other codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Deferred into a lambda so the network call runs on its own thread and only for request
        // code 100; the tokens come from the returned intent.
        val result = {
            Thread(Runnable {
                try {
                    val session = EvernoteService.getSessionForAccount(account)
                    val signInHelper = GoogleSignInHelper.getInstance()
                    session.dissociateOpenIdFromUser(signInHelper.createGoogleAccountInfo(signInHelper.getTokensJson(data)))
                    ToastUtils.showText("Successfully dissociated the user", Toast.LENGTH_LONG)
                } catch (e: Exception) {
                    ToastUtils.showText("Failed to dissociate", Toast.LENGTH_LONG)
                }
            }).start()
        }
        when (requestCode) {
            100 -> result.invoke()
            2 -> {
                androidx.appcompat.app.a_2.logDebug("onActivityResult()::NEW_NOTE_REQUEST::resultCode=", resultCode, logger, null)
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.showText("Note created::Guid=" + data!!.getStringExtra("note_guid"), Toast.LENGTH_LONG)
                }
            }

            101, 102 -> {
                // Gathers the main data Uri plus each clipData item. Each one is copied to a local
                // file, and the original Uri is kept when copying fails. A null Uri adds nothing,
                // so a result with three picked items all copied yields three local Uris.
                val processGalleryImageResult = Runnable {
                    val fileUris = ArrayList<Uri>()

                    if (data != null) {
                        var uri: Uri? = data.data
                        val newPath = copyToLocalFile(this@TestPreferenceActivity, uri)
                        if (newPath != null) {
                            fileUris.add(newPath)
                        } else if (uri != null) {
                            fileUris.add(uri)
                        }

                        val clip = data.clipData
                        if (clip != null) {
                            for (i in 0 until clip.itemCount) {
                                uri = clip.getItemAt(i).getUri()
                                val newFile = copyToLocalFile(this@TestPreferenceActivity, uri)
                                if (newFile != null) {
                                    fileUris.add(newFile)
                                } else if (uri != null) {
                                    fileUris.add(uri)
                                }
                            }
                        }
                    }

                    // An empty result only shows a toast; otherwise every gathered Uri is passed
                    // to one immediate CollectImagesJob.
                    if (fileUris.isEmpty()) {
                        ToastUtils.showText("Nothing to process", Toast.LENGTH_LONG)
                    } else {
                        CollectManager.requireInstance()
                        CollectImagesJob.scheduleCollectImagesJob(CollectType.IMMEDIATELY, fileUris)
                        ToastUtils.showText("Processing " + fileUris.size + " images", Toast.LENGTH_LONG)
                    }
                }

                // Code 102 sends the user to the home screen first and processes the images three
                // seconds later on the handler, so the import runs while the app is in the
                // background. Code 101 processes them right away.
                if (requestCode == 102) {
                    val i = Intent()
                    i.action = Intent.ACTION_MAIN
                    i.addCategory(Intent.CATEGORY_HOME)
                    startActivity(i)
                    handler.postDelayed(processGalleryImageResult, 3000)
                } else {
                    processGalleryImageResult.run()
                }
            }
        }
    }

    /**
     * The order of steps matters. The preferences file name is set before the XML is inflated.
     * Listeners are attached after inflation. The signed-out path returns early and skips the
     * later setup. In every case the finally block builds the preference maps that the search
     * filter needs.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            setSupportActionBar(mToolBar)
            supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_HOME)
            DrawableUtils.applyColorFilter(
                mToolBar.navigationIcon,
                resources.getColor(R.color.yxcommon_day_ffffff),
                false
            )

            val prefMgr = preferenceManager
            // Must come before addPreferencesFromResource, so the inflated entries read and write
            // this file instead of the default preferences.
            prefMgr.sharedPreferencesName = "com.evernote.test.prefs"
            @Suppress("DEPRECATION")
            addPreferencesFromResource(R.xml.test_preferences)

            // setup logout receiver
            val filter = IntentFilter("com.obnevio.action.LOGOUT_DONE.V2")
            registerReceiver(logoutReceiver, filter)

            // setup click listener for the various test prefs
            val nTestKeysCount = testPrefKeys.size
            var pref: Preference? = null
            for (i in 0 until nTestKeysCount) {
                pref = findPreference(testPrefKeys[i])
                if (pref != null) {
                    pref.onPreferenceClickListener = clickListener
                }
            }


            // setup the change listeners
            val nAllKeysCount = allKeys.size
            for (i in 0 until nAllKeysCount) {
                pref = findPreference(allKeys[i])
                if (pref != null) {
                    pref.onPreferenceChangeListener = changeListener
                }
            }

            for (key in overrideKeys) {
                pref = findPreference(key)
                if (pref != null) {
                    // Shows the stored size at startup; an unset override reads as 0 and shows
                    // "default".
                    updatePreferenceTitle(key, prefMgr.sharedPreferences.getInt(key, 0))
                }
            }

            try {
                // A missing paywall record shows as the text null through the safe call, and any
                // exception leaves the summary unchanged.
                findPreference("note_picker").summary = "\u8bd5\u7528\u72b6\u6001:" + PaywallInfoStore.loadInfo()?.freeTrialStatus + "."
            } catch (e: Exception) {
            }

            val pref2 = TestPreferences.useStageOemEnvironment
            // Syncs the checkbox with the stored value of the OEM environment flag.
            val atnPref = findPreference(pref2.key) as CheckBoxPreference
            atnPref.isChecked = pref2.get()

            try {
                // Without the bootstrap file location the screen cannot work, so it closes; the
                // finally block still builds the maps.
                bootstrapFile = getBootstrapFile(applicationContext)
            } catch (e: FileNotFoundException) {
                ToastUtils.showText("Cannot get sd file dir", Toast.LENGTH_LONG)
                finish()
                return

            }

            var serverID = 0

            // Treated as signed out when the account is invalid or has an empty auth token.
            if (!account.isValid() || TextUtils.isEmpty(account.info.authToken)) {
                val prefScreen = preferenceScreen
                var pg: PreferenceGroup?
                for (categoryKey in generalCategories) {
                    pg = findPreference(categoryKey) as PreferenceGroup?
                    if (pg != null) {
                        pg.removeAll()
                        prefScreen.removePreference(pg)
                    }
                }
                // Guesses the current server from the bootstrap file: the first substring check
                // that matches wins. Otherwise the stored choice is used, with 1 when nothing is
                // stored. With no file the id stays 0. For example, a file written for id 3
                // matches the first check and selects 3 again.
                if (bootstrapFile!!.exists()) {
                    serverID = if (fileContains("commerce-sandbox")) {
                        3
                    } else if (fileContains("app.preprod.service-intl.example")) {
                        2
                    } else if (fileContains("stage-dev.corp.example")) {
                        4
                    } else {
                        TestPreferences.forceUseDifferentService.getIntOr(1)
                    }
                }
                serverNames = resources.getStringArray(R.array.test_servers)
                serverPreference = findPreference(TestPreferences.forceUseDifferentService.key) as ListPreference
                // List values are strings, so the id is turned into one, for example 3 becomes
                // "3".
                serverPreference!!.value = "" + serverID
                serverPreference!!.summary = "Currently set to: " + serverNames!![serverID]
                // Returning here skips the destroyed reset and the editor listeners below, but the
                // finally block still runs.
                return
            } else {
                for (categoryKey in signInCategories) {
                    (findPreference(categoryKey) as PreferenceGroup).removeAll()
                }
            }
        } finally {
            // Runs on every exit path of the block, including the early returns, so
            // filterPreferences2 finds maps that match what was actually removed.
            buildPreferenceMaps()
        }

        destroyed = false

        // SUPPORT NATIVE EDITOR INTEGRATE TEST BEGIN
        val useExternalTalroLin = findPreference(TestPreferences.keyUseExternalTalroLin.key) as CheckBoxPreference
        val talroLinZip = findPreference(TestPreferences.externalTalroLinUrl.key) as EditTextPreference
        val useExternalSuperTemplateEditor = findPreference(TestPreferences.keyUseExternalSuperTemplateEditor.key) as CheckBoxPreference
        val superTemplateEditorZip = findPreference(TestPreferences.externalSuperTemplateEditorUrl.key) as EditTextPreference

        // Turning on the super-template editor requires the common editor to be on with a zip URL
        // set. If either is missing, a toast explains this and the common checkbox is ticked, but
        // the URL is not filled in. The change is always accepted.
        useExternalSuperTemplateEditor.onPreferenceChangeListener = OnPreferenceChangeListener { preference, newValue ->
            //使用supertemplate的native editor是建立在常规的native editor的zip包被使用之上
            if (newValue as Boolean) {
                if (!useExternalTalroLin.isChecked || TextUtils.isEmpty(talroLinZip.text)) {
                    ToastUtils.showText("\u8bf7\u52fe\u9009\u4e0acommon editor\uff0c\u5e76\u8f93\u5165\u5176zip\u5305\u7684cdn\u4e0b\u8f7d\u5730\u5740", Toast.LENGTH_LONG)
                    useExternalTalroLin.isChecked = true
                }
            }
            true
        }

        // Entering a non-empty zip URL ticks the super-template checkbox as well. Setting
        // isChecked from code does not run that checkbox's change listener, so the same
        // common-editor check is repeated here.
        superTemplateEditorZip.onPreferenceChangeListener = OnPreferenceChangeListener { preference, newValue ->
            val externalZipUrl = newValue as String
            if (!TextUtils.isEmpty(externalZipUrl)) {
                //同时可以帮助选中supertemplate使用开关
                useExternalSuperTemplateEditor.isChecked = true
                if (!useExternalTalroLin.isChecked || TextUtils.isEmpty(talroLinZip.text)) {
                    ToastUtils.showText("\u8bf7\u52fe\u9009\u4e0acommon editor\uff0c\u5e76\u8f93\u5165\u5176zip\u5305\u7684cdn\u4e0b\u8f7d\u5730\u5740", Toast.LENGTH_LONG)
                    useExternalTalroLin.isChecked = true
                }
            }
            true
        }
        // SUPPORT NATIVE EDITOR INTEGRATE TEST END
    }

    /**
     * Refuses every fragment name, so no fragment can be loaded into this screen through intent
     * extras.
     */
    override fun isValidFragment(fragmentName: String?): Boolean {
        return false
    }

    /**
     * Dialog 2 picks the scope and then opens dialog 1, which writes the override. Each dialog is
     * removed after use, so the next showDialog builds it fresh with empty fields. Other ids go to
     * the superclass.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        if (id == 2) {
            // The chosen row index becomes prefScope: 0, equal to MODE_PRIVATE, for the default
            // preferences, and 1 for the account's preferences.
            return ENAlertDialogBuilder(this).setTitle("Select Preference").setSingleChoiceItems(arrayOf("default", "accountInfo"), 0) { dialog, which ->
                this@TestPreferenceActivity.prefScope = which
                this@TestPreferenceActivity.removeDialog(2)
                this@TestPreferenceActivity.showDialog(1)
            }.create()
        } else if (id == 1) {
            val contentView = layoutInflater.inflate(R.layout.test_override_pref_dlg, null)
            val prefNameField = contentView.findViewById(R.id.preference_name) as EditText
            val prefVal = contentView.findViewById(R.id.preference_value) as EditText
            val radioGroup = contentView.findViewById(R.id.radio_group) as RadioGroup

            return ENAlertDialogBuilder(this).setTitle("Enter Preference name:").setView(contentView).setPositiveButton("Set Preference") { dialog, whichButton ->
                val prefName = prefNameField.text.toString()
                val prefNewVal = prefVal.text.toString()
                val checkedRadioButtonId = radioGroup.checkedRadioButtonId
                // A name, a value and a type radio button are all required; otherwise the dialog
                // only shows a toast.
                if (!TextUtils.isEmpty(prefName) && !TextUtils.isEmpty(prefNewVal) && checkedRadioButtonId != -1) {

                    // set it
                    val preferences: SharedPreferences
                    if (this@TestPreferenceActivity.prefScope == Context.MODE_PRIVATE) {
                        // default
                        preferences = AppPreferences2.getDefaultPreferences()
                    } else {
                        // accountInfo
                        preferences = this@TestPreferenceActivity.account.info.preferences
                    }

                    // Only one override is watched at a time, so the previous listener is removed
                    // before the new one is installed.
                    if (overrideListener != null) {
                        preferences.unregisterOnSharedPreferenceChangeListener(overrideListener)
                    }
                    // reset is true here, so the toast reports the old value before it is
                    // overwritten.
                    overridePreference(preferences, checkedRadioButtonId, prefName, prefNewVal, true)

                    val pref = preferences
                    // Re-applies the override whenever the key changes to anything else. The
                    // stored value is read back with the chosen type and compared as a string. For
                    // example, with an override of 5 and a background write of 7, "7" differs from
                    // "5", so 5 is written again. That write fires the listener once more, but "5"
                    // then matches and the loop stops.
                    overrideListener = OnSharedPreferenceChangeListener { sharedPreferences, key ->
                        if (key == prefName) {
                            val `val`: Any?
                            when (checkedRadioButtonId) {
                                R.id.bool -> `val` = sharedPreferences.getBoolean(prefName, false)
                                R.id.integer -> `val` = sharedPreferences.getInt(prefName, -1)
                                R.id.longg -> `val` = sharedPreferences.getLong(prefName, -1L)
                                R.id.string -> `val` = sharedPreferences.getString(prefName, null)
                                else -> `val` = null
                            }
                            if (prefNewVal != `val`.toString()) {
                                // some background process changed the value. revert
                                ToastUtils.showText(key + "changed to " + `val` + ". Changing back to overridden value " + prefNewVal, Toast.LENGTH_LONG)
                                // reset is false, so re-applying the value does not show the
                                // overriding toast a second time.
                                overridePreference(pref, checkedRadioButtonId, prefName, prefNewVal, false)
                            }
                        }
                    }
                    preferences.registerOnSharedPreferenceChangeListener(overrideListener)
                    this@TestPreferenceActivity.removeDialog(1)
                } else {
                    ToastUtils.showText("Please fill in all values", Toast.LENGTH_LONG)
                }
            }.setNegativeButton("Cancel") { dialog, whichButton -> this@TestPreferenceActivity.removeDialog(1) }.create()

        }

        // Ids other than 1 and 2 get the superclass dialog.
        return super.onCreateDialog(id)
    }

    /**
     * Filters the screen on every keystroke and on submit, but only a submitted query is saved to
     * testPrefSearch. The saved query is put back into the expanded search field without
     * submitting it, and focus is cleared so the keyboard stays closed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.test_pref_menu, menu)

        val actionBar = menu.findItem(R.id.search).actionView as androidx.appcompat.widget.SearchView
        actionBar.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                androidx.appcompat.app.a_2.logInfo("onQueryTextSubmit(): ", query, logger, null)
                filterPreferences2(this@TestPreferenceActivity, query)
                TestPreferences.testPrefSearch.set(query)
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                androidx.appcompat.app.a_2.logInfo("onQueryTextChange(): ", newText, logger, null)
                filterPreferences2(this@TestPreferenceActivity, newText)
                return false
            }
        })
        actionBar.isIconified = false
        actionBar.setQuery(TestPreferences.testPrefSearch.get(), false)
        actionBar.clearFocus()
        val searchCancelBtn = actionBar.findViewById(R.id.search_close_btn) as ImageView
        searchCancelBtn.setImageResource(R.drawable.vd_close)
        // Clears the field and the saved query directly. An empty query is not treated as a
        // submit, so it is not saved by onQueryTextSubmit. The keyboard is hidden in a posted
        // step, after the view has handled the click.
        searchCancelBtn.setOnClickListener {
            actionBar.setQuery("", true)
            TestPreferences.testPrefSearch.set("")
            it.post { SystemServices.getInputMethodBridge(this@TestPreferenceActivity).hideSoftInput(actionBar.windowToken, 0) }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Pairs with the receiver registration in onCreate.
     */
    override fun onDestroy() {
        destroyed = true
        unregisterReceiver(logoutReceiver)
        super.onDestroy()
    }

    /**
     * Home closes the screen, which reports RESULT_OK; the search item is consumed here because
     * its action view does the work.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        when (itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.search -> {
                logger.debug("search", null)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pairs with onResume, so the listener is active only while the screen is in front.
     */
    override fun onPause() {
        AppPreferences2.getAppPreferences(this).unregisterOnSharedPreferenceChangeListener(prefsListener)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppPreferences2.getAppPreferences(this).registerOnSharedPreferenceChangeListener(prefsListener)
    }

    /**
     * While the screen is visible, it registers a callback named after this activity that opens
     * GnomeWebViewActivity with the account, type and data it receives, and reports them as
     * handled. onStop removes it by the same name.
     */
    override fun onStart() {
        super.onStart()

        GnomeEngine.getInstance().addGnomeEngineCallbackInterface("TestPreferenceActivity", object : ProfileMatcher {
            override fun matches(baseAccount: BaseAccount?, type: String?, data: String?): Boolean {
                startActivity(GnomeWebViewActivity.newIntentWithContent(this@TestPreferenceActivity, baseAccount, type, data))
                return true
            }
        })

        if (googleApiClient != null) {
            googleApiClient!!.connect()
        }
    }

    override fun onStop() {
        super.onStop()

        GnomeEngine.getInstance().removeGnomeEngineCallbackInterface("TestPreferenceActivity")

        if (googleApiClient != null) {
            googleApiClient!!.disconnect()
        }
    }

    /**
     * Builds fake avatars keyed by index for testing. The count comes from
     * testFakeViewPresenceCount, which must hold a numeric string. Avatar 0 is the primary one,
     * and names and photos repeat every seven, so avatar 8 reuses entry 1. A count of 0 gives an
     * empty map.
     */
    object AvatarFactory {

        @JvmStatic
        fun createAvatars(): HashMap<Int, Avatar> {
            AppPreferences2.getAppPreferences(Evernote.getAppContext())
            val count = TestPreferences.testFakeViewPresenceCount.get()!!.toInt()
            val avatars = HashMap<Int, Avatar>()
            for (i in 0 until count) {
                val person = Avatar()
                person.index = i
                person.isPrimary = i == 0
                val url = avatarUrls[i % avatarUrls.size]
                person.photoUrl = url
                val name = avatarNames[i % avatarNames.size]
                person.name = name

                avatars[i] = person
            }

            return avatars
        }

    }
}

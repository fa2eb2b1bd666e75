/*
 * Receives external and in-app view intents, forwards each one to the screen that should show it,
 * and then usually finishes itself. onCreate switches on the intent action. Fixed actions are
 * copied onto a target activity class. Any other action is treated as a link, and its URI is
 * tested in order against scheme handlers, web and note links, tier-offer links and general deep
 * links. Note links may go through startNoteActivity2: when the app is in the background without
 * pin lock, it runs openNote on a worker thread to pick the right account, syncing once if needed,
 * before starting the home screen. The boolean each branch yields decides whether onCreate
 * finishes at once.
 */
package com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import logging.Logger2
import com.evernote.Evernote
import com.evernote.billing.BillingUtil
import com.evernote.client.AccountUtils
import com.evernote.client.BaseAccount
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.messages.promo.ChurnReductionProducer
import com.evernote.messaging.MessageThreadActivity
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.ContractNoUiActivity
import com.evernote.ui.ENActivity
import com.evernote.ui.EvernoteNotePickerActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.note.SharedTemplateData
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.AppComponents
import com.evernote.util.CrashReporter
import com.evernote.util.DebugReport
import com.evernote.util.FeatureFlags
import com.evernote.util.SessionTracker
import com.evernote.util.ToastUtils
import com.evernote.util.WidgetUtils
import com.obnevio.evertask.R
import app.auth.ServiceLevel
import app.bootstrap.BootstrapManager
import app.config2.ConfigManager
import app.deeplink.DeepLinkHandler
import app.scheme.SchemeHandler
import app.space.LinkUtils
import app.space.SpaceLinkConverter
import intents.IntentAction
import navigation.ActivityIntents
import splash.SplashPresenter
import ext.com.evernote.ui.helper.SpaceLauncher
import org.jetbrains.anko.info
import java.util.Locale

/**
 * Used to handle external URI
 */
class URIBrokerActivity : ENActivity() {

    /**
     * Maps tier-screen links to a tier choice. Each constant holds a lowercase link prefix, which
     * fromUri compares against a lowercased URL.
     */
    private enum class TierScreen(private val mLink: String?) {
        PLUS_SCREEN("evernote://show-tiers/plus"), PREMIUM_SCREEN("evernote://show-tiers/premium"), PRO_SCREEN("evernote://show-tiers/professional");

        /**
         * Stays null and is read only when mHasMultiple is true, so matching for every constant
         * goes through mLink alone.
         */
        private val mLinks: Array<String>? = null
        private val mHasMultiple = false

        /**
         * Expects an already lowercased url and returns true when it starts with this constant's
         * prefix. A null prefix never matches.
         */
        fun canHandle(url: String): Boolean {
            if (mLink == null) {
                return false
            }
            if (!mHasMultiple) {
                return url.startsWith(mLink)
            } else {
                var i = 0
                while (i < mLinks!!.size) {
                    if (url.startsWith(mLinks[i])) {
                        return true
                    }
                    i++
                }
            }
            return false
        }

        companion object {
            fun fromUri(uri: Uri?): TierScreen? {
                if (uri == null) {
                    return null
                }
                val url = uri.toString().lowercase(Locale.US)
                for (screen in values()) {
                    if (screen.canHandle(url)) {
                        return screen
                    }
                }
                return null
            }
        }
    }

    /**
     * Routes the launching intent, then finishes when the chosen branch reports the work as done.
     * The account-state refresh and the churn-reduction suppression at the end run on every path.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loading layout is shown only when the "deeplink_loading" config is on, which is the
        // default. Otherwise the activity shows no content of its own while it routes.
        if (ConfigManager.getInstance().getConfig(
                "deeplink_loading",
                true
            )
        ) {
            setContentView(R.layout.activity_uri_broker)
            Logger2.log("URI Broker show loading")
        }

        val intent = intent
        log.debug(
            "URI broker invoked:" + DebugReport.intentToString(intent), null
        )

        // Track the url only on a fresh start
        if (savedInstanceState == null && intent != null) {
            val data = intent.data
            if (data != null) {
                Tracker.trackDeepLink(data.toString())
            }
        }

        // start is the Boolean produced by the chosen branch. A null intent gives true, so the
        // activity just finishes. Most branches give true even when they started nothing. Only the
        // note-opening paths can give false, and then the worker thread in startNoteActivity2
        // finishes the activity.
        val start = if (intent == null) {
            true
        } else when (val action = intent.action) {
            "com.obnevio.action.VIEW_NOTE_TABLET" -> {
                // Copying the intent keeps its data and extras, and only the target class changes.
                // The result of startNoteActivity2 becomes start.
                val tmp = Intent(intent)
                tmp.setClass(this, ActivityIntents.ActivityRouter.noteActivityClass())
                startNoteActivity2(tmp)
            }

            "com.obnevio.action.VIEW_NOTELIST",
            "com.obnevio.action.VIEW_NOTELIST_TABLET" -> {
                // When the ownership check returns true, nothing is started here and the branch
                // still yields true.
                if (!WidgetUtils.finishIfNotOwnedByCurrentUser(intent, this)) {
                    val tmp = Intent(intent)
                    tmp.setClass(this, TaskHomeActivity::class.java)
                    // CLEAR_TOP brings an existing home activity forward instead of stacking a new
                    // one. FRAGMENT_ID is set to 2100 only when the incoming extra is absent or 0.
                    tmp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    tmp.putExtra("CLOSE_DRAWER_IMMEDIATE", true)
                    if (tmp.getIntExtra(
                            "FRAGMENT_ID",
                            0
                        ) == 0
                    ) {
                        tmp.putExtra(
                            "FRAGMENT_ID",
                            2100
                        )
                    }
                    // Chooses where the account id comes from. An explicit EXTRA_ACCOUNT_ID is
                    // used as is. With FILTER_BY equal to 2 and a non-empty LINKED_NB,
                    // AccountLookupCallable runs on the RxJava io scheduler. In every other case,
                    // including an empty LINKED_NB, the effective user id of the current account
                    // is used.
                    var accountIdObservable =
                        if (intent.hasExtra("EXTRA_ACCOUNT_ID")) {
                            io.reactivex.Single.just(
                                intent.getIntExtra(
                                    "EXTRA_ACCOUNT_ID",
                                    0
                                )
                            )
                        } else if (intent.getIntExtra(
                                "FILTER_BY",
                                -1
                            ) == 2 && intent.hasExtra(
                                "LINKED_NB"
                            )
                        ) {
                            val linkedId = intent.getStringExtra("LINKED_NB")
                            if (!TextUtils.isEmpty(linkedId)) {
                                io.reactivex.Single.fromCallable(
                                    AccountLookupCallable(
                                        this,
                                        linkedId!!
                                    )
                                )
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            } else {
                                io.reactivex.Single.just(
                                    AccountUtils.getEffectiveUserId(
                                        AppComponents.accountManager().account
                                    )
                                )
                            }
                        } else {
                            io.reactivex.Single.just(
                                AccountUtils.getEffectiveUserId(
                                    AppComponents.accountManager().account
                                )
                            )
                        }
                    // The result is delivered on the main thread to AccountSwitchConsumer together
                    // with the prepared intent. Errors go to RxJava's missing-error handler, not
                    // to a local handler.
                    accountIdObservable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(AccountSwitchConsumer(this, tmp), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
                }
                true
            }

            "com.obnevio.action.NOTE_PICKER" -> {
                val tmp = Intent(intent)
                tmp.setClass(this, EvernoteNotePickerActivity::class.java)
                // FORWARD_RESULT passes the picker's result straight back to whoever started this
                // broker. Assigning flags replaces every flag copied from the incoming intent.
                tmp.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
                tmp.putExtra("IS_PICKER_MODE", true)
                startActivity(tmp)
                true
            }

            "com.obnevio.action.VIEW_MESSAGE_NOTES_OVERVIEW" -> {
                if (!WidgetUtils.finishIfNotOwnedByCurrentUser(intent, this)) {
                    val tmp = Intent(intent)
                    tmp.setClass(this, SharedWithMeActivity::class.java)
                    startActivity(tmp)
                }
                true
            }

            "com.obnevio.action.VIEW_MESSAGE_HOME" -> {
                if (!WidgetUtils.finishIfNotOwnedByCurrentUser(intent, this)) {
                    val tmp = Intent(intent)
                    tmp.setClass(this, TaskHomeActivity::class.java)
                    tmp.putExtra(
                        "FRAGMENT_ID",
                        3750
                    )
                    startActivity(tmp)
                }
                true
            }

            "com.obnevio.action.VIEW_MESSAGE_THREAD" -> {
                // A thread for a user other than the active account opens MessageThreadActivity
                // directly. Otherwise the thread class comes from the message router. Both copies
                // get FRAGMENT_ID 3750.
                if (!WidgetUtils.finishIfNotOwnedByCurrentUser(intent, this)) {
                    val realAccount = AppComponents.accountManager().account
                    val extraAccount = AppComponents.accountManager().accountFromIntent(intent)
                    val tmp = Intent(intent)
                    tmp.putExtra(
                        "FRAGMENT_ID",
                        3750
                    )
                    if (extraAccount != null && extraAccount.getUserId() != realAccount.getUserId()) {
                        tmp.setClass(this, MessageThreadActivity::class.java)
                    } else {
                        tmp.setClass(this, ActivityIntents.MessageRouter.messageThreadClass())
                    }
                    startActivity(tmp)
                }
                true
            }

            else -> {
                // handled starts as true and is changed only by the note branches that call
                // startNoteActivity2. Every other link path, including one that starts nothing,
                // therefore finishes the activity.
                var handled = true
                val account = account

                // use the business account when workspaces are enabled for it
                val acct = AccountUtils.getBusinessAccount()?.let {
                    if (AppComponents.features()
                            .isEnabled(FeatureFlags.Feature.WORKSPACES, it)
                    ) {
                        it
                    } else {
                        account
                    }
                } ?: account

                // The converter uses the business account only when the WORKSPACES feature is
                // enabled for it. With no business account, or with the feature off, it uses the
                // activity's own account.
                val spaceLinkConverter = SpaceLinkConverter(acct)
                val uri = intent.data

                if (null != uri) {
                    val url = uri.toString()
                    val schemeHandler = SchemeHandler.getInstance()!!
                    schemeHandler.info { "the scheme url is: $url" }
                    // These checks are tried in order and the first match wins. A join link
                    // outside the China region shows a toast and clears the flag, so the same URL
                    // then falls through to the later checks.
                    var isVelviTraScheme = false

                    if (!TextUtils.isEmpty(url)) {
                        isVelviTraScheme =
                            url.startsWith("yxbj://profile/joinGroup") ||
                                    url.startsWith("yinxiangbiji://velvitra/join") ||
                                    url.startsWith("yinxiangbiji://velvitra/apply")
                        if (isVelviTraScheme && !AppComponents.accountManager().account.info().isChinaRegion()) {
                            ToastUtils.showShortMessage(R.string.dialog_en_account_message_velvitra_toast)
                            isVelviTraScheme = false
                        }
                    }

                    if (isVelviTraScheme) {
                        schemeHandler.handleJoinScheme(uri.toString())
                    } else if (!TextUtils.isEmpty(url) && url?.startsWith("xg_evertime://com.xg.push/notify_detail") == true) {
                        schemeHandler.handlePushNotifyScheme(uri)
                    } else if (!TextUtils.isEmpty(url) && url?.startsWith("yxbj:/telmero/audio/transcription") == true) {
                        // 扫描笔 转写结果
                        schemeHandler.handleTranslateScheme(this, uri)
                    } else if (!TextUtils.isEmpty(url) && url?.startsWith("evertask://openWithBoots7rap") == true) {
                        // The comparisons at these steps are exact and case-sensitive prefix or
                        // substring tests on the raw URI string.
                        BootstrapManager.openWithBootstrap(uri)
                    } else if (url?.contains("EmailVerification.action") == true) {
                        val webviewIntent = WebActivity.newIntent(this, uri)
                        webviewIntent.setAction("com.obnevio.action.DUMMY_ACTION")
                        webviewIntent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true)
                        this.startActivity(webviewIntent)
                        // The verification page opens in a web view fitted to the screen, and
                        // account state is refreshed because the verification may have changed it.
                        Evernote.refreshAccountState(this.account)
                    } else if (uri.toString().contains("evernote://business/tsp-setup-complete")) {
                        BillingUtil.startActivityOnBusinessSetupSuccess(this)
                        Evernote.refreshAccountState(this.account)
                    } else if (!uri.toString()
                            .startsWith(ProviderContract.EVERNOTE_SCHEME_URI.toString()) &&
                        !uri.toString()
                            .startsWith(ProviderContract.EVERTASK_SCHEME_URI.toString()) &&
                        !uri.toString()
                            .startsWith(ProviderContract.OBNEVIO_SCHEME_URI.toString()) ||
                        LinkUtils.isPersonalLink(uri) ||
                        spaceLinkConverter.isSharePageLink(uri)
                    ) {
                        // Only ACTION_VIEW is processed. For other actions this block does nothing
                        // and handled stays true.
                        if (Intent.ACTION_VIEW == action) {
                            val url = uri.toString()
                            var data: Uri = uri

                            // convert the link to the app url scheme
                            if (LinkUtils.isPersonalLink(data)) {
                                LinkUtils.toAppUrl(AppComponents.accountManager().account, url)
                                    ?.let {
                                        data = Uri.parse(it)
                                        intent.data = data
                                    }
                            }

                            if (spaceLinkConverter.isSharePageLink(data)) {
                                data = Uri.parse(spaceLinkConverter.convert(url).blockingGet())
                                intent.data = data
                            }

                            // The template check parses the original url, not the converted data.
                            // Only shared templates get the account attached and the templates
                            // flag set, and openNote reads that flag to skip the
                            // personal-counterpart lookup.
                            if (PublicNoteUrl.isValidUri(data)) {
                                val tmp = Intent(intent)
                                if (SharedTemplateData.fromUri(Uri.parse(url)).isSharedTemplate) {
                                    AppComponents.accountManager().attachAccount(tmp, account)
                                    tmp.putExtra("URIBrokerActivity_IS_TEMPLATES", true)
                                }

                                tmp.setClass(this, ActivityIntents.ActivityRouter.noteActivityClass())
                                handled = startNoteActivity2(tmp)
                            } else if (LinkUtils.isAppNoteLink(data) ||
                                LinkUtils.isNoteLink(data)
                            ) {
                                val tmp = Intent(intent)
                                // Forward to ContractNoUiActivity
                                tmp.action =
                                    "com.obnevio.action.OPEN_NOTE_LINK"
                                tmp.setClass(this, ContractNoUiActivity::class.java)
                                handled = startNoteActivity2(tmp)
                            } else if (url.matches(
                                    Regex(
                                        "([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)"
                                    )
                                )
                            ) {
                                // A new intent with action "ACTION_LINK_NOTEBOOK" carries the link
                                // to the home screen with FRAGMENT_ID 75.
                                val tmp = Intent("ACTION_LINK_NOTEBOOK")
                                tmp.data = intent.data
                                tmp.setClass(this, TaskHomeActivity::class.java)
                                tmp.putExtra(
                                    "FRAGMENT_ID",
                                    75
                                )
                                startActivity(tmp)
                            } else if (spaceLinkConverter.isSpaceLink(data)) {
                                SpaceLauncher.launch(this, intent)
                            }
                        }
                    } else {
                        // This local intent shadows the activity's intent. It stays null unless a
                        // tier screen is matched. Reading from getIntent() below still reaches the
                        // launching intent.
                        var intent: Intent? = null
                        val launchedFromEvernote =
                            getIntent().getBooleanExtra(
                                "EXTRA_LAUNCHED_FROM_EVERNOTE",
                                false
                            )
                        if (TextUtils.isEmpty(uri.host)) {
                            log.warn("handleDeepLinkUri - uri is empty; returning null", null)
                        } else {
                            val param = TierScreen.fromUri(uri)
                            if (null != param) {
                                // The offer code's name is matched case-insensitively, but its
                                // value is read from the original URI, so the value keeps its
                                // case. A missing code is logged and reported, and the null is
                                // still passed on.
                                val offerCode = uri.queryParameterNames
                                    .firstOrNull { it.equals("offercode", true) }
                                    ?.let { uri.getQueryParameter(it) }
                                if (TextUtils.isEmpty(offerCode)) {
                                    log.warn(
                                        "handleDeepLinkUri - offercode is null",
                                        null
                                    )
                                    CrashReporter.report(Throwable("Offer code is null: $uri"))
                                }
                                // Outside the China region PRO_SCREEN is downgraded, so a
                                // ".../professional" link opens the premium carousel. PLUS and
                                // PREMIUM pass unchanged.
                                val effectVal =
                                    if (!account.info().isChinaRegion() && param == TierScreen.PRO_SCREEN) {
                                        TierScreen.PREMIUM_SCREEN
                                    } else {
                                        param
                                    }
                                when (effectVal) {
                                    TierScreen.PLUS_SCREEN -> intent =
                                        TierCarouselActivity.newIntent(
                                            AppComponents.defaultAccount(),
                                            this,
                                            true,
                                            ServiceLevel.PLUS,
                                            offerCode
                                        )

                                    TierScreen.PREMIUM_SCREEN -> intent =
                                        TierCarouselActivity.newIntent(
                                            AppComponents.defaultAccount(),
                                            this,
                                            true,
                                            ServiceLevel.PREMIUM,
                                            offerCode
                                        )

                                    TierScreen.PRO_SCREEN -> intent =
                                        TierCarouselActivity.newIntent(
                                            AppComponents.defaultAccount(),
                                            this,
                                            true,
                                            ServiceLevel.PRO,
                                            offerCode
                                        )

                                    else -> {
                                        log.warn(
                                            "handleDeepLinkUri - no valid case found; returning null",
                                            null
                                        )
                                    }
                                }
                                // When the launch came from the app itself, a copy of the carousel
                                // intent is started directly. Otherwise the home screen starts
                                // first and receives the carousel intent as
                                // EXTRA_PRESERVED_INTENT.
                                val tmp = if (launchedFromEvernote) {
                                    Intent(intent)
                                } else {
                                    val i = Intent("com.obnevio.action.DUMMY_ACTION")
                                        .setClass(this, TaskHomeActivity::class.java)
                                    intent?.let {
                                        i.putExtra(
                                            "EXTRA_PRESERVED_INTENT",
                                            it
                                        )
                                    }
                                    i
                                }
                                intent = tmp
                            } else {
                                log.warn(
                                    "handleDeepLinkUri - DeepLink.fromUri() returned null; returning null",
                                    null
                                )
                            }
                        }

                        // This branch needs three things: no tier intent, a URL that
                        // DeepLinkHandler supports, and a logged-in user. It marks the splash as
                        // shown, launches the app's main entry except for discovery note-detail
                        // links, and then starts the deep-link target 500 ms later.
                        if (null == intent &&
                            DeepLinkHandler.isSupportedUrl(uri.toString()) &&
                            AppComponents.accountManager().account
                                .isLoggedIn
                            ) {
                            SplashPresenter.splashShown = true

                            if (!uri.toString().startsWith("obnevio://openDiscoveryNoteDetail")) {
                                val i =
                                    packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName)
                                startActivity(i)
                            }

                            val messageIntent = DeepLinkHandler.getIntentForDeepLink(
                                AppComponents.accountManager().account,
                                this,
                                uri.toString()
                            )
                            // Handler() binds to the current thread's looper, here the main
                            // thread. The delay lets the launch intent started above come up
                            // before the deep-link screen.
                            Handler().postDelayed(
                                StartActivityRunnable(
                                    this,
                                    messageIntent
                                ), 500
                            )
                        } else if (intent != null && !DisplayUtils.shouldLaunch(this, 0, false, intent)) {
                            Evernote.refreshAccountState(account)
                        } else {
                            // With no tier intent, this falls back to the home screen.
                            // EXTRA_LAUNCHED_FROM_DEEP_LINK is added only when the launch did not
                            // come from the app.
                            val mainTabIntent: Intent
                            if (intent == null) {
                                mainTabIntent =
                                    Intent("com.obnevio.action.DUMMY_ACTION").setClass(
                                        this,
                                        TaskHomeActivity::class.java
                                    )
                            } else {
                                mainTabIntent = intent
                            }
                            if (!launchedFromEvernote) {
                                mainTabIntent.putExtra(
                                    "EXTRA_LAUNCHED_FROM_DEEP_LINK",
                                    true
                                )
                            }
                            startActivity(mainTabIntent)
                            Evernote.refreshAccountState(account)
                        }
                    }
                }
                handled
            }
        }

        if (start) {
            finish()
        }

        Evernote.refreshAccountState(account)
        ChurnReductionProducer.dontShowChurnReductionForThisSession(true)
    }

    /**
     * Returns true when the note intent was started directly, and false when routing was handed to
     * a background thread. In that case the caller must not finish, because the thread finishes
     * the activity once openNote returns or throws.
     */
    fun startNoteActivity2(intent: Intent): Boolean {
        log.debug("startNoteActivity entered: ", null)
        // The background path is taken only when the app is not visible and pin lock is off. With
        // pin lock on, the intent is started immediately even from the background.
        return if (!AppComponents.visibility().isVisible() && !PinLockHelper.isFeatureEnabled()) {
            log.debug(
                "application is not visible, checking if sync and/or account change is needed ...",
                null
            )
            // Resolve the note's account in the background while showing progress
            val syncDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.syncing))
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                isIndeterminate = true
                show()
            }

            // openNote blocks on account resolution and on sync, so it runs off the main thread.
            // The finally block dismisses the dialog only while the activity has not exited, and
            // it finishes the activity even when openNote throws.
            Thread {
                try {
                    openNote(intent)
                } finally {
                    if (!isExited()
                    ) {
                        syncDialog?.dismiss()
                    }
                    finish()
                }
            }.start()

            false
        } else {
            log.debug("application is visible or pinlock is enabled. Just start note activity", null)
            startActivity(intent)
            true
        }
    }

    /**
     * Finds the note's guid, picks the account that should open it, activates that account if it
     * differs, and posts a home-screen start carrying the note intent. A guid missing both from
     * the intent and from a parseable note link only shows a toast, and nothing is started.
     */
    private fun openNote(intent: Intent) {
        var noteGuid: String? = IntentAction.from(intent).noteGuid()

        if (noteGuid == null) {
            val data = intent.data
            if (LinkUtils.isNoteLink(data)) {
                val noteLocator = LinkUtils.parseNoteLink(account, data)
                if (noteLocator != null) {
                    noteGuid = noteLocator.guid
                }
            }
        }

        if (noteGuid == null) {
            ToastUtils.showShortMessage(R.string.note_not_found)
            return
        }

        // The loop runs at most twice. On the first pass, an unknown note triggers one foreground
        // sync and a retry. On the second pass, the code falls through to activation whatever the
        // result.
        var syncAttempts = 0
        var account: BaseAccount? =
            AppComponents.accountManager().accountFromIntent(intent)

        while (true) {
            // An account missing from the intent is resolved from the note guid. A resolution
            // error falls back to the activity's current account, and the call blocks until it
            // completes.
            if (account == null) {
                account = (NotePermissionHelper.resolveAccountForNote(
                    noteGuid,
                    this.account
                ).onErrorReturnItem(this.account).blockingGet() as BaseAccount?)
            }

            var lookForCounterparts = true
            var needToSync = false

            var bestAccount = account

            try {
                val noteType = bestAccount!!.notes()
                    .getNoteAccessType(noteGuid)

                log.debug("startNoteActivity()::noteType=" + noteType.name, null)

                // Business notes switch to the business counterpart and skip the personal lookup.
                // An unknown note on the first pass schedules a sync instead. Any other type, or
                // an unknown note on the second pass, goes on to the personal-counterpart lookup.
                when (noteType) {
                    NoteListCursor.NoteSourceType.BUSINESS -> {
                        // get the business counterpart
                        bestAccount = AccountUtils.findBusinessCounterpart(bestAccount)
                            ?: bestAccount

                        //don't look for other counterparts
                        lookForCounterparts = false
                    }

                    NoteListCursor.NoteSourceType.UNKNOWN -> {
                        //Cannot find the note, sync and try again.
                        if (syncAttempts == 0) {
                            //we're going to sync, don't look for counterparts yet
                            lookForCounterparts = false

                            // Mark that we're about to sync
                            needToSync = true
                        } else {
                            log.warn(
                                "Note type still unknown... Let's resign ourselves to fate",
                                null
                            )
                        }
                    }

                    else -> {
                    }
                }

                // Template intents keep the resolved account, so a shared template opens under the
                // account attached in onCreate. When getNoteAccessType throws, the error is only
                // logged and bestAccount keeps the resolved account.
                if (lookForCounterparts &&
                    !intent.getBooleanExtra("URIBrokerActivity_IS_TEMPLATES", false)
                ) {
                    //ok, need to check if there's a counterpart
                    bestAccount =
                        AccountUtils.findPersonalCounterpart(bestAccount)
                            ?: bestAccount
                }
            } catch (e: Exception) {
                log.error("Couldn't get note type", e)
            }

            if (needToSync) {
                try {
                    // We need to sync, but don't care about the results.
                    log.warn("Best account not found... Let's try to sync", null)

                    // The sync is requested and then awaited. Its failure is only logged, and
                    // bestAccount is cleared either way so the next pass resolves the account
                    // afresh.
                    SyncService.requestSync(
                        SyncService.SyncOptions(
                            false,
                            SyncService.SyncType.FOREGROUND
                        ),
                        "auto sync after failing to find note type for note ${URIBrokerActivity::class.java.name}"
                    )
                    SyncService.waitForSync()

                    log.warn("Sync done!", null)
                } catch (e: Exception) {
                    log.error("Couldn't get note type", e)
                }

                bestAccount = null
            }

            // Without an account, resolve it again once before giving up
            account = bestAccount
            if (bestAccount == null && syncAttempts < 1) {
                syncAttempts++
                continue
            }

            // Activation happens only when the chosen account differs from the current one. The
            // account is then attached to the note intent before that intent is wrapped.
            if (this.account != bestAccount) {
                log.debug(
                    "Best account for the note is different from current account. Switching...",
                    null
                )
                AppComponents.accountManager().activateAccount(bestAccount)
            }

            AppComponents.accountManager().attachAccount(intent, bestAccount)

            val acctManager = AppComponents.accountManager()
            // The note intent rides inside the home-screen intent as EXTRA_PRESERVED_INTENT. The
            // start is posted to the main looper because this method runs on the worker thread.
            val tmp = acctManager.attachAccount(
                Intent("com.obnevio.action.DUMMY_ACTION")
                    .setClass(this, TaskHomeActivity::class.java)
                    .putExtra("EXTRA_PRESERVED_INTENT", intent),
                bestAccount
            )

            Handler(Looper.getMainLooper()).post {
                log.debug("...starting main and then opening the note", null)
                startActivity(tmp)
            }
            return
        }
    }

    override fun onResume() {
        super.onResume()
        // A login event is recorded for the current account every time the activity resumes, not
        // only on creation.
        SessionTracker.getInstance().recordLoginEvent(account)
    }

    companion object {
        @JvmField
        internal val log: Logger2 = Logger2.create(URIBrokerActivity::class.java)
    }
}

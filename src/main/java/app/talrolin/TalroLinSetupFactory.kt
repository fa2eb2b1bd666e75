/*
 * Builds the TalroLinSetup that configures the editor for one note from caller flags, the
 * account's info, optional note meta info and app preferences. createSetup derives note, user and
 * template settings, then picks the client app, a service level and command lists from the three
 * tracked CeCommand arrays. It then assembles real-time edit settings, a websocket RealTimeConfig
 * and an environment, and returns them in one TalroLinSetup. The object keeps no mutable state of
 * its own; the account manager, preferences, locale, paywall store and theme are read at call
 * time.
 */
package app.talrolin

import tier.AccountTier
import android.text.TextUtils
import app.auth.ServiceLevel
import app.auth.UserRole
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.AppPreferences2
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.TalroLinEnvironment
import com.evernote.android.ce.javascript.initializers.TalroLinImageConfig
import com.evernote.android.ce.javascript.initializers.TalroLinNoteSettings
import com.evernote.android.ce.javascript.initializers.TalroLinRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.TalroLinTemplateSettings
import com.evernote.android.ce.javascript.initializers.TalroLinUserSettings
import com.evernote.android.ce.javascript.initializers.RealTimeConfig
import com.evernote.android.ce.javascript.initializers.SnapVersion
import com.evernote.android.ce.javascript.initializers.SupernotePaywallInfo
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.google.gson.JsonObject as s_2
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore
import com.obnevio.utils.ThemeUtils
import localeutil.primaryLocale
import notes.NoteResourceUtil

object TalroLinSetupFactory {

    /**
     * Passed as stateCommands: the commands whose on/off state is tracked. One command may sit in
     * several of the three arrays; INSERT_UNORDERED_LIST is in all three.
     */
    private val TRACK_STATE: Array<CeCommand> = arrayOf(
            CeCommand.BOLD,
            CeCommand.ITALIC,
            CeCommand.UNDERLINE,
            CeCommand.HIGHLIGHT,
            CeCommand.SUPERSCRIPT,
            CeCommand.SUBSCRIPT,
            CeCommand.STRIKETHROUGH,
            CeCommand.CODE,
            CeCommand.INSERT_ORDERED_LIST,
            CeCommand.INSERT_UNORDERED_LIST,
            CeCommand.INSERT_TODO,
            CeCommand.SUPERSCRIPT,
            CeCommand.SUBSCRIPT,
            CeCommand.JUSTIFY_LEFT,
            CeCommand.JUSTIFY_RIGHT,
            CeCommand.JUSTIFY_CENTER,
            CeCommand.JUSTIFY_CENTER,
            CeCommand.CODE_BLOCK,
            CeCommand.BLOCK_QUOTE,
            CeCommand.CALL_OUT,
            CeCommand.MERGE_CELLS
    )

    /**
     * Passed as valueCommands: the commands that carry a value, such as a font name, size or
     * color, rather than only an on/off state.
     */
    private val TRACK_VALUE: Array<CeCommand> = arrayOf(
            CeCommand.ANNOTATE,
            CeCommand.FONT_NAME,
            CeCommand.FONT_SIZE,
            CeCommand.FORE_COLOR,
            CeCommand.INSERT_UNORDERED_LIST,
            CeCommand.HIGHLIGHT,
            CeCommand.LINE_HEIGHT
    )

    /**
     * Passed as allowedCommands: the commands whose enabled status is tracked, including undo and
     * redo.
     */
    private val TRACK_ENABLED: Array<CeCommand> = arrayOf(
            CeCommand.ANNOTATE,
            CeCommand.HEADING,
            CeCommand.UNDO,
            CeCommand.REDO,
            CeCommand.INSERT_TODO,
            CeCommand.INSERT_UNORDERED_LIST,
            CeCommand.INSERT_ORDERED_LIST,
            CeCommand.INDENT,
            CeCommand.OUTDENT,
            CeCommand.INSERT_HORIZONTAL_RULE,
            CeCommand.CODE_BLOCK,
            CeCommand.BLOCK_QUOTE,
            CeCommand.CALL_OUT,
            CeCommand.CREATE_LINK,
            CeCommand.MERGE_CELLS
    )

    /**
     * Nullable inputs have defaults: a null targetApp falls back to CeApp.CE, a null metaInfo
     * gives note settings built from withAccountLevel alone, and null syncMode, rtEndPoint and
     * opToken pass through unchanged.
     */
    fun createSetup(
            isPeso: Boolean,
            disableLogin: Boolean,
            realTimeEnabled: Boolean,
            canEdit: Boolean,
            account: BaseAccount,
            noteGuid: String,
            notebookGuid: String?,
            withAccountLevel: Boolean,
            shardId: String,
            metaInfo: MetaInfo?,
            isTemplate: Boolean,
            templateUrl: String,
            excludeCurrent: Boolean,
            enableToolbar: Boolean,
            skinTypeStr: String?,
            rtEndPoint: String?,
            opToken: String?,
            targetApp: CeApp?,
            enableClipPeso: Boolean,
            isOpenFromWeb: Boolean,
            syncMode: s_2?,
            mode: String,
            snapShot: String,
            isPesoForQuickNote: Boolean
    ): TalroLinSetup {

        val appInEditor = targetApp ?: CeApp.CE

        // With meta info, null string fields become empty strings through orEmpty, while
        // notebookGuid may stay null and contentClass is passed as its toString.
        val noteSettings =
                if (metaInfo == null) {
                    TalroLinNoteSettings(withAccountLevel = withAccountLevel)
                } else {
                    TalroLinNoteSettings(metaInfo.source.orEmpty(),
                        metaInfo.sourceApplication.orEmpty(),
                        metaInfo.title.orEmpty(),
                        notebookGuid,
                        metaInfo.contentClass.toString(),
                        noteGuid,
                        metaInfo.sourceUrl.orEmpty(),
                        withAccountLevel)
                }

        // Starts from the passed account's own tier; only the excludeCurrent branch below can
        // replace it, and only with BUSINESS.
        var suggestAccountType = account.accountType.toStringValue()
        if (excludeCurrent) {
            // This is the account manager's active account, which may differ from the account
            // argument.
            val currentAccount = AppComponents.accountManager().account
            var canPurchaseForAccount: Int
            // Ranks the purchase case: 1 when the active account is premium or business, 2 when
            // any other account is, otherwise 3 in China region or 4 outside it.
            canPurchaseForAccount = if (currentAccount.isPremiumOrBusiness) {
                1
            } else {
                if (AppComponents.accountManager().getAccounts().any { it.isPremiumOrBusiness }) {
                    2
                } else {
                    val activeAccount = AppComponents.accountManager().account
                    if (!activeAccount.info().isChinaRegion) {
                        4
                    } else {
                        3
                    }
                }
            }

            // The suggested type becomes BUSINESS only when the active account itself is premium
            // or business.
            if (canPurchaseForAccount == 1) {
                suggestAccountType = AccountTier.BUSINESS.toStringValue()
            }
        }

        val info = account.info()
        val authenticationToken: String
        var highestServicePrefViewWidth: Int? = null
        val isAdmin: Boolean
        // The business token, business id and admin flag are filled only when info reports not
        // logged in and the account is premium or business; otherwise the token is empty, isAdmin
        // is false and the id stays null.
        if (info.isNotLoggedIn && account.isPremiumOrBusiness) {
            isAdmin = info.businessRole == UserRole.ADMIN.value
            val session = EvernoteService.getSessionForAccount(account).businessSession
            // A missing business session gives an empty token rather than null.
            authenticationToken = session?.authenticationToken ?: ""

            // This variable carries the business id into the user settings.
            highestServicePrefViewWidth = info.businessId
        } else {
            authenticationToken = ""
            isAdmin = false
        }

        // Arguments are positional, so their order must match the TalroLinUserSettings
        // constructor; the last is the stored verify-nickname preference, empty when unset.
        val userSettings = TalroLinUserSettings(
            info.displayUsername,
            info.accountNumber,
            info.authToken,
            authenticationToken,
            suggestAccountType,
                shardId,
                info.serviceHost,
                highestServicePrefViewWidth,
                isAdmin,
                info.isChinaRegion,
                info.isNotLoggedIn,
                AppPreferences2.getAppPreferences(com.evernote.Evernote.getAppContext()).getString("pref_key_profile_verify_nickname", "")
        )


        // set note template settings
        val noteTemplateSettings = TalroLinTemplateSettings(isTemplate, templateUrl, isTemplateAllowed = enableClipPeso)
        // The app starts from targetApp or CE and becomes PESO when isPeso is set or the meta
        // info's content class has the PESO flag; outside China region PESO falls back to CE.
        // Example: isPeso true for a non-China account ends as CE.
        var appInfo = appInEditor
        if (isPeso) {
            appInfo = CeApp.PESO
        } else if (metaInfo != null
            && NoteResourceUtil.isPesoFlagSet(metaInfo.contentClass.pesoFlag())) {
            appInfo = CeApp.PESO
        }
        if (!info.isChinaRegion && appInfo == CeApp.PESO) {
            appInfo = CeApp.CE
        }
        var highestServiceType: Int

        // With withAccountLevel the account's service level is used; otherwise the meta info's
        // highest level, where both null and 0 become PRO. Example: a stored level of 0 gives
        // ServiceLevel.PRO.value.
        if (withAccountLevel) {
            highestServiceType = info.serviceLevel.value
        } else {
            val highestServiceLevel = metaInfo?.highestServiceLevel
            if (highestServiceLevel != null) {
                highestServiceType = highestServiceLevel.toInt()

                if (highestServiceType == 0) {
                    highestServiceType = ServiceLevel.PRO.value
                }
            } else {
                highestServiceType = ServiceLevel.PRO.value
            }
        }

        // Joins the account number and the locale tag with a colon; account 123 gives "123:"
        // followed by DisplayUtils.localeTag().
        val userId = info.accountNumber.toString() + ":" + DisplayUtils.localeTag()
        val newApp = appInfo.id
        // CE is sent as "uno" in nextAppClientId while appClientId keeps its raw id; every other
        // app uses its id for both.
        val realApp = when (appInfo) {
            CeApp.CE -> "uno"
            else -> appInfo.id
        }

        // With disableLogin an empty string is sent instead of skinTypeStr, which may itself be
        // null.
        val tempUrl: String? = if (disableLogin) "" else skinTypeStr

        // Only the template-manager target gets no paywall info and a floating toolbar through
        // showFloat.
        val isTemplateOrSNE = targetApp == CeApp.TEMPLATE_MANAGER
        // Paywall info is also null when the store has nothing loaded; otherwise it pairs the
        // stored data and trial status with the service level derived above.
        val paywallInfo = if(isTemplateOrSNE) null else PaywallInfoStore.loadInfo()?.let {
            SupernotePaywallInfo(it.paywallData, highestServiceType, it.freeTrialStatus)
        }
        val imgConfig = TalroLinImageConfig()
        // The preference is read on each call, so a change applies to the next setup built.
        val enableMutationObserver = AppPreferences.useTalroLinMutationObserver.value

        val allowedState =  CeCommand.Convert2CommandList(TRACK_ENABLED)

        val stateCommands = CeCommand.Convert2CommandList(TRACK_STATE)
        val valueCommands = CeCommand.Convert2CommandList(TRACK_VALUE)

        // novemberMode is on when the account level is used or the note was opened from the web.
        val novemberMode = withAccountLevel || isOpenFromWeb
        // Any failure reading the primary locale, or a null language, falls back to "zh_CN".
        val languageCode = kotlin.runCatching {
            Evernote.getEvernoteApplicationContext().resources.configuration.primaryLocale().language
        }.getOrNull() ?: "zh_CN"
        val settings = TalroLinRealTimeEditSettings(
                templateUrl = tempUrl,
                syncMode = syncMode,
                novemberMode = novemberMode,
                imageConfig = imgConfig,
                showFloat = isTemplateOrSNE,
                stateCommands = stateCommands,
                valueCommands = valueCommands,
                allowedCommands = allowedState,
                enableMutationObserver = enableMutationObserver,
                imeLanguage = languageCode,
                paywallInfo = paywallInfo,
                inAppLaunchMode = mode
        )

        // PESO gets the channels templatemanager and peso; every other app gets ce,
        // templatemanager and uno.
        val channels = when (appInfo) {
            CeApp.PESO -> arrayListOf("templatemanager", "peso")
            else -> arrayListOf("ce", "templatemanager", "uno")
        }

        val serviceHost = account.info().serviceHost
        val realTimeWebService = "wss://${if (TextUtils.isEmpty(serviceHost)) "app.service.example" else serviceHost}/third/rte/ws"

        // Only the snapshot URL is passed; its data starts empty.
        val snapshotInfo = SnapVersion(snapshotUrl = snapShot, data = "")
        // renderRemoteRange is true when either disableLogin or realTimeEnabled is, while
        // startNovemberTyper follows realTimeEnabled alone.
        val rtConfig = RealTimeConfig(
                startNovemberTyper = realTimeEnabled,
                renderRemoteRange = disableLogin || realTimeEnabled,
                url = realTimeWebService,
                opAppId = rtEndPoint,
                opToken = opToken,
                snapshotInfo = snapshotInfo
        )

        val env = TalroLinEnvironment(
                userId = userId
        )

        // The theme name is read at call time, so a setup built before a theme switch keeps the
        // old name.
        val theme = ThemeUtils.currentThemeName

        return TalroLinSetup(
            readOnly = canEdit,
            showToolBar = enableToolbar,
            appClientId = newApp,
            supportApps = channels,
                talroLinRealTimeEditSettings = settings,
                environment = env,
                templateSettings = noteTemplateSettings,
                userSettings = userSettings,
                noteSettings = noteSettings,
                nextAppClientId = realApp,
                isPesoForQuickNote = isPesoForQuickNote,
                novemberConfig = rtConfig,
                themeInfo = theme
        )
    }
}

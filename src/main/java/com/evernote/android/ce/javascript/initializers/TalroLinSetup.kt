package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * The configuration the web editor is started with (sent to it as JSON by the initializers):
 * who the user is, which note it edits, which apps and commands it offers, real-time editing.
 * Built by app.talrolin.TalroLinSetupFactory.
 */
@Keep
data class TalroLinSetup(
    val readOnly: Boolean,
    val showToolBar: Boolean,
    val appClientId: String,
    val supportApps: List<String>,
    val talroLinRealTimeEditSettings: TalroLinRealTimeEditSettings,
    val environment: TalroLinEnvironment,
    val templateSettings: TalroLinTemplateSettings,
    val userSettings: TalroLinUserSettings,
    val noteSettings: TalroLinNoteSettings,
    val nextAppClientId: String,
    val isPesoForQuickNote: Boolean,
    val novemberConfig: RealTimeConfig,
    val themeInfo: String?
)

/** The note being edited; without note data only the account-level flag is set. */
@Keep
data class TalroLinNoteSettings(
    val source: String = "",
    val sourceApplication: String = "",
    val title: String = "",
    val notebookGuid: String? = null,
    val contentClass: String = "",
    val noteGuid: String? = null,
    val sourceUrl: String = "",
    val withAccountLevel: Boolean = false
)

/** The signed-in user. */
@Keep
data class TalroLinUserSettings(
    val displayName: String?,
    val userId: Int,
    val authToken: String?,
    val businessAuthToken: String?,
    val accountType: String?,
    val shardId: String?,
    val serviceHost: String?,
    val businessId: Int?,
    val isAdmin: Boolean,
    val isChinaRegion: Boolean,
    val isNotLoggedIn: Boolean,
    val nickname: String?
)

/** Whether the note is a template and where templates come from. */
@Keep
data class TalroLinTemplateSettings(
    val isTemplate: Boolean,
    val templateUrl: String?,
    val isTemplateAllowed: Boolean = false
)

/** Image handling options of the editor (the editor's defaults). */
@Keep
class TalroLinImageConfig

/** Editing options: skin, sync, which commands the app tracks, input language, paywall. */
@Keep
data class TalroLinRealTimeEditSettings(
    val templateUrl: String?,
    val syncMode: JsonObject?,
    val novemberMode: Boolean,
    val imageConfig: TalroLinImageConfig,
    val showFloat: Boolean,
    val stateCommands: List<String>,
    val valueCommands: List<String>,
    val allowedCommands: List<String>,
    val enableMutationObserver: Boolean,
    val imeLanguage: String,
    val paywallInfo: SupernotePaywallInfo?,
    val inAppLaunchMode: String
)

/** Identifies the editing user and locale ("userId:locale"). */
@Keep
data class TalroLinEnvironment(val userId: String)

/** The note snapshot real-time editing starts from. */
@Keep
data class SnapVersion(val snapshotUrl: String, val data: String)

/** Real-time (collaborative) editing: whether it runs and the service it talks to. */
@Keep
data class RealTimeConfig(
    val startNovemberTyper: Boolean,
    val renderRemoteRange: Boolean,
    val url: String,
    val opAppId: String?,
    val opToken: String?,
    val snapshotInfo: SnapVersion
)

/** What the supernote paywall allows at each service level, with the user's level and trial state. */
@Keep
data class SupernotePaywallInfo(
    val paywallData: List<SupernotePaywallData>?,
    val highestServiceType: Int,
    val freeTrialStatus: Int
)

/** The features one service level may use (Gson-read from the paywall service). */
@Keep
data class SupernotePaywallData(
    val serviceLevel: Int = 0,
    val blockDataList: List<Block> = emptyList()
) {
    /** One feature: its code and whether the level may use it. */
    @Keep
    data class Block(
        val code: String = "",
        val canUseModel: Boolean = false
    )
}

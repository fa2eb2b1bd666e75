package com.evernote.client

import tier.AccountTier
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import app.auth.ServiceLevel
import com.evernote.billing.BillingUtil
import com.evernote.database.dao.SqlWorkspaceDao
import com.evernote.database.dao.UsnState
import com.evernote.database.dao.UsnStateStore
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.messaging.ContactNameUtil
import com.evernote.messaging.MessageUtil
import presence.PresenceTracker
import com.evernote.provider.FileHelper
import com.evernote.provider.NoteQueryHelper
import com.evernote.provider.NotebookUtil
import com.evernote.provider.SearchHelper
import com.evernote.provider.TagUtil
import com.evernote.ui.avatar.AvatarImageFetcher
import com.evernote.ui.helper.NoteHelper
import com.evernote.util.AppComponents
import com.evernote.util.SessionPrefsStore
import com.evernote.util.SessionTracker2
import com.evernote.util.ShortcutUtils
import app.data.DeleteHelper
import app.data.ProviderWriteHelper
import app.data.SharingHelper
import app.download.DownloadManager
import app.syvotro.SyvoTroManager
import service.ServiceInfo
import state.AppState
import java.io.IOException

/**
 * An account together with its databases and the per-account helpers, each created on first use.
 */
abstract class BaseAccount internal constructor(
    private val userId: Int,
    /**
     * When set, a started business session also counts for [isPremiumOrBusiness].
     */
    private val legacyBusinessContext: Boolean,
    @field:Volatile
    private var valid: Boolean
) :
    AccountIdentity {
    /**
     * Guards creation of both helpers and the valid flag, so no database opens after invalidate.
     */
    private val databaseLock = Any()

    /**
     * Volatile so the unlocked first null check in the getter sees a helper published under the
     * lock.
     */
    @field:Volatile
    private var openHelper: SQLiteOpenHelper? = null

    @field:Volatile
    private var secondaryDatabaseHelper: SQLiteOpenHelper? = null

    /**
     * Synchronizes on this instance, not on databaseLock, so it does not exclude a concurrent
     * creation in the getter.
     */
    @Synchronized
    fun closeDatabase() {
        val helper = openHelper
        openHelper = null
        try {
            helper?.close()
        } catch (e: IllegalStateException) {
            // Called from the helper's own onCreate (the database moving off the SD card), where
            // close() refuses while it is opening; only the reference is dropped.
        }
    }

    /**
     * Returns a database instance for this account
     */
    @get:Throws(IOException::class)
    val database: SQLiteOpenHelper
        get() {
            // Double-checked creation: the second check under the lock keeps two threads from both
            // calling createDatabase.
            val existing = this.openHelper
            if (existing != null) {
                // Can return a helper opened before invalidation; only new creation is refused.
                return existing
            }
            synchronized(this.databaseLock) {
                val current = this.openHelper
                if (current != null) {
                    return current
                }
                // Checked under the same lock invalidate takes, so a database can't be created
                // after invalidation completes.
                if (!valid) {
                    throw IOException("Cannot open a new database after an account has been invalidated.")
                }
                val created = this.createDatabase()
                this.openHelper = created
                return created
            }
        }

    /**
     * Returns the secondary database instance for this account
     */
    @get:Throws(IOException::class)
    val secondaryDatabase: SQLiteOpenHelper
        get() {
            // Same double-checked pattern and lock as database, so the two creations also run one
            // at a time.
            val existing = this.secondaryDatabaseHelper
            if (existing != null) {
                return existing
            }
            synchronized(this.databaseLock) {
                val current = this.secondaryDatabaseHelper
                if (current != null) {
                    return current
                }
                if (!valid) {
                    throw IOException("Cannot open a new database after an account has been invalidated.")
                }
                val created = this.createSecondaryDatabase()
                this.secondaryDatabaseHelper = created
                return created
            }
        }

    @Deprecated("Read the token from info()")
    open val authenticationToken: String?
        get() {
            // Throws rather than returning null, so callers can rely on a non-null token.
            if (info().getAuthToken() == null) {
                throw IllegalStateException("Authentication token is not available")
            }
            return info().getAuthToken()
        }

    /**
     * @return True unless [isPremiumOrBusiness] is true.
     */
    override fun isNotInvalidated(): Boolean {
        // A paused account, or a started business session under the legacy context, reports false
        // here.
        return !isPremiumOrBusiness
    }

    open val isPremiumOrBusiness: Boolean
        get() {
            val info = info()
            // Without the legacy business context a started session alone does not count.
            return info.isPremiumServiceLevel() ||
                    (legacyBusinessContext && info.isBusinessUser())
        }

    override fun isBusinessLoggedIn(): Boolean = info().isBusinessUser()

    override fun getUserId(): Int {
        return userId
    }

    override fun getServiceInfo(): ServiceInfo {
        return lazyServiceInfo
    }

    /**
     * Creates the account info returned by [info].
     */
    protected abstract fun createInfo(): AppAccountInfo

    /**
     * Created once on first access; all later info() calls share this instance unless info() is
     * overridden.
     */
    private val lazyInfo: AppAccountInfo by lazy { createInfo() }

    open fun info(): AppAccountInfo = lazyInfo

    /** Same as [info]; Java callers read it as getInfo(). */
    val info: AppAccountInfo
        get() = info()

    /**
     * Built from info() on first access; later realm or label changes are not reflected.
     */
    private val lazyServiceInfo: ServiceInfo by lazy { AppServiceInfo(info().getServiceHost() ?: "", info().getShardId() ?: "") }

    val appState: AppState by lazy { createAppState() }

    val deleteHelper: DeleteHelper by lazy { createDeleteHelper() }
    val noteQueryHelper: NoteQueryHelper by lazy { createNoteQueryHelper() }
    val searchHelper: SearchHelper by lazy { createSearchHelper() }
    val providerWriteHelper: ProviderWriteHelper by lazy { createProviderWriteHelper() }
    val fileHelper: FileHelper by lazy { createFileHelper() }
    val syvoTroManager: SyvoTroManager by lazy { createSyvoTroManager() }
    val noteHelper: NoteHelper by lazy { createNoteHelper() }
    /**
     * Helpers receive this account, so they must not be touched during construction before
     * subclass state exists.
     */
    val notebookUtil: NotebookUtil by lazy { NotebookUtil.forAccount(this) }
    val tagUtil: TagUtil by lazy { TagUtil.forAccount(this) }
    val sharingHelper: SharingHelper by lazy { createSharingHelper() }
    val sessionTracker: SessionTracker2 by lazy { createSessionTracker() }
    val shortcutUtils: ShortcutUtils by lazy { createShortcutUtils() }
    val contactNameUtil: ContactNameUtil by lazy { createContactNameUtil() }
    val billingUtil: BillingUtil by lazy { createBillingUtil() }
    val accountPrefs: AccountPrefs by lazy { createAccountPrefs() }
    /** The account's task feature limits (per-level prefs in [accountPrefs]). */
    fun featureLimits(): AccountPrefs = accountPrefs
    /** The account's typed preferences (same as [accountPrefs]). */
    fun settings(): AccountPrefs = accountPrefs
    val settings: AccountPrefs get() = accountPrefs
    fun getPreferences(): AccountPrefs = accountPrefs
    fun prefs(): AccountPrefs = accountPrefs
    fun preferences(): AccountPrefs = accountPrefs
    fun getAccountPreferences(): AccountPrefs = accountPrefs
    fun getSyncPreferences(): AccountPrefs = accountPrefs
    /** The message-sync state prefs (long poll, poll iteration, syncing) in [accountPrefs]. */
    fun getSyncState(): AccountPrefs = accountPrefs

    /** Same as [getUserId]. */
    fun getAccountId(): Int = getUserId()
    /** Same as [isLoggedIn]. */
    fun isSignedIn(): Boolean = isLoggedIn
    /** Same as [isValid]: the account was set up and not invalidated. */
    fun isInitialized(): Boolean = isValid()
    /** The user belongs to a business. */
    fun isBusinessAccount(): Boolean = info().isBusinessUser()
    /** The user belongs to no business. */
    fun isPersonalAccount(): Boolean = !info().isBusinessUser()

    fun billing(): BillingUtil = billingUtil
    fun getBillingInfo(): BillingUtil = billingUtil

    // Other names under which callers reach the account's provider access (query/insert/update/delete).
    fun getReadProvider(): AccountProvider = accountProvider
    fun queryProvider(): AccountProvider = accountProvider
    fun updateProvider(): AccountProvider = accountProvider
    fun getWriteStore(): AccountProvider = accountProvider
    fun getWriteProvider(): AccountProvider = accountProvider
    fun getDataProvider(): AccountProvider = accountProvider
    fun getQueryResolver(): AccountProvider = accountProvider
    fun getUpdateResolver(): AccountProvider = accountProvider
    fun getDatabaseProxy(): AccountProvider = accountProvider
    fun getContentHelper(): AccountProvider = accountProvider
    fun contentProvider(): AccountProvider = accountProvider
    fun getDeleteStore(): AccountProvider = accountProvider
    fun getContentDeleter(): AccountProvider = accountProvider
    fun getLocalStorage(): AccountProvider = accountProvider
    fun getProviderClient(): AccountProvider = accountProvider
    fun getSyncDatabase(): AccountProvider = accountProvider
    fun getWritableDatabase(): AccountProvider = accountProvider
    /** Who is viewing which note of this account (one tracker per account). */
    val presence: PresenceTracker by lazy { PresenceTracker() }
    fun presence(): PresenceTracker = presence

    /** Queues this account's outgoing chat messages and note attachments. */
    val messageSyncHelper: com.evernote.messaging.MessageSyncHelper by lazy {
        com.evernote.messaging.MessageSyncHelper(com.evernote.Evernote.getAppContext(), this)
    }

    /** A linked account: the business side opened under a personal account (legacy business context). */
    fun isLinkedAccount(): Boolean = legacyBusinessContext

    /** The account keeps its business data under the negated user id (see AccountUtils.getEffectiveUserId). */
    fun usesNegativeId(): Boolean = isNotInvalidated() && info().isBusinessUser()

    /** The user belongs to a business (same as [isBusinessAccount]). */
    fun isBusiness(): Boolean = info().isBusinessUser()

    /**
     * The signed-in account talks to another service host than the bootstrap profile's (a custom
     * server).
     */
    fun isCustomServer(): Boolean {
        if (!isLoggedIn) {
            return false
        }
        val host = info().getServiceHost()
        return !host.isNullOrEmpty() && host != com.evernote.ui.helper.BootstrapManager.getInstance().getServiceHost()
    }

    fun usesCustomServer(): Boolean = isCustomServer()

    /** The account may act for the user: it is signed in. */
    fun isAuthorized(): Boolean = isLoggedIn

    /** The notes saved as templates. */
    val templates: SavedTemplates by lazy { SavedTemplates(info().getSharedPreferences()) }

    /** Templates are kept on the service: only a signed-in account has them. */
    fun supportsTemplates(): Boolean = isLoggedIn

    /** A signed-in business account may create team templates. */
    fun canCreateTeamTemplate(): Boolean = isBusinessLoggedIn()

    /** Guids of the notes saved as templates, in the account's preferences ("saved_templates"). */
    class SavedTemplates(private val prefs: SharedPreferences) {
        fun isSaved(guid: String?): Boolean = prefs.getStringSet("saved_templates", null)?.contains(guid) == true
    }

    /** The account has a default notebook (business or personal) to put new notes in. */
    fun hasDefaultNotebook(): Boolean =
        !(if (useBusinessNotebook()) info().getDefaultBusinessNotebook() else info().getDefaultNotebook()).isNullOrEmpty()

    /** New notes of this account go to the business notebook (business users). */
    fun useBusinessNotebook(): Boolean = info().isBusinessUser()

    /** Writes the user's profile (name, photo) to the service. */
    fun profile(): AccountProfile = AccountProfile(this)

    /** Note edit locks are used for this account (business users edit shared notes). */
    fun isNoteLockingEnabled(): Boolean = info().isBusinessUser()

    /** Changes who notes are shared with (the note store's manageNoteShares). */
    fun getShareClient(): NoteShareClient = NoteShareClient(this)

    /**
     * Refreshes the user's info from the service in the background and records the refresh time
     * (see [AppAccountInfo.isRefreshNeeded]).
     */
    fun refresh() {
        Thread({
            try {
                getSession().refreshUser()
                info().setLastUserRefreshTime(System.currentTimeMillis(), true)
            } catch (e: Exception) {
                android.util.Log.w("BaseAccount", "refresh() failed", e)
            }
        }, "account-refresh").start()
    }

    /** Whether the note list is fetching its next page for this account. */
    private val fetchStateHolder: FetchState by lazy { FetchState() }
    fun fetchState(): FetchState = fetchStateHolder

    /** Finds notes by the content hash of their resources. */
    fun resourceLookup(): ResourceHashLookup = ResourceHashLookup(this)

    /** Intents of this account's own note lists (e.g. the trash). */
    fun intentFactory(): AccountIntentFactory = AccountIntentFactory(this)

    /** The notes' local copies: cached flag and rendered HTML (Java: getCacheManager()). */
    val cacheManager: NoteCacheManager by lazy { NoteCacheManager(this) }
    fun noteCache(): NoteCacheManager = cacheManager

    /** Brings single notes up to date with the service now (outside a full sync). */
    fun noteSync(): NoteSync = NoteSync(this)

    /** The notes' files: content and draft folders (Java: getNoteStorage()). */
    val noteStorage: NoteStorage by lazy { NoteStorage(this) }

    /** The account's service session (same as EvernoteService.getSessionForAccount(this)). */
    fun getSession(): EvernoteSession = EvernoteService.getSessionForAccount(this)

    /** The notification rows the user swiped away. */
    val dismissals: NotificationDismissals by lazy { NotificationDismissals(this) }
    val avatarImageFetcher: AvatarImageFetcher by lazy { createAvatarImageFetcher() }
    private val workspaceRepository: WorkspaceRepository by lazy { createWorkspaceRepository() }
    val usnState: UsnState by lazy { createUsnState() }
    val downloadManager: DownloadManager by lazy { createDownloadManager() }
    val singleNoteShareClient: SingleNoteShareClient by lazy { createSingleNoteShareClient() }

    // ---- the account's helpers under the other names callers use ----

    private val accountProvider: AccountProvider by lazy { AccountProvider(this) }

    /** Query, insert, update and delete on the account's content URIs. */
    val provider: AccountProvider get() = accountProvider
    fun provider(): AccountProvider = accountProvider
    val resolver: AccountProvider get() = accountProvider
    /** The note query helper (Java: getQueryHelper()); its query(uri, projection, selection, args, sort) reads the account's provider. */
    val queryHelper: NoteQueryHelper get() = noteQueryHelper
    fun queryHelper(): NoteQueryHelper = noteQueryHelper
    fun reader(): AccountProvider = accountProvider
    val reader: AccountProvider get() = accountProvider
    val queryStore: AccountProvider get() = accountProvider
    val databaseWrapper: AccountProvider get() = accountProvider
    fun querier(): AccountProvider = accountProvider
    val writer: AccountProvider get() = accountProvider
    fun writer(): AccountProvider = accountProvider
    val writeHelper: AccountProvider get() = accountProvider
    fun writeHelper(): AccountProvider = accountProvider
    val updater: AccountProvider get() = accountProvider
    fun updater(): AccountProvider = accountProvider
    val updateHelper: AccountProvider get() = accountProvider
    fun updateHelper(): AccountProvider = accountProvider
    val providerProxy: AccountProvider get() = accountProvider
    val writableProvider: AccountProvider get() = accountProvider
    val noteProvider: AccountProvider get() = accountProvider
    val contentWriter: AccountProvider get() = accountProvider
    val providerWriter: AccountProvider get() = accountProvider
    fun providerWriter(): AccountProvider = accountProvider
    fun providerReader(): AccountProvider = accountProvider
    fun providerDeleter(): AccountProvider = accountProvider
    fun deleter(): AccountProvider = accountProvider
    val dataStore: AccountProvider get() = accountProvider
    val providerDeleteHelper: AccountProvider get() = accountProvider
    fun deleteHelper(): AccountProvider = accountProvider

    /** The account's notebook helper. */
    fun notebooks(): NotebookUtil = notebookUtil
    val notebookHelper: NotebookUtil get() = notebookUtil
    fun notebookHelper(): NotebookUtil = notebookUtil
    fun notebookUtil(): NotebookUtil = notebookUtil
    val notebookStore: NotebookUtil get() = notebookUtil
    val remoteNotebooks: NotebookUtil get() = notebookUtil
    val linkedNotebooks: NotebookUtil get() = notebookUtil
    fun linkedNotebooks(): NotebookUtil = notebookUtil
    val linkedNotebookHelper: NotebookUtil get() = notebookUtil

    /** The account's note helper. */
    fun notes(): NoteHelper = noteHelper
    fun noteHelper(): NoteHelper = noteHelper
    val noteUtil: NoteHelper get() = noteHelper
    val noteStore: NoteHelper get() = noteHelper

    val noteDataStore: NoteHelper get() = noteHelper
    val noteSnippets: NoteHelper get() = noteHelper
    fun attrHelper(): NoteHelper = noteHelper
    fun getNoteTags(): NoteHelper = noteHelper

    /** Same as [isValid]: the account was not invalidated. */
    fun isActive(): Boolean = isValid()

    /** True once the account was invalidated (signed out or removed): the opposite of [isActive]. */
    fun isDeactivated(): Boolean = !isValid()

    /** True while the account has no profile photo: the avatar then shows a badge inviting one. */
    fun hasAvatarBadge(): Boolean = info().photoUrl.isNullOrEmpty()

    val tagHelper: TagUtil get() = tagUtil
    fun tagHelper(): TagUtil = tagUtil
    fun noteTagHelper(): TagUtil = tagUtil

    fun fileHelper(): FileHelper = fileHelper
    fun files(): FileHelper = fileHelper


    val accountInfo: AppAccountInfo get() = info()
    fun accountInfo(): AppAccountInfo = info()

    /** The account's tier (same as [type]). */
    val accountType: AccountTier get() = type

    // The message store of this account (one MessageUtil per account), under the names callers use.
    fun messages(): MessageUtil = MessageUtil.getInstance(this)
    val messageUtil: MessageUtil get() = MessageUtil.getInstance(this)
    fun messageUtil(): MessageUtil = MessageUtil.getInstance(this)
    val messageStore: MessageUtil get() = MessageUtil.getInstance(this)
    fun messageStore(): MessageUtil = MessageUtil.getInstance(this)
    val threadStore: MessageUtil get() = MessageUtil.getInstance(this)
    val messagingStore: MessageUtil get() = MessageUtil.getInstance(this)
    val messageThreads: MessageUtil get() = MessageUtil.getInstance(this)

    fun contacts(): ContactNameUtil = contactNameUtil
    fun contactNameUtil(): ContactNameUtil = contactNameUtil
    fun contactsHelper(): ContactNameUtil = contactNameUtil

    fun shortcuts(): ShortcutUtils = shortcutUtils

    val databaseHelper: SQLiteOpenHelper get() = database
    @Throws(IOException::class)
    fun database(): SQLiteOpenHelper = database
    /** The account's second database (pronunciation/vocabulary data). */
    val pronunciationDatabaseHelper: SQLiteOpenHelper get() = secondaryDatabase
    /** The account's auth token (empty when signed out). */
    val authToken: String get() = info().getAuthToken() ?: ""
    fun databaseHelper(): SQLiteOpenHelper = database

    /** The account's own preferences. */
    fun localStore(): SharedPreferences = sharedPreferences

    fun billingHelper(): BillingUtil = billingUtil
    val shortcuts: ShortcutUtils get() = shortcutUtils

    fun workspaceDao(): WorkspaceRepository = workspaceRepository
    val workspaceDao: WorkspaceRepository get() = workspaceRepository
    /** The account's workspaces (findWorkspace(guid), listAllWorkspaces(), ...). */
    fun workspaces(): WorkspaceRepository = workspaceRepository

    open val type: AccountTier
        get() = when (info().getServiceLevel()) {
            ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> AccountTier.BASIC
            ServiceLevel.PLUS -> AccountTier.PLUS
            ServiceLevel.PREMIUM -> AccountTier.PREMIUM
            ServiceLevel.BUSINESS -> AccountTier.BUSINESS
            ServiceLevel.PRO -> AccountTier.PRO
        }

    /**
     * Returns the lock guarding database creation and invalidation.
     */
    internal fun getDatabaseLock(): Any = databaseLock

    /**
     * @return true if this account is valid, has a username and has either an authentication token or an email.
     */
    val isLoggedIn: Boolean
        get() {
            val info = info()
            // Needs a valid account, a non-empty auth token, and either a username or an email.
            return valid && (!TextUtils.isEmpty(info.getAuthToken()) && (!TextUtils.isEmpty(
                info.getUsername()
            ) || !TextUtils.isEmpty(info.getEmail())))
        }

    /**
     * @return false once [invalidate] has been called on this account; true otherwise
     */
    open fun isValid(): Boolean {
        return valid
    }

    /**
     * Marks this account as invalidated; no new database is opened afterwards.
     */
    open fun invalidate() {
        // Takes databaseLock so a creation already inside the lock finishes before the flag flips.
        synchronized(this.databaseLock) {
            valid = false
        }
    }

    override fun toString(): String {
        return "Account{" +
                "mUserId=" + userId +
                ", username=" + info().getUsername() +
                ", class=" + javaClass.simpleName +
                ", mLegacyBusinessContext=" + legacyBusinessContext +
                '}'
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Exact class match, so different subclasses with the same user id are unequal.
        if (o == null || javaClass != o.javaClass) return false
        val account = o as BaseAccount
        if (this.legacyBusinessContext != account.legacyBusinessContext) return false
        return if (userId != account.userId) false else true
    }

    override fun hashCode(): Int {
        var result = userId
        // Uses the same two fields as equals, e.g. user 5 with legacy context gives 5*31+1 = 156.
        result = 31 * result + (if (this.legacyBusinessContext) 1 else 0)
        return result
    }

    protected open fun createBillingUtil(): BillingUtil = BillingUtil.create(this)
    protected open fun createDeleteHelper(): DeleteHelper = DeleteHelper.forAccount(this)
    protected open fun createNoteQueryHelper(): NoteQueryHelper =
        NoteQueryHelper.forAccount(this)

    protected open fun createProviderWriteHelper(): ProviderWriteHelper =
        ProviderWriteHelper.create(
            this,
            AppComponents.clock()
        )

    protected open fun createFileHelper(): FileHelper = FileHelper.forAccount(this)
    protected open fun createAccountPrefs(): AccountPrefs = AccountPrefs(this)
    protected open fun createDownloadManager(): DownloadManager =
        DownloadManager.getManager(this)

    protected open fun createWorkspaceRepository(): WorkspaceRepository =
        SqlWorkspaceDao(this)

    protected open fun createUsnState(): UsnState = UsnStateStore(this)
    protected open fun createSingleNoteShareClient(): SingleNoteShareClient =
        SingleNoteShareClient.create(this)

    protected open fun createAvatarImageFetcher(): AvatarImageFetcher =
        AvatarImageFetcher.create(this)

    protected open fun createNoteHelper(): NoteHelper = NoteHelper.NoteHelperFactory.create(this)
    protected open fun createSharingHelper(): SharingHelper = SharingHelper.forAccount(this)
    protected open fun createSearchHelper(): SearchHelper = SearchHelper.forAccount(this)
    protected open fun createShortcutUtils(): ShortcutUtils =
        ShortcutUtils.forAccount(this)

    protected open fun createSyvoTroManager(): SyvoTroManager =
        SyvoTroManager.forAccount(this)

    protected open fun createContactNameUtil(): ContactNameUtil =
        ContactNameUtil.createForAccount(this)

    protected open fun createAppState(): AppState =
        AppState.create()

    protected open fun createSessionTracker(): SessionTracker2 =
        SessionTracker2(SessionPrefsStore(this))

    @Throws(IOException::class)
    protected abstract fun createDatabase(): SQLiteOpenHelper
    protected abstract val sharedPreferences: SharedPreferences

    @Throws(IOException::class)
    protected abstract fun createSecondaryDatabase(): SQLiteOpenHelper
}

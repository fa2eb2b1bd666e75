/*
 * Keeps the in-memory set of accounts in a sparse array keyed by user id, where a legacy business
 * account is stored under the negated id of the account that owns it. On construction it rebuilds
 * that set from the comma-separated id list in preferences, or migrates a single-user preference
 * layout, and then picks an active account. Adding, removing and activating accounts keep the
 * account store, notification channels, the stored id list and the stored active id in step, and
 * publish changes on two relays. A lazily built AccountState caches derived lists and flags;
 * updateNotificationState drops it, and both add and remove call that method. Most reading and
 * mutating methods synchronize on the manager.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.VisibleForTesting
import accountstore.AccountExtras
import accountstore.AccountStore
import com.evernote.AppPreferences
import com.evernote.AppPreferences2
import com.evernote.messaging.ComponentSwitch
import com.evernote.payment.CommonTypeConverters
import com.evernote.storage.StorageUtil
import com.evernote.ui.helper.SyncStatus
import com.evernote.util.AppComponents
import com.evernote.util.AuthCookieManager
import com.evernote.util.FileStorage
import com.evernote.util.FileUtils2
import com.evernote.util.SparseArrayList
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import services.ServiceLocator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import logging.Logger2 as Logger
import notification.channel.ChannelRegistrar
import params.AccountQuery
import com.evernote.android.job.util.support.PersistableBundleCompat
import push.PushTagManager
import resolver.AccountResolver
import app.support.AppSingleton
import support.AppSupportHelper
import java.io.File
import java.util.Collections

/**
 * The constructor parameters are the collaborators driven from here: messagingHelper is enabled or
 * disabled by account presence, storageManager and analytics are called on activation,
 * accountStore and accountRegistry receive each added or removed entry, and fileManager supplies
 * directories during migration.
 */
open class AccountManager(private val context: Context, private val messagingHelper: ComponentSwitch, private val storageManager: StorageUtil, private val accountStore: AccountStore, private val accountRegistry: ChannelRegistrar, private val fileManager: FileStorage, private val analytics: AuthCookieManager) {
    /**
     * Cached result of getAccountState; null means it must be rebuilt on next access.
     */
    private var accountState: AccountState? = null
    /**
     * Positive keys hold accounts and negative keys hold their legacy business entries, so key 42
     * and key -42 belong to one user. AccountIterator skips only leading negative keys, so it
     * relies on keys kept in ascending order.
     */
    private val accounts: SparseArrayList<BaseAccount> = SparseArrayList<BaseAccount>()
    /**
     * Serialized so accept can be called from any thread; observeActiveUserChanges moves delivery
     * to the main thread.
     */
    private val activeUserChanges: Relay<AppAccountChangedEvent> = PublishRelay.create<AppAccountChangedEvent>().toSerialized()
    private val accountUpdates: Relay<BaseAccount> = PublishRelay.create<BaseAccount>().toSerialized()
    /**
     * Effective user id of the active entry; 0 when none is active, as right after reset, so
     * getActiveAccount finds nothing.
     */
    private var activeUserId: Int = 0

    init {
        // Runs in the constructor, so the account set is populated before any other method is
        // used.
        initialize()
    }

    private fun initialize() {
        // Stored as ids joined by commas, possibly with a trailing comma, e.g. "12,34,".
        val rawUserIds: String? = AppPreferences.USER_IDS.get()
        LOG.debug("AccountManager()::userIds=$rawUserIds", null)
        // No id list means either a fresh install or the older single-user layout, which the
        // migration below handles.
        if (TextUtils.isEmpty(rawUserIds)) {
            try {
                val default: BaseAccount? = upgradeToAccountManager2()
                if (default != null) {
                    // addAndActivateAccount also writes USER_IDS and activates the account, so
                    // returning here skips the activation step below.
                    addAndActivateAccount(default, createAccountComponent(default))
                    return
                }
            } catch (e1: Exception) {
                // A failed migration is only logged; accounts stays empty and nothing is
                // activated.
                LOG.error("AppAccountManager()::upgradeToAccountManager()::error=", e1)
            }
        } else {
            for (rawUserId: String in rawUserIds!!.split(",")) {
                // Skips the empty piece that a trailing comma produces, so "12,34," yields ids 12
                // and 34.
                if (!TextUtils.isEmpty(rawUserId)) {
                    val acc: BaseAccount = createAccount(rawUserId.toInt())
                    // addAccount2 neither checks canAddAccount nor rewrites USER_IDS, which fits
                    // reloading ids that are already stored.
                    addAccount2(acc, createAccountComponent(acc))
                }
            }
        }
        LOG.debug("AccountManager()::count=" + accounts.size(), null)
        if (accounts.size() > 0) {
            // A stored id of 0, or one no longer in the map, falls back to the entry at index 0.
            val activeId: Int = AppPreferences.activeUserId.get() ?: 0
            var active: BaseAccount? = if (activeId != 0) getAccount(activeId) else null
            if (active == null) {
                active = accounts.valueAt(0)
            }
            activateAccount(active)
            AppSingleton.getInstance()
            // Only reached when at least one account was loaded.
            AppSupportHelper.getInstance().register(this.context, accounts)
        }
    }

    /**
     * A legacy business account is one whose info reports a business user; a null account or null
     * info gives false.
     */
    private fun isLegacyBusinessAccount(acc: BaseAccount?): Boolean {
        val info: AppAccountInfo? = if (acc != null) acc.info else null
        return info != null && info.isBusinessUser()
    }

    @Synchronized
    private fun updateNotificationState() {
        // Clears the cache first so the getAccountList call just below rebuilds it from the
        // current map.
        accountState = null
        if (getAccountList(false).isEmpty()) {
            // Messaging is switched off when no accounts remain and on as soon as one exists.
            messagingHelper.disable()
        } else {
            messagingHelper.enable()
        }
    }

    @Synchronized
    private fun changeActiveAccount(input: BaseAccount?, refreshUI: Boolean): BaseAccount {
        val acc: BaseAccount
        if (input != null) {
            acc = input
        } else {
            acc = AccountNoOp.INSTANCE
        }
        val newActiveUserId: Int = AccountUtils.getEffectiveUserId(acc)
        val prev: Int = AccountUtils.getEffectiveUserId(activeAccountOrDefault)
        if (prev != newActiveUserId) {
            this.activeUserId = newActiveUserId
            // Clearing the stored id makes the next initialize fall back to the entry at index 0.
            if (acc == AccountNoOp.INSTANCE) {
                AppPreferences.activeUserId.clear()
            } else {
                AppPreferences.activeUserId.set(newActiveUserId)
                // Storage is prepared only for real accounts, never for the no-op account.
                this.storageManager.prepareStorage(acc, this.accounts)
            }
            // The returned stream is subscribed without handling its result.
            this.analytics.setAuthCookie("setActiveUser()", null, acc).subscribe()
            LOG.debug("setActiveUser() - oldUserId $prev", null)
            // Emitted while the lock is held; subscribers of observeActiveUserChanges receive it
            // on the main thread.
            this.activeUserChanges.accept(AppAccountChangedEvent(acc, refreshUI))
            if (acc.info.isBusinessUser()) {
                PushTagManager.updateBusinessTag(acc)
            }
        } else {
            LOG.info("setActiveUser() - nothing has changed", null)
        }
        return acc
    }

    @Synchronized
    private fun selectFallbackAccount() {
        var fallback: BaseAccount = AccountNoOp.INSTANCE
        val active: BaseAccount? = getActiveAccount()
        for (acc: BaseAccount in getAccounts(true)) {
            if (active == null || active.getUserId() != acc.getUserId()) {
                fallback = acc
                break
            }
        }
        activateAccount(fallback)
    }

    @Synchronized
    private fun upgradeToAccountManager2(): BaseAccount? {
        LOG.debug("upgradeToAccountManager()::start", null)
        val prefs: SharedPreferences = AppPreferences2.getAppPreferences(context)
        val userId: Int = prefs.getInt("userid", 0)
        val username: String? = prefs.getString("username", null)
        if ((userId > 0) && !TextUtils.isEmpty(username)) {
            LOG.debug("upgradeToAccountManager()::found=" + userId + "::username" + username, null)
            val info: AppAccountInfo = createAccount(userId).info
            var pinSecret: String? = prefs.getString("PIN_SECRET", null)
            // When no PIN_SECRET is stored, the username value is written under that key.
            if (pinSecret == null) {
                pinSecret = prefs.getString("username", null)
                prefs.edit().putString("PIN_SECRET", pinSecret).apply()
            }
            info.setEncryptedPassword(prefs.getString("encrypted_password", null))
            // Most setters receive false as a second argument, and a single applyChanges call
            // follows at the end.
            info.setProfileUpdateVersion(prefs.getInt("BootstrapProfileUpdateVersion", 0), false)
            info.setProfileName(prefs.getString("BootstrapProfileName", ""), false)
            info.setBootstrapServer(prefs.getString("BootstrapServerUrl", ""), prefs.getInt("BootstrapServerPort", 0), false)
            info.setDefaultNotebook(prefs.getString("default_notebook", ""), false)
            info.setDisplayUsername(prefs.getString("displayusername", ""), false)
            info.setEmailGateway(prefs.getString("BootstrapEmailGateway", ""), false)
            info.setCounts(prefs.getInt("NUMBER_OF_NOTES", 0), prefs.getInt("NUMBER_OF_BUSINESS_NOTES", 0), prefs.getInt("NUMBER_OF_PLACES", 0), prefs.getInt("NUMBER_OF_TAGS", 0), prefs.getInt("NUMBER_OF_LINKED_TAGS", 0), prefs.getInt("NUMBER_OF_NOTEBOOKS", 0), prefs.getInt("NUMBER_OF_LINKED_NOTEBOOKS", 0), prefs.getInt("NUMBER_OF_SKITCHES", 0), prefs.getInt("NUMBER_OF_SNOTES", 0), prefs.getInt("NUMBER_OF_SHORTCUTS", 0), prefs.getInt("NUMBER_OF_QMEMO_NOTES", 0))
            info.setFacebookEnabled(prefs.getBoolean("BootstrapFacebookEnabled", false), false)
            info.setGiftSubscriptionEnabled(prefs.getBoolean("BootstrapGiftSubscriptionsEnabled", false), false)
            info.setPremiumAmazonRecurring(prefs.getBoolean("premium_amazon_recurring", false), false)
            info.setDbCreated(prefs.getBoolean("DB_CREATED", false), false)
            info.setPremiumGroupMember(prefs.getBoolean("premium_group_member", false), false)
            info.setPremiumGroupOwner(prefs.getBoolean("premium_group_owner", false), false)
            info.setPremiumPaypalRecurring(prefs.getBoolean("premium_paypal_recurring", false), false)
            info.setPremiumRecurring(prefs.getBoolean("premium_recurring", false), false)
            info.setPremiumStatus(prefs.getString("premium_status", null))
            info.setLastAccountState(prefs.getInt("last_account_state", 0), false)
            info.setLastDbFilePath(prefs.getString("LAST_DB_FILEPATH", null), false)
            info.setLastPurchaseCompleted(prefs.getLong("last_purchase_completed", 0), false)
            info.setLastServerAccountInfoTimestamp(prefs.getLong("Last_server_acc_info_timestamp", 0), false)
            info.setLastUserRefreshTime(prefs.getLong("last_user_refresh_time", 0), false)
            info.setMarketingUrl(prefs.getString("BootstrapMarketingUrl", null), false)
            info.setPremiumExpiration(prefs.getLong("premium_expiration", 0), false)
            info.setNotebookSharingEnabled(prefs.getBoolean("BootstrapNotebookSharingEnabled", false), false)
            info.setNoteSharingEnabled(prefs.getBoolean("BootstrapNoteSharingEnabled", false), false)
            info.setNoteStoreUrl(prefs.getString("AcctInfoNoteStoreUrl", null))
            info.setUserStoreUrl(prefs.getString("AcctInfoUserStoreUrl", null))
            info.setUtilityApiUrl(prefs.getString("AcctInfoUtilityApiUrl", null))
            info.setPremiumPeriod(prefs.getLong("premium_start", -1), prefs.getLong("premium_stop", -1), false)
            info.setPremiumUpgradeTime(prefs.getLong("PREMIUM_UPGRADE_MS", -1), false)
            info.setServiceHost(prefs.getString("BootstrapServiceHost", null), false)
            info.setWebUiUrl(prefs.getString("BootstrapWebUiUrl", null), false)
            info.setServiceUrl(prefs.getString("BootstrapServiceUrl", null), false)
            info.setShardId(prefs.getString("shardid", ""), false)
            info.setSponsoredAccountsEnabled(prefs.getBoolean("BootstrapSponsoredAccountsEnabled", false), false)
            info.setSupportUrl(prefs.getString("BootstrapSupportUrl", null), false)
            // Only bit 0 of the stored flags becomes the boolean argument; a flags value of 3
            // gives true and 2 gives false.
            val syncStatus: SyncStatus = SyncStatus(info.getAccount(), prefs.getInt("SYNC_STATUS_PROGRESS", 0), prefs.getInt("SYNC_STATUSE", 0), (prefs.getInt("SYNC_STATUS_FLAGS", 0) and 1) == 1, prefs.getString("SYNC_STATUS_MSG", null))
            info.setSyncStatus(syncStatus)
            info.setTwitterEnabled(prefs.getBoolean("BootstrapTwitterEnabled", false), false)
            info.setUploadLimitEnd(prefs.getLong("upload_limit_end", 0), false)
            info.setUploadLimit(prefs.getLong("upload_limit", 0), false)
            info.setEmail(prefs.getString("email", null), false)
            info.setServiceEmail(prefs.getString("evernote_email", null), false)
            // The user id is taken from the info's accountNumber rather than from the "userid"
            // value read above.
            info.setUserId(info.accountNumber, false)
            info.setUsername(prefs.getString("username", null), false)
            info.setPrivilege(prefs.getInt("privalege", 0), false)
            info.setWebPrefixUrl(prefs.getString("AcctInfoWebPrefixUrl", null), false)
            info.setSearchIndexed(prefs.getBoolean("SEARCH_INDEXED", false))
            info.setCollapsedStacks(prefs.getString("collapsed_stacks", ""))
            // Applied before the file copies, so the account data survives even if copying fails
            // below.
            info.applyChanges()
            try {
                val dbDirPath: String = this.fileManager.getDatabaseDir()
                val userImageDirPath: String = this.fileManager.getThumbnailDir(userId, false)
                val userImageDir: File = File(userImageDirPath)
                if ((!userImageDir.exists()) && !userImageDir.mkdirs()) {
                    LOG.error("Couldn't create user data dir", null)
                }
                // A missing LAST_DB_FILEPATH throws here and lands in the catch below, leaving the
                // files unmoved.
                val dbFilePath: String = prefs.getString("LAST_DB_FILEPATH", null)!!
                // Keeps the part of the old path after the database directory and its slash. With
                // dbDirPath "/data/db" and dbFilePath "/data/db/user.db" the index is 0, the
                // substring starts at 0+1+8=9, giving "user.db" under the user directory.
                val newDbFilePath: String = userImageDirPath + "/" + dbFilePath.substring(dbFilePath.indexOf(dbDirPath) + 1 + dbDirPath.length)
                LOG.debug("upgradeToAccountManager()::dbFilePath=" + dbFilePath + "::newDbPath=" + newDbFilePath, null)
                FileUtils2.copyFile(File(prefs.getString("LAST_DB_FILEPATH", null)!!), File(newDbFilePath))
                // Overwrites the path stored earlier from preferences with the copied file's
                // location.
                info.setLastDbFilePath(newDbFilePath)
                // Each optional folder is copied only when it exists in the shared database
                // directory.
                val uploadDir: File = File(dbDirPath + "/notes")
                if (uploadDir.exists()) {
                    FileUtils2.copyFile(uploadDir, File(userImageDirPath + "/notes"))
                }
                val linkedDir: File = File(dbDirPath + "/linked")
                if (linkedDir.exists()) {
                    FileUtils2.copyFile(linkedDir, File(userImageDirPath + "/linked"))
                }
                val saveDir: File = File(dbDirPath + "/unsaved_notes")
                if (saveDir.exists()) {
                    FileUtils2.copyFile(saveDir, File(userImageDirPath + "/unsaved_notes"))
                }
                val imageThumbDir: File = File(dbDirPath + "/mapthumbdb")
                if (imageThumbDir.exists()) {
                    FileUtils2.copyFile(imageThumbDir, File(userImageDirPath + "/mapthumbdb"))
                }
                // Only reached when every copy above succeeded, so a failure leaves "userid" in
                // place.
                prefs.edit().remove("userid").apply()
            } catch (e: Exception) {
                LOG.error("upgradeToAccountManager()::error=", e)
            }
            return info.getAccount()
        } else {
            return null
        }
    }

    @Synchronized
    private fun addAccount2(account: BaseAccount, resolver: AccountResolver) {
        val i: Int = account.getUserId()
        LOG.debug("addAccount():mUserId=" + i, null)
        if (i <= 0) {
            throw IllegalArgumentException()
        }
        if (this.accounts.indexOfKey(i) >= 0) {
            LOG.error("addAccount()::user id already present -- shouldn't happen??", null)
        }
        this.accounts.put(i, account)
        this.accountStore.register(account, resolver)
        accountRegistry.createAccountChannels(context, account)
        if (this.isLegacyBusinessAccount(account)) {
            val legacyBusinessAccount: AccountSessionAdapter = AccountSessionAdapter(account, (false))
            this.accounts.put(-i, legacyBusinessAccount)
            this.accountStore.register(legacyBusinessAccount, resolver)
            this.accountRegistry.createAccountChannels(context, legacyBusinessAccount)
            LOG.debug("addAccount(): added legacy business account=" + -i, null)
        }
        // Invalidates the cached state so the new entries show up in the account lists.
        updateNotificationState()
    }

    @Synchronized
    private fun getAccountState(): AccountState {
        var state: AccountState? = this.accountState
        if (state == null) {
            val newState: AccountState = AccountState()
            // Assigned before the lists are filled; this stays consistent because the method holds
            // the lock.
            accountState = newState
            for (acc: BaseAccount in getAccounts(false)) {
                if (acc.isPremiumOrBusiness) {
                    newState.hasBusiness = true
                } else {
                    newState.hasPersonal = true
                }
            }
            val allAccounts: MutableList<BaseAccount> = mutableListOf()
            val allIterator = getAccounts(false).iterator()
            while (allIterator.hasNext()) {
                val element: BaseAccount = allIterator.next()
                allAccounts.add(element)
            }
            newState.accountList = Collections.unmodifiableList<BaseAccount>(allAccounts)
            val syncAccounts: MutableList<BaseAccount> = mutableListOf()
            val userIterator = getAccounts(true).iterator()
            while (userIterator.hasNext()) {
                val element: BaseAccount = userIterator.next()
                syncAccounts.add(element)
            }
            newState.syncAccountList = Collections.unmodifiableList<BaseAccount>(syncAccounts)
            state = newState
        }
        return state
    }

    @Nullable
    @Synchronized
    fun getActiveAccount(): BaseAccount? {
        // Lookup by activeUserId, which may name a negative legacy business key.
        return accounts.get(activeUserId)
    }

    @Synchronized
    fun hasActiveAccount(): Boolean {
        return (getActiveAccount() != null)
    }

    /**
     * Counts legacy business entries too and does not take the lock.
     */
    fun getAccountCount(): Int {
        return this.accounts.size()
    }

    fun observeActiveUserChanges(): Observable<AppAccountChangedEvent> {
        // hide stops subscribers from casting the stream back to the relay and pushing events into
        // it.
        val observable: Observable<AppAccountChangedEvent> = this.activeUserChanges.observeOn(AndroidSchedulers.mainThread()).hide()
        return observable
    }

    fun observeAccountUpdates(): Observable<BaseAccount> {
        // Unlike active-user changes, updates are delivered on whichever thread calls
        // notifyAccountUpdated.
        val observable: Observable<BaseAccount> = this.accountUpdates.hide()
        return observable
    }

    fun addAccountExtraToBundle(dest: Bundle?, account: BaseAccount?): Bundle? {
        // A null bundle is returned as null; otherwise the account is written into it through
        // AccountExtras.
        var dest = dest
        if (dest == null) {
            dest = null
        } else {
            AccountExtras.putAccount(dest, account)
        }
        return dest
    }

    fun addAccountExtraToIntent(intent: Intent?, account: BaseAccount?): Intent? {
        var intent = intent
        if (intent == null) {
            intent = null
        } else {
            // A null account removes the extra, so a reused intent does not carry a previous
            // account's id.
            if (account != null) {
                // The effective id is stored, so a legacy business entry can be resolved back to
                // its negative key.
                val id: Int = AccountUtils.getEffectiveUserId(account)
                intent.putExtra("EXTRA_ACCOUNT_ID", id)
            } else {
                intent.removeExtra("EXTRA_ACCOUNT_ID")
            }
        }
        return intent
    }

    fun addAccountExtraToParams(dest: AccountQuery?, account: BaseAccount?): AccountQuery? {
        // dest must not be null; either branch dereferences it.
        if (account != null) {
            val id: Int = AccountUtils.getEffectiveUserId(account)
            dest!!.putInt("EXTRA_ACCOUNT_ID", id)
        } else {
            dest!!.remove("EXTRA_ACCOUNT_ID")
        }
        return dest
    }

    @Synchronized
    fun reset() {
        this.activeUserId = 0
        accounts.clear()
        initialize()
    }

    @Synchronized
    fun removeAccount2(userId: Int, wipeData: Boolean) {
        var userId: Int = userId
        LOG.debug("removeAccount()::userId=" + userId + ", wipeData = " + wipeData, null)
        if (userId < 0) {
            userId = Math.abs(userId)
        }
        val account: BaseAccount? = this.accounts.get(userId)
        if (account == null) {
            LOG.debug("removeAccount():: Account doesn't exist.", null)
            return
        } else {
            val curActiveAccount: BaseAccount? = getActiveAccount()
            if ((curActiveAccount != null) && (curActiveAccount.getUserId() == account.getUserId())) {
                // Runs while the account is still in the map, so the new active account is chosen
                // among the others.
                this.selectFallbackAccount()
            }
            account.invalidate()
            val businessAccount: BaseAccount? = accounts.get(-userId)
            if (businessAccount != null) {
                businessAccount.invalidate()
                accountRegistry.deleteAccountChannels(context, businessAccount)
                accountStore.remove(businessAccount)
            }
            accountRegistry.deleteAccountChannels(context, account)
            if (wipeData) {
                LOG.debug("removeAccount():: !!!! cleaning userId=" + userId + " !!!! ", null)
                // Persisted data is cleaned only on request; otherwise it stays for a later
                // sign-in with the same id.
                account.info.clean(this.context)
            }
            accountStore.remove(account)
            // Both keys are removed even when no legacy entry existed.
            this.accounts.remove(userId)
            this.accounts.remove(-userId)
            updateNotificationState()
            val accountsBuilder: StringBuilder = StringBuilder("")
            for (infoImpl: BaseAccount in getAccounts(true)) {
                accountsBuilder.append(infoImpl.getUserId()).append(",")
            }
            AppPreferences.USER_IDS.set(accountsBuilder.toString())
            LOG.debug("removeAccount()::new active account=" + getActiveAccount(), null)
            return
        }
    }

    @Synchronized
    internal fun notifyAccountUpdated(account: BaseAccount) {
        this.accountUpdates.accept(account)
    }

    @Synchronized
    fun activateAccount(input: BaseAccount?): BaseAccount {
        // Always requests a UI refresh in the change event.
        return changeActiveAccount(input, true)
    }

    @Synchronized
    internal fun switchIfActiveRemoved(account: BaseAccount) {
        val activeAccount: BaseAccount? = getActiveAccount()
        if ((activeAccount != null) && (activeAccount.getUserId() == account.getUserId()) && this.hasMultipleUsers()) {
            this.selectFallbackAccount()
        }
    }

    @Deprecated(message = "")
    fun switchUserContext() {
        val activeAccount: BaseAccount? = this.getActiveAccount()
        if (activeAccount == null) {
            LOG.error("switchUserContext - no active account", null)
        } else {
            val userId: Int = AccountUtils.getEffectiveUserId(activeAccount)
            val idx: Int = accounts.indexOfKey(userId)
            if (idx < 0) {
                LOG.error("switchUserContext - userId $userId not found", null)
            } else {
                val isBusiness: Boolean = activeAccount.isPremiumOrBusiness
                val length = accounts.size()
                var i = idx + 1
                var account: BaseAccount? = null as BaseAccount?
                while (i % length != idx) {
                    val acc: BaseAccount? = accounts.valueAt(i % length)
                    if (acc != null) {
                        if (acc.isPremiumOrBusiness != isBusiness) {
                            account = acc
                            break
                        }
                    }
                    ++i
                }
                if (account == null) {
                    LOG.error("switchUserContext - account with different context not found", null)
                } else {
                    activateAccount(account)
                }
            }
        }
    }

    @Synchronized
    fun addAndActivateAccount(account: BaseAccount, resolver: AccountResolver) {
        if (!canAddAccount(account)) {
            throw IllegalArgumentException("Accounts = ${this.accounts.size()}, legacy business account = ${this.isLegacyBusinessAccount(account)}, business context = ${account.isPremiumOrBusiness}")
        } else {
            this.addAccount2(account, resolver)
            val userListPrefString: AppPreferences.StringPref = AppPreferences.USER_IDS
            var idList: String? = userListPrefString.get()
            idList = (if (!TextUtils.isEmpty(idList)) "$idList," else "") + account.getUserId().toString()
            userListPrefString.set(idList)
            var accountToActivate: BaseAccount? = account
            if (isLegacyBusinessAccount(account)) {
                accountToActivate = getAccount(-account.getUserId())
            }
            if (accountToActivate != null) {
                activateAccount(accountToActivate)
            } else {
                LOG.error("Account shouldn't be null at this stage", null)
            }
        }
    }

    fun canAddAccount(account: BaseAccount): Boolean {
        // Overriding the restrictions allows any addition.
        val disabledActiveAccountCheck: Boolean = AppPreferences.Test.OVERRIDE_LOGIN_MULTI_ACCOUNT_RESTRICTIONS.get()
        if (disabledActiveAccountCheck) {
            return true
        } else {
            // Counts legacy entries, so a user already stored with a legacy business entry
            // occupies 2 slots and blocks further additions.
            val accountAmount: Int = this.accounts.size()
            return if (accountAmount == 0) {
                true
            } else {
                // With exactly one entry, a second account is allowed only when its
                // premium-or-business flag differs from the existing one's.
                if ((accountAmount > 1) || this.isLegacyBusinessAccount(account)) {
                    false
                } else {
                    (account.isPremiumOrBusiness != accounts.valueAt(0).isPremiumOrBusiness)
                }
            }
        }
    }

    @Synchronized
    fun clearInvalidAccountState2(userId: Int) {
        if (this.accounts.get(userId) != null) {
            LOG.debug("clearInvalidAccountState():: Account exists in manager, meaning it's persisted data is valid. Not clearing.", null)
        } else {
            val accountInfo: AppAccountInfo = this.createAccount(userId).info
            accountInfo.clean(this.context)
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    fun createAccount(userId: Int): BaseAccount {
        val info: AppAccountInfo = AccountInfoImpl(this.context, userId)
        val acc: AccountSession = AccountSession(info)
        info.setAccount(acc)
        return acc
    }

    /** The dependency graph registered with [account] (built by [createAccountComponent]), or null. */
    fun componentOf(account: BaseAccount): AccountResolver? = accountStore.resolverOf(account)

    @NonNull
    fun createAccountComponent(account: BaseAccount): AccountResolver {
        val componentProvider: AccountComponentProvider = ServiceLocator.get(context, AccountComponentProvider::class.java)
        return componentProvider.accountComponentFactory.setAccount(account).build()
    }

    /** The active account, or the no-op account when none is active. */
    val activeAccountOrDefault: BaseAccount
        @Synchronized
        get() = getActiveAccount() ?: AccountNoOp.INSTANCE

    @Nullable
    @Synchronized
    fun getAccount(userId: Int): BaseAccount? {
        // An empty map gives null without a lookup.
        if (accounts.size() > 0) {
            return accounts.get(userId)
        } else {
            return null
        }
    }

    @Nullable
    fun getAccountFromIntent(intent: Intent?): BaseAccount? {
        var acct: BaseAccount? = null
        if (intent != null) {
            // Resolution goes through AccountExtras using this manager's accountStore.
            acct = AccountExtras.accountFromIntent(intent, this.accountStore) as BaseAccount?
        }
        return acct
    }

    @Nullable
    fun getAccountFromBundle(bundle: Bundle?): BaseAccount? {
        var result: BaseAccount? = null
        if ((bundle != null) && bundle.containsKey("EXTRA_ACCOUNT_ID")) {
            result = AccountExtras.accountFromBundle(bundle, accountStore) as BaseAccount?
        } else if (bundle != null) {
            if (bundle.containsKey("USER_ID")) {
                result = AppComponents.accountManager().getAccount(bundle.getInt("USER_ID", 0))
            }
            if (result != null) {
                // A counterpart is chosen only for a business user and only when the flag is
                // present; if no counterpart is found, the widget keys are tried next.
                if (result.info.isBusinessUser() && bundle.containsKey("BUSINESS_CONTEXT")) {
                    val isBusinessContext: Boolean = bundle.getBoolean("BUSINESS_CONTEXT", false)
                    if (isBusinessContext) {
                        result = AccountUtils.findBusinessCounterpart(result)
                    } else {
                        result = AccountUtils.findPersonalCounterpart(result)
                    }
                }
            }
            if (result == null) {
                if (!bundle.containsKey("WIDGET_USER_ID")) {
                    return null
                }
                result = AppComponents.accountManager().getAccount(bundle.getInt("WIDGET_USER_ID", 0))
                if (result == null) {
                    return null
                }
                if (result.info.isBusinessUser() && bundle.containsKey("WIDGET_USER_CONTEXT")) {
                    val widgetContexType: Int = bundle.getInt("WIDGET_USER_CONTEXT", 0)
                    // 1 selects the personal side of the account, 2 the business side
                    result = if (widgetContexType == 1) {
                        AccountUtils.findPersonalCounterpart(result)
                    } else if (widgetContexType == 2) {
                        AccountUtils.findBusinessCounterpart(result)
                    } else {
                        // Any other context value keeps the account as found.
                        result
                    }
                }
            }
        }
        return result
    }

    @Nullable
    fun getAccountFromParams(query: AccountQuery?): BaseAccount? {
        return if ((query != null) && query.has("EXTRA_ACCOUNT_ID")) {
            // A missing value reads as 0, which getAccount never maps to an account that
            // addAccount2 accepted.
            val userId: Int = query.getInt("EXTRA_ACCOUNT_ID", 0)
            getAccount(userId)
        } else {
            null
        }
    }

    @NonNull
    fun getAccountOrDefaultFromIntent(intent: Intent?): BaseAccount {
        val passedAccount: BaseAccount? = getAccountFromIntent(intent)
        // Falls back to the active account, or the no-op account when none is active.
        return if (passedAccount != null) passedAccount else this.activeAccountOrDefault
    }

    @Synchronized
    fun getAllAccounts(): Iterable<BaseAccount> {
        // Excludes legacy business entries.
        return getAccounts(true)
    }

    @Synchronized
    fun getAccounts(skipLegacyBusinessAccount: Boolean): Iterable<BaseAccount> {
        return if (skipLegacyBusinessAccount) object : Iterable<BaseAccount> {
            override fun iterator(): Iterator<BaseAccount> {
                return AccountIterator()
            }
        } else accounts
    }

    @NonNull
    @Synchronized
    fun getAccountList(skipLegacyBusinessAccount: Boolean): List<BaseAccount> {
        // Served from the cached snapshot lists, rebuilt only after invalidation.
        val state: AccountState = getAccountState()
        return if (skipLegacyBusinessAccount) state.syncAccountList else state.accountList
    }

    @NonNull
    @Synchronized
    fun getLastActiveAccount(): BaseAccount {
        // Prefers the account store's last entry and falls back to the active account, then the
        // no-op account.
        var current: BaseAccount? = accountStore.getLast() as BaseAccount?
        if (current == null) {
            current = activeAccountOrDefault
        }
        return current
    }

    fun getNextAccount2(current: BaseAccount): BaseAccount {
        // Sorts a copy of all entries, legacy ones included, by ACCOUNT_ORDER and returns the one
        // after current, wrapping around. With 3 entries and current at index 2 it returns index
        // (2+1)%3=0. An unknown current maps to -1, yielding the first entry; an empty list yields
        // the no-op account.
        var index: Int
        var next: BaseAccount
        val accounts: ArrayList<BaseAccount> = ArrayList(this.getAccountList(false))
        val order: Comparator<BaseAccount> = AccountUtils.ACCOUNT_ORDER
        Collections.sort<BaseAccount>(accounts, order)
        index = Collections.binarySearch(accounts, current, order)
        if (index < 0) {
            LOG.debug("getNextAccount(): inputIndex=$index", null)
            index = -1
        }
        next = AccountNoOp.INSTANCE as BaseAccount
        if (!accounts.isEmpty()) {
            next = accounts.get((index + 1) % accounts.size)
        }
        return next
    }

    @Synchronized
    fun hasAccounts(): Boolean {
        return this.accounts.size() > 0
    }

    fun isAccountExtraDifferent(intent: Intent?, account: BaseAccount?): Boolean {
        // True only when the intent carries a non-zero id that differs from the account's
        // effective id; a missing extra or a null argument gives false.
        var result: Boolean = false
        if ((intent != null) && (account != null)) {
            val intentUserId: Int = intent.getIntExtra("EXTRA_ACCOUNT_ID", 0)
            if ((intentUserId != 0) && (AccountUtils.getEffectiveUserId(account) != intentUserId)) {
                result = true
            }
        }
        return result
    }

    @Synchronized
    fun hasMultipleAccounts(): Boolean {
        return accounts.size() > 1
    }

    fun hasMultipleUsers(): Boolean {
        // Two entries form a single user when their keys are k and -k, e.g. -42 and 42; three or
        // more entries always count as multiple users.
        val accountsCount: Int = this.accounts.size()
        return ((accountsCount > 2) || ((accountsCount == 2) && (this.accounts.keyAt(0) != -this.accounts.keyAt(1))))
    }

    /**
     * Whether both a personal and a premium/business account are present.
     */
    @Synchronized
    fun hasPersonalAndBusiness(): Boolean {
        // Both flags come from the cached state built by getAccountState.
        val state: AccountState = getAccountState()
        return state.hasPersonal && state.hasBusiness
    }

    /**
     * Whether the logged-in accounts amount to at most one account that is not a legacy business
     * account; always true when the multi-account restrictions are overridden.
     */
    fun isSinglePersonalAccount(): Boolean {
        if (AppPreferences.Test.OVERRIDE_LOGIN_MULTI_ACCOUNT_RESTRICTIONS.get()) {
            return true
        } else {
            // Filters every stored entry, so a legacy business entry that reports logged in counts
            // toward the total.
            val loginAccounts = accounts.filter { it.isLoggedIn }
            val loginAccountCount: Int = loginAccounts.size
            if (loginAccountCount == 0) {
                return true
            } else if (loginAccountCount > 1) {
                return false
            } else {
                // Exactly one logged-in entry qualifies only when it is not a legacy business
                // account.
                return !isLegacyBusinessAccount(loginAccounts[0])
            }
        }
    }

    // Iterates the accounts, skipping the legacy business entries stored under negative keys
    private inner class AccountIterator: Iterator<BaseAccount> {
        /**
         * Index into the map; the constructor advances it past the negative keys at the start.
         */
        private var index = 0

        init {
            while (this.index < accounts.size() && accounts.keyAt(this.index) < 0) {
                this.index++
            }
        }

        override fun hasNext(): Boolean {
            return this.index < accounts.size()
        }

        override fun next(): BaseAccount {
            // Reads the map directly, so entries added or removed during iteration change what is
            // returned.
            val account = accounts.valueAt(this.index)
            ++this.index
            return account
        }
    }

    /**
     * Built only by getAccountState, which sets both lateinit lists before returning the state.
     */
    private class AccountState {
        var hasPersonal: Boolean = false

        var hasBusiness: Boolean = false

        lateinit var accountList: List<BaseAccount>

        lateinit var syncAccountList: List<BaseAccount>
    }


    // ---- the same accessors under the other names callers use ----

    /** The active account, or the no-op account (same as [activeAccountOrDefault]). */
    val account: BaseAccount
        get() = activeAccountOrDefault

    /**
     * Same value as activeAccountOrDefault.
     */
    val currentAccount: BaseAccount
        get() = activeAccountOrDefault

    /** The active account, or the no-op account (same as [currentAccount]). */
    val active: BaseAccount
        get() = activeAccountOrDefault

    /** Same as [currentAccount], for callers that call it as a function. */
    fun currentAccount(): BaseAccount = activeAccountOrDefault

    /**
     * Same value as activeAccountOrDefault.
     */
    val defaultAccount: BaseAccount
        get() = activeAccountOrDefault

    /** True when an account is active and logged in. */
    val isLoggedIn: Boolean
        get() = getActiveAccount()?.isLoggedIn == true

    /**
     * Checks only non-legacy entries.
     */
    fun isAnyLoggedIn(): Boolean = getAccounts(true).any { it.isLoggedIn }

    fun hasLoggedInAccount(): Boolean = isAnyLoggedIn()

    fun hasAccount(): Boolean = hasActiveAccount()

    /**
     * Excludes legacy business entries, like getAllAccounts.
     */
    fun getAccounts(): Iterable<BaseAccount> = getAccounts(true)

    fun getAccountById(userId: Int): BaseAccount? = getAccount(userId)

    fun getAccountByUserId(userId: Int): BaseAccount? = getAccount(userId)

    /**
     * Each of these intent helpers forwards to addAccountExtraToIntent unchanged.
     */
    fun putAccountInIntent(intent: Intent?, account: BaseAccount?): Intent? = addAccountExtraToIntent(intent, account)

    fun putAccountExtra(intent: Intent?, account: BaseAccount?): Intent? = addAccountExtraToIntent(intent, account)

    fun putAccountInfo(intent: Intent?, account: BaseAccount?): Intent? = addAccountExtraToIntent(intent, account)

    fun addAccountToIntent(intent: Intent?, account: BaseAccount?): Intent? = addAccountExtraToIntent(intent, account)

    fun addAccountTo(intent: Intent?, account: BaseAccount?): Intent? = addAccountExtraToIntent(intent, account)

    fun attachAccount(intent: Intent?, account: BaseAccount?): Intent? = addAccountExtraToIntent(intent, account)

    fun putAccount(intent: Intent?, account: BaseAccount?): Intent? = addAccountExtraToIntent(intent, account)

    /**
     * The putAccount overloads are chosen by the destination type and forward to the matching
     * helper.
     */
    fun putAccount(dest: Bundle?, account: BaseAccount?): Bundle? = addAccountExtraToBundle(dest, account)

    fun putAccount(dest: AccountQuery?, account: BaseAccount?): AccountQuery? = addAccountExtraToParams(dest, account)

    fun createAccountExtras(dest: AccountQuery?, account: BaseAccount?): AccountQuery? = addAccountExtraToParams(dest, account)

    fun accountFromIntent(intent: Intent?): BaseAccount? = getAccountFromIntent(intent)

    /**
     * Events go to observeAccountUpdates subscribers.
     */
    fun notifyAccountChanged(account: BaseAccount) = notifyAccountUpdated(account)

    /** Drops the stored sign-in cookies after the account's token was cleared. */
    fun clearAccountCredentials(account: BaseAccount) {
        // The user id only enters the tag string passed to removeAllCookies.
        AuthCookieManager.removeAllCookies("clearAccountCredentials:" + account.getUserId(), false)
    }

    fun getAccountFromExtras(extras: PersistableBundleCompat?): BaseAccount? =
        if (extras != null && extras.has("EXTRA_ACCOUNT_ID")) getAccount(extras.getInt("EXTRA_ACCOUNT_ID", 0)) else null

    fun accountFromExtras(extras: PersistableBundleCompat?): BaseAccount? = getAccountFromExtras(extras)

    companion object {
        protected val LOG: Logger = Logger.getLogger(AccountManager::class.java)
    }
}

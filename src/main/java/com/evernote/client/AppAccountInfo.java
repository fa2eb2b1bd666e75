package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.ui.helper.SyncStatus;

import app.auth.PhoneNumberInfo;
import app.auth.ServiceLevel;
import membership.AccountLevel;
import app.auth.ShareRecord;
import app.auth.UserRole;

import java.util.List;

import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore;
import com.obnevio.supernote.paywall.model.PaywallInfo;
import usage.UsageState;

/**
 * Base type for the per-account settings and state of one signed-in account; subclasses supply
 * storage for every abstract accessor, and identity rests only on the account number.
 */
public abstract class AppAccountInfo
{
    /**
     * Flag value with no bits set, for callers that pass or compare an int flag word.
     */
    public static final int DEFAULT_FLAG = 0x0;

    /**
     * Subclasses fill and return this from getLoginInfo(); it stays null until they do.
     */
    protected LoginInfo sessionCache = null;

    /**
     * Each entry pairs a type code with a preference key; the same codes recur across these tables
     * (1 on flag-like keys, 2 on counts, 5 on message and list keys, 3 on time-like keys), so new
     * entries should reuse the code of keys with the same kind of value.
     */
    protected static final AppPreferences2.IntStringPair[] upsellPrefs = new AppPreferences2.IntStringPair[]{
            new AppPreferences2.IntStringPair(1, "DESKTOP_UPSELL_CHECK_DONE"),
            new AppPreferences2.IntStringPair(1, "DESKTOP_UPSELL_CHECK_ACTIVE"),
            new AppPreferences2.IntStringPair(1, "DID_DISMISS_NB_SUBSCRIPTION_BANNER"),
            new AppPreferences2.IntStringPair(5, "DISMISSED_NB_REMINDER_DIALOGS_LIST"),
            new AppPreferences2.IntStringPair(1, "SAW_BUSINESS_EMAIL_TOAST"),
            new AppPreferences2.IntStringPair(2, "REFER_A_FRIEND_UPSELL_TIMES"),
            new AppPreferences2.IntStringPair(1, "REFER_A_FRIEND_PREMIUM_LAUNCHED")
    };

    /**
     * Preference keys tied to search indexing state, grouped so they can be handled together per
     * account.
     */
    protected static final AppPreferences2.IntStringPair[] searchPrefs = new AppPreferences2.IntStringPair[]{
            new AppPreferences2.IntStringPair(1, "SEARCH_INDEXED"),
            new AppPreferences2.IntStringPair(1, "SEARCH_INDEXING_IN_PROGRESS"),
            new AppPreferences2.IntStringPair(3, "uploaded")
    };

    /**
     * Preference keys for home screen layout; the collapsed_stacks key carries code 5 like the
     * other list-style keys.
     */
    protected static final AppPreferences2.IntStringPair[] homePrefs = new AppPreferences2.IntStringPair[]{
            new AppPreferences2.IntStringPair(5, "collapsed_stacks"),
            new AppPreferences2.IntStringPair(1, "HOME_ENABLE_PLACES_ITEM"),
            new AppPreferences2.IntStringPair(1, "HOME_ENABLE_DALTETRO_ITEM"),
            new AppPreferences2.IntStringPair(1, "HOME_ENABLE_SNOTE_ITEM"),
            new AppPreferences2.IntStringPair(1, "HOME_ENABLE_MARKET_ITEM"),
            new AppPreferences2.IntStringPair(1, "HOME_ENABLE_EXPLORE_ITEM")
    };

    /**
     * Preference keys holding the last reported sync status; getListViewState and setListViewState
     * are the typed accessors for this state.
     */
    protected static final AppPreferences2.IntStringPair[] syncStatusPrefs = new AppPreferences2.IntStringPair[]{
            new AppPreferences2.IntStringPair(5, "SYNC_STATUS_MSG"),
            new AppPreferences2.IntStringPair(2, "SYNC_STATUS_PROGRESS"),
            new AppPreferences2.IntStringPair(2, "SYNC_STATUSE"),
            new AppPreferences2.IntStringPair(2, "SYNC_STATUS_FLAGS"),
            new AppPreferences2.IntStringPair(5, "SYNC_STATUS_NOTEBOOK")
    };

    /**
     * Key order here follows the parameter order of setNoteStatistics, so the eleventh key, a time
     * value with code 3, lines up with its last argument.
     */
    protected static final AppPreferences2.IntStringPair[] statsPrefs = new AppPreferences2.IntStringPair[]{
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_NOTES"),
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_TAGS"),
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_LINKED_TAGS"),
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_NOTEBOOKS"),
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_LINKED_NOTEBOOKS"),
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_PLACES"),
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_SKITCHES"),
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_BUSINESS_NOTES"),
            new AppPreferences2.IntStringPair(2, "UPDATED_BUSINESS_NOTES"),
            new AppPreferences2.IntStringPair(2, "NUMBER_OF_SHORTCUTS"),
            new AppPreferences2.IntStringPair(3, "LAST_UPDATED_BUSINESS_NOTES_TIME")
    };

    /**
     * Set once after construction through setAccount; getAccount returns null until then even
     * though it is marked non-null.
     */
    private static final logging.Logger2 LOGGER = logging.Logger2.forClass(AppAccountInfo.class);

    private BaseAccount account;

    /**
     * Package-private so only classes in this package can create account info objects.
     */
    AppAccountInfo(int accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    /**
     * Sole basis of equals and hashCode, so two objects for the same account number are equal even
     * when other state differs.
     */
    protected final int accountNumber;

    /** The service level of the synced user (same as {@link #getServiceLevel()}). */
    public ServiceLevel getSyncedUser() {
        return getServiceLevel();
    }

    /** The account's service level (same as {@link #getServiceLevel()}). */
    public ServiceLevel getWorkspace() {
        return getServiceLevel();
    }

    /**
     * The account's service level as LiveData: while observed, it follows writes to the account's
     * preferences and reports the level again after each one.
     */
    public LiveData<ServiceLevel> getWorkspaceLive() {
        return new LiveData<ServiceLevel>(getServiceLevel()) {
            private final OnSharedPreferenceChangeListener listener = (prefs, key) -> postValue(getServiceLevel());

            @Override
            protected void onActive() {
                registerPrefListener(listener);
                setValue(getServiceLevel());
            }

            @Override
            protected void onInactive() {
                unregisterPrefListener(listener);
            }
        };
    }

    /** True while the account holds no auth token (signed out or never signed in). */
    public boolean isNotLoggedIn() {
        String token = getAuthToken();
        return token == null || token.isEmpty();
    }

    /**
     * True when the account hides the note and reminder rows of its tasks (the account
     * preference "task_note_hidden", off unless set).
     */
    public boolean isTaskNoteHidden() {
        SharedPreferences prefs = getSharedPreferences();
        return prefs != null && prefs.getBoolean("task_note_hidden", false);
    }

    /** True while the account can use the service: it is signed in (holds an auth token). */
    public boolean isServiceAvailable() {
        return !isNotLoggedIn();
    }

    /**
     * Whether the account may record super (voice) notes: the account preference
     * "super_note_access", on unless set off.
     */
    public boolean hasSuperNoteAccess() {
        return getSharedPreferences().getBoolean("super_note_access", true);
    }

    /** Whether super (voice) notes are blocked for the account (preference "super_note_blocked"). */
    public boolean isSuperNoteBlocked() {
        return getSharedPreferences().getBoolean("super_note_blocked", false);
    }

    /** The account's own preference file (same as {@link #getSharedPreferences()}). */
    public SharedPreferences getPreferences() {
        return getSharedPreferences();
    }

    /** The number of the account's notes waiting to be uploaded (its dirty notes). */
    public int pendingCount() {
        BaseAccount acc = getAccount();
        return acc == null ? 0 : acc.notes().getUnsyncedNoteCount();
    }

    /**
     * Forgets the sync position: the personal and business update sequence numbers and the last
     * seen update count go back to 0, so the next sync starts from the beginning.
     */
    public void clearSyncState() {
        BaseAccount acc = getAccount();
        if (acc != null) {
            try {
                SyncUsnStore.setUsn(acc, 0);
                SyncUsnStore.setBusinessUsn(acc, 0);
            } catch (Exception e) {
                LOGGER.error("clearSyncState()::error", e);
            }
        }
        setLastSeenUpdateCount(0, true);
    }

    /**
     * Whether the account has notes that could not be synced (value 1, else 0): read from the sync
     * errors table; enabled while the account is signed in.
     */
    public UnsyncedNotesState unsyncedNotesState() {
        return new UnsyncedNotesState(this);
    }

    /** The state behind the "unsynced notes" banner (see {@link #unsyncedNotesState()}). */
    public static final class UnsyncedNotesState {
        private final AppAccountInfo info;

        UnsyncedNotesState(AppAccountInfo info) {
            this.info = info;
        }

        public boolean isEnabled() {
            return !info.isNotLoggedIn() && info.getAccount() != null;
        }

        /** 1 when the sync errors table holds any note of the account, else 0. */
        public int getValue() {
            BaseAccount acc = info.getAccount();
            if (acc == null) {
                return 0;
            }
            android.database.Cursor cursor = null;
            try {
                cursor = acc.getDatabase().getReadableDatabase()
                        .query("sync_errors", new String[] {"guid"}, null, null, null, null, null, "1");
                return cursor != null && cursor.moveToFirst() ? 1 : 0;
            } catch (Exception e) {
                LOGGER.error("unsyncedNotesState()::error", e);
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * When the desktop-install e-mail was sent (ms since the epoch), or null while it has not been
     * sent.
     */
    public Long getDesktopEmailInfo() {
        long sent = getDesktopInstallEmailSent();
        return sent > 0 ? sent : null;
    }

    /**
     * Whether message sync of this account is held back (the account preference
     * "MESSAGE_SYNC_YIELDED"; off unless set): then a newer server message state does not turn the
     * fetch flags on.
     */
    public boolean isYielded() {
        return getSharedPreferences().getBoolean("MESSAGE_SYNC_YIELDED", false);
    }

    /** Records that message threads and/or messages are to be fetched from the service. */
    public void setFetchFlags(boolean fetchThreads, boolean fetchMessages) {
        getSharedPreferences().edit()
                .putBoolean("FETCH_MESSAGE_THREADS", fetchThreads)
                .putBoolean("FETCH_MESSAGES", fetchMessages)
                .apply();
    }

    // ---- other names under which callers read the same values ----

    /** True while the account holds an auth token (the opposite of {@link #isNotLoggedIn()}). */
    public boolean isLoggedIn() {
        return !isNotLoggedIn();
    }

    /** Same as {@link #getUsername()}. */
    public String getUserName() {
        return getUsername();
    }

    /** The user id as text. */
    public String getUserIdString() {
        return Integer.toString(getUserId());
    }

    /** Same as {@link #getDefaultNotebook()}: the guid of the default notebook. */
    public String getDefaultNotebookGuid() {
        return getDefaultNotebook();
    }

    /** Same as {@link #getDefaultBusinessNotebook()}: the guid of the default business notebook. */
    public String getBusinessNotebookGuid() {
        return getDefaultBusinessNotebook();
    }

    /** Same as {@link #getDefaultBusinessNotebook()}. */
    public String getDefaultBusinessNotebookGuid() {
        return getDefaultBusinessNotebook();
    }

    /** Same as {@link #getLocalDefaultNotebook()}. */
    public String getLocalNotebookGuid() {
        return getLocalDefaultNotebook();
    }

    /** Same as {@link #getServiceLevel()}. */
    public ServiceLevel getCurrentServiceLevel() {
        return getServiceLevel();
    }

    /** The user belongs to a business (same as {@link #isBusinessUser()}). */
    public boolean isBusinessAccount() {
        return isBusinessUser();
    }

    /** Same as {@link #isEmailAvailable()}. */
    public boolean hasEmail() {
        return isEmailAvailable();
    }

    /** Same as {@link #isPremiumServiceLevel()}. */
    public boolean isPremium() {
        return isPremiumServiceLevel();
    }

    /** Same as {@link #isPremiumServiceLevel()}. */
    public boolean isPremiumUser() {
        return isPremiumServiceLevel();
    }

    /** Same as {@link #registerPrefListener}. */
    public void registerPreferenceListener(OnSharedPreferenceChangeListener listener) {
        registerPrefListener(listener);
    }

    /** Same as {@link #unregisterPrefListener}. */
    public void unregisterPreferenceListener(OnSharedPreferenceChangeListener listener) {
        unregisterPrefListener(listener);
    }

    /**
     * Whether the account was moved over from the old service (the account preference
     * "ACCOUNT_MIGRATED"): such users confirm their e-mail address instead of verifying it.
     */
    public boolean isMigrated() {
        return getSharedPreferences().getBoolean("ACCOUNT_MIGRATED", false);
    }

    /** The user's key for the publish service: the user id as text. */
    public String getUserKey() {
        return Integer.toString(getUserId());
    }

    /** Same as {@link #getWebPrefixUrl()}: the web API URL prefix of the account's shard. */
    public String getWebApiUrlPrefix() {
        return getWebPrefixUrl();
    }

    /** A sync of this account runs now. */
    public boolean isSyncing() {
        BaseAccount acc = getAccount();
        return acc != null && SyncService.isSyncing(acc);
    }

    /** Premium (or higher) service level, or a business user. */
    public boolean isPremiumOrBusiness() {
        return isPremiumServiceLevel() || isBusinessUser();
    }

    /** The stored paywall info shows the free trial running now. */
    public boolean isOnTrial() {
        PaywallInfo paywall = PaywallInfoStore.getInstance().loadInfo();
        return paywall != null && paywall.getFreeTrialStatus() == UsageState.USING.getCode();
    }

    /** Note history is offered to premium (and higher) and business users. */
    public boolean isNoteVersionEnabled() {
        return isPremiumOrAbove() || isBusinessUser();
    }

    /**
     * Whether the auto-summary of notes is on for the user (the account preference
     * "SUMMARY_FEATURE_ENABLED"; off unless set).
     */
    public boolean isSummaryFeatureEnabled() {
        return getSharedPreferences().getBoolean("SUMMARY_FEATURE_ENABLED", false);
    }

    /** Whether the user may share the note: single-note sharing is on for the account. */
    public boolean canShareNote(String noteGuid) {
        return isNoteSharingEnabled();
    }

    /** Marketing cards may be shown to the account: not to users excluded from promotions (business). */
    public boolean isMarketingEnabled() {
        return !isPromoExcluded();
    }

    /** Whether the account may link a team space: a signed-in personal account. */
    public boolean isEligible() {
        return isServiceAvailable() && !isBusinessUser();
    }

    /**
     * Whether the account's business keeps its users to business notebooks (the account
     * preference "restricted_business", off unless set).
     */
    public boolean isRestrictedBusiness() {
        return getSharedPreferences().getBoolean("restricted_business", false);
    }

    /** Recomputes the stored share of the upload limit that the uploaded bytes use. */
    public void updateUsage() {
        long limit = getUploadLimit();
        setUploadedPercentage(limit > 0 ? (int) Math.min(100, getUploaded() * 100 / limit) : 0);
    }

    /** Whether the user id is this account's user. */
    public boolean isCurrentUser(int userId) {
        return userId == getUserId();
    }

    /** The user id of the account this info belongs to (its account number). */
    public int getUserId() {
        return accountNumber;
    }

    /**
     * True when the account is not offered promo codes: business accounts get their plan from the
     * business, so consumer promotions do not apply to them.
     */
    public boolean isPromoExcluded() {
        return isBusinessUser();
    }

    /** Marketing promotions may be offered to the account (it is not excluded from promotions). */
    public boolean isPromotionEligible() {
        return !isPromoExcluded();
    }

    /**
     * Records on the account that the database upgrade which created the snippets table ran for it
     * (a stored flag, default false).
     */
    public void setReminderFlag(boolean upgraded) {
        getSharedPreferences().edit().putBoolean("REMINDER_FLAG", upgraded).apply();
    }

    /**
     * A notebook of the account was changed locally and will be uploaded: its cached values (share
     * state) are dropped so the next read reflects the change.
     */
    public void onNotebookDirty(String notebookGuid) {
        BaseAccount acc = getAccount();
        if (acc != null) {
            acc.notebooks().evictCache(notebookGuid);
        }
    }

    /** Business cards can be scanned without limit: a premium feature (premium or business). */
    public boolean hasUnlimitedCardScan() {
        return isPremiumOrBusiness();
    }

    /** The account pays for its plan: plus or higher, or a business user. */
    public boolean isPaidAccount() {
        return isPlusOrAbove() || isBusinessUser();
    }

    /** The account this info belongs to is still valid (not invalidated). */
    public boolean isValid() {
        BaseAccount acc = getAccount();
        return acc != null && acc.isValid();
    }

    /** A service URL is known for the account. */
    public boolean hasServiceUrl() {
        String url = getServiceUrl();
        return url != null && !url.isEmpty();
    }

    /** The account's service hosts the getting-started pages (it has a service URL). */
    public boolean hasServiceGettingStarted() {
        return hasServiceUrl();
    }

    /** The account's own help page URL (the account preference "HELP_URL"; null unless set). */
    public String getHelpUrl() {
        return getSharedPreferences().getString("HELP_URL", null);
    }

    /** The account has its own help page URL. */
    public boolean hasCustomHelpUrl() {
        String url = getHelpUrl();
        return url != null && !url.isEmpty();
    }

    /**
     * The current subscription is a yearly one (its SKU is a "..._1year" product).
     */
    public boolean isYearly() {
        String sku = getCurrentSku();
        return sku != null && sku.contains("1year");
    }

    /**
     * The tier/upgrade screen opens the new tier carousel for this account (stored flag, default false).
     */
    public boolean useNewTierCarousel() {
        return getSharedPreferences().getBoolean("USE_NEW_TIER_CAROUSEL", false);
    }

    /**
     * The user was already told that the premium subscription is about to expire (set once so the
     * notice is not repeated).
     */
    public boolean getExpiryFlag() {
        return getSharedPreferences().getBoolean("PREMIUM_EXPIRY_NOTIFIED", false);
    }

    public void setExpiryFlag(boolean notified) {
        getSharedPreferences().edit().putBoolean("PREMIUM_EXPIRY_NOTIFIED", notified).apply();
    }

    /**
     * End time of the account's feature trial (the PDF trial), -1 while it was never started.
     */
    public long getFeatureTrialEnd() {
        return getSharedPreferences().getLong("FEATURE_TRIAL_END", -1L);
    }

    public void setFeatureTrialEnd(long end) {
        getSharedPreferences().edit().putLong("FEATURE_TRIAL_END", end).apply();
    }

    /**
     * Start time of the account's feature trial.
     */
    public void setFeatureTrialStart(long start) {
        getSharedPreferences().edit().putLong("FEATURE_TRIAL_START", start).apply();
    }

    /**
     * When the user object was last refreshed from the service (0 = never).
     */
    public long getLastUserRefreshTime() {
        return getSharedPreferences().getLong("last_user_refresh_time", 0L);
    }

    /**
     * The user object was not refreshed from the service within the last day.
     */
    public boolean isRefreshNeeded() {
        return System.currentTimeMillis() - getLastUserRefreshTime() > android.text.format.DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Drops values cached in memory so the next reads come from the stored preferences.
     */
    public void refresh() {
    }

    /**
     * Until when (ms since epoch) automatic syncs of the account wait after a failed sync; 0 for
     * no wait. Manual syncs ignore it.
     */
    public abstract long getBackoffTime();

    /** Sets (0 clears) the time until which automatic syncs of the account wait. */
    public abstract void setBackoffTime(long time);

    /**
     * Stores in the default shared preferences whether the pro quota reached dialog was shown.
     */
    public static void setProQuotaReachedDialogShown(boolean b) {
        // Written to the app-wide default preferences, not the per-account preferences, so the
        // value is shared by every account; apply() persists asynchronously.
        PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext())
                .edit()
                .putBoolean("PREF_PRO_QUOTA_REACHED_DLG_SHOWN", b)
                .apply();
    }

    /**
     * Package-private and final so the owning account can only be attached from this package and
     * subclasses cannot change how it is stored.
     */
    final void setAccount(@NonNull final BaseAccount account) {
        this.account = account;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so two different subclasses with the same account
        // number are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        return accountNumber == ((AppAccountInfo) o).accountNumber;
    }

    /**
     * Consistent with equals, which compares only the account number.
     */
    public int hashCode() {
        return accountNumber;
    }

    @NonNull
    public final BaseAccount getAccount() {
        return account;
    }

    public final int getAccountNumber() {
        return accountNumber;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Uses the platform line separator so each pair lands on its own line in logs.
        final String newLine = System.getProperty("line.separator");
        sb.append("AppAccountInfo {");
        sb.append(newLine);
        // Content comes entirely from the subclass's getAccountInfoPairs, so anything sensitive it
        // returns will show up in this string.
        for (Pair<String, String> pair : getAccountInfoPairs()) {
            sb.append("  ");
            sb.append(pair.first).append("=").append(pair.second);
            sb.append(newLine);
        }
        sb.append("}");
        return sb.toString();
    }

    public abstract int getBusinessRole();

    public abstract int getTagCount();

    public abstract String getUsername();

    public abstract void registerPrefListener(OnSharedPreferenceChangeListener listener);

    public abstract void setGcmRegIdSentToServer(String registrationId);

    public abstract void setAccountExpiredTime(long expired);

    public abstract void setPswdEnforcementEnabled(boolean passwdEnforcementEnabled);

    public abstract String getBizShardId();

    public abstract String getOneClickSetPasswordUrl();

    public abstract String getUtilityApiUrl();

    public abstract String getCommunicationEngineUrl();

    public abstract void setCommunicationEngineUrl(String url, boolean commit);

    public abstract void setGcmSharedSecret(byte[] secret);

    public abstract void setUserPremiumStatus(int status, boolean commit);

    public abstract void setPswdEnforcementEnabled(boolean passwdEnforcementEnabled, boolean commit);

    public abstract long getBizUploadedSize();

    public abstract long getSnoteUploadBlockedUntil();

    public abstract String getWebPrefixUrl();

    public abstract void setCreatedTime(long createdTime, boolean save);

    public abstract void setGiftSubscriptionEnabled(boolean giftSubscriptionEnabled, boolean commit);

    public abstract void setPremiumStatus(String value);

    public abstract void setShortcutsLastLocalUpdatedTime(long time);

    public abstract String getBusinessUserEmail();

    public abstract long getSnoteUploadBlockedUntil(String user);

    public abstract String getWebUiUrl();

    public abstract void setAuthFailureMsg(String message);

    public abstract void setGoogleDriveAccount(String account);

    public abstract void setPremiumPeriod(long start, long stop);

    public abstract void setShortcutsLastLocalUpdatedTime(long time, boolean commit);

    public abstract int getBizVaultUserId();

    public abstract String getPassword();

    public abstract String getWorkspaceDashboardUrl();

    public abstract void setAuthToken(String authToken);

    public abstract void setHasWorkChats(boolean value);

    public abstract void setPremiumPeriod(long start, long stop, boolean commit);

    public abstract void setPrivilege(int privilege, boolean commit);

    public abstract String getBizWebApiPrefix();

    public abstract long getAccountPrefValue();

    public abstract boolean isPremiumStatusNone();

    public abstract void setAuthToken(String authToken, boolean commit);

    public abstract void setHasWorkChats(boolean value, boolean commit);

    public abstract void setPremiumUpgradeTime(long time, boolean commit);

    public abstract void setUserStoreUrl(String url);

    public abstract String getCardscanUrl();

    public abstract long getPhotoLastUpdated();

    public abstract boolean isBusinessLoggedInSSODone();

    public abstract void setAvailablePoints(int points, boolean commit);

    public abstract void setIncentiveName(String name);

    public abstract void setLastServiceLevel(ServiceLevel serviceLevel, boolean commit);

    public abstract void setUserStoreUrl(String url, boolean commit);

    public abstract String getCollapsedStacks();

    public abstract String getPhotoUrl();

    public abstract boolean isBusinessLoggedEnableSSO();

    public abstract void setProfileUpdateVersion(int version, boolean commit);

    public abstract void setAutoIncentive(boolean autoIncentive);

    public abstract void setTimezone(String timezone);

    public abstract String getDrasaNexUrl();

    public abstract int getPreferencesUsn();

    public abstract boolean isChinaRegion();

    public abstract void setProfileName(String profileName, boolean commit);

    public abstract void setBusinessSSOEnable(boolean enableSSO);

    public abstract void setReferAFriendUpsellTimes(int times);

    public abstract void setTimezone(String timezone, boolean commit);

    public abstract int getUserDevicesUsed();

    public abstract SharedPreferences getSharedPreferences();

    public abstract boolean hasDrasaNexUrl();

    public abstract void setBootstrapServer(String serverUrl, int port, boolean commit);

    public abstract void setDbCreated(boolean dbCreated);

    public abstract void addDismissedNotebookReminderDialogs(String... notebookIds);

    public abstract void setWebSocketUrl(String url, boolean commit);

    public abstract String getCurrentSku();

    public abstract String getCommerceService();

    public abstract boolean isDatabaseCreated();

    public abstract void setBusinessEnabledSSODone(boolean enableSSODone);

    public abstract void setDbCreated(boolean dbCreated, boolean commit);

    public abstract void setResourceSizeMax(long resourceSizeMax);

    public abstract void setUsername(String name, boolean commit);

    public abstract String getDefaultBusinessCardNotebook();

    public abstract long getAccountExpiredTime();

    public abstract boolean isDesktopUpsellCheckDone();

    public abstract void setBusinessId(int businessId);

    public abstract void setGnomeActive(boolean active, boolean commit);

    public abstract void setServiceHost(String host, boolean commit);

    public abstract void setLastUsnChange(long time);

    public abstract String getDefaultBusinessNotebook();

    public abstract long getPremiumStop();

    public abstract boolean isEmailVerified();

    public abstract void setBusinessId(int businessId, boolean commit);

    public abstract void setGnomeWarmingPeriod(boolean warmingPeriod, boolean commit);

    public abstract void setServiceLevel(ServiceLevel serviceLevel, boolean commit);

    public abstract void setUtilityApiUrl(String url);

    public abstract String getDefaultNotebookForAccount();

    public abstract long getPremiumUpgradeTime();

    public abstract boolean isUserBusinessId4();

    public abstract void setBusinessName(String businessName, boolean commit);

    public abstract void setPremiumGroupMember(boolean member, boolean commit);

    public abstract void setServiceUrl(String url, boolean commit);

    public abstract void setUtilityApiUrl(String url, boolean commit);

    public abstract String getDefaultNotebook();

    public abstract ServiceLevel getPreviousServiceLevel();

    public abstract boolean isExistingUser();

    public abstract void setBizNoteStoreUrl(String url);

    public abstract void setPremiumGroupOwner(boolean owner, boolean commit);

    public abstract void setSetupInProgress(boolean inProgress);

    public abstract void setWebPrefixUrl(String url, boolean commit);

    public abstract long getDesktopInstallEmailSent();

    public abstract List<Pair<String, String>> getAccountInfoPairs();

    public abstract boolean hasOneTimeTask(AppAccountInfo.OneTimeTask task);

    public abstract void setLastUpdatedBusinessNotesTime(long time);

    public abstract void setSearchIndexed(boolean indexed);

    public abstract void setSetupResult(boolean success);

    public abstract void setWebUiUrl(String url, boolean commit);

    public abstract long getDesktopUpsellResellDate();

    public abstract long getResourceSizeMax();

    public abstract boolean isHomeExploreItemEnabled();

    public abstract void setBusinessRole(UserRole role);

    public abstract void setSearchIndexingInProgress(boolean inProgress);

    public abstract void setShardId(String shardId, boolean commit);

    public abstract void setWorkspaceDashboardUrl(String url, boolean commit);

    public abstract String getDisplayUsername();

    public abstract String getServiceHost();

    public abstract boolean hasDisplayUsername();

    public abstract void setBizShardId(String shardId);

    public abstract void setShortcutsCollapsed(boolean collapsed);

    public abstract void setShouldMigrateThumbnails(boolean shouldMigrate);

    public abstract void setPremiumAmazonRecurring(boolean recurring, boolean commit);

    public abstract long getLastEmailConfirm();

    public abstract ServiceLevel getServiceLevel();

    public abstract boolean isNoteSharingEnabled();

    public abstract void setBizUploadedSize(long size);

    public abstract void setPremiumRecurring(boolean recurring, boolean commit);

    public abstract void setSponsoredAccountsEnabled(boolean sponsoredAccountsEnabled, boolean commit);

    public abstract void setPremiumPaypalRecurring(boolean recurring, boolean commit);

    public abstract String getEmailGateway();

    public abstract int getServiceLevelColor();

    public abstract boolean isNotebookSharingEnabled();

    public abstract void setBusinessUserEmail(String email, boolean commit);

    public abstract void setLastAccountState(int state, boolean commit);

    public abstract void setSubscriptionCancellationPending(boolean pending, boolean commit);

    public abstract void unregisterPrefListener(OnSharedPreferenceChangeListener listener);

    public abstract String getGcmRegistrationId(int appVersion);

    public abstract String getUpgradeLabel();

    public abstract boolean isUploadOver50();

    public abstract void setBizVaultUserId(int userId);

    public abstract void setLastDbFilePath(String path);

    public abstract void setSubscriptionExpirationDate(long date, boolean commit);

    public abstract String getGcmRegIdSentToServer();

    public abstract String getServiceUrl();

    public abstract boolean isUploadOver75();

    public abstract void setBizWebApiPrefix(String prefix);

    public abstract void setLastDbFilePath(String path, boolean commit);

    public abstract void setValidUntil(long validUntil, boolean commit);

    public abstract byte[] getGcmSharedSecret();

    public abstract long getSetupInProgressTime();

    public abstract boolean isUploadOver95();

    public abstract void setCanAccessBusiness(boolean canAccess);

    public abstract void setLastDbFilePathAndCommit(String path);

    public abstract void setSupportUrl(String url, boolean commit);

    public abstract String getGoogleDriveAccount();

    public abstract String getShardId();

    public abstract boolean hasOneClickSetPasswordUrl();

    public abstract void setCanPurchasePlus(boolean canPurchase, boolean commit);

    public abstract void setLastPurchaseCompleted(long time);

    public abstract void setSyncStatus(SyncStatus status);

    public abstract boolean hasWorkChats();

    public abstract long getSubscriptionExpirationDate();

    public abstract boolean isPayingUser();

    public abstract void setCanPurchasePremium(boolean canPurchase, boolean commit);

    public abstract void setLastPurchaseCompleted(long time, boolean commit);

    public abstract void setTaskLastSyncTime(long time);

    public abstract String getIncentiveName();

    public abstract long getValidUntil();

    public abstract boolean isActiveRecurring();

    public abstract void setCanPurchasePro(boolean canPurchase, boolean commit);

    public abstract void setLastSeenUpdateCount(int count, boolean commit);

    public abstract void clearTspSetup();

    public abstract boolean isReminderEmailDigestsEnabled();

    public abstract boolean isAutoIncentive();

    public abstract String getSupportUrl();

    public abstract boolean isNotebookReminderDialogDismissed(String notebookId);

    public abstract void setDesktopUpsellCheckActive(boolean active);

    public abstract void setLastServerAccountInfoTimestamp(long timestamp, boolean commit);

    public abstract void setTspSetupStarted();

    public abstract boolean hasShortcutsLocalUpdate();

    public abstract int getLastAccountState();

    public abstract SyncStatus getSyncStatus();

    public abstract boolean isSearchIndexed();

    public abstract void setCardscanUrl(String url, boolean commit);

    public abstract void setLastUserObjectSyncTime(long time);

    public abstract void setLastPayType(int payTypeCode);

    public abstract boolean canAccessBusiness();

    public abstract String getLastDbFilePath();

    public abstract long getTaskLastSyncTime();

    public abstract boolean isSearchIndexingInProgress();

    public abstract void setCollapsedStacks(String stacks);

    public abstract void setLastUserRefreshTime(long time, boolean commit);

    public abstract void setLatestRecurringType(int type);

    public abstract boolean canPurchaseUpgrade();

    public abstract long getLastPurchaseCompleted();

    /**
     * The code (PayType.payType()) of the last pay type the account used, or {@link #NO_PAY_TYPE}
     * when none was stored (then ALIPAY_APP_RECURRING is meant).
     */
    public abstract int getLastPayType();

    /** {@link #getLastPayType()} when no pay type was stored. */
    public static final int NO_PAY_TYPE = -1;

    public abstract boolean hasServiceLevel();

    public abstract void setDrasaNexUrl(String url, boolean commit);

    public abstract void setLocalDefaultBusinessNotebook(String notebook);

    public abstract void setSubscriptionRecurring(boolean recurring);

    public abstract boolean canPurchasePlus();

    public abstract long getLastServerAccountInfoTimestamp();

    public abstract int getLatestRecurringType();

    public abstract boolean getSetupResult();

    public abstract void setUserDevicesUsed(int devicesUsed, boolean commit);

    public abstract void setLocalDefaultNotebook(String notebook);

    public abstract void setTimeServiceLevel(AccountLevel level);

    public abstract boolean canPurchasePremium();

    public abstract long getLastUserObjectSyncTime();

    public abstract boolean isSubscriptionRecurring();

    public abstract boolean isShortcutsCollapsed();

    public abstract void setCurrentSku(String sku, boolean commit);

    public abstract void setMarketingUrl(String url, boolean commit);

    public abstract void setVipExpireAt(long time);

    public abstract boolean canPurchasePro();

    public abstract long getCurrentStorageUsed();

    public abstract AccountLevel getTimeServiceLevel();

    public abstract boolean isSubscriptionCancellationPending();

    public abstract void setDefaultBusinessCardNotebook(String notebook);

    public abstract void setMaterialSizeMax(long size, boolean commit);

    public abstract void setVipSource(int source);

    public abstract boolean isDesktopUpsellCheckActive();

    public abstract String getLocalDefaultBusinessNotebook();

    public abstract LiveData<AccountLevel> getTimeServiceLevelLiveData();

    public abstract void setPremiumPending(boolean pending, boolean commit);

    public abstract void setDefaultBusinessNotebook(String notebook);

    public abstract void setMessageStoreUrl(String url, boolean commit);

    public abstract void setTwitterEnabled(boolean twitterEnabled, boolean commit);

    public abstract void clean(Context context);

    public abstract String getLocalDefaultNotebook();

    public abstract long getVipExpireAt();

    public abstract boolean isPremiumPending();

    public abstract void setDefaultNotebook(String notebook);

    public abstract void setPremiumExpiration(long expiration, boolean commit);

    public abstract void setUpdatedBusinessNotes(int count);

    public abstract void clearAuthToken();

    public abstract long getLoginDate();

    public abstract int getVipSource();

    public abstract boolean isPremiumRecurring();

    public abstract void setDefaultNotebook(String notebook, boolean commit);

    public abstract void setNoteResourceCountMax(int max, boolean commit);

    public abstract void setUploadLimitEnd(long end, boolean commit);

    public abstract void clearOneTimeTask(AppAccountInfo.OneTimeTask task);

    public abstract LoginInfo getLoginInfo();

    public abstract long getUploadLimitEnd();

    public abstract boolean isTspSetupPending();

    public abstract void setDesktopInstallEmailSent(long time);

    public abstract void setNoteSharingEnabled(boolean noteSharingEnable, boolean commit);

    public abstract void setUploadLimit(long limit);

    public abstract void clearPassword();

    public abstract String getMarketingUrl();

    public abstract long getUploadLimit();

    public abstract boolean isTspSetupStarted();

    public abstract void setDesktopUpsellResellDate(long date);

    public abstract void setMaxNoteContentStoredSize(long maxNoteContentStoredSize);

    public abstract void setUploadLimit(long limit, boolean commit);

    public abstract void clearPreferencesSyncState();

    public abstract long getMaterialSizeMax();

    public abstract long getUploaded();

    public abstract boolean canUpgrade();

    public abstract void setDesktopUpsellCheckDone(boolean done);

    public abstract void setNotebookSharingEnabled(boolean notebookSharingEnable, boolean commit);

    public abstract void setUploadedPercentage(int percentage);

    public abstract boolean isShortcutsViewed();

    public abstract String getMessageStoreUrl();

    public abstract int getAdvertisedDeviceLimit();

    public abstract boolean isBusinessUser();

    public abstract void setDisplayUsername(String displayName);

    public abstract void setNoteStoreUrl(String url);

    public abstract void setUploadedPercentage(int percentage, boolean commit);

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract boolean isUserBusinessId(int businessId);

    public abstract void setDisplayUsername(String displayName, boolean commit);

    public abstract void setNoteStoreUrl(String url, boolean commit);

    public abstract void setUploaded(long uploaded);

    public abstract long getAccountCreatedDate();

    public abstract long getPremiumExpiration();

    public abstract String getServiceEmail();

    public abstract boolean isBusinessServiceLevel();

    public abstract void setLastEmailConfirm(long time);

    public abstract void setShortcutCount(int count);

    public abstract void setAddedShortcut();

    public abstract String getAuthFailureMsg();

    public abstract ServiceLevel getNextServiceLevel();

    public abstract boolean isBusinessOrPro();

    public abstract void setEmailVerified(boolean verified);

    public abstract void setOneClickAccountCreationDate(long date);

    public abstract void setAdvertisedDeviceLimit(int limit, boolean commit);

    public abstract String getAuthToken();

    public abstract long getNoteSizeMax();

    public abstract int getLinkedNotebookMax();

    public abstract boolean isEmailAvailable();

    public abstract void setEmailVerified(boolean verified, boolean commit);

    public abstract void setOneClickSetPasswordUrl(String url);

    public abstract void setEmail(String email, boolean commit);

    public abstract int getProfileUpdateVersion();

    public abstract String getNoteStoreUrl();

    public abstract String getBoundMobile();

    public abstract boolean hasBusinessWithoutBusinessLevel();

    public abstract boolean applyShareRecord(ShareRecord sn, boolean commit);

    public abstract void setSnoteUploadBlockedUntil(long time);

    public abstract void setEmailAvailable(boolean available);

    public abstract String getProfileName();

    public abstract int getCountByKey(String key);

    public abstract int getNoteResourceCountMax();

    public abstract boolean isPlusServiceLevel();

    public abstract void setReminderEmailDigests(boolean enabled, boolean commit);

    public abstract void setSnoteUploadBlockedUntil(String user, long time);

    public abstract void setServiceEmail(String email, boolean commit);

    public abstract int getServerPort();

    public abstract int getLinkedNotebookCount();

    public abstract String getUserNotebook();

    public abstract boolean isPlusOrAbove();

    public abstract void setEmailGateway(String gateway, boolean commit);

    public abstract void setAccountPrefValue(long value);

    public abstract void setUserId(int id, boolean commit);

    public abstract String getServerUrl();

    public abstract int getLinkedTagCount();

    public abstract int getNotebookMax();

    public abstract boolean isPremiumServiceLevel();

    public abstract void setEncryptedPassword(String password);

    public abstract void setPhotoLastUpdated(long time, boolean commit);

    public abstract void setLinkNotebooksMax(int notebookMaxNumber, boolean commit);

    public abstract int getBusinessId();

    public abstract int getNotebookCount();

    public abstract long getShortcutsLastLocalUpdatedTime();

    public abstract boolean isPremiumOrAbove();

    public abstract void setCounts(int notes, int businessNotes, int places, int tags, int linkedTags, int notebooks, int linkedNotebooks, int skitches, int snotes, int shortcuts, int qmemoNotes);

    public abstract void setPhotoUrl(String photoUrl, boolean commit);

    public abstract void setMailLimitDaily(int limit, boolean commit);

    public abstract String getBusinessName();

    public abstract int getNoteCount();

    public abstract String getUserStoreUrl();

    public abstract boolean isProServiceLevel();

    public abstract void setFacebookEnabled(boolean facebookEnable, boolean commit);

    public abstract void setPreferencesUsn(int usn);

    public abstract void setBoundMobile(PhoneNumberInfo info);

    public abstract String getBizNoteStoreUrl();

    public abstract int getPlaceCount();

    public abstract String getTimezone();

    public abstract boolean matchesUserServiceLevel(String sku);

    public abstract void markOneTimeTaskDone(AppAccountInfo.OneTimeTask task);

    public abstract void setPreferencesUsn(int usn, boolean commit);

    public abstract void setUserNotebook(String notebook);

    public abstract long getLastUpdatedBusinessNotesTime();

    public abstract int getShortcutCount();

    public abstract String getWebSocketUrl();

    public abstract void applyChanges();

    public abstract void setGcmRegistrationId(String registrationId, int appVersion);

    public abstract void setCommerceService(String service, boolean commit);

    public abstract void setNotebookMax(int notebookNumber, boolean commit);


    /**
     * One-shot tasks recorded per account through addOneTimeTask, hasOneTimeTask and
     * removeOneTimeTask.
     */
    public static enum OneTimeTask
    {
        /**
         * The string passed to each constant is its stored preference key, so renaming a constant
         * is fine but changing a string loses any record already saved under it.
         */
        EMPTY_TRASH("EMPTY_TRASH")
        , SYNC_LINKED_NOTEBOOKS("sync_linked_notebooks")
        , SYNC_BUSINESS_NOTEBOOKS("sync_business_notebooks")
        , MOVE_SNIPPET_TO_DB("move_snippet_to_db")
        , RUN_HOTFIX_FOR_MISSING_SHAREKEY("run_hotfix_for_missing_sharekey")
        , SYNC_SAVED_SEARCHES("sync_saved_searches")
        , BIZ_SYNC_UPGRADE_V_583("BIZ_SYNC_UPGRADE_V_583");

        public String getPrefString()
        {
            return prefString;
        }

        final String prefString;

        OneTimeTask(String prefString)
        {
            this.prefString = prefString;
        }
    }
}

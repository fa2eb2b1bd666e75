package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.ui.helper.SyncStatus;

import billing.PayType;
import app.auth.PhoneNumberInfo;
import model.ServiceLevel;
import app.auth.ShareRecord;
import app.auth.UserRole;
import session.AccountSession;
import state.AccountState;

import java.util.List;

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
     * Subclasses fill and return this from getSessionCache(); it stays null until they do.
     */
    protected AccountSession sessionCache = null;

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
    private Account account;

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
    final void setAccount(@NonNull final Account account) {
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
    public final Account getAccount() {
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

    public abstract int getEditMode();

    public abstract int getWidth();

    @NonNull
    public abstract String getGuid();

    public abstract void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract void setHistoryItem(String item);

    public abstract void setLastSyncTime(long timeMillis);

    public abstract void setSyncEnabled(boolean enabled);

    public abstract String getIdentifier();

    public abstract String getFilterName();

    public abstract String getDefaultNotebook();

    public abstract void setCachedBytes(byte[] bytes);

    public abstract void setWindowState(int state, boolean persist);

    public abstract void setMergeFlags(boolean merge, boolean persist);

    public abstract long getCreatedTime();

    public abstract long getFolderTime();

    public abstract String getKeyName();

    public abstract void setFetchTime(long time, boolean persist);

    public abstract void setKeyFlags(boolean flag, boolean persist);

    public abstract void setDefaultNotebook(String guid);

    public abstract void setCheckTime(long time);

    public abstract String getEmail();

    public abstract long getDateLong(String key);

    public abstract String getFirstName();

    public abstract void setGroupName(String name);

    public abstract void setClientName(String name);

    public abstract void setDateRange(long startDate, long endDate);

    public abstract void setValueTime(long time, boolean persist);

    public abstract int getBatchSize();

    public abstract String getCategory();

    public abstract String getLabel();

    public abstract void setFontName(String name);

    public abstract void setWifiFlag(boolean flag);

    public abstract void setExpiryRange(long startTime, long endTime, boolean allowExpiry);

    public abstract void setHeaderSize(int size, boolean persist);

    public abstract String getDisplayName();

    public abstract long getCacheTime();

    public abstract boolean isCached();

    public abstract void setFolderName(String name, boolean persist);

    public abstract void setRetryFlags(boolean flag, boolean persist);

    public abstract void setAliasTime(long time, boolean persist);

    public abstract void setEmail(String email);

    @NonNull
    public abstract String getAuthToken();

    public abstract long getLoginTime();

    public abstract boolean isTouched();

    public abstract void setQueryCount(int count, boolean persist);

    public abstract void setEntryValue(String value);

    public abstract void setGroupUser(ServiceLevel serviceLevel, boolean persist);

    public abstract void setFormatValue(String value, boolean persist);

    public abstract String getName();

    public abstract String getPageName();

    public abstract boolean isEnabled();

    public abstract void setNotifyCount(int count, boolean persist);

    public abstract void setPinned(boolean pinned);

    public abstract void setNoteName(String name);

    public abstract String getKey();

    public abstract int getPageIndex();

    public abstract boolean isVisible();

    abstract protected void onIndexChanged(String identifier, boolean listen);

    public abstract void setQuotaFlag(boolean flag);

    public abstract void setType(int type);

    public abstract void setGeneralValue(String value, boolean persist);

    public abstract int getTimeout();

    @Nullable
    public abstract SharedPreferences getSharedPreferences();

    public abstract boolean isBlocked();

    public abstract void setJoinState(String key, int value, boolean persist);

    public abstract void setPremiumFlag(boolean premium);

    public abstract void setJoinedKeys(String... joinedKeys);

    public abstract void setDescription(String description, boolean persist);

    public abstract String getToken();

    public abstract String getQueryText();

    public abstract boolean isQueued();

    public abstract void setJournaled(boolean journaled);

    public abstract void setHeaderFlags(boolean flag, boolean persist);

    public abstract void setFileTime(long time);

    public abstract void setTitleValue(String value, boolean persist);

    public abstract String getCookie();

    public abstract long getPeriod();

    public abstract boolean isRetrying();

    public abstract void setScrollPos(int position);

    public abstract void setMarkFlags(boolean flag, boolean persist);

    public abstract void setBlockedValue(String value, boolean persist);

    public abstract void setQueryTime(long time);

    public abstract String getMessage();

    public abstract long getPosition();

    public abstract boolean isExpanded();

    public abstract void setMenuState(int state, boolean persist);

    public abstract void setNotifyFlags(boolean flag, boolean persist);

    public abstract void setMemberUser(ServiceLevel serviceLevel, boolean persist);

    public abstract void setDeviceName(String name);

    public abstract String getOwner();

    public abstract long getRetryTime();

    public abstract boolean isRunning();

    public abstract void setFilterName(String name, boolean persist);

    public abstract void setExpandFlags(boolean flag, boolean persist);

    public abstract void setTypeValue(String value, boolean persist);

    public abstract void setNoteTitle(String title, boolean persist);

    public abstract String getHomeNotebook();

    public abstract ServiceLevel getOwnerUser();

    public abstract boolean isLocked();

    public abstract void setUserName(String name);

    public abstract void setHiddenFlags(boolean flag, boolean persist);

    public abstract void setStartedFlag(boolean started);

    public abstract void setQuickNote(String value, boolean persist);

    public abstract long getExpiry();

    public abstract List<Pair<String, String>> getAccountInfoPairs();

    public abstract boolean hasOneTimeTask(@NonNull OneTimeTask task);

    public abstract void setPositionTime(long time);

    public abstract void setIndexEnabled(boolean enabled);

    public abstract void setCollapsedFlag(boolean collapsed);

    public abstract void setWidgetValue(String value, boolean persist);

    public abstract long getDepth();

    public abstract long getLoadTime();

    public abstract boolean isHidden();

    public abstract void setUserRole(UserRole userRole);

    public abstract void setMarkedFlag(boolean marked);

    public abstract void setNoteValue(String value, boolean persist);

    public abstract void setQueryValue(String query, boolean persist);

    public abstract String getRealm();

    public abstract String getRealmName();

    public abstract boolean isIndexed();

    public abstract void setRefreshToken(String token);

    public abstract void setAliasEnabled(boolean enabled);

    public abstract void setQueuedFlag(boolean queued);

    public abstract void setLockFlags(boolean flag, boolean persist);

    public abstract long getQuota();

    @NonNull
    public abstract ServiceLevel getServiceLevel();

    public abstract boolean isQuotaReached();

    public abstract void setLoginTime(long loginTime);

    public abstract void setOfflineFlags(boolean flag, boolean persist);

    public abstract void setUserFlags(boolean flag, boolean persist);

    public abstract void setYieldFlags(boolean flag, boolean persist);

    public abstract String getBusinessUrl();

    public abstract int getIndexCount();

    public abstract boolean isDeleted();

    public abstract void setNotebookName(String name, boolean persist);

    public abstract void setEditFlag(int flag, boolean persist);

    public abstract void setQueueFlags(boolean flag, boolean persist);

    public abstract void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    public abstract String getUrlAt(int index);

    public abstract String getBusinessName();

    public abstract boolean isSynced();

    public abstract void setPageIndex(int index);

    public abstract void setNotebookValue(String value);

    public abstract void setUpdateTime(long time, boolean persist);

    public abstract String getVersion();

    public abstract String getHeaderText();

    public abstract boolean isSorted();

    public abstract void setOwnerName(String name);

    public abstract void setOrderValue(String value, boolean persist);

    public abstract void setJobTime(long time, boolean persist);

    public abstract byte[] getCachedBytes();

    public abstract long getQuotaRemaining();

    public abstract boolean isGrouped();

    public abstract void setExpiryFlag(boolean flag);

    public abstract void setYear(String year);

    public abstract void setJobName(String name, boolean persist);

    public abstract String getNotebookValue();

    public abstract String getZoneOffset();

    public abstract boolean isSyncing();

    public abstract void setCompactFlags(boolean flag, boolean persist);

    public abstract void setQuota(long quota);

    public abstract void setListViewState(@NonNull SyncStatus status);

    public abstract boolean isMigrated();

    public abstract long getMillis();

    public abstract boolean isBusy();

    public abstract void setShareFlags(boolean flag, boolean persist);

    public abstract void setCacheDuration(long duration, boolean persist);

    public abstract void setUploadTime(long time);

    public abstract String getZone();

    public abstract long getLastSync();

    public abstract boolean isReadOnly();

    public abstract void setRoleFlags(boolean flag, boolean persist);

    public abstract void setUserLimit(int limit, boolean persist);

    public abstract void clearAlias();

    public abstract boolean isFull();

    public abstract boolean isOffline();

    public abstract String getXmlValue();

    public abstract boolean hasAlias(String alias);

    public abstract void setHintShown(boolean shown);

    public abstract void setDateValue(long time, boolean persist);

    public abstract void clearZones();

    public abstract boolean isKeysValid();

    public abstract int getViewCount();

    @NonNull
    public abstract SyncStatus getListViewState();

    public abstract boolean isWritable();

    public abstract void setLocale(String locale, boolean persist);

    public abstract void setSyncCount(long count);

    public abstract void setPayType(PayType payType);

    public abstract boolean isActive();

    public abstract String getOptionValue();

    public abstract long getMaxItems();

    public abstract boolean isStarted();

    public abstract void setDefaultValue(String value);

    public abstract void setIntervalTime(long intervalTime, boolean persist);

    public abstract void setCacheLimit(int limit);

    public abstract boolean isAvailable();

    public abstract long getInitTime();

    public abstract PayType getPayType();

    public abstract boolean isFrozen();

    public abstract void setOverrideValue(String value, boolean persist);

    public abstract void setYears(String years);

    public abstract void setDirtyFlag(boolean dirty);

    public abstract boolean isLoggedIn();

    public abstract long getJitterTime();

    public abstract int getTagCount();

    public abstract boolean isValid();

    public abstract void setZone(int zone, boolean persist);

    public abstract void setSyncUrl(String syncUrl);

    public abstract void setAccountState(AccountState state);

    public abstract boolean isFirstRun();

    public abstract long getAliasCount();

    public abstract boolean isCollapsed();

    public abstract boolean isJournalValid();

    public abstract void setKeyValue(String value, boolean persist);

    public abstract void setJumpTarget(String target, boolean persist);

    public abstract void setStartTime(long time);

    public abstract boolean isJournalEnabled();

    /**
     * May block on I/O, so it must not run on the main thread; callers must handle the checked
     * exception.
     */
    @WorkerThread
    public abstract long getSize() throws Exception;

    @NonNull
    public abstract AccountState getAccountState();

    public abstract boolean isYearly();

    public abstract void setAccountLabel(String label);

    public abstract void setLoadedTime(long time, boolean persist);

    public abstract void setLayoutMode(int layoutMode);

    public abstract boolean isTrusted();

    public abstract String getSyncUrl();

    /**
     * Observable form of getAccountState for lifecycle-aware observers.
     */
    @NonNull
    public abstract LiveData<AccountState> getAccountStateLiveData();

    public abstract void setSearchFlags(boolean flag, boolean persist);

    public abstract void setZoneName(String name);

    public abstract void setVisibilityValue(String value, boolean persist);

    public abstract void setZoneFlags(boolean flag, boolean persist);

    /**
     * Called with a context to set up subclass storage before the accessors are used.
     */
    protected abstract void initialize(Context context);

    public abstract String getStatusText();

    public abstract long getKeyTime();

    public abstract boolean isGranted();

    public abstract void setBusinessUrl(String url);

    public abstract void setVaultTime(long time, boolean persist);

    public abstract void setUploadLimit(int limit);

    public abstract void refresh();

    public abstract long getLabelTimespan();

    public abstract int getJournalLength();

    public abstract boolean isGlobalSearch();

    public abstract void setUploadName(String name, boolean persist);

    public abstract void setIntFlag(int flags, boolean persist);

    public abstract void setCreatedTime(long createdTime, boolean persist);

    public abstract void removeOneTimeTask(@NonNull OneTimeTask task);

    public abstract AccountSession getSessionCache();

    public abstract long getUpdateTime();

    public abstract boolean isWifiOnly();

    public abstract void setCountLimit(long count);

    public abstract void setFetchFlags(boolean flag, boolean persist);

    public abstract void setKeyTime(long time);

    public abstract void reset();

    @NonNull
    public abstract String getAccountName();

    public abstract long getNoteCount();

    public abstract boolean isFavorite();

    public abstract void setLoadDuration(long duration);

    public abstract void setBackoffTime(long backoffTime);

    public abstract void setDateLong(long time, boolean persist);

    public abstract void clearState();

    public abstract long getMarkTime();

    public abstract long getFileSize();

    public abstract boolean isPaused();

    public abstract void setLabelsEnabled(boolean enabled);

    public abstract void setDisplayFlags(boolean flag, boolean persist);

    public abstract void setIndexLevel(int level);

    public abstract boolean isDirty();

    public abstract String getUserName();

    public abstract int getIntervalCount();

    public abstract boolean isInitialized();

    public abstract void setFirstName(String name);

    public abstract void setIdentifier(String identifier);

    public abstract void setGridColumns(int columns, boolean persist);

    public abstract String getOwnerName();

    public abstract String getNotebookName();

    public abstract boolean hasFlag(int flag);

    public abstract void setRawName(String name, boolean persist);

    public abstract void setLabelValue(String value, boolean persist);

    public abstract void setOffsetTime(long time);

    public abstract long getCurrentTime();

    public abstract long getGroupId();

    public abstract String getServerUrl();

    public abstract boolean isUnlocked();

    public abstract void setLabelSyncTimeLimit(long timeLimit);

    public abstract void setMaxCount(int count);

    public abstract void clearCounts();

    public abstract String getTitle();

    public abstract ServiceLevel getMemberUser();

    public abstract boolean isShared();

    public abstract void setExpired(boolean expired);

    public abstract void setPinTime(long time);

    public abstract void setTimeoutValue(int value, boolean persist);

    @Nullable
    public abstract String getRawText();

    public abstract long getSyncCount();

    public abstract int getLayoutMode();

    public abstract boolean isNotifyEnabled();

    public abstract void setCollapseFlags(boolean flag, boolean persist);

    public abstract void setHomeNotebook(String guid);

    public abstract void setWindowName(String name, boolean persist);

    public abstract int getStatus();

    public abstract String getZoneName();

    public abstract String getShardId();

    public abstract boolean isPremium();

    public abstract boolean applyShareRecord(ShareRecord shareRecord, boolean persist);

    public abstract void setSyncInterval(long interval);

    public abstract void setHidden(boolean hidden);

    public abstract String getFolderName();

    public abstract int getTagIndex(String tag);

    public abstract int getUsage();

    public abstract boolean isExpiredFlag();

    public abstract void setFilterFlags(boolean flag, boolean persist);

    public abstract void setTitleTime(String title, long time);

    public abstract void setAliasValue(String value, boolean persist);

    public abstract int getMaxSize();

    public abstract int getPageCount();

    public abstract String getCountry();

    public abstract boolean isSyncEnabled();

    public abstract void setOutputName(String name, boolean persist);

    public abstract void setItemCount(long count);

    public abstract void setUserCount(int count, boolean persist);

    public abstract String getBusinessId();

    public abstract int getNetworkCount();

    public abstract int getVisibleCount();

    public abstract boolean isQuotaLeft();

    @Deprecated
    public abstract void setDeprecatedValue(String value);

    public abstract void setSyncTime(long time, boolean persist);

    public abstract void setEntryIndex(int index, boolean persist);

    public abstract int getJobLimit();

    public abstract int getGridSize();

    public abstract long getLastUploadTime();

    public abstract boolean isHintShown();

    public abstract void setNoteStatistics(int notes, int tags, int linkedTags, int notebooks, int linkedNotebooks,
            int places, int skitches, int businessNotes, int updatedBusinessNotes, int shortcuts,
            int lastUpdatedBusinessNotes);

    public abstract void setLastQuery(String query, boolean persist);

    public abstract void setSortOrder(int order, boolean persist);

    @Nullable
    public abstract String getAlias();

    public abstract int getAlertCount();

    public abstract String getRegion();

    public abstract boolean isLinked();

    public abstract void setSyncFlags(boolean flag, boolean persist);

    public abstract void setGridSize(int size);

    public abstract void setSettingsBundle(PhoneNumberInfo phoneNumberInfo);

    public abstract String getDomain();

    public abstract int getBadgeCount();

    public abstract String getLocale();

    public abstract boolean containsKey(String key);

    public abstract void addOneTimeTask(@NonNull OneTimeTask task);

    public abstract void setPosition(int position, boolean persist);

    public abstract void setRegion(String region);

    public abstract long getLastSyncTime();

    public abstract int getFlags();

    public abstract String getAccountType();

    public abstract void invalidate();

    public abstract void setTagIndex(String tag, int index);

    public abstract void setPreferenceValue(String preferenceName, boolean persist);

    public abstract void setVersionCode(int versionCode, boolean persist);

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

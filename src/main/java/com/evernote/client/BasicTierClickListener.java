package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.evernote.ui.helper.StateHelper;
import com.evernote.ui.helper.SyncStatus;
import com.obnevio.servicelevel.entity.LatestRecurringType;

import logging.Logger2;
import app.auth.PhoneNumberInfo;
import app.auth.ServiceLevel;
import app.auth.ShareRecord;
import app.auth.UserRole;
import app.servicelevel.WorkspaceType;
import q5.AccountSession;
import vm.PayType;

import java.util.Collections;
import java.util.List;

/**
 * Placeholder account info whose methods only log a warning and return default values.
 */
final class BasicTierClickListener extends AppAccountInfo {
    /**
     * The sole instance. The constructor is private, so this is the only way to get this
     * placeholder.
     */
    public static final BasicTierClickListener INSTANCE = new BasicTierClickListener();
    private static final Logger2 LOG;
    private final SyncStatus helper;

    private BasicTierClickListener() {
        super(0);
        // The account must be set before the helper is built on the next line, because that
        // constructor reads getAccount(). Swapping these two lines would hand the helper whatever
        // the superclass holds before setAccount runs.
        setAccount(AccountNoOp.INSTANCE);
        // This is built once per instance, and getListViewState returns it on every call.
        // setListViewState ignores its argument, so this object never changes.
        this.helper = new SyncStatus(getAccount(), -1, 2, false, null, null, 56);
    }

    static {
        String simpleName = BasicTierClickListener.class.getSimpleName();
        LOG = new Logger2(simpleName, null);
    }

    @Override
    public int getAlertCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getBadgeCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public String getAuthToken() {
        LOG.warn("Called on no-op account info", null);
        // Returns an empty string rather than null to honour @NonNull. Callers should treat an
        // empty token as "no token".
        return "";
    }

    @Override
    public void registerPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSyncUrl(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAuthTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAutoSync(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getBusinessName() {
        LOG.warn("Called on no-op account info", null);
        // Returns an empty string, while the business token and URL getters below return null.
        return "";
    }

    @Override
    public String getBusinessToken() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getBusinessUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setCachedBytes(byte[] bytes) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBadgeCount(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getCreatedTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public long getCurrentTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public String getCookie() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setCreatedTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCompactFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setClientName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCountLimit(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getDisplayName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getDateFor(String value) {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public String getDeviceId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setDeviceName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDefaultNotebook(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDateRange(long start, long end) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDateValue(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getEntryCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getEmail() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getExpirationDate() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setEmail(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setExpiryFlag(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setExpiryRange(long start, long end, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setEditFlag(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getFirstName() {
        LOG.warn("Called on no-op account info", null);
        // Returns an empty string, not null, unlike getDisplayName and getUserName.
        return "";
    }

    @Override
    public long getFileSize() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isFirstRun() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFilterName(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFetchFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFetchTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFontName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    @NonNull
    public String getCardScanUrl() {
        LOG.warn("Called on no-op account info", null);
        // A fixed non-null URL, so @NonNull callers can build requests without a null check.
        return "https://cscan.notes.example/cardagain";
    }

    @Override
    public long getGroupId() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isGuest() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setGridColumns(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGroupName(String value) {
        LOG.warn("Called on np-op account info", null);
    }

    @Override
    public void setGroupUser(ServiceLevel level, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGeneralValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getHeaderText() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getHost() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isHidden() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setHeaderSize(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setHintShown(boolean enabled) {
        LOG.warn("Called on np-op account info", null);
    }

    @Override
    public void setHistoryItem(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getIdentifier() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getIndexCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isIndexed() {
        LOG.warn("Called on no-op account info", null);
        // This is the one query whose answer is not fixed. It follows the live StateHelper
        // singleton, so it can differ between calls.
        return StateHelper.getInstance().isActive();
    }

    @Override
    protected void onIndexChanged(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIndexEnabled(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIndexLevel(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIndexName(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getJobCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        LOG.warn("Called on no-op account info", null);
        // Returns null, so callers must not chain preference reads off this account.
        return null;
    }

    @Override
    public boolean isJournaled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setJoinState(String value, int count, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setJournalEnabled(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setJoinedKeys(String... keys) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setJumpTarget(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getKey() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getKeyName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isKeyed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setKeepSignedIn(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setKeyFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setKeyTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setKeyValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getLabel() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getLastSyncTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isLocked() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLayoutMode(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLockFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLocale(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLoginTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getMemberName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getMarkTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isMarked() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setMenuState(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMergeFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMemberUser(ServiceLevel level, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMailAddress(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getNoteCount() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isNetworkAvailable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setNoteTitle(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotifyFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotebookName(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getOrderName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public ServiceLevel getOwnerUser() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isOffline() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOwnerName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOfflineFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOptIn(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOrderValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getPeriod() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public List<Pair<String, String>> getAccountInfoPairs() {
        LOG.warn("Called on no-op account info", null);
        // Returns an empty list rather than null, so callers can iterate without checking. The
        // list from Collections.emptyList rejects modification.
        return Collections.emptyList();
    }

    @Override
    public boolean hasOneTimeTask(@NonNull AppAccountInfo.OneTimeTask task) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setPositionTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumFlag(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPinned(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreferenceValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getQuota() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public long getQuotaRemaining() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isQueued() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setPhoneNumberInfo(PhoneNumberInfo info) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setQuotaFlag(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setQueryValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setQuickNote(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getRegion() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getRefreshToken() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isReadOnly() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setRefreshToken(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setRemindersEnabled(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setReminderFlag(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setRoleFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getSize() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    @NonNull
    public ServiceLevel getSyncedUser() {
        LOG.warn("Called on no-op account info", null);
        // Non-null as annotated. Callers get BASIC instead of the null returned by getOwnerUser
        // and getQueryUser.
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isSyncing() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSyncCount(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSearchFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShareFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSyncFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getToken() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getTimeout() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isTrusted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setTitleValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTimeoutValue(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTagFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void unregisterPrefListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getUrlAt(int value) {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUserName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isUnlocked() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUploadLimit(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUpdateTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getVersion() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getViewMode() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isVisible() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setViewName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setVisibilityValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setVaultTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getWaitTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isWifiOnly() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setWifiFlag(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWorkspaceName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWidgetValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getXmlValue() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getExportName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isExpanded() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setExpandFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setExportTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setListViewState(@NonNull SyncStatus state) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isLinked() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLinkTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isLinkPending() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLinkFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLinkTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getZoneName() {
        LOG.warn("Called on np-op account info", null);
        return null;
    }

    @Override
    public long getZoneOffset() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public void setZoneFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setZoneIndex(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void resetZone() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isActive() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isAvailable() {
        LOG.warn("Called on np-op account info", null);
        return false;
    }

    @Override
    public String getAlias() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasAlias(String value) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAliasEnabled(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAliasTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearAlias() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isBusy() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getBlockCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    @NonNull
    public SyncStatus getListViewState() {
        LOG.warn("Called on no-op account info", null);
        // Always the same object built in the constructor, so callers comparing by identity see
        // one stable state, and the @NonNull contract holds.
        return this.helper;
    }

    @Override
    public boolean isBlocked() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBlockedValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBackoffTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPayType(PayType payType) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isCached() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getCategory() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isCollapsed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCategory(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCacheDuration(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCacheLimit(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isDirty() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getDepth() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public PayType getPayType() {
        LOG.warn("Called on no-op account info", null);
        // A fixed non-null default, so callers switching on the pay type get a real constant
        // rather than null.
        return PayType.ALIPAY;
    }

    @Override
    public boolean isDeleted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDescription(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDefaultValue(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDirtyFlag(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getEditTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public int getRecurringType() {
        LOG.warn("Called on no-op account info", null);
        // The result is an enum ordinal. Reordering the constants in LatestRecurringType changes
        // this number even though this line stays the same.
        return LatestRecurringType.ANDROID_PAID.ordinal();
    }

    @Override
    public boolean isEditable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEditorState(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setEditorName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isFavorite() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getFolderTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isFull() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isFrozen() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFormatValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFolderValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isGranted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Declared to throw, but this body only logs and returns zero.
     */
    @Override
    public long getGrantTime() throws Exception {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    @NonNull
    public WorkspaceType getWorkspace() {
        // Unlike most getters here, this one does not log. It always reports BASIC, matching
        // getWorkspaceLive's element type without any value being emitted there.
        return WorkspaceType.BASIC;
    }

    @Override
    public boolean isGrouped() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setGrantedTo(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGrantTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isHealthy() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getHomeNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    @NonNull
    public LiveData<WorkspaceType> getWorkspaceLive() {
        // A new LiveData is created on every call, and no value is ever posted to it. Observers
        // register normally but receive no WorkspaceType from this object.
        return new LiveData<WorkspaceType>() {
            @Override
            public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super WorkspaceType> observer) {
                // Delegates unchanged, so lifecycle handling is the standard LiveData behaviour.
                super.observe(owner, observer);
            }
        };
    }

    @Override
    public void setHiddenFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setHeaderName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setHelpText(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setHeaderFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    protected void onInit(Context context) {
        // Context is ignored and isInitialized stays false.
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getInfoText() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isInitialized() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setInfoName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntervalTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIntervalCount(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void reset() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getJitterTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isJoinedBusiness() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setJobName(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setJobState(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setJobTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The task is dropped, and hasOneTimeTask keeps returning false for it.
     */
    @Override
    public void addOneTimeTask(@NonNull AppAccountInfo.OneTimeTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public AccountSession getAccountSession() {
        LOG.warn("Called on no-op account info", null);
        // Returns null; nothing here creates a session.
        return null;
    }

    @Override
    public long getKeepAliveTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isKeepAlive() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setKeepAliveTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setKeepFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setKeyExpiry(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearCache() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    @NonNull
    public String getServiceUrl() {
        LOG.warn("Called on no-op account info", null);
        // A fixed non-null base URL that satisfies @NonNull. Every call returns the same string.
        return "https://notes.example";
    }

    @Override
    public long getLoadTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isLoaded() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLoadDuration(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLimitTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLoadedTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearMessages() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getMaxSize() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public long getMessageTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isMigrated() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setMigrated(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMessageFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMaxCount(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isNotLoggedIn() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getNotebookValue() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getNotifyCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isNotifyEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setNotebookValue(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotifyCount(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getOwner() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getOwnerId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isOrderValid(int value) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setOutputName(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOverrideValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOpenTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getPosition() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public long getPinTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public String getPageName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isPaused() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setPinTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPageIndex(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearPages() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getQueryText() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public ServiceLevel getQueryUser() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isQuotaReached() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setQueuedFlag(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setQueryTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setQueryLimit(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getRealm() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getRetryTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public int getRetryCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public void setRetryFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setRawValue(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setRawName(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getStatus() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getStateName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isStarted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean applyShareRecord(ShareRecord record, boolean flag) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setStartTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setStartedFlag(boolean enabled) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getTitle() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getTagIndex(String value) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getTagCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isTouched() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setTouchFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTitleTime(String value, long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTypeValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getUsage() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getUploadCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isUploaded() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUploadName(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserLimit(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getVersionName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getViewCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getVisibleCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isValid() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setVersionName(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setValueTime(long time, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setVersionCode(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getWidth() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getWindowCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getWaitMillis() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public boolean isWritable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setWindowLayout(int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9, int value10, int value11) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWindowName(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWindowState(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    @Nullable
    public String getExtraText() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getExtraCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getExtraName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isExtraEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setExtraFlags(boolean first, boolean second) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setExtraIndex(int value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getDisplayText() {
        LOG.warn("Called on no-op account info", null);
        // Returns an empty string, whereas the neighbouring getDisplayLabel returns null.
        return "";
    }

    @Override
    public int getDisplayCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getDisplayLabel() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isNamed(String value) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void removeOneTimeTask(@NonNull AppAccountInfo.OneTimeTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDisplayMode(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDisplayLabel(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getZoneTime() {
        LOG.warn("Called on no-op account info", null);
        return 0L;
    }

    @Override
    public int getZoneCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getZoneLabel() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void clearZone() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setFolderName(String value, int count) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setZoneValue(String value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setZoneState(int value, boolean flag) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public byte[] getWebBytes() {
        // A fresh zero-length array on each call. It is never null, and callers writing into it
        // affect no shared state.
        return new byte[0];
    }

    /**
     * From here to the end of the class, the overrides neither log nor store anything.
     */
    @Override
    public void setLinkCount(long time) {}

    @Override
    public boolean isZoneValid() {
        return false;
    }

    @Override
    public long getCacheTime() {
        return 0L;
    }

    @Override
    public void setWorkspace(WorkspaceType workspace) {}

    @Override
    public void setFolderLimit(long time) {}

    @Override
    public void setGroupCount(int value) {}

    @Override
    public long getInitTime() {
        return 0L;
    }

    @Override
    public int getJobStateValue() {
        return 0;
    }

    @Override
    public boolean isRetrying() {
        // The only boolean query here that returns true. It also does not log.
        return true;
    }

    @Override
    public String getStatusLabel() {
        return null;
    }

    @Override
    public void setUserRole(UserRole role) {}
}

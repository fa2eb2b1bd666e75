/*
 * Provides one shared no-op implementation of AppAccountInfo, reached through INSTANCE, which
 * holds no account data at all. Construction binds it to AccountNoOp.INSTANCE and builds a single
 * SyncStatus from that account, and getSyncStatus hands that same object back on every call. Every
 * override except getBackoffTime first logs the same warning through the class logger. It then
 * either drops its arguments (setters, listener registration, clear and mark calls) or returns a
 * fixed neutral value: 0, false, null, an empty list, ServiceLevel.BASIC, NO_PAY_TYPE or a new
 * LiveData holding null. Nothing is stored, so a value passed to any setter is never seen by the
 * matching getter.
 */
package com.evernote.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.evernote.ui.helper.SyncStatus;

import logging.Logger2;
import app.auth.PhoneNumberInfo;
import app.auth.ServiceLevel;
import app.auth.ShareRecord;
import app.auth.UserRole;
import membership.AccountLevel;

import java.util.Collections;
import java.util.List;

/**
 * Placeholder account info whose methods only log a warning and return default values.
 */
final class BasicTierClickListener extends AppAccountInfo {
    /**
     * The only object of this class, since the constructor is private; a reference comparison with
     * INSTANCE tells it apart from any other account info. Static initializers run in source
     * order, so this object is created before the static block below assigns LOG. The constructor
     * must therefore never log.
     */
    public static final BasicTierClickListener INSTANCE = new BasicTierClickListener();
    /**
     * Shared by every method that warns. It is assigned in the static block, which runs after
     * INSTANCE is already built, so it is still null while the constructor executes.
     */
    private static final Logger2 LOG;
    /**
     * Built once in the constructor and returned unchanged by getSyncStatus. setSyncStatus does
     * not replace it, so all callers see this one object for the life of the process.
     */
    private final SyncStatus helper;

    /**
     * Private so that INSTANCE stays the only object. setAccount must run before the SyncStatus is
     * built, so that the getAccount() read in the next statement comes after the no-op account is
     * installed.
     */
    private BasicTierClickListener() {
        super(0);
        setAccount(AccountNoOp.INSTANCE);
        // Created here rather than inside getSyncStatus, so every call returns the same object
        // instead of a new one.
        this.helper = new SyncStatus(getAccount(), -1, 2, false, null, null);
    }

    static {
        // The logger tag is the class's simple name, so warnings from every method here carry the
        // same tag and are easy to filter.
        String simpleName = BasicTierClickListener.class.getSimpleName();
        LOG = new Logger2(simpleName, null);
    }

    /**
     * Returns 0 as the role code. setBusinessRole does not change it, so a caller that maps role
     * codes to behaviour must have a case for 0.
     */
    @Override
    public int getBusinessRole() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * The count is 0 and stays 0, because setCounts below discards the tag count it is given.
     */
    @Override
    public int getTagCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null, not an empty string, so callers that format, trim or compare the name need a
     * null check first.
     */
    @Override
    public String getUsername() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The listener is neither stored nor called back. A later unregisterPrefListener with the same
     * listener is just as harmless, because no reference is ever kept.
     */
    @Override
    public void registerPrefListener(OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The id is discarded, so getGcmRegIdSentToServer still returns null after this call.
     */
    @Override
    public void setGcmRegIdSentToServer(String registrationId) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Discarded, so getAccountExpiredTime keeps returning 0 whatever time is passed.
     */
    @Override
    public void setAccountExpiredTime(long expired) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPswdEnforcementEnabled(boolean passwdEnforcementEnabled) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null, and setBizShardId does not change that. getShardId is likewise null, so
     * neither shard id can be used to build a request.
     */
    @Override
    public String getBizShardId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Every URL getter in this class returns null, including this one, the store, web, support and
     * socket URLs. A caller that builds a request or Uri from any of them must check for null
     * first.
     */
    @Override
    public String getOneClickSetPasswordUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUtilityApiUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The array is neither copied nor referenced, so changing it afterwards has no effect here.
     * getGcmSharedSecret still returns null.
     */
    @Override
    public void setGcmSharedSecret(byte[] secret) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserPremiumStatus(int status, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Same result as the one-argument overload: the flag is dropped whether commit is true or
     * false.
     */
    @Override
    public void setPswdEnforcementEnabled(boolean passwdEnforcementEnabled, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getBizUploadedSize() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns 0 for every account. A check of the form now < blockedUntil, with the current time
     * in milliseconds, is false for any positive now, so no blocking window applies.
     */
    @Override
    public long getSnoteUploadBlockedUntil() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getWebPrefixUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Neither the time nor the save flag has any effect; getAccountCreatedDate stays 0.
     */
    @Override
    public void setCreatedTime(long createdTime, boolean save) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGiftSubscriptionEnabled(boolean giftSubscriptionEnabled, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Any string is accepted, null included, and none of it is kept. isPremiumStatusNone and the
     * service-level getters give the same answers before and after the call.
     */
    @Override
    public void setPremiumStatus(String value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLastLocalUpdatedTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getBusinessUserEmail() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The user argument is not consulted; the result is 0 for null, for an unknown name or for any
     * other value.
     */
    @Override
    public long getSnoteUploadBlockedUntil(String user) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getWebUiUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public void setAuthFailureMsg(String message) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGoogleDriveAccount(String account) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Both bounds are dropped, so getPremiumStop keeps returning 0. The three-argument overload
     * below behaves the same way.
     */
    @Override
    public void setPremiumPeriod(long start, long stop) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsLastLocalUpdatedTime(long time, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getBizVaultUserId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null, and clearPassword and setEncryptedPassword leave it unchanged.
     */
    @Override
    public String getPassword() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getWorkspaceDashboardUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The token is not stored, so getAuthToken keeps returning null.
     */
    @Override
    public void setAuthToken(String authToken) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setHasWorkChats(boolean value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumPeriod(long start, long stop, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The privilege value and the commit flag are both ignored.
     */
    @Override
    public void setPrivilege(int privilege, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getBizWebApiPrefix() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getAccountPrefValue() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns false even though no premium status is held. The service level itself comes from
     * getServiceLevel, which reports BASIC.
     */
    @Override
    public boolean isPremiumStatusNone() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Behaves like the one-argument form; commit makes no difference because nothing is ever
     * written.
     */
    @Override
    public void setAuthToken(String authToken, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setHasWorkChats(boolean value, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Ignored, so getPremiumUpgradeTime stays 0 whatever time is passed.
     */
    @Override
    public void setPremiumUpgradeTime(long time, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserStoreUrl(String url) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getCardscanUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPhotoLastUpdated() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False here, and setBusinessEnabledSSODone does not change it; isBusinessLoggedEnableSSO is
     * false as well.
     */
    @Override
    public boolean isBusinessLoggedInSSODone() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setAvailablePoints(int points, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setIncentiveName(String name) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Whatever level is passed, getPreviousServiceLevel keeps returning BASIC.
     */
    @Override
    public void setLastServiceLevel(ServiceLevel serviceLevel, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Neither this nor the one-argument overload changes getUserStoreUrl, which stays null.
     */
    @Override
    public void setUserStoreUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getCollapsedStacks() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getPhotoUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isBusinessLoggedEnableSSO() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setProfileUpdateVersion(int version, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAutoIncentive(boolean autoIncentive) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTimezone(String timezone) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null, and hasDrasaNexUrl below answers false, so the two agree.
     */
    @Override
    public String getDrasaNexUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getPreferencesUsn() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Always false, so any region-specific branch a caller keys on this value takes its non-region
     * path.
     */
    @Override
    public boolean isChinaRegion() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setProfileName(String profileName, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBusinessSSOEnable(boolean enableSSO) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setReferAFriendUpsellTimes(int times) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Neither overload stores the zone; getTimezone returns null afterwards.
     */
    @Override
    public void setTimezone(String timezone, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getUserDevicesUsed() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Returns null rather than an empty preferences object. Calling edit() or any getter on the
     * result throws NullPointerException, so callers must guard it.
     */
    @Override
    public SharedPreferences getSharedPreferences() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasDrasaNexUrl() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBootstrapServer(String serverUrl, int port, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDbCreated(boolean dbCreated) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The varargs array, whether empty, null or full, is ignored.
     * isNotebookReminderDialogDismissed still returns false for each id that was passed.
     */
    @Override
    public void addDismissedNotebookReminderDialogs(String... notebookIds) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWebSocketUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getCurrentSku() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getCommerceService() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False regardless of any earlier setDbCreated call with true, because neither overload of
     * setDbCreated stores the flag.
     */
    @Override
    public boolean isDatabaseCreated() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessEnabledSSODone(boolean enableSSODone) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDbCreated(boolean dbCreated, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setResourceSizeMax(long resourceSizeMax) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUsername(String name, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getDefaultBusinessCardNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0 and ignores setAccountExpiredTime. A caller that reads 0 as a date gets the Unix
     * epoch.
     */
    @Override
    public long getAccountExpiredTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isDesktopUpsellCheckDone() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessId(int businessId) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGnomeActive(boolean active, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceHost(String host, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUsnChange(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getDefaultBusinessNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The premium end time is 0 whatever setPremiumPeriod received.
     */
    @Override
    public long getPremiumStop() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isEmailVerified() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The id is dropped with or without commit; getBusinessId stays 0.
     */
    @Override
    public void setBusinessId(int businessId, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setGnomeWarmingPeriod(boolean warmingPeriod, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceLevel(ServiceLevel serviceLevel, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUtilityApiUrl(String url) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getDefaultNotebookForAccount() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getPremiumUpgradeTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False for this account, as isUserBusinessId is for every id.
     */
    @Override
    public boolean isUserBusinessId4() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessName(String businessName, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumGroupMember(boolean member, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Dropped like the one-argument overload; getUtilityApiUrl stays null.
     */
    @Override
    public void setUtilityApiUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getDefaultNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * This getter, getServiceLevel and getNextServiceLevel all return BASIC rather than null. A
     * switch on the result therefore never meets a null enum, which would throw
     * NullPointerException.
     */
    @Override
    public ServiceLevel getPreviousServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isExistingUser() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizNoteStoreUrl(String url) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumGroupOwner(boolean owner, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSetupInProgress(boolean inProgress) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Ignored in both commit modes; getWebPrefixUrl stays null.
     */
    @Override
    public void setWebPrefixUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getDesktopInstallEmailSent() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Collections.emptyList() is immutable and shared, so a caller that tries to add to the
     * returned list gets UnsupportedOperationException. To append rows, copy the list first.
     */
    @Override
    public List<Pair<String, String>> getAccountInfoPairs() {
        LOG.warn("Called on no-op account info", null);
        return Collections.emptyList();
    }

    /**
     * False for every task, null included. markOneTimeTaskDone records nothing, so the answer
     * never changes.
     */
    @Override
    public boolean hasOneTimeTask(AppAccountInfo.OneTimeTask task) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastUpdatedBusinessNotesTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexed(boolean indexed) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSetupResult(boolean success) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Ignored in both commit modes; getWebUiUrl stays null.
     */
    @Override
    public void setWebUiUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getDesktopUpsellResellDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * With 0 as the maximum, a check of the form size > getResourceSizeMax() is true for any
     * resource of one byte or more.
     */
    @Override
    public long getResourceSizeMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isHomeExploreItemEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The role is dropped, so getBusinessRole keeps returning the int 0, whatever UserRole is
     * passed.
     */
    @Override
    public void setBusinessRole(UserRole role) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSearchIndexingInProgress(boolean inProgress) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShardId(String shardId, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setWorkspaceDashboardUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null, and hasDisplayUsername below is false, so the two agree; neither overload of
     * setDisplayUsername changes them.
     */
    @Override
    public String getDisplayUsername() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getServiceHost() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasDisplayUsername() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizShardId(String shardId) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutsCollapsed(boolean collapsed) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShouldMigrateThumbnails(boolean shouldMigrate) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumAmazonRecurring(boolean recurring, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLastEmailConfirm() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Fixed at BASIC. setServiceLevel and setTimeServiceLevel do not alter it, and hasServiceLevel
     * still reports false.
     */
    @Override
    public ServiceLevel getServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    @Override
    public boolean isNoteSharingEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizUploadedSize(long size) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The recurring flag is dropped; isPremiumRecurring stays false.
     */
    @Override
    public void setPremiumRecurring(boolean recurring, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSponsoredAccountsEnabled(boolean sponsoredAccountsEnabled, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumPaypalRecurring(boolean recurring, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getEmailGateway() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Returns 0. Read as an Android ARGB colour int, 0 is fully transparent, so a view tinted with
     * it shows no colour.
     */
    @Override
    public int getServiceLevelColor() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isNotebookSharingEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBusinessUserEmail(String email, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastAccountState(int state, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSubscriptionCancellationPending(boolean pending, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * There is nothing to remove, because registerPrefListener never stored a listener.
     */
    @Override
    public void unregisterPrefListener(OnSharedPreferenceChangeListener listener) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * appVersion is not consulted; the result is null for every version.
     */
    @Override
    public String getGcmRegistrationId(int appVersion) {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getUpgradeLabel() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Like isUploadOver75 and isUploadOver95, this returns false, consistent with getUploaded()
     * and getUploadLimit() both being 0.
     */
    @Override
    public boolean isUploadOver50() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The only override here that returns without logging a warning. It still yields 0, and
     * setBackoffTime does not change that.
     */
    @Override
    public long getBackoffTime() {
        return 0L;
    }

    /**
     * The time is discarded, so getBackoffTime above keeps returning 0.
     */
    @Override
    public void setBackoffTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setBizVaultUserId(int userId) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastDbFilePath(String path) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSubscriptionExpirationDate(long date, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null, and setGcmRegIdSentToServer cannot change it.
     */
    @Override
    public String getGcmRegIdSentToServer() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getServiceUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isUploadOver75() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setBizWebApiPrefix(String prefix) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastDbFilePath(String path, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setValidUntil(long validUntil, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null, not an empty array, so reading its length or iterating it without a null check
     * throws NullPointerException.
     */
    @Override
    public byte[] getGcmSharedSecret() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getSetupInProgressTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isUploadOver95() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanAccessBusiness(boolean canAccess) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastDbFilePathAndCommit(String path) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSupportUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getGoogleDriveAccount() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getShardId() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasOneClickSetPasswordUrl() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanPurchasePlus(boolean canPurchase, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastPurchaseCompleted(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The status passed in is dropped. getSyncStatus still returns the object built in the
     * constructor, not this one.
     */
    @Override
    public void setSyncStatus(SyncStatus status) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean hasWorkChats() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getSubscriptionExpirationDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False, matching isActiveRecurring, isSubscriptionRecurring and the premium checks, all of
     * which report false.
     */
    @Override
    public boolean isPayingUser() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanPurchasePremium(boolean canPurchase, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastPurchaseCompleted(long time, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTaskLastSyncTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getIncentiveName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getValidUntil() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isActiveRecurring() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCanPurchasePro(boolean canPurchase, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastSeenUpdateCount(int count, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Nothing to clear. isTspSetupPending and isTspSetupStarted are false before and after this
     * call.
     */
    @Override
    public void clearTspSetup() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isReminderEmailDigestsEnabled() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isAutoIncentive() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getSupportUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isNotebookReminderDialogDismissed(String notebookId) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDesktopUpsellCheckActive(boolean active) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastServerAccountInfoTimestamp(long timestamp, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Not recorded, so isTspSetupStarted still answers false afterwards.
     */
    @Override
    public void setTspSetupStarted() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean hasShortcutsLocalUpdate() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public int getLastAccountState() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Never null, and the same object on every call. State that one caller changes on it is seen
     * by every other caller, since the object is shared process-wide through INSTANCE.
     */
    @Override
    public SyncStatus getSyncStatus() {
        LOG.warn("Called on no-op account info", null);
        return helper;
    }

    @Override
    public boolean isSearchIndexed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCardscanUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUserObjectSyncTime(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastPayType(int payTypeCode) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * False, and setCanAccessBusiness does not change it.
     */
    @Override
    public boolean canAccessBusiness() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getLastDbFilePath() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getTaskLastSyncTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isSearchIndexingInProgress() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setCollapsedStacks(String stacks) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLastUserRefreshTime(long time, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLatestRecurringType(int type) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * This and the other canPurchase queries and canUpgrade all return false, so no purchase or
     * upgrade option reads as available for this account.
     */
    @Override
    public boolean canPurchaseUpgrade() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLastPurchaseCompleted() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * The default is the named NO_PAY_TYPE constant, the only int getter here that does not return
     * a literal 0. setLastPayType does not change it.
     */
    @Override
    public int getLastPayType() {
        LOG.warn("Called on no-op account info", null);
        return NO_PAY_TYPE;
    }

    @Override
    public boolean hasServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDrasaNexUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLocalDefaultBusinessNotebook(String notebook) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSubscriptionRecurring(boolean recurring) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchasePlus() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLastServerAccountInfoTimestamp() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getLatestRecurringType() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * False whatever setSetupResult received, so a caller cannot tell success from failure through
     * this account.
     */
    @Override
    public boolean getSetupResult() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setUserDevicesUsed(int devicesUsed, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLocalDefaultNotebook(String notebook) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTimeServiceLevel(AccountLevel level) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchasePremium() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getLastUserObjectSyncTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isSubscriptionRecurring() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public boolean isShortcutsCollapsed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Neither the SKU nor the commit flag is kept; getCurrentSku stays null.
     */
    @Override
    public void setCurrentSku(String sku, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMarketingUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setVipExpireAt(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean canPurchasePro() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public long getCurrentStorageUsed() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Unlike the ServiceLevel getters, which return BASIC, this AccountLevel getter returns null,
     * so a switch on it needs a null guard.
     */
    @Override
    public AccountLevel getTimeServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isSubscriptionCancellationPending() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDefaultBusinessCardNotebook(String notebook) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMaterialSizeMax(long size, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setVipSource(int source) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isDesktopUpsellCheckActive() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getLocalDefaultBusinessNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * A new MutableLiveData with value null is made on each call. Two calls give two distinct
     * objects, and observers attached to either never receive a later value, because nothing here
     * ever posts one.
     */
    @Override
    public LiveData<AccountLevel> getTimeServiceLevelLiveData() {
        LOG.warn("Called on no-op account info", null);
        return new MutableLiveData<>(null);
    }

    @Override
    public void setPremiumPending(boolean pending, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setDefaultBusinessNotebook(String notebook) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMessageStoreUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setTwitterEnabled(boolean twitterEnabled, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The Context is neither used nor held, so passing an Activity here cannot leak it.
     */
    @Override
    public void clean(Context context) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getLocalDefaultNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getVipExpireAt() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumPending() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDefaultNotebook(String notebook) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPremiumExpiration(long expiration, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUpdatedBusinessNotes(int count) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * No token is held, so there is nothing to clear; getAuthToken is null either way.
     */
    @Override
    public void clearAuthToken() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLoginDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getVipSource() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumRecurring() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Dropped like the one-argument form; getDefaultNotebook and getLocalDefaultNotebook stay
     * null.
     */
    @Override
    public void setDefaultNotebook(String notebook, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteResourceCountMax(int max, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadLimitEnd(long end, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearOneTimeTask(AppAccountInfo.OneTimeTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Returns null, so callers must check before reading any login field from the result.
     */
    @Override
    public LoginInfo getLoginInfo() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getUploadLimitEnd() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isTspSetupPending() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDesktopInstallEmailSent(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteSharingEnabled(boolean noteSharingEnable, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadLimit(long limit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearPassword() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getMarketingUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * A zero limit. Computing getUploaded() * 100 / getUploadLimit() in long arithmetic divides 0
     * by 0 and throws ArithmeticException, so a percentage needs a zero guard first.
     */
    @Override
    public long getUploadLimit() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isTspSetupStarted() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDesktopUpsellResellDate(long date) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMaxNoteContentStoredSize(long maxNoteContentStoredSize) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Ignored like the one-argument overload; getUploadLimit stays 0.
     */
    @Override
    public void setUploadLimit(long limit, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void clearPreferencesSyncState() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getMaterialSizeMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    /**
     * Zero bytes uploaded, whatever setUploaded received.
     */
    @Override
    public long getUploaded() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean canUpgrade() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDesktopUpsellCheckDone(boolean done) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotebookSharingEnabled(boolean notebookSharingEnable, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The percentage is dropped by both overloads, so the isUploadOver checks remain false even
     * after a value such as 96 is passed.
     */
    @Override
    public void setUploadedPercentage(int percentage) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public boolean isShortcutsViewed() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public String getMessageStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getAdvertisedDeviceLimit() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isBusinessUser() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDisplayUsername(String displayName) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNoteStoreUrl(String url) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploadedPercentage(int percentage, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Null, as are getEmail and getDisplayUsername, so no name or address is available for
     * display.
     */
    @Override
    public String getDisplayName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public String getEmail() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False for every id, even 0, which is the value getBusinessId itself reports.
     */
    @Override
    public boolean isUserBusinessId(int businessId) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setDisplayUsername(String displayName, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Ignored in both commit modes; getNoteStoreUrl stays null.
     */
    @Override
    public void setNoteStoreUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUploaded(long uploaded) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getAccountCreatedDate() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getPremiumExpiration() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getServiceEmail() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isBusinessServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setLastEmailConfirm(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setShortcutCount(int count) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAddedShortcut() {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getAuthFailureMsg() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * BASIC, the same value as the current and previous levels, so a comparison of current against
     * next finds no change.
     */
    @Override
    public ServiceLevel getNextServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return ServiceLevel.BASIC;
    }

    /**
     * False, as are isBusinessServiceLevel, isProServiceLevel and isBusinessUser.
     */
    @Override
    public boolean isBusinessOrPro() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmailVerified(boolean verified) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOneClickAccountCreationDate(long date) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAdvertisedDeviceLimit(int limit, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getAuthToken() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public long getNoteSizeMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getLinkedNotebookMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isEmailAvailable() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmailVerified(boolean verified, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setOneClickSetPasswordUrl(String url) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setEmail(String email, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getProfileUpdateVersion() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getNoteStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * Null, and setBoundMobile does not store the PhoneNumberInfo it receives.
     */
    @Override
    public String getBoundMobile() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean hasBusinessWithoutBusinessLevel() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * The record is never read, so even null is accepted; the result is false whatever is passed
     * and whichever commit value is given.
     */
    @Override
    public boolean applyShareRecord(ShareRecord sn, boolean commit) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setSnoteUploadBlockedUntil(long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setEmailAvailable(boolean available) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getProfileName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * 0 for every key, including null or an unknown one.
     */
    @Override
    public int getCountByKey(String key) {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getNoteResourceCountMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPlusServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setReminderEmailDigests(boolean enabled, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setSnoteUploadBlockedUntil(String user, long time) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setServiceEmail(String email, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Port 0, and setBootstrapServer does not change it; getServerUrl is null, so no server
     * address can be formed.
     */
    @Override
    public int getServerPort() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getLinkedNotebookCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUserNotebook() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isPlusOrAbove() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEmailGateway(String gateway, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setAccountPrefValue(long value) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserId(int id, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getServerUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getLinkedTagCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getNotebookMax() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setEncryptedPassword(String password) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPhotoLastUpdated(long time, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setLinkNotebooksMax(int notebookMaxNumber, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public int getBusinessId() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getNotebookCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public long getShortcutsLastLocalUpdatedTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public boolean isPremiumOrAbove() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * All eleven counts are discarded. getNoteCount, getTagCount, getNotebookCount, getPlaceCount,
     * getShortcutCount and the linked counts keep returning 0.
     */
    @Override
    public void setCounts(int notes, int businessNotes, int places, int tags, int linkedTags, int notebooks, int linkedNotebooks, int skitches, int snotes, int shortcuts, int qmemoNotes) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPhotoUrl(String photoUrl, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setMailLimitDaily(int limit, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getBusinessName() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getNoteCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getUserStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public boolean isProServiceLevel() {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    @Override
    public void setFacebookEnabled(boolean facebookEnable, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreferencesUsn(int usn) {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * The phone info is not stored; getBoundMobile still returns null.
     */
    @Override
    public void setBoundMobile(PhoneNumberInfo info) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getBizNoteStoreUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    @Override
    public int getPlaceCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getTimezone() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * False for every sku, null included, even one naming the BASIC level that getServiceLevel
     * reports.
     */
    @Override
    public boolean matchesUserServiceLevel(String sku) {
        LOG.warn("Called on no-op account info", null);
        return false;
    }

    /**
     * Not recorded, so hasOneTimeTask keeps returning false for the same task. A task marked here
     * will therefore look pending again on the next check.
     */
    @Override
    public void markOneTimeTaskDone(AppAccountInfo.OneTimeTask task) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setPreferencesUsn(int usn, boolean commit) {
        // Both overloads drop the value; getPreferencesUsn stays 0.
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setUserNotebook(String notebook) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public long getLastUpdatedBusinessNotesTime() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public int getShortcutCount() {
        LOG.warn("Called on no-op account info", null);
        return 0;
    }

    @Override
    public String getWebSocketUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * No setter writes anything, so there are no pending edits to apply; the call only logs.
     */
    @Override
    public void applyChanges() {
        LOG.warn("Called on no-op account info", null);
    }

    /**
     * Neither the id nor the version is kept; getGcmRegistrationId returns null for any version
     * afterwards.
     */
    @Override
    public void setGcmRegistrationId(String registrationId, int appVersion) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setCommerceService(String service, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public void setNotebookMax(int notebookNumber, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }

    @Override
    public String getCommunicationEngineUrl() {
        LOG.warn("Called on no-op account info", null);
        return null;
    }

    /**
     * The URL is dropped in both commit modes; getCommunicationEngineUrl above stays null.
     */
    @Override
    public void setCommunicationEngineUrl(String url, boolean commit) {
        LOG.warn("Called on no-op account info", null);
    }
}

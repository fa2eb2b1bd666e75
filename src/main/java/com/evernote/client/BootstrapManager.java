/*
 * Reads optional bootstrap overrides (server URLs and locale) from a JSON file in the app data
 * directory, answers questions about the profiles held by BootstrapHelper, and copies a chosen
 * bootstrap profile's settings into an AppAccountInfo. loadBootstrapOverrides replaces the static
 * current overrides. BaseSession2's constructor uses them to pick servers, and
 * applyProfileToAccount reads them to decide whether to record the bootstrap server.
 * updateAccountBootstrap ties these together: it opens a BaseSession2 for the account's server,
 * fetches bootstrap info, finds the matching profile and applies it. It skips this work when the
 * stored profile version already equals the app's version code.
 */
package com.evernote.client;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.ui.helper.BootstrapHelper;
import com.evernote.util.AppComponents;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import buildinfo.BuildInfo;
import edam.AccountInfo2;
import edam.LocalizedString;
import edam.ProfileSettings;
import logging.Logger2;
import util.ApiHelpers;

public class BootstrapManager {
    protected static final Logger2 logger = Logger2.forClass(BootstrapManager.class);
    /**
     * Last overrides built by loadBootstrapOverrides, and null until that runs once.
     * applyProfileToAccount reads it without locking.
     */
    public static BootstrapOverrides current = null;

    /**
     * Values from the bootstrap file; any field stays null when the file lacks it.
     */
    public static class BootstrapOverrides {
        private String chinaUrl;
        private String intlUrl;
        private Locale locale;

        public Locale getLocale() {
            return this.locale;
        }

        /**
         * A null language leaves the locale unchanged; a null country gives a language-only
         * locale.
         */
        public void setLocale(String language, String country) {
            if (language != null) {
                if (country != null) {
                    this.locale = new Locale(language, country);
                } else {
                    this.locale = new Locale(language);
                }
            }
        }

        public String getIntlUrl() {
            return this.intlUrl;
        }

        public void setIntlUrl(String intlUrl) {
            this.intlUrl = intlUrl;
        }

        public String getChinaUrl() {
            return this.chinaUrl;
        }

        public void setChinaUrl(String chinaUrl) {
            this.chinaUrl = chinaUrl;
        }
    }

    /**
     * Picks the Chinese text when the app's configured locale language is zh, and the English text
     * otherwise; a null input gives null.
     */
    public static String localize(LocalizedString localizedString) {
        if (localizedString == null) {
            return null;
        }
        Configuration configuration = Evernote.getAppContext().getResources().getConfiguration();
        if (configuration.locale.getLanguage().equals("zh")) {
            return localizedString.getZh();
        }
        return localizedString.getEn();
    }

    /**
     * True only when BootstrapHelper holds a bootstrap result with at least one profile.
     */
    public static boolean hasBootstrapProfiles() {
        BaseSession2.BootstrapResult bootstrapWrapper = BootstrapHelper.getInstance().getBootstrapWrapper();
        return (bootstrapWrapper == null || bootstrapWrapper.getInfo() == null || bootstrapWrapper.getInfo().getProfiles() == null || bootstrapWrapper.getInfo().getProfiles().size() == 0) ? false : true;
    }

    /**
     * Makes the same checks, but needs two or more profiles.
     */
    public static boolean hasMultipleProfiles() {
        BaseSession2.BootstrapResult bootstrapWrapper = BootstrapHelper.getInstance().getBootstrapWrapper();
        return (bootstrapWrapper == null || bootstrapWrapper.getInfo() == null || bootstrapWrapper.getInfo().getProfiles() == null || bootstrapWrapper.getInfo().getProfiles().size() <= 1) ? false : true;
    }

    /**
     * Also reports the file as missing when the data directory lookup throws
     * FileNotFoundException.
     */
    public static boolean bootstrapFileMissing() {
        boolean exists;
        try {
            exists = new File(AppComponents.file().getDataDirectory(), "bootstrap").exists();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            exists = false;
        }
        return !exists;
    }

    /**
     * Gives the name plus the service host for log lines; tolerates a null profile or null
     * settings.
     */
    public static String describeProfile(AccountInfo2 accountInfo2) {
        if (accountInfo2 != null) {
            return accountInfo2.getName() + " " + (accountInfo2.getSettings() != null ? accountInfo2.getSettings().getServiceHost() : "no settings?");
        }
        return "null";
    }

    /**
     * Always starts a fresh BootstrapOverrides and assigns it to current before returning it, so
     * fields from an earlier call never carry over. Test builds get the staging URLs and skip the
     * file. Otherwise, an absent file, an unreadable file or malformed JSON is logged, and
     * whatever was set so far is returned. The reader is closed on every path. synchronized keeps
     * two callers from filling the shared current object at once.
     */
    public static synchronized BootstrapOverrides loadBootstrapOverrides() {
        String langKey;
        FileReader fileReader = null;
        current = new BootstrapOverrides();
        if (!TextUtils.isEmpty(BuildInfo.getInstance(Evernote.getAppContext()).getProperty("testBuild"))) {
            current.setIntlUrl("https://stage.notes-intl.example");
            current.setChinaUrl("https://stage.cn-notes.example");
            return current;
        }
        try {
            try {
                File file = new File(AppComponents.file().getDataDirectory(), "bootstrap");
                fileReader = new FileReader(file);
                // Reads the whole file in chunks of 1024 chars; an empty file leaves every
                // override null.
                char[] buffer = new char[1024];
                StringBuilder sb = new StringBuilder();
                while (true) {
                    int read = fileReader.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    sb.append(buffer, 0, read);
                }
                if (sb.length() > 0) {
                    String json = sb.toString();
                    langKey = "lang";
                    logger.verbose("bootstrap json: " + json, null);
                    JSONObject jsonObject = new JSONObject(json);
                    // Each key has its own try, so a missing intl key does not stop china or lang
                    // from being read.
                    try {
                        String intlUrl = jsonObject.getString("intl");
                        logger.verbose("intl server url=" + intlUrl, null);
                        if (intlUrl != null) {
                            if (!intlUrl.contains("http")) {
                                intlUrl = "https://" + intlUrl;
                            }
                            current.setIntlUrl(intlUrl);
                        }
                    } catch (JSONException e) {
                        logger.warn("Error parsing JSON", e);
                    }
                    try {
                        String chinaUrl = jsonObject.getString("china");
                        logger.verbose("china server url=" + chinaUrl, null);
                        if (chinaUrl != null) {
                            if (!chinaUrl.contains("http")) {
                                chinaUrl = "https://" + chinaUrl;
                            }
                            current.setChinaUrl(chinaUrl);
                        }
                    } catch (JSONException e2) {
                        logger.warn("Error parsing JSON", e2);
                    }
                    try {
                        // optString yields an empty string for a missing lang, so the locale is
                        // set only when lang is present. Then country is required: getString
                        // throws when it is absent, and the locale stays unset.
                        String lang = jsonObject.optString(langKey);
                        logger.verbose(langKey + "=" + lang, null);
                        if (!TextUtils.isEmpty(lang)) {
                            String country = jsonObject.getString("country");
                            logger.verbose("country=" + country, null);
                            current.setLocale(lang, country);
                        }
                    } catch (JSONException e3) {
                        logger.warn("Error parsing JSON", e3);
                    }
                }
                try {
                    fileReader.close();
                } catch (Exception unused) {
                }
            } catch (FileNotFoundException unused2) {
                logger.debug("bootstrap file does not exist, using default location.", null);
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Exception unused3) {
                    }
                }
            } catch (IOException e4) {
                logger.error("Unable to read bootstrap file.", e4);
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Exception unused4) {
                    }
                }
            } catch (Exception e5) {
                logger.error("Error in bootstrap file format", e5);
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Exception unused5) {
                    }
                }
            }
            // Reached after success or after any Exception handled above; only non-Exception
            // Throwables escape through the outer catch, after the reader is closed.
            return current;
        } catch (Throwable th) {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception unused6) {
                }
            }
            throw th;
        }
    }

    /**
     * Copies the profile's settings into the account; every setter is passed false, and one
     * applyChanges call comes at the end. Always returns true. A failure to read the version code
     * only skips setProfileUpdateVersion, so updateAccountBootstrap will refresh again next time.
     */
    public static boolean applyProfileToAccount(Context context, AppAccountInfo appAccountInfo, AccountInfo2 accountInfo2, String bootstrapServerUrl) {
        logger.debug(ApiHelpers.newBuilderWith("setAccountBootstrapProfile()::info").append(appAccountInfo.accountNumber).append("::bootstrapServerUrl=").append(bootstrapServerUrl).append("::profile=").append(accountInfo2.getName()).toString(), null);
        ProfileSettings settings = accountInfo2.getSettings();
        BootstrapOverrides bootstrapOverrides = current;
        // The bootstrap server is recorded only when the URL equals one of the override URLs in
        // current; default servers are not stored.
        if (bootstrapOverrides != null && bootstrapServerUrl != null && (bootstrapServerUrl.equals(bootstrapOverrides.getIntlUrl()) || bootstrapServerUrl.equals(current.getChinaUrl()))) {
            appAccountInfo.setBootstrapServer(bootstrapServerUrl, 0, false);
        }
        appAccountInfo.setProfileName(accountInfo2.getName(), false);
        String serviceHost = settings.getServiceHost();
        appAccountInfo.setServiceHost(serviceHost, false);
        if (serviceHost != null && !serviceHost.startsWith("http")) {
            serviceHost = "https://" + serviceHost;
        }
        String webUiUrl = settings.getWebUiUrl();
        // An empty web UI URL leaves any existing value on the account.
        if (!TextUtils.isEmpty(webUiUrl)) {
            appAccountInfo.setWebUiUrl(webUiUrl, false);
        }
        appAccountInfo.setServiceUrl(serviceHost, false);
        appAccountInfo.setEmailGateway(settings.getAccountEmailDomain(), false);
        appAccountInfo.setMarketingUrl(settings.getMarketingUrl(), false);
        appAccountInfo.setSupportUrl(settings.getSupportUrl(), false);
        appAccountInfo.setCardscanUrl(settings.getCardscanUrl(), false);
        appAccountInfo.setFacebookEnabled(settings.isEnableFacebookSharing(), false);
        appAccountInfo.setTwitterEnabled(settings.isEnableTwitterSharing(), false);
        appAccountInfo.setNoteSharingEnabled(settings.isEnableSingleNoteSharing(), false);
        appAccountInfo.setNotebookSharingEnabled(settings.isEnableSharedNotebooks(), false);
        appAccountInfo.setGiftSubscriptionEnabled(settings.isEnableGiftSubscriptions(), false);
        appAccountInfo.setSponsoredAccountsEnabled(settings.isEnableSponsoredAccounts(), false);
        try {
            // Storing the version code lets updateAccountBootstrap skip its work until the app
            // version changes.
            appAccountInfo.setProfileUpdateVersion(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode, false);
        } catch (Exception e) {
            logger.error("error getting app version to set for bootstrap caching", e);
        }
        appAccountInfo.applyChanges();
        logger.debug("setAccountBootstrapProfile() resulting AppAccountInfo=" + appAccountInfo, null);
        return true;
    }

    /**
     * Switches between the first two profiles: index 0 selects 1, and any other index, including
     * 1, selects 0. Always returns true.
     */
    public static boolean toggleChinaMode() {
        int selectedIndex = BootstrapHelper.getInstance().getSelectedIndex();
        int i = 1;
        if (selectedIndex != 0) {
            i = 0;
        }
        BootstrapHelper.getInstance().selectProfile(i);
        return true;
    }

    /**
     * Returns false for a null account, when the stored profile version equals the current version
     * code, when no profile matches, or on any error other than UnsupportedVersionException, which
     * is rethrown. A failed version lookup is logged and the update goes ahead.
     */
    public static boolean updateAccountBootstrap(Context context, AppAccountInfo appAccountInfo) throws UnsupportedVersionChecker.UnsupportedVersionException {
        boolean pickFirstNonChina;
        boolean useStageServer = false;
        if (appAccountInfo == null) {
            logger.error("updateBootstrapInfoForAccount() info is null", null);
            return false;
        }
        try {
            if (appAccountInfo.getProfileUpdateVersion() == context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                return false;
            }
        } catch (Exception e) {
            logger.error("error getting app version to set for bootstrap updating", e);
        }
        String title = appAccountInfo.getProfileName();
        // With no stored profile name, the first profile not named as the China profile is taken.
        // The staging check keeps such an account on the staging international server.
        if (TextUtils.isEmpty(title)) {
            logger.error("updateBootstrapInfoForAccount() current bootstrap profile name is not set", null);
            useStageServer = "https://stage.notes-intl.example".equals(appAccountInfo.getServerUrl());
            pickFirstNonChina = true;
        } else {
            pickFirstNonChina = false;
        }
        logger.debug("updateBootstrapInfoForAccount() attempt to update info before=" + appAccountInfo, null);
        String serviceUrl = appAccountInfo.getServerUrl();
        if (useStageServer) {
            serviceUrl = "https://stage.notes-intl.example";
        }
        // A non-empty server URL makes the session try only that URL; a null or empty one falls
        // back to the locale-based list.
        BaseSession2 baseSession2 = new BaseSession2(serviceUrl, appAccountInfo.getServerPort());
        try {
            BaseSession2.BootstrapResult bootstrapResult = baseSession2.getBootstrapInfo3();
            if (bootstrapResult.getInfo() != null) {
                List<AccountInfo2> profiles = bootstrapResult.getInfo().getProfiles();
                if (profiles != null) {
                    for (AccountInfo2 accountInfo2 : profiles) {
                        // Profiles are checked in server order and the first match wins. With a
                        // stored name, the match ignores case, so a name that differs only in
                        // letter case still matches.
                        if (pickFirstNonChina) {
                            if (!"Evernote-China".equals(accountInfo2.getName())) {
                                boolean applied = applyProfileToAccount(context, appAccountInfo, accountInfo2, bootstrapResult.getUrl());
                                logger.debug("updateBootstrapInfoForAccount() success! " + appAccountInfo, null);
                                return applied;
                            }
                        } else if (title.equalsIgnoreCase(accountInfo2.getName())) {
                            boolean applyProfileToAccount = applyProfileToAccount(context, appAccountInfo, accountInfo2, bootstrapResult.getUrl());
                            logger.debug("updateBootstrapInfoForAccount() success! " + appAccountInfo, null);
                            return applyProfileToAccount;
                        }
                    }
                } else {
                    logger.error("updateBootstrapInfoForAccount() profiles is null", null);
                }
            } else {
                logger.error("updateBootstrapInfoForAccount() bootstrapInfo is null", null);
            }
        } catch (UnsupportedVersionChecker.UnsupportedVersionException e2) {
            throw e2;
        } catch (Exception e3) {
            logger.error("updateBootstrapInfoForAccount() failed", e3);
        }
        return false;
    }
}

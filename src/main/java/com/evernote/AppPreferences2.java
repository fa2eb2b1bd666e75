package com.evernote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.messages.promo.TSDProducer;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.CollectionUtils;
import com.evernote.util.MemoryUtils;

import cache.CachedDataStore;

import app.drasanex.DrasaNexState;

import logging.Logger2;

import model.AccountLimitValues;
import app.auth.ServiceLevel;

import userstore.BootstrapClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for the App SharedPreferences file
 */
public class AppPreferences2 {

    public static class AccountLimits {

        private static EnumMap<ServiceLevel, AccountLimitValues> accountLimitsByServiceLevel;

        public static void resetLastRefreshed() {
            getCachedPreferences(Evernote.appContext).edit()
                    .putLong(PREF_ACCOUNT_LIMITS_LAST_REFRESHED, 0).apply();
        }

        @NonNull
        public static synchronized EnumMap<ServiceLevel, AccountLimitValues> getAccountLimits(Context context) {
            // The map is built lazily on first use from the cached JSON. Because the method is
            // synchronized, concurrent first callers build it only once.
            if (accountLimitsByServiceLevel == null) {
                initAccountLimits(context);
            }

            return accountLimitsByServiceLevel;
        }

        public static String formatNoteSizeMax(@NonNull ServiceLevel level) {
            long maxNoteSizeBytes;

            // Fall back to a default size if the limits can't be read
            try {
                // A missing level in the map, or a failed read, throws here and lands in the
                // catch, so callers always get a formatted size back.
                maxNoteSizeBytes = getAccountLimits(Evernote.appContext).get(level).getNoteSizeMax();
            } catch (Exception e) {
                logger.error(" Failed to get upload limit information", null);
                logger.error(" Context = " + Evernote.appContext, null);
                // This calls getAccountLimits again; when the map itself is the problem, this line
                // can throw out of the catch block.
                logger.error(" Accounts object = " + getAccountLimits(Evernote.appContext), null);
                logger.error(" Service Level = " + level, null);
                CrashReporter.reportException(e);
                // The default is 25 MB, that is 25 * 1024 * 1024 = 26,214,400 bytes.
                maxNoteSizeBytes = 25 * 1024 * 1024;
            }

            return MemoryUtils.formatBytes(maxNoteSizeBytes);
        }

        public static String formatUploadLimit(@NonNull ServiceLevel level) {
            long maxUpload;

            // Fall back to a default size if the limits can't be read
            try {
                maxUpload = getAccountLimits(Evernote.appContext).get(level).getUploadLimit();
            } catch (Exception e) {
                logger.error(" Failed to get upload limit information", null);
                logger.error(" Context = " + Evernote.appContext, null);
                logger.error(" Accounts object = " + getAccountLimits(Evernote.appContext), null);
                logger.error(" Service Level = " + level, null);
                CrashReporter.reportException(e);
                // The default is 60 MB, that is 60 * 1024 * 1024 = 62,914,560 bytes.
                maxUpload = 60 * 1024 * 1024;
            }

            return MemoryUtils.formatBytes(maxUpload);
        }

        @Nullable
        public static AccountLimitValues loadAccountLimits(Context context, String key) {

            // A missing key yields an empty string. new JSONObject("") throws, so an unsaved level
            // falls through to the per-key defaults below.
            String accountLimitsJSON = getCachedPreferences(context).getString(key, "");

            // The object is never null, even though the method is marked @Nullable. On a parse
            // failure only the upload limit may be set; every other field keeps its default.
            AccountLimitValues limits = new AccountLimitValues();

            try {
                JSONObject json = new JSONObject(accountLimitsJSON);

                limits.setUserMailLimitDaily(json.getInt(ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY));
                limits.setNoteSizeMax(json.getLong(ACC_LIMIT_LONG_NOTE_SIZE_MAX));
                limits.setResourceSizeMax(json.getLong(ACC_LIMIT_LONG_RESOURCE_SIZE_MAX));
                limits.setUserLinkedNotebookMax(json.getInt(ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX));
                limits.setUploadLimit(json.getLong(ACC_LIMIT_LONG_UPLOAD_LIMIT));
                limits.setUserNoteCountMax(json.getInt(ACC_LIMIT_INT_USER_NOTE_COUNT_MAX));
                limits.setUserNotebookCountMax(json.getInt(ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX));
                limits.setUserTagCountMax(json.getInt(ACC_LIMIT_INT_USER_TAG_COUNT_MAX));
                limits.setNoteTagCountMax(json.getInt(ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX));
                limits.setUserSavedSearchesMax(json.getInt(ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX));
                limits.setNoteResourceCountMax(json.getInt(ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX));
                limits.setUserAdvertisedDeviceLimit(json.getInt(ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT));

            } catch (Exception e) {
                logger.error("unable to convert JSON to account limits", null);

                switch (key) {
                    case PREF_BASIC_ACCOUNT_LIMITS:
                        limits.setUploadLimit(60 * 1024 * 1024);
                        break;
                    case PREF_PLUS_ACCOUNT_LIMITS:
                        limits.setUploadLimit(1024 * 1024 * 1024);
                        break;
                    case PREF_PREMIUM_ACCOUNT_LIMITS:
                    case PREF_BUSINESS_ACCOUNT_LIMITS:
                        // The long literal is needed here: 10 * 1024^3 overflows an int. It equals
                        // 10,737,418,240 bytes.
                        limits.setUploadLimit(10L * 1024 * 1024 * 1024);
                        break;
                    case PREF_PRO_ACCOUNT_LIMITS:
                        // The value is 20 * 1024^3 = 21,474,836,480 bytes, which also needs a
                        // long.
                        limits.setUploadLimit(20L * 1024 * 1024 * 1024);
                        break;
                    default:
                        break;
                }
            }

            return limits;
        }

        public static SharedPreferences getCachedPreferences(Context context) {
            return context.getSharedPreferences(PREF_FILE_CACHED, Context.MODE_PRIVATE);
        }

        /**
         * This replaces the whole map. PLUS_MINUS is never put here, so a lookup for it returns
         * null until saveAccountLimits fills it in.
         */
        protected static synchronized void initAccountLimits(Context context) {
            accountLimitsByServiceLevel = new EnumMap<>(ServiceLevel.class);

            accountLimitsByServiceLevel.put(ServiceLevel.BASIC,
                    loadAccountLimits(context, PREF_BASIC_ACCOUNT_LIMITS));
            accountLimitsByServiceLevel.put(ServiceLevel.PLUS,
                    loadAccountLimits(context, PREF_PLUS_ACCOUNT_LIMITS));
            accountLimitsByServiceLevel.put(ServiceLevel.PREMIUM,
                    loadAccountLimits(context, PREF_PREMIUM_ACCOUNT_LIMITS));
            accountLimitsByServiceLevel.put(ServiceLevel.BUSINESS,
                    loadAccountLimits(context, PREF_BUSINESS_ACCOUNT_LIMITS));
            accountLimitsByServiceLevel.put(ServiceLevel.PRO,
                    loadAccountLimits(context, PREF_PRO_ACCOUNT_LIMITS));
        }

        /**
         * This fetches limits for every ServiceLevel, stores each one as JSON in the given prefs,
         * and rebuilds the in-memory map. A thrown service exception leaves the map as it was and
         * nothing saved, since the map is replaced and apply runs only at the end.
         */
        public static void saveAccountLimits(SharedPreferences prefs,
                                             BootstrapClient accountLimitsSource)
                throws errors.ServiceException, errors.AuthException, errors.AlreadyLinkedException,
                com.evernote.thrift.ThriftException {
            SharedPreferences.Editor editor = prefs.edit();

            EnumMap<ServiceLevel, AccountLimitValues> limitsByLevel = new EnumMap<>(ServiceLevel.class);

            for (ServiceLevel level : ServiceLevel.values()) {
                final AccountLimitValues accountLimits =
                        accountLimitsSource.getAccountLimits(level);
                JSONObject json = new JSONObject();

                try {
                    json.put(ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY, accountLimits.getUserMailLimitDaily());
                    json.put(ACC_LIMIT_LONG_NOTE_SIZE_MAX, accountLimits.getNoteSizeMax());
                    json.put(ACC_LIMIT_LONG_RESOURCE_SIZE_MAX, accountLimits.getResourceSizeMax());
                    json.put(ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX, accountLimits.getUserLinkedNotebookMax());
                    json.put(ACC_LIMIT_LONG_UPLOAD_LIMIT, accountLimits.getUploadLimit());
                    json.put(ACC_LIMIT_INT_USER_NOTE_COUNT_MAX, accountLimits.getUserNoteCountMax());
                    json.put(ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX, accountLimits.getUserNotebookCountMax());
                    json.put(ACC_LIMIT_INT_USER_TAG_COUNT_MAX, accountLimits.getUserTagCountMax());
                    json.put(ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX, accountLimits.getNoteTagCountMax());
                    json.put(ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX, accountLimits.getUserSavedSearchesMax());
                    json.put(ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX, accountLimits.getNoteResourceCountMax());
                    json.put(ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT, accountLimits.getUserAdvertisedDeviceLimit());

                } catch (Exception e) {
                    logger.error("accountLimitsToJSON - exception thrown converting AccountLimit to JSON: ", e);
                }

                String key;
                switch (level) {
                    // PLUS_MINUS shares the BASIC key, so whichever of the two comes later in
                    // values() decides what is stored under that key.
                    case PLUS_MINUS:
                    case BASIC:
                        key = PREF_BASIC_ACCOUNT_LIMITS;
                        break;
                    case PLUS:
                        key = PREF_PLUS_ACCOUNT_LIMITS;
                        break;
                    case PREMIUM:
                        key = PREF_PREMIUM_ACCOUNT_LIMITS;
                        break;
                    case BUSINESS:
                        key = PREF_BUSINESS_ACCOUNT_LIMITS;
                        break;
                    case PRO:
                        key = PREF_PRO_ACCOUNT_LIMITS;
                        break;
                    default:
                        logger.error("Missing service level", null);
                        if (AppComponents.features().isDebugBuild()) {
                            throw new IllegalStateException("not implemented");
                        }
                        // In release builds, an unmapped level is stored under the BASIC key
                        // rather than crashing.
                        key = PREF_BASIC_ACCOUNT_LIMITS;
                        break;
                }
                editor.putString(key, json.toString());
                limitsByLevel.put(level, accountLimits);
            }
            // This assignment is not synchronized, unlike getAccountLimits and initAccountLimits.
            accountLimitsByServiceLevel = limitsByLevel;

            // The refresh time is written only after every level has been fetched.
            editor.putLong(PREF_ACCOUNT_LIMITS_LAST_REFRESHED,
                    System.currentTimeMillis());

            editor.apply();
        }

        private static final String ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY = "ACC_LIMIT_INT_USER_MAIL_LIMIT_DAILY";
        private static final String ACC_LIMIT_LONG_NOTE_SIZE_MAX = "ACC_LIMIT_LONG_NOTE_SIZE_MAX";
        private static final String ACC_LIMIT_LONG_RESOURCE_SIZE_MAX = "ACC_LIMIT_LONG_RESOURCE_SIZE_MAX";
        private static final String ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX = "ACC_LIMIT_INT_USER_LINKED_NOTEBOOK_MAX";
        private static final String ACC_LIMIT_LONG_UPLOAD_LIMIT = "ACC_LIMIT_LONG_UPLOAD_LIMIT";
        private static final String ACC_LIMIT_INT_USER_NOTE_COUNT_MAX = "ACC_LIMIT_INT_USER_NOTE_COUNT_MAX";
        private static final String ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX = "ACC_LIMIT_INT_USER_NOTEBOOK_COUNT_MAX";
        private static final String ACC_LIMIT_INT_USER_TAG_COUNT_MAX = "ACC_LIMIT_INT_USER_TAG_COUNT_MAX";
        private static final String ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX = "ACC_LIMIT_INT_NOTE_TAG_COUNT_MAX";
        private static final String ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX = "ACC_LIMIT_INT_USER_SAVED_SEARCHES_MAX";
        private static final String ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX = "ACC_LIMIT_INT_NOTE_RESOURCE_COUNT_MAX";
        private static final String ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT = "ACC_LIMIT_INT_USER_ADVERTISED_DEVICE_LIMIT";
        private static final String PREF_PLUS_ACCOUNT_LIMITS = "PREF_PLUS_ACCOUNT_LIMITS";
        private static final String PREF_PRO_ACCOUNT_LIMITS = "PREF_PRO_ACCOUNT_LIMITS";
        private static final String PREF_BUSINESS_ACCOUNT_LIMITS = "PREF_BUSINESS_ACCOUNT_LIMITS";
        private static final String PREF_PREMIUM_ACCOUNT_LIMITS = "PREF_PREMIUM_ACCOUNT_LIMITS";
        private static final String PREF_BASIC_ACCOUNT_LIMITS = "PREF_BASIC_ACCOUNT_LIMITS";
        private static final String PREF_ACCOUNT_LIMITS_LAST_REFRESHED = "PREF_ACCOUNT_LIMITS_LAST_REFRESHED";
        private static final String PREF_FILE_CACHED = "PREF_FILE_CACHED";

    }

    protected static final Logger2 logger = new Logger2(AppPreferences2.class.getSimpleName(), null);

    /**
     * This is one hour in milliseconds held as a string: "3600000".
     */
    public static final String ONE_HOUR_MILLIS = String.valueOf(TimeUnit.HOURS.toMillis(1)); // time in millis

    /**
     * These keys survive clearPreferences. Add a key here if it must outlive a logout or reset.
     */
    public static final List<String> PRESERVED_KEYS = Arrays.asList(
            AppPreferences.TestPreferences.FeatureFlags.getKey(),
            "CAMPAIGN_DATA_SENT",
            "rating_status",
            "DYN_offline_status",
            "DYN_image_search_status",
            "DYN_multi_platform_status",
            AppPreferences.dbOnSdCard.getKey(),
            "shortcut_installed_on_home",
            AppPreferences.userInactiveNotificationSent.getKey(),
            "feature_discovery_viewed",
            "feature_discovery_version",
            AppPreferences.TestPreferences.testMcc.getKey(),
            AppPreferences.TestPreferences.testMnc.getKey(),
            AppPreferences.TestPreferences.testImei.getKey(),
            AppPreferences.TestPreferences.testModel.getKey(),
            AppPreferences.TestPreferences.testMacAddress.getKey(),
            AppPreferences.TestPreferences.testSetting.getKey(),
            AppPreferences.TestPreferences.storageMigrationScenario.getKey(),
            AppPreferences.TestPreferences.availableDataSize.getKey(),
            AppPreferences.TestPreferences.gaQuickDispatchPeriod.getKey(),
            AppPreferences.TestPreferences.firstLaunchTutorialEnabled.getKey(),
            AppPreferences.TestPreferences.onboardingOverrideUserId.getKey(),
            AppPreferences.TestPreferences.forceUseWebEditor.getKey(),
            AppPreferences.TestPreferences.disableDialogs.getKey(),
            AppPreferences.TestPreferences.testPrefShadowShowPopupWhenInvalid.getKey(),
            AppPreferences.TestPreferences.useMockBilling.getKey(),
            AppPreferences.TestPreferences.alwaysFailPromotionsShown.getKey(),
            AppPreferences.TestPreferences.premiumSkuOverride.getKey(),
            "pricing_event_enabled",
            AppPreferences.TestPreferences.overrideBackgroundSchedule.getKey(),
            AppPreferences.TestPreferences.quickSync.getKey(),
            AppPreferences.collectPopoverShown.getKey(),
            AppPreferences.collectFleCardAddedToShow.getKey(),
            AppPreferences.collectFleCardDismissed.getKey(),
            AppPreferences.collectPopoverCheckNumber.getKey(),
            AppPreferences.prefUseridList.getKey(),
            AppPreferences.skittleFleShown.getKey(),
            AppPreferences.persistedLoggedOutUsers.getKey(),
            AppPreferences.userPromotClickedTable.getKey(),
            AppPreferences.promoClickedIdsTable.getKey(),
            "MISSED_MSG_INVITE_TOKEN",
            "MISSED_MSG_INVITE_URL",
            "CONSUMED_INVITE_TOKEN",
            "version_code",
            "prev_version_code",
            "DID_SHOW_CONTEXT_EDUCATION_KEY",
            "fd_context_card",
            AppPreferences.TestPreferences.ceDebug.getKey(),
            AppPreferences.TestPreferences.useTalroLinPause.getKey(),
            AppPreferences.useTalroLinMutationObserver.getKey(),
            AppPreferences.TestPreferences.keyUseExternalTalroLin.getKey(),
            AppPreferences.TestPreferences.keyUseExternalMindmapEditor.getKey(),
            "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN",
            "APP_UPDATE_REMINDER_SHOWN",
            "CLIPPER_UPSELL_SHOWN",
            AppPreferences.quickNoteNotification.getKey(),
            AppPreferences.TestPreferences.useTestHtmlOemEngine.getKey(),
            AppPreferences.TestPreferences.ignoreOemEngineClock.getKey(),
            AppPreferences.TestPreferences.useStageOemEnvironment.getKey(),
            AppPreferences.TestPreferences.allowImeLogs.getKey(),
            "FIRST_VERSION_INSTALL_TIME",
            AppPreferences.TestPreferences.neverShowDefaultBusinessNotebookDialog.getKey(),
            AppPreferences.useDarkTheme.getKey()
    );


    public static Map<String, Integer> defaultValues = null;

    static {
        {
            Map<String, Integer> temp = new HashMap<>();
            // Keys map to integer codes. "username" is put twice, and the second put just
            // overwrites the first with the same value.
            temp.put("is_loggedin", 2);
            temp.put("username", 4);
            temp.put("username", 4);
            temp.put("shardid", 4);
            temp.put("userid", 2);
            temp.put("PIN_ENABLED", 1);
            temp.put(AppPreferences.widgetDisplayDespitePin.getKey(), 1);
            temp.put("last_viewed_notes", 4);
            temp.put("VIDEO_CAPTURE_ENABLED", 1);
            temp.put("SERVICE_LEVEL", 2);
            defaultValues = Collections.unmodifiableMap(temp);
        }
    }


    public static class IntStringPair {
        public int count;
        public String name;

        public IntStringPair(int count, String name) {
            this.count = count;
            this.name = name;
        }
    }


    /**
     * <pre>
     * removes any preferences from android pref file, except in cases where preference is in the preserved list
     * </pre>
     *
     * @param context related context (used to call {@link #getAppPreferences(Context)}
     * @param prefsName name of file to removePreferences from; {@code null} or empty uses
     *                  {@link #getAppPreferences(Context)}
     */
    public static void clearPreferences(@Nullable Context context, @Nullable String prefsName) {
        logger.debug("clear()", null);

        if (context == null) {
            logger.error("clear - context is null; aborting", null);
            return;
        }

        // an empty file name means the app preferences file
        final SharedPreferences prefs = TextUtils.isEmpty(prefsName) ? getAppPreferences(context) : context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Removal goes through the editor, not the iterator, so iterating the snapshot from
        // getAll() while removing is fine.
        final Iterator<String> iterator = prefs.getAll().keySet().iterator();
        final Editor editor = prefs.edit();

        while (iterator.hasNext()) {
            final String key = iterator.next();
            if (!PRESERVED_KEYS.contains(key)) {
                editor.remove(key);
            }
        }

        editor.apply();

        // These other stores are wiped entirely, with no preserved keys.
        SyncTaskStore.getSyncTaskPreferences(context).edit().clear().apply();
        TSDProducer.TsdPreferenceStore.getPreferences(context).edit().clear().apply();
        CachedDataStore.getInstance().clear();
        DrasaNexState.wipeState();
        // Unlike the rest, this clear uses commit, which writes synchronously before returning.
        context.getSharedPreferences("QuickNotePreferences", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void removePreferences(@Nullable String... keys) {
        if (CollectionUtils.isArrayNullOrEmpty(keys)) {
            return;
        }
        final Editor editor = AppPreferences2.getDefaultPreferences().edit();
        final List<String> keyList = Arrays.asList(keys);
        // Neither check below can fail after the empty test above; they are kept only as guards.
        if (editor != null) {
            if (!CollectionUtils.isNullOrEmpty(keyList)) {
                for (String key : keyList) {
                    editor.remove(key);
                }
                editor.apply();
            }
        }
    }

    //
    // Crypt helper methods
    //

    /**
     * Encrypt string using XOR
     */
    @Nullable
    public static byte[] xorEncrypt(@Nullable String plainOrCryptText,
                                    @Nullable String key) {
        byte[] encrypted = null;

        if (plainOrCryptText == null || key == null) {
            String error = null == plainOrCryptText ? " plainOrCryptText" : "";
            error = null == key ? error + " key" : error;
            logger.error("encrypt()::" + error + " is/are null", null);
            return null;
        }

        try {
            encrypted = plainOrCryptText.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes("UTF-8");
            int encSize = encrypted.length;
            int keySize = keyBytes.length;

            for (int c = 0; c < encSize; c++) {
                // Applying the same key twice restores the input, so this one method both encrypts
                // and decrypts. For key bytes {1,2} and 3 input bytes, the key indices used are
                // 0,1,0. An empty key gives keySize 0 and throws ArithmeticException on the
                // modulo.
                encrypted[c] = (byte) (encrypted[c] ^ keyBytes[c % keySize]);
            }
        } catch (UnsupportedEncodingException e) {
            logger.error("encrypt()::" + e.toString(), e);
        }

        return encrypted;
    }

    /**
     * Hash plain text together with a key using SHA-256 algorithm
     *
     * @param plainText Plain text to hash
     * @param key       Key appended to the plain text
     */
    @Nullable
    public static byte[] sha256(@Nullable String plainText,
                                @Nullable String key) {
        byte[] hash = null;

        if (plainText == null || key == null) {
            logger.error("plainText or key is null", null);
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] plainTextBytes = plainText.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes("UTF-8");
            // The key bytes are hashed after the text, so the result equals SHA-256(text + key).
            digest.update(plainTextBytes);
            digest.update(keyBytes);
            hash = digest.digest();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            logger.error(e.toString(), e);
        }

        return hash;
    }

    //
    // getters and setters
    //

    public static boolean getBooleanFromFile(@Nullable String prefFileName, @Nullable String key, boolean defaultValue) {
        if (key == null) {
            logger.warning("getBooleanValue - filename and/or key is null; returning defaultValue", null);
            return defaultValue;
        }

        //noinspection ConstantConditions
        return getPreferences(Evernote.appContext, prefFileName).getBoolean(key, defaultValue);
    }

    public static boolean getBooleanValue(@Nullable String key, boolean defaultValue) {
        if (key == null) {
            return defaultValue;
        }

        return getDefaultPreferences().getBoolean(key, defaultValue);
    }

    public static SharedPreferences getDefaultPreferences() {
        //noinspection ConstantConditions
        return getAppPreferences(Evernote.appContext);
    }

    public static int getIntValue(@Nullable String key, int defaultValue) {
        // There is no null-key guard here, unlike the long and string getters.
        return getDefaultPreferences().getInt(key, defaultValue);
    }

    public static int getIntValueFromFile(@Nullable String prefFileName, @Nullable String key, int defaultValue) {
        //noinspection ConstantConditions
        return getPreferences(Evernote.appContext, prefFileName).getInt(key, defaultValue);
    }

    public static long getLongValue(@Nullable String key, long defaultValue) {
        if (key == null) {
            logger.warning("getLongValue - key is null; returning defaultValue", null);
            return defaultValue;
        }
        return getDefaultPreferences().getLong(key, defaultValue);
    }

    public static long getLongValueFromFile(@Nullable String prefFileName, @Nullable String key, long defaultValue) {
        if (key == null) {
            logger.warning("getLongValue - filename and/or key is null; returning defaultValue", null);
            return defaultValue;
        }
        //noinspection ConstantConditions
        return getPreferences(Evernote.appContext, prefFileName).getLong(key, defaultValue);
    }

    /**
     * App preferences getter
     */
    public static SharedPreferences getAppPreferences(Context context) {
        // This is the same file name Android uses for its default shared preferences.
        return getPreferences(context, context.getPackageName() + "_preferences");
    }

    public static SharedPreferences getPreferences(Context ctx, String prefsFile) {
        return ctx.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferencesByName(String name) {
        //noinspection ConstantConditions
        return getPreferences(Evernote.appContext, name);
    }

    public static void incrementCount(@Nullable String key, int defaultCount) {
        // Read then write is not atomic, so concurrent calls can lose increments.
        writeInt(key, getIntValue(key, defaultCount) + 1);
    }

    @Nullable
    public static List<String> getStringList(@Nullable String name) throws JSONException {
        String jsonValue = getDefaultPreferences().getString(name, null);
        if (jsonValue == null) {
            return null;
        } else {
            final JSONArray jsonArray = new JSONArray(jsonValue);
            final List<String> list = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
            return list;
        }
    }

    @Nullable
    public static String getStringValue(@Nullable String key, @Nullable String defaultValue) {
        if (key == null) {
            logger.warning("getStringValue - key is null; returning defaultValue", null);
            return defaultValue;
        }

        return getDefaultPreferences().getString(key, defaultValue);
    }

    @Nullable
    public static String getStringValueFromFile(@Nullable String prefFileName, @Nullable String key, @Nullable String defaultValue) {
        if (key == null) {
            logger.warning("getStringValue - filename and/or key is null; returning defaultValue", null);
            return defaultValue;
        }

        //noinspection ConstantConditions
        return getPreferences(Evernote.appContext, prefFileName).getString(key, defaultValue);
    }

    public static SharedPreferences getTestPreferences() {
        //noinspection ConstantConditions
        return getPreferencesByName("com.evernote.test.prefs");
    }

    public static void writeBoolean(@Nullable String k, boolean b) {
        if (k == null) {
            logger.warning("writeBoolean - attempting to write boolean with null key; aborting", null);
            return;
        }

        getDefaultPreferences().edit().putBoolean(k, b).apply();
    }

    public static void writeBooleanToFile(@Nullable String prefFileName, @Nullable String k, boolean b) {
        if (k == null) {
            logger.warning("writeBoolean - filename and/or key is null; aborting", null);
            return;
        }

        //noinspection ConstantConditions
        SharedPreferences prefs = getPreferences(Evernote.appContext, prefFileName);
        prefs.edit().putBoolean(k, b).apply();
    }

    public static void writeInt(@Nullable String k, int v) {
        getDefaultPreferences().edit().putInt(k, v).apply();
    }

    public static void writeIntToFile(@Nullable String prefFileName, @Nullable String k, int v) {
        //noinspection ConstantConditions
        getPreferences(Evernote.appContext, prefFileName).edit().putInt(k, v).apply();
    }

    public static void writeLong(@Nullable String key, long value) {
        if (key == null) {
            logger.warning("writeLong - attempting to write long with null key; aborting", null);
            return;
        }

        getDefaultPreferences().edit().putLong(key, value).apply();
    }

    public static void writeLongToFile(@Nullable String prefFileName, @Nullable String key,
                                       long value) {
        if (key == null) {
            logger.warning("writeLong - filename and/or key is null; aborting", null);
            return;
        }
        //noinspection ConstantConditions
        SharedPreferences prefs = getPreferences(Evernote.appContext, prefFileName);
        prefs.edit().putLong(key, value).apply();
    }

    public static void writeString(@Nullable String k, @Nullable String v) {
        if (k == null) {
            logger.warning("writeString - attempting to write string with null key; aborting", null);
            return;
        }

        getDefaultPreferences().edit().putString(k, v).apply();
    }

    public static void writeStringList(@Nullable String name, @Nullable List<String> list) {
        // An empty list is still written, as "[]".
        if (list == null || TextUtils.isEmpty(name)) {
            logger.warning("writeStringList - list or key is null; aborting", null);
            return;
        }

        getDefaultPreferences().edit().putString(name, new JSONArray(list).toString()).apply();
    }

    public static void writeStringToFile(@Nullable String prefFileName, @Nullable String key,
                                         String value) {
        if (key == null) {
            logger.warning("writeString - filename and/or key is null; aborting", null);
            return;
        }
        //noinspection ConstantConditions
        SharedPreferences prefs = getPreferences(Evernote.appContext, prefFileName);
        prefs.edit().putString(key, value).apply();
    }

}

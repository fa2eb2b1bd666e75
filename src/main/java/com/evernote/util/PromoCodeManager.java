/*
 * Decides which promotions, from a cached or bundled JSON list, apply to this device, and checks
 * or activates them with the service. A lazily built singleton gathers device traits once in its
 * constructor: carrier codes from test preferences or the SIM operator, a hashed model and TAC, a
 * preload flag and a persisted device id. Each inner Promo matches its restriction lists against
 * those shared fields. Promo definitions are parsed once and cached, and the applicable, device,
 * verified and unused lists are filtered from that cache. Per-promo verified, used, hidden,
 * months, points, service level and email state live in the promo preferences, under keys made of
 * the promo prefix plus the device id.
 */
package com.evernote.util;

import static com.evernote.util.PromoHandler.DEBUG;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import encoding.Base642;
import logging.Logger2;
import app.auth.ServiceLevel;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.AppPreferences.TestPreferences;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyPolicyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeManager {

    protected static final Logger2 logger = Logger2.getLogger(PromoCodeManager.class);

    private List<Promo> applicablePromos;                   // Promos that apply to this device
    private List<Promo> cachedPromos;                       // All promos loaded from the cache or the bundled resource
    private Context context;                                // Reference to the application context
    private String deviceId;                               // Unique device id used to identify user
    private Boolean deviceIdPending = Boolean.FALSE;    // Flag for if device id needs to be updated
    /**
     * Set only from test preferences in dev builds; a non-empty value keeps the constructor off
     * the IMEI route.
     */
    private String macAddress;
    /**
     * Holds either the test-preference override or the telephony device id read on the IMEI route;
     * a non-empty override without that route yields a "V1"-prefixed device id.
     */
    private String imei;
    /**
     * Shared zero-length result for absent lists; isPromoApplicable treats an empty list as "no
     * restriction" for that trait.
     */
    private static final String[] EMPTY_STRINGS = new String[0];
    /**
     * Taken from test preferences first, else split from the SIM operator; either may stay null
     * when neither source gives a value.
     */
    protected String mcc;
    protected String mnc;
    /**
     * Base642 encoding of the MD5 digest of model, the same form parseStringArray produces for
     * hashed lists, so the two compare directly.
     */
    protected String modelHash;
    /**
     * Same encoding of the first 8 IMEI characters; computed only on the IMEI route, so it stays
     * null when the device id came from preferences or another route.
     */
    protected String tacHash;
    /**
     * Test override or Build.MODEL; sent unhashed to the service by activate and checkPromo.
     */
    private String model;
    protected SharedPreferences prefs;

    /**
     * Null until filled from test preferences or checkPreloadFlag; isPromoApplicable counts null
     * as not set, and the user agent prints it as "null".
     */
    protected Boolean preloadFlag;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile PromoCodeManager instance;

    /**
     * Dropping the singleton makes the next getInstance rerun the constructor, so device traits,
     * the device id and both promo caches are rebuilt.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Non-static so each promo reads the manager's prefs, device traits and current device id; a
     * promo's identity is its key, not the object.
     */
    public class Promo {
        String id;
        private String[] mccs;
        private String[] mncs;
        private String[] tacs;
        private String[] models;
        private boolean checkVerified;
        private boolean checkPreload;
        public String category;
        String prefix;
        public String label;
        protected int premiumMonths;
        protected int pointValue;
        protected ServiceLevel serviceLevel;
        public boolean testPromo;
        protected boolean isEmail;

        /**
         * Used for parsed JSON entries; the four arrays must be non-null because isPromoApplicable
         * reads their length, which parseStringArray ensures by returning an empty array for
         * absent keys.
         */
        protected Promo(String id, String[] mccs, String[] mncs, String[] tacs, String[] models, String category, String prefix, String label, int premiumMonths, boolean checkVerified, boolean checkPreload) {
            this.id = id;
            this.mccs = mccs;
            this.mncs = mncs;
            this.tacs = tacs;
            this.models = models;
            this.category = category;
            this.prefix = prefix;
            this.label = label;
            this.premiumMonths = premiumMonths;
            this.checkVerified = checkVerified;
            this.checkPreload = checkPreload;

            // pointValue stays -1 until it is loaded from the prefs or returned by the server
            this.pointValue = -1;
        }

        /**
         * Sets only the service level; the arrays stay null and pointValue stays 0.
         * createTestPromo uses this form and fills in prefix, months and label.
         */
        public Promo(ServiceLevel serviceLevel) {
            this.serviceLevel = serviceLevel;
        }

        public int getPremiumMonths() {
            return premiumMonths;
        }

        public int getPointValue() {
            return pointValue;
        }

        /**
         * Concatenates the prefix and the manager's current device id: prefix "spring" and id
         * "V1abc" give "springV1abc", and a null id is appended as "null". If
         * updateDeviceIdIfNeeded later sets the id, every key changes and stored flags are then
         * read under the new one.
         */
        @NonNull
        public String getKey() {
            return prefix + getDeviceId();
        }

        /**
         * False both for the -1 "not loaded" marker and for 0, so only a positive stored or
         * returned value counts.
         */
        public boolean hasPointValue() {
            return pointValue > 0;
        }

        /**
         * Stored asynchronously through apply() under "PROMO_HIDDEN_" plus the key.
         */
        public void markHidden() {
            prefs.edit()
                .putBoolean("PROMO_HIDDEN_" + getKey(), true)
                .apply();
        }

        /**
         * Equality and hashCode both use the key, so under one device id two Promo objects with
         * the same prefix are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Promo) {
                Promo other = (Promo) obj;
                return other.getKey().equals(getKey());
            }
            return false;
        }

        /**
         * Adds the stored verification result to the device match. The default of true means a
         * promo that was never saved counts as verified; only an explicit save(false) excludes it.
         */
        boolean isApplicable() {
            if (!isPromoApplicable()) {
                return false;
            }
            boolean verified = prefs.getBoolean(promoVerifiedKey(getKey()), true);
            if (DEBUG) {
                if (!verified) {
                    logger.info("Promo: " + prefix + " not applicable", null);
                }
            }
            return verified;
        }

        public boolean isEmail() {
            return isEmail;
        }

        public boolean isPlus() {
            return serviceLevel == ServiceLevel.PLUS;
        }

        @Override
        public int hashCode() {
            return getKey().hashCode();
        }

        /**
         * The mccs list (JSON key "b") is compared with the device mnc, and the mncs list (key
         * "a") with the device mcc. An empty list skips its check, and the TAC and model lists
         * together form one test that passes if either matches.
         */
        boolean isPromoApplicable() {
            boolean hasMCCs = mccs.length > 0;
            boolean hasMNCs = mncs.length > 0;
            boolean hasTACs = tacs.length > 0;
            boolean hasModels = models.length > 0;
            boolean checkPreload = this.checkPreload;

            boolean containsMCC = hasMCCs && Arrays.asList(mccs).contains(mnc);
            boolean containsMNC = hasMNCs && Arrays.asList(mncs).contains(mcc);
            boolean containsTAC = hasTACs && Arrays.asList(tacs).contains(tacHash);
            boolean containsModel = hasModels && Arrays.asList(models).contains(modelHash);

            // Needs both the promo's request for the preload check and a true flag; a null flag
            // counts as not set.
            boolean containsPreloadFlag = checkPreload && preloadFlag != null && preloadFlag;

            if (DEBUG) {
                String s = "isPromoApplicable -" +
                        " prefix=" + prefix +
                        " containsMCC=" + (containsMNC ? "YES" : "NO") +
                        " containsMNC=" + (containsMCC ? "YES" : "NO") +
                        " containsTAC=" + (containsTAC ? "YES" : "NO") +
                        " containsModel=" + (containsModel ? "YES" : "NO") +
                        " containsPreloadFlag=" + (containsPreloadFlag ? "YES" : "NO") +
                        " isSetMCC=" + (hasMNCs ? "YES" : "NO") +
                        " isSetMNC=" + (hasMCCs ? "YES" : "NO") +
                        " isSetTAC=" + (hasTACs ? "YES" : "NO") +
                        " isSetModel=" + (hasModels ? "YES" : "NO") +
                        " isSetCheckPreloadFlag=" + (checkPreload ? "YES" : "NO");
                logger.info(s, null);
            }

            // Not applicable if a set code list doesn't contain the device's code, if TAC or model lists
            // are set and neither matches, or if the promo requires the preload flag and it isn't set
            if ((!containsMNC && hasMNCs) ||
                    (!containsMCC && hasMCCs) ||
                    (((hasTACs || hasModels) && (!containsTAC && !containsModel))) ||
                    (!containsPreloadFlag && checkPreload)) {
                // Example: a promo with only a TAC list and checkPreload set, on a device whose
                // tacHash is listed but whose preloadFlag is false, passes the TAC test and fails
                // on the last clause, so it ends here.
                return false;
            }

            if (DEBUG) {
                logger.info("isPromoApplicable - " + "**************** MATCH ****************", null);
            }
            return true;
        }

        /**
         * Only the presence of the verified key matters, whatever value save stored; the used flag
         * defaults to false when absent.
         */
        boolean isUnusedVerified() {
            return prefs.contains(promoVerifiedKey(getKey()))
                    && !prefs.getBoolean(promoUsedKey(getKey()), false);
        }

        boolean isCheckVerified() {
            return checkVerified;
        }

        /**
         * Overwrites this instance's months and points with stored values, or -1 when none were
         * saved, so a month count parsed from JSON is replaced. ServiceLevel.valueOf throws on an
         * unknown stored name. Example: points -1, months 12 and no stored level yield PREMIUM.
         */
        protected Promo load() {
            String key = getKey();
            this.pointValue = prefs.getInt("PROMO_POINTS_" + key, -1);
            this.premiumMonths = prefs.getInt("PROMO_MONTHS_" + key, -1);
            String serviceLevelStr = prefs.getString("PROMO_SERVICE_LEVEL_" + key, null);
            if (!TextUtils.isEmpty(serviceLevelStr)) {
                this.serviceLevel = ServiceLevel.valueOf(serviceLevelStr);
            } else if (this.pointValue < 0 && this.premiumMonths > 0) {
                this.serviceLevel = ServiceLevel.PREMIUM;
            }
            isEmail = prefs.getBoolean("PROMO_IS_EMAIL_" + key, false);
            return this;
        }

        /**
         * Sets the flag isUnusedVerified checks, so the promo drops out of getUnusedVerifiedPromos
         * on the next call.
         */
        public void markUsed() {
            prefs.edit()
                .putBoolean(promoUsedKey(getKey()), true)
                .apply();
        }

        /**
         * With verified true, stores months, points, the level when set, and the email flag next
         * to the verified flag. With false, writes only the flag and leaves any earlier stored
         * values in place. Both cases go through one editor applied once.
         */
        void save(boolean verified) {
            String key = getKey();
            SharedPreferences.Editor editor = prefs.edit();
            if (verified) {
                editor.putInt("PROMO_MONTHS_" + key, premiumMonths)
                        .putInt("PROMO_POINTS_" + key, pointValue);
                if (this.serviceLevel != null) {
                    editor.putString("PROMO_SERVICE_LEVEL_" + key, this.serviceLevel.name());
                }
                editor.putBoolean("PROMO_IS_EMAIL_" + key, isEmail);
            }
            editor.putBoolean(promoVerifiedKey(key), verified)
                    .apply();
        }

        @Override
        public String toString() {
            return id + ", " + prefix + ", " + label + ", " + premiumMonths + ", " + pointValue;
        }
    }

    /**
     * Exceptions during lookup are logged only in DEBUG and swallowed, leaving the affected fields
     * null. logDeviceInfo runs on both the persisted-id return and the normal end.
     */
    @SuppressLint("MissingPermission")
    private PromoCodeManager(Context context) {
        this.context = context;
        // The same promo preferences hold the device id, the preload flag and every per-promo key.
        this.prefs = PromoHandler.getPromoPrefs(context);

        if (DEBUG) {
            logger.info("PCodeManager - constructing", null);
        }

        try {
            SharedPreferences appPrefs = AppPreferences2.getAppPreferences(this.context);
            // Dev builds take every device trait from test preferences first; the steps below fill
            // only what is still empty.
            if (AppComponents.features().isDevBuild()) {
                // Override the device parameters with the values from the test preferences
                logger.info("PCodeManager - pulling information from test preferences for CI/Dev build", null);
                imei = TestPreferences.testImei.value();
                mcc = TestPreferences.testMcc.value();
                mnc = TestPreferences.testMnc.value();
                model = TestPreferences.testModel.value();
                macAddress = TestPreferences.testMacAddress.value();
                preloadFlag = TestPreferences.testPreloadFlag.value();

                // logging out device info here for debug builds that are pulling in this information
                logger.info("Overidden device params:", null);
                if (imei != null) {
                    logger.info("Imei: " + imei, null);
                }

                if (mcc != null) {
                    logger.info("MCC: " + mcc, null);
                }

                if (mnc != null) {
                    logger.info("MNC: " + mnc, null);
                }

                if (model != null) {
                    logger.info("Model: " + model, null);
                }

                if (macAddress != null) {
                    logger.info("Mac Address: " + macAddress, null);
                }

                if (preloadFlag != null) {
                    logger.info("Preload flag set? : " + preloadFlag, null);
                }
            }

            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            MessageDigest mMessageDigest = null;

            try {
                // The digest is kept for the TAC hash later; if it can't be created it stays null
                // and the TAC hash is skipped.
                mMessageDigest = MessageDigest.getInstance("MD5");
                if (TextUtils.isEmpty(model)) {
                    model = Build.MODEL;
                }
                modelHash = Base642.encode(mMessageDigest.digest(model.getBytes("UTF-8")));
            } catch (Exception e) {
                if (DEBUG) {
                    logger.error("Error getting model", e);
                }
            }

            String strSIMOperator = null;
            if (mTelephonyManager != null) {
                try {
                    // The SIM operator is read only after privacy agreement; otherwise carrier
                    // codes come solely from test preferences.
                    if (PrivacyPolicyManager.isAgreed()) {
                        strSIMOperator = mTelephonyManager.getSimOperator();
                    }
                    if (!TextUtils.isEmpty(strSIMOperator)) {
                        // The first three characters give the mcc and the rest the mnc: "310260"
                        // gives "310" and "260". An operator shorter than three characters throws,
                        // is caught below, and leaves both unchanged.
                        mcc = TextUtils.isEmpty(mcc) ? strSIMOperator.substring(0, 3) : mcc;
                        mnc = TextUtils.isEmpty(mnc) ? strSIMOperator.substring(3, strSIMOperator.length()) : mnc;
                    }

                    if ((TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) && DEBUG) {
                        logger.info("Couldn't get MCC, MNC", null);
                    }

                    if (DEBUG) {
                        String strPhoneType = String.valueOf(mTelephonyManager.getPhoneType());
                        logger.info("Phone type=" + strPhoneType, null);
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        logger.error("PCodeManager()::Couldn't get MCC or MNC", e);
                    }
                }
            } else {
                if (DEBUG) {
                    logger.info("No Telephony Manager", null);
                }
            }

            // Look for a persisted device id first
            SharedPreferences prefs = PromoHandler.getPromoPrefs(context);
            // Filled before the persisted-id return below, so both that path and the computed-id
            // path end with a flag.
            if (preloadFlag == null) {
                preloadFlag = PromoCodeManager.checkPreloadFlag(false);
            }

            // A stored id takes precedence over every route below; returning here also skips the
            // IMEI route, so tacHash stays null and no migration runs.
            if (prefs.contains("DEVICE_ID")) {
                // Using preference set earlier and exit
                deviceId = prefs.getString("DEVICE_ID", null);
                if (deviceId != null) {
                    if (PromoHandler.DEBUG) {
                        logger.info("Using persisted device id", null);
                    }
                    logDeviceInfo();
                    return;
                }
            }

            // No persisted id so calculate it now
            try {
                // IMEI route: needs the telephony service, the PHONE permission, a non-empty
                // telephony device id and no test MAC address.
                if (mTelephonyManager != null &&
                        PermissionManager.getInstance().hasPermission(Permission.PHONE) &&
                        !TextUtils.isEmpty(mTelephonyManager.getDeviceId()) &&
                        TextUtils.isEmpty(macAddress)) {

                    if (DEBUG) {
                        logger.info("Went IMEI Route", null);
                    }

                    // IMEI (Device ID) exists, may be read and no MAC address is set
                    String strTelephonyGetDeviceId = mTelephonyManager.getDeviceId();

                    /* An imei overridden by the settings takes precedence */
                    if (TextUtils.isEmpty(imei)) {
                        imei = strTelephonyGetDeviceId;
                    }

                    if (mMessageDigest != null) {
                        // Hashes the first 8 characters; a shorter IMEI throws to the catch below
                        // before deviceId is assigned, so no id is persisted.
                        tacHash = Base642.encode(mMessageDigest.digest(imei.substring(0, 8).getBytes("UTF-8")));
                    } else {
                        if (DEBUG) {
                            logger.error("Message digest was null, so no TAC hash", null);
                        }
                    }

                    // Assign this for later use; the migration stores the old flags under this id
                    deviceId = imei;

                    // Migrate any legacy preferences as part of calculating the id
                    if (!TextUtils.isEmpty(imei)) {
                        // deviceId must already hold the IMEI, because migrateOldPromo2 writes the
                        // new keys under it; appPrefs is where the legacy keys are read.
                        migrateOldPromo2(strSIMOperator, appPrefs);
                    } else {
                        if (DEBUG) {
                            logger.info("Couldn't get IMEI", null);
                        }
                    }

                    deviceIdPending = Boolean.FALSE;
                } else if (!TextUtils.isEmpty(imei)) {
                    // A test IMEI used off the IMEI route gets the "V1" prefix, so its keys differ
                    // from those of the same IMEI taken on that route.
                    deviceId = "V1" + imei;
                    deviceIdPending = Boolean.FALSE;
                } else if (PrivacyPolicyManager.isAgreed()) {
                    // No IMEI so fall back to the Android device id
                    logger.debug("get ANDROID_ID", null);
                    // Without an IMEI but with privacy agreement, the Android id with the same
                    // "V1" prefix becomes the device id.
                    String aid = DisplayUtils.getAndroidId();
                    deviceId = "V1" + aid;
                    deviceIdPending = Boolean.FALSE;
                } else {
                    // No id is computed without privacy agreement; deviceId stays null here and
                    // updateDeviceIdIfNeeded fills it in later.
                    deviceIdPending = Boolean.TRUE;
                }

                // Persist the id so we don't compute it every time
                prefs.edit()
                        .putString("DEVICE_ID", deviceId)
                        .apply();

            } catch (Exception e) {
                if (DEBUG) {
                    logger.error("PCodeManager()::Failed trying to find device id ", e);
                }
            }
        } catch (Exception e) {
            if (DEBUG) {
                logger.error("PCodeManager()::Failed somewhere ", e);
            }
        }
        logDeviceInfo();
    }

    /**
     * Besides device ids and promo keys, migrateOldPromo2 also passes a SIM operator string here.
     */
    protected static String promoUsedKey(String deviceId) {
        return "PROMO_USED_" + deviceId;
    }

    /**
     * Returns the shared empty array when the key is absent or null. With md5 set, each entry is
     * hashed and Base642-encoded so it can be matched against modelHash or tacHash.
     */
    private String[] parseStringArray(JSONObject json, String key, boolean md5) throws JSONException {
        if (!json.isNull(key)) {
            JSONArray arr = json.getJSONArray(key);
            String[] ret = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                if (md5) {
                    String value = arr.isNull(i) ? null : arr.getString(i);
                    ret[i] = Base642.encode(Base642.md5(value));
                } else {
                    ret[i] = arr.isNull(i) ? null : arr.getString(i);
                }
            }
            return ret;
        }
        return EMPTY_STRINGS;
    }

    /**
     * The unsynchronised first check skips the lock once the instance exists. Only the application
     * context is kept, so the passed context itself is not retained.
     */
    public static PromoCodeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PromoCodeManager.class) {
                if (instance == null) {
                    instance = new PromoCodeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // Load the promos from the cache or the bundled raw resource
    private synchronized List<Promo> loadPromos(Context context) throws Exception {
        // Parsed once per instance; later calls return the same list and the same Promo objects.
        if (cachedPromos != null) {
            return cachedPromos;
        }
        // Assigned before parsing, so if reading throws, later calls return this empty or partly
        // filled list instead of retrying.
        cachedPromos = new ArrayList<>();

        SharedPreferences cachePrefs = PromoHandler.getPromoCachePrefs(context);

        JSONArray arr = null;
        // A cached JSON string takes precedence over the bundled raw resource.
        if (cachePrefs.contains("CACHED_PROMOS")) {
            String json = cachePrefs.getString("CACHED_PROMOS", null);
            arr = new JSONArray(json);
        } else {
            // readPromosJson returns null on failure; the use of arr below then throws, and the
            // caller sees that exception.
            arr = readPromosJson(this.context.getResources().openRawResource(R.raw.status));
        }

        // Dev builds append entries from an external test file after the regular ones.
        if (AppComponents.features().isDevBuild()) {
            JSONArray testPromos = loadTestPromos();
            if (testPromos != null) {
                for (int i = 0; i < testPromos.length(); i++) {
                    logger.debug("\nAdding test promo:" + "\n" + testPromos.get(i), null);
                    arr.put(testPromos.get(i));
                }
            }
        }

        for (int i = 0; i < arr.length(); i++) {
            // Each entry is parsed on its own; a malformed one is logged and skipped without
            // stopping the rest.
            try {
                JSONObject json = arr.getJSONObject(i);
                String[] mcnc = parseStringArray(json, "a", false);
                String[] mccs = parseStringArray(json, "b", false);
                String[] tacs = parseStringArray(json, "c", true);
                String[] models = parseStringArray(json, "i", true);
                String category = json.isNull("d") ? null : json.getString("d");
                String prefix = json.isNull("e") ? null : json.getString("e");
                String label = json.isNull("f") ? null : json.getString("f");
                int premiumMonths = json.isNull("g") ? 0 : json.getInt("g");
                // Absent or null booleans count as false, and an absent month count as 0.
                boolean checkVerified = !json.isNull("h") && json.getBoolean("h");
                String id = json.isNull("k") ? null : json.getString("k");
                boolean checkPreload = !json.isNull("j") && json.getBoolean("j");

                // The array from key "a" is passed as the mncs argument and the one from key "b"
                // as mccs.
                Promo promo = new Promo(id, mccs, mcnc, tacs, models, category, prefix, label, premiumMonths, checkVerified, checkPreload);
                cachedPromos.add(promo);
            } catch (Exception e) {
                logger.error("Couldn't parse promo::", e);
            }
        }
        return cachedPromos;
    }

    /**
     * Returns null when the file is absent, cannot be opened or does not parse.
     */
    private JSONArray loadTestPromos() {
        JSONArray testArray = null;

        try {
            String testPromoPath = AppComponents.file().getExternalPath() + "/test_promo.json";
            if (DEBUG) {
                logger.debug("looking for test file in " + testPromoPath, null);
            }
            File extTestPromoFile = new File(testPromoPath);
            if (extTestPromoFile.exists()) {
                testArray = readPromosJson(new FileInputStream(extTestPromoFile));
            }
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                logger.error("Couldn't load test promos due to fnfe", null);
            }
        }

        return testArray;

    }

    protected static String promoVerifiedKey(String deviceId) {
        return "PROMO_VERIFIED_" + deviceId;
    }

    /**
     * Computed once and persisted; later calls read the stored value unless forceRefresh is set.
     * The result is true when this app is a system app, or when the helper package has a matching
     * signature and is itself a system app. On any Throwable nothing is stored and false is
     * returned, so the next call tries again.
     */
    public static boolean checkPreloadFlag(boolean forceRefresh) {
        SharedPreferences prefs = PromoHandler.getPromoPrefs(Evernote.getAppContext());

        boolean ret = false;

        if (forceRefresh || !prefs.contains("PRELOAD_FLAG_PREF")) {
            try {
                Context context = Evernote.getAppContext();
                PackageManager pm = context.getPackageManager();
                // system installed flag
                boolean si = (pm.getApplicationInfo(context.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;

                // otherwise the promo helper must be a system app signed with the same certificate as this app
                ret = si || (pm.checkSignatures(Evernote.getAppContext().getPackageName(), "com.evernote.promohelper") == PackageManager.SIGNATURE_MATCH
                        && (pm.getApplicationInfo("com.evernote.promohelper", 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                if (DEBUG) {
                    logger.info("preload flag = " + ret, null);
                }

                // Persist the result to prefs
                prefs.edit()
                        .putBoolean("PRELOAD_FLAG_PREF", ret)
                        .apply();

            } catch (Throwable ignore) {
                logger.error("failed to fetch preload flag", ignore);
            }
        } else {
            // Skip computing preload flag by pulling value directly
            ret = prefs.getBoolean("PRELOAD_FLAG_PREF", false);
            if (DEBUG) {
                logger.info("Using persisted preload flag", null);
            }
        }

        return ret;
    }

    /**
     * Maps the service's responseCode to this class's result ints: 100 or 104 give 1; 200, 204 or
     * 205 give 6; -103 gives 5; -102 gives 4; anything else gives 2. A non-numeric code throws
     * NumberFormatException to the caller.
     */
    private int parseActivationResponse(String response, Promo promo) throws JSONException {
        JSONObject responseJson = new JSONObject(response);
        if (responseJson.has("dontCacheResponseCode")) {
            responseJson.getBoolean("dontCacheResponseCode");
        }
        String status = responseJson.getString("responseCode");
        int responseCode = Integer.parseInt(status);
        switch (responseCode) {
            case 100:
            case 104:
                return 1;

            // 205 marks the promo as email, then takes the same field copy as 200 and 204.
            case 205:
                promo.isEmail = true;
                logger.debug("promo.isEmail = true", null);
                // fall through
            case 200:
            case 204:
                // Fields are copied onto the promo in memory only; persisting them is up to save.
                // A field that is present but empty keeps the previous value, and an unknown
                // serviceLevel name throws from valueOf.
                String premiumMonthStr;
                String pointValueStr;
                String serviceLevelStr;
                if (responseJson.has("premiumMonths")) {
                    premiumMonthStr = responseJson.getString("premiumMonths");
                    if (!TextUtils.isEmpty(premiumMonthStr)) {
                        promo.premiumMonths = Integer.parseInt(premiumMonthStr);
                    }
                }

                if (responseJson.has("pointValue")) {
                    pointValueStr = responseJson.getString("pointValue");
                    if (!TextUtils.isEmpty(pointValueStr)) {
                        promo.pointValue = Integer.parseInt(pointValueStr);
                    }
                }
                if (responseJson.has("serviceLevel")) {
                    serviceLevelStr = responseJson.getString("serviceLevel");
                    if (!TextUtils.isEmpty(serviceLevelStr)) {
                        promo.serviceLevel = ServiceLevel.valueOf(serviceLevelStr);
                    }
                }

                // This test preference forces the email flag whatever the response said.
                if (TestPreferences.forcePromoEmail.value()) {
                    logger.warn("DEBUG OPTION ON -- forcing promo as email promo", null);
                    promo.isEmail = true;
                }

                return 6;

            case -103:
                return 5;

            case -102:
                return 4;

            default:
                return 2;
        }
    }

    /**
     * Prints every gathered trait, only in DEBUG builds.
     */
    private void logDeviceInfo() {
        if (!DEBUG) {
            return;
        }

        logger.info("PCodeManager::Model Number=" + model, null);
        logger.info("PCodeManager::Model Number Hash=" + modelHash, null);
        logger.info("PCodeManager::MNC Number=" + mnc, null);
        logger.info("PCodeManager::MCC Number=" + mcc, null);
        logger.info("PCodeManager::IMEI Number=" + imei, null);
        logger.info("PCodeManager::TAC Number=" + tacHash, null);
        logger.info("PCodeManager::Mac Address=" + macAddress, null);
        logger.info("PCodeManager::DeviceId=" + deviceId, null);
        logger.info("PCodeManager::Preload Flag Set?=" + preloadFlag, null);
    }

    /**
     * Any read or parse failure yields null instead of throwing, so callers must handle null.
     */
    private JSONArray readPromosJson(InputStream is) {
        try {
            // readStream reads to the end and closes the stream, ignoring a close error.
            return new JSONArray(new String(IoUtil.readStream(is)));
        } catch (Exception e) {
            logger.error("Error in readPromos", e);
            return null;
        }
    }

    /**
     * Acts only when the constructor deferred the id for lack of privacy agreement. It then stores
     * "V1" plus the Android id, which changes every promo key from then on.
     */
    public void updateDeviceIdIfNeeded() {
        logger.info("PCodeManager::updateDeviceIdIfNeeded", null);
        if (deviceIdPending) {
            logger.info("PCodeManager::updateDeviceId", null);
            deviceIdPending = Boolean.FALSE;
            deviceId = "V1" + DisplayUtils.getAndroidId();
            PromoHandler.getPromoPrefs(context).edit().putString("DEVICE_ID", deviceId).apply();
            logger.info("PCodeManager::DeviceId=" + deviceId, null);
        }
    }

    /**
     * Activates a promo.
     */
    public int activate(Promo promo) {
        // Returns 2 without any network call when no promo applies to this device, 3 when account
        // info is missing or any step throws, and otherwise whatever parseActivationResponse maps.
        if (!hasApplicablePromo()) {
            if (DEBUG) {
                logger.info("activate - no applicable promotion; returning ActivateResponse.Invalid", null);
            }
            return 2;
        }

        try {
            AppAccountInfo appAccountInfo = AppComponents.accountManager().getAccount().getInfo();
            if (appAccountInfo == null) {
                if (DEBUG) {
                    logger.info("activate - null AppAccountInfo; returning ActivateResponse.Retry", null);
                }
                return 3;
            }

            // Differs from checkPromo only in passing false as the last argument.
            String response = EvernoteService.getSession2(context, appAccountInfo)
                    .readPurchaseCodeAction(promo.getKey(), promo.id, model, preloadFlag, false);
            logger.info("activate - got response: " + response, null);

            return parseActivationResponse(response, promo);

        } catch (Exception e) {
            logger.info("activate - check promotion check failed:", e);
            try {
                // Failures while reporting the crash are swallowed, so the method still returns 3.
                CrashReporter.reportException(e);
            } catch (Exception ex) {
            }
        }

        return 3;
    }

    /**
     * Returns null unless billing is disabled and test options are enabled. The prefix embeds the
     * level name, so PLUS gives "test_promotion_PLUS" and a key of that plus the device id.
     */
    public Promo createTestPromo(ServiceLevel serviceLevel) {
        if (!Evernote.isBillingEnabled() && AppComponents.features().isTestOptionsEnabled()) {
            Promo promo = new Promo(serviceLevel);
            promo.prefix = "test_promotion_" + serviceLevel.name();
            promo.premiumMonths = 99;
            promo.label = "Test Options";
            promo.testPromo = true;
            return promo;
        }

        return null;
    }

    /**
     * Memoised until clearPromoCache. Whatever is computed is kept, including an empty or partial
     * list after an exception; the empty default is immutable.
     */
    public synchronized List<Promo> getApplicablePromos2() {
        if (applicablePromos != null) {
            return applicablePromos;
        }
        List<Promo> ret = Collections.emptyList();
        List<Promo> allPromos;
        try {
            allPromos = loadPromos(context);
            if (allPromos == null) {
                return ret;
            }
            ret = new ArrayList<>();
            for (Promo promo : allPromos) {
                if (promo.isApplicable()) {
                    ret.add(promo);
                }
            }
        } catch (Exception e) {
            logger.error("Couldn't load promos", e);
        }
        return applicablePromos = ret;
    }

    protected String getDeviceId() {
        return deviceId;
    }

    String getModel() {
        return model;
    }

    /**
     * Example: mnc "260", mcc "310" and id "V1abc" give "b/260; a/310; i/<modelHash>; c/<tacHash>;
     * device_id/V1abc; preload/false". Null fields appear as "null".
     */
    public String getUserAgent() {
        StringBuilder oemuseragent = new StringBuilder();
        oemuseragent.append("b/").append(mnc).append("; ");
        oemuseragent.append("a/").append(mcc).append("; ");
        oemuseragent.append("i/").append(modelHash).append("; ");
        oemuseragent.append("c/").append(tacHash).append("; ");
        oemuseragent.append("device_id/").append(deviceId).append("; ");
        oemuseragent.append("preload/").append(preloadFlag);
        if (DEBUG) {
            logger.info("getOEMUserAgent - returning: " + oemuseragent.toString(), null);
        }
        return oemuseragent.toString();
    }

    /**
     * Matches device traits only, ignores stored verification, and recomputes on every call.
     */
    public synchronized List<Promo> getDevicePromos() {
        List<Promo> ret = Collections.emptyList();
        List<Promo> allPromos;
        try {
            allPromos = loadPromos(context);
            if (allPromos == null) {
                return ret;
            }
            ret = new ArrayList<>();
            for (Promo promo : allPromos) {
                if (promo.isPromoApplicable()) {
                    ret.add(promo);
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }

        return ret;
    }

    /**
     * Gets a promo
     *
     * @param prefix the prefix for the promo to find
     */
    public synchronized Promo findPromo(String prefix) {
        List<Promo> allPromos;
        try {
            // Returns the first promo whose prefix equals the argument, after load() refreshes it
            // from prefs. load mutates the cached instance, so other lists holding it see the
            // stored values too. A cached promo with a null prefix throws here; the catch turns
            // that into null.
            allPromos = loadPromos(context);
            if (allPromos == null) {
                return null;
            }
            for (Promo promo : allPromos) {
                if (promo.prefix.equals(prefix)) {
                    return promo.load();
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }
        return null;
    }

    /**
     * Starts from the unused verified promos. Without account info the list is returned
     * unfiltered, and promo-excluded accounts get an empty list. Yearly accounts keep only promos
     * with a positive point value, others only those with positive months: points -1 and months 12
     * is dropped for yearly and kept otherwise.
     */
    public synchronized List<Promo> getUnusedPromos(@NonNull BaseAccount account) {
        List<Promo> promos = getUnusedVerifiedPromos();
        AppAccountInfo appAccountInfo = account.getInfo();
        if (appAccountInfo == null) {
            logger.error("Not logged in", null);
            return promos;
        }
        if (appAccountInfo.isPromoExcluded()) {
            return new ArrayList<>();
        }

        Iterator<Promo> iterator = promos.iterator();
        while (iterator.hasNext()) {
            Promo p = iterator.next();
            if (appAccountInfo.isYearly()) {
                if (!p.hasPointValue()) {
                    iterator.remove();
                }
            } else if (p.premiumMonths <= 0) {
                iterator.remove();
            }

        }

        return promos;
    }

    /**
     * Gets all unused verified promos
     */
    public synchronized List<Promo> getUnusedVerifiedPromos() {
        List<Promo> ret = new ArrayList<>();
        List<Promo> promos;
        try {
            promos = loadPromos(context);
            if (promos == null) {
                return ret;
            }

            // No device match is applied here. Each hit is refreshed by load(), so the filters in
            // getUnusedPromos see stored months and points.
            for (Promo promo : promos) {
                if (promo.isUnusedVerified()) {
                    ret.add(promo.load());
                }
            }
        } catch (Exception e) {
            logger.error("error getting promos", e);
        }
        return ret;
    }

    /**
     * Returns true if at least one loaded promo applies to this device.
     */
    public boolean hasApplicablePromo() {
        // Exceptions are caught so callers get false. In DEBUG the first call builds the list and
        // the second reads the memoised copy.
        boolean rv = false;
        try {
            if (DEBUG) {
                logger.info("hasApplicablePromo - getApplicablePromos().size() = " + getApplicablePromos2().size(), null);
            }

            rv = getApplicablePromos2().size() > 0;
        } catch (Exception e) {
            logger.error("Couldn't check for applicable promos", e);
        }
        return rv;
    }

    /**
     * Any exception from filtering yields false.
     */
    public boolean hasUnusedVerifiedApplicablePromo(BaseAccount account) {
        try {
            boolean rv = getUnusedPromos(account).size() > 0;
            if (DEBUG) {
                logger.debug("hasUnusedVerifiedApplicablePromo - returning " + rv, null);
            }

            return rv;
        } catch (Exception e) {
            logger.error("Couldn't check for unused verified applicable promos", e);
        }
        return false;
    }

    /*
     * Moves the verified and used flags stored under the SIM operator key to keys based on the device id.
     */
    public void migrateOldPromo2(String strSIMOperator, SharedPreferences prefs) {
        // Legacy flags are read from the passed preferences, written to the promo preferences
        // under deviceId, and removed from the app preferences. Example: "PROMO_VERIFIED_310260"
        // becomes "PROMO_VERIFIED_" plus the IMEI. deviceId must be set before the call.
        if (DEBUG) {
            logger.info("migrateOldPromo(): checking for old to migrate simOperator=" + strSIMOperator, null);
        }

        if (prefs.contains(promoVerifiedKey(strSIMOperator))) {
            if (DEBUG) {
                logger.info("migrateOldPromo(): moving verified simOperator=" + strSIMOperator, null);
            }

            String promoNewVerifiedPref = promoVerifiedKey(deviceId);
            String promoVerifiedPref = promoVerifiedKey(strSIMOperator);
            Boolean oldVerifiedPrefState = prefs.getBoolean(promoVerifiedPref, false);

            PromoHandler.getPromoPrefs(Evernote.getAppContext())
                    .edit()
                    .putBoolean(promoNewVerifiedPref, oldVerifiedPrefState)
                    .apply();

            AppPreferences2.getAppPreferences(Evernote.getAppContext())
                    .edit()
                    .remove(promoVerifiedPref)
                    .apply();
        }

        if (prefs.contains(promoUsedKey(strSIMOperator))) {
            if (DEBUG) {
                logger.info("migrateOldPromo(): moving used simOperator=" + strSIMOperator, null);
            }

            String promoNewUsedPref = promoUsedKey(deviceId);
            String promoUsedPref = promoUsedKey(strSIMOperator);
            Boolean oldUsedPrefState = prefs.getBoolean(promoUsedPref, false);

            PromoHandler.getPromoPrefs(context)
                    .edit()
                    .putBoolean(promoNewUsedPref, oldUsedPrefState)
                    .apply();

            AppPreferences2.getAppPreferences(context)
                    .edit()
                    .remove(promoUsedPref)
                    .apply();
        }
    }

    /**
     * Clears only the applicable list; the parsed promo cache stays. The next getApplicablePromos2
     * therefore reruns isApplicable against fresh stored flags but not against fresh JSON.
     */
    public synchronized void clearPromoCache() {
        applicablePromos = null;
    }

    /**
     * Checks whether a promotion is available for the current user.
     */
    public int checkPromo(PromoCodeManager.Promo promo) {
        // Same flow and results as activate, but passes true as the last argument of
        // readPurchaseCodeAction and logs nothing on the early returns.
        if (!hasApplicablePromo()) {
            return 2;
        }

        try {
            AppAccountInfo appAccountInfo = AppComponents.accountManager().getAccount().getInfo();
            if (appAccountInfo == null) {
                return 3;
            }

            String response = EvernoteService.getSession2(context, appAccountInfo)
                    .readPurchaseCodeAction(promo.getKey(), promo.id, model, preloadFlag, true);
            logger.info("Got response:" + response, null);

            return parseActivationResponse(response, promo);

        } catch (Exception e) {
            try {
                CrashReporter.reportException(e);
            } catch (Exception ex) {
            }
            logger.info("Check promotion check failed.", e);
        }

        return 3;
    }
}

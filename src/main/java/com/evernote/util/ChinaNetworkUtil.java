/*
 * Decides whether the app treats the user, account or device as being in China, and whether
 * network data use must wait for the user's consent. shouldBlockDataUsage reads the flag that
 * setDataUsageAgreed writes to the private "china_network" preferences. Once the flag is stored as
 * true, blocking stops. Saving consent as true may also start crash handling and the camera
 * controller.
 */
package com.evernote.util;

import android.content.Context;
import android.net.TrafficStats;

import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.AppPreferences;
import com.evernote.android.camera.CameraController;
import com.evernote.client.BaseAccount;
import com.evernote.ui.helper.BootstrapManager;
import buildinfo.BuildInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChinaNetworkUtil {

    protected static final Logger2 LOGGER = Logger2.getLogger(ChinaNetworkUtil.class);

    protected static List<Locale> CHINA_LOCALES = Arrays.asList(
            Locale.CHINESE,
            Locale.CHINA,
            Locale.SIMPLIFIED_CHINESE
    );

    public static final List<String> DATA_BLOCKED_MODELS = Arrays.asList(
            "samsungnote3-bn",
            "samtab101-bn",
            "samsungnote4-bn",
            "lg-g4",
            "lenovo-midh-an",
            "lenovo-tab-an"
    );

    public static boolean isChineseLocale(Locale locale) {
        // The language test covers every zh locale, so zh_TW also passes even though the list
        // holds only plain zh and zh_CN.
        return CHINA_LOCALES.contains(locale) || locale.getLanguage().equals("zh");
    }

    public static boolean isChinaAccount(@Nullable BaseAccount account) {
        // With no account, the answer comes from whether this is a China build.
        if (account == null) {
            return BootstrapManager.getInstance().isChinaBuild();
        }
        return account.getInfo().isChinaRegion();
    }

    public static boolean isChinaDevice() {
        // Each comparison calls equalsIgnoreCase on the literal, so a missing (null) property
        // gives false rather than throwing.
        return "CN".equalsIgnoreCase(CrashReporter.getSystemProperty("ro.csc.countryiso_code"))
                || "CN".equalsIgnoreCase(CrashReporter.getSystemProperty("ro.build.target_country"))
                || "prc".equalsIgnoreCase(CrashReporter.getSystemProperty("ro.lenovo.region"));
    }

    public static boolean isNonChinaUser() {
        return !isChinaAccount(AppComponents.accountManager().getCurrentAccount());
    }

    public static boolean shouldBlockDataUsage(Context context) {
        // Stored consent wins over every other check.
        if (context.getSharedPreferences("china_network", Context.MODE_PRIVATE).getBoolean("user_agreed", false)) {
            return false;
        }
        if (AppPreferences.TestPreferences.askForBlockDataUsage.isEnabled()) {
            LOGGER.info("needToBlockDataUsage - internal only override - ASK_FOR_BLOCK_DATA_USAGE is true; returning true", null);
            return true;
        }
        if (isChinaDevice()) {
            String model = BuildInfo.getInstance(context).getModel();
            // Blocking needs both a China device and either a listed model or a system-app
            // install; a China device that is neither passes.
            if ((model != null && DATA_BLOCKED_MODELS.contains(model)) || CrashReporter.isSystemApp(context)) {
                int uid = android.os.Process.myUid();
                LOGGER.debug("needToBlockDataUsage - received : " + TrafficStats.getUidRxBytes(uid) +
                        " bytes, sent : " + TrafficStats.getUidTxBytes(uid) + " bytes.", null);
                return true;
            }
        }
        // Saving consent here means later calls return false at the first check without probing
        // the device again.
        setDataUsageAgreed(context, true);
        return false;
    }

    public static void setDataUsageAgreed(Context context, boolean allow) {
        context.getSharedPreferences("china_network", Context.MODE_PRIVATE).edit().putBoolean("user_agreed", allow).apply();
        // Setting consent to false only stores the flag; it starts nothing.
        if (allow && !CrashReporter.shouldBlockDataUsage()) {
            CrashReporter.initCrashHandling();
            CameraController.initialize(context);
        }
    }

}

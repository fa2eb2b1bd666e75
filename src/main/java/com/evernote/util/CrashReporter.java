package com.evernote.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.evernote.Evernote;
import com.evernote.android.arch.appstart.AppStartComponent;

import entrypoints.EntryPointRepository;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reports caught problems (no crash service is linked in: reports go to the log, and uncaught
 * exceptions are logged before the platform handler runs), and small helpers for describing
 * where a call came from and what device it runs on.
 */
public final class CrashReporter {
    private static final String TAG = "CrashReporter";

    /** Neutral values some callers read to touch this class. */
    public static final int NONE = 0;
    public static final int DEFAULT_VALUE = 0;
    public static int mode = NONE;
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final int API_LEVEL = Build.VERSION.SDK_INT;

    private static volatile boolean crashHandlingInstalled;

    private CrashReporter() {
    }

    /** Installs a handler that logs uncaught exceptions, then hands them to the previous one. */
    public static synchronized void initCrashHandling() {
        if (crashHandlingInstalled) {
            return;
        }
        crashHandlingInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e(TAG, "uncaught exception in " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    // ----------------------------- reporting -----------------------------

    public static void reportException(Throwable t) {
        Log.e(TAG, "reportException", t);
    }

    public static void report(Throwable t) {
        reportException(t);
    }

    public static void reportThrowable(Throwable t) {
        reportException(t);
    }

    public static void reportNonFatal(Throwable t) {
        reportException(t);
    }

    public static void logException(Throwable t) {
        Log.w(TAG, "logException", t);
    }

    public static void reportFatalException(Throwable t) {
        Log.e(TAG, "reportFatalException", t);
    }

    /** A broken assumption: logged in every build, thrown in internal builds so it gets fixed. */
    public static void reportRuntimeException(RuntimeException e) {
        Log.e(TAG, "reportRuntimeException", e);
        if (AppComponents.features().isInternalBuild()) {
            throw e;
        }
    }

    // ----------------------------- data usage -----------------------------

    /** True until the user agreed to network use where that consent is required. */
    public static boolean shouldBlockDataUsage() {
        return ChinaNetworkUtil.shouldBlockDataUsage(Evernote.getAppContext());
    }

    public static boolean isUsageBlocked() {
        return shouldBlockDataUsage();
    }

    // ----------------------------- device -----------------------------

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("robolectric")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    /** A system property's value, or null when it is unset or can't be read. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Object value = props.getMethod("get", String.class).invoke(null, key);
            return value == null || ((String) value).isEmpty() ? null : (String) value;
        } catch (Throwable t) {
            return null;
        }
    }

    /** True when this app is installed as part of the system image. */
    public static boolean isSystemApp(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** The app-start entry point of the application's component (which process this is). */
    public static AppStartComponent getAppStartComponent() {
        return EntryPointRepository.get(Evernote.getAppContext(), AppStartComponent.class);
    }

    /** Package and version of the system WebView, for reports about WebView trouble. */
    public static String getWebViewInfo(Context context) {
        try {
            PackageInfo info = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WebView.getCurrentWebViewPackage() : null;
            if (info == null) {
                return "WebView: unknown";
            }
            return "WebView: " + info.packageName + " " + info.versionName + " ("
                    + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode) + ")";
        } catch (Throwable t) {
            return "WebView: unavailable (" + t + ")";
        }
    }

    // ----------------------------- raw resources -----------------------------

    public static String readRawResource(Context context, int rawId) throws IOException {
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(rawId), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb.toString();
        }
    }

    public static String readRawResourceAsString(Context context, int rawId) throws IOException {
        return readRawResource(context, rawId);
    }

    // ----------------------------- call sites -----------------------------

    /**
     * The calling frames as text, skipping the first {@code skip} frames of the current stack
     * (this method's own frames included).
     */
    public static String getCallerStackTrace(int skip) {
        return stackTraceString(skip, true);
    }

    /** The single frame {@code depth} frames up the current stack. */
    public static String getCallerTrace(int depth) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int index = Math.min(depth + 2, trace.length - 1);
        return index < 0 ? "" : trace[index].toString();
    }

    public static String getCallerTraceString(int skip, boolean multiLine) {
        return stackTraceString(skip, multiLine);
    }

    public static String getStackTraceText(int skip, boolean multiLine) {
        return stackTraceString(skip, multiLine);
    }

    public static String stackTraceString(int skip) {
        return stackTraceString(skip, true);
    }

    public static String stackTraceString(int skip, boolean multiLine) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, skip); i < trace.length; i++) {
            sb.append(multiLine ? "\n\tat " : " <- ").append(trace[i]);
        }
        return sb.toString();
    }
}

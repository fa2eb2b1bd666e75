/*
 * Static helpers for the screens: dp and sp conversion, soft keyboard, main-thread checks,
 * connectivity, a per-install device id, password and account-name rules, uri and mime
 * classification, file locations, JPEG size reduction, QR rendering, storage figures and sign-in
 * routing. Most methods reach the application context through app(), so they need no screen. An
 * instance made with a Context serves only isNetworkUnreachable() and shouldOpenAttachment(). Many
 * public methods forward to one implementation: every dp-to-pixel variant ends in dpToPx(float),
 * and the login gates end in checkLoginState. Fields are all final; the device id and share-mode
 * flag live in shared preferences.
 */
package com.evernote.ui.helper;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AppComponents;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Screen, keyboard, network, file, account and validation helpers shared by the screens.
 */
public final class DisplayUtils {

    /** Runnables that do nothing, handed out where a caller needs a placeholder task. */
    public static final Runnable NO_OP_RUNNABLE = () -> { };
    /**
     * All four names refer to the same NO_OP_RUNNABLE instance, so comparing any two of them with
     * == gives true.
     */
    public static final Runnable noOpRunnable = NO_OP_RUNNABLE;
    public static final Runnable CALLBACK = NO_OP_RUNNABLE;
    public static final Runnable runnable = NO_OP_RUNNABLE;
    public static final Runnable loginTask = NO_OP_RUNNABLE;

    /** Password rules: results of {@link #checkPassword} and {@link #validatePassword}. */
    public static final int RESULT_VALID = 1;
    /**
     * checkPassword returns the first rule that fails, in this order: missing, too short, too
     * long, then pattern or confirmation.
     */
    public static final int RESULT_MISSING = 2;
    public static final int RESULT_TOO_SHORT = 3;
    public static final int RESULT_TOO_LONG = 4;
    public static final int RESULT_INVALID = 5;

    /** Username rules: 1 valid, 2 invalid username, 3 invalid email. */
    public static final int NAME_VALID = 1;
    /**
     * Shared by validateUsername and getAccountNameType; an input containing "@" is judged as an
     * e-mail address and fails with 3, not 2.
     */
    public static final int NAME_INVALID_USERNAME = 2;
    public static final int NAME_INVALID_EMAIL = 3;

    /**
     * Both bounds are inclusive and counted in String.length() units: 6 and 64 characters pass, 5
     * gives RESULT_TOO_SHORT and 65 gives RESULT_TOO_LONG.
     */
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 64;
    /**
     * In Java regex \p{Graph} covers visible ASCII characters only, so with the space this admits
     * printable ASCII; a tab, newline or non-ASCII letter makes the password invalid.
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\p{Graph} ]+$");
    /**
     * Allows 1 to 64 characters (1 + 62 + 1). Letters are lowercase; "_" and "-" may appear only
     * inside the name. "a" and "a-b" match, while "-ab" and "ab_" do not.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-z0-9]([a-z0-9_-]{0,62}[a-z0-9])?$");
    /**
     * An optional leading "+" followed by 6 to 15 digits: "+123456" matches, "12345" has too few
     * digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9]{6,15}$");

    private static final int MAX_DIMENSION = 2048;
    private static final float THUMBNAIL_SIZE_DP = 96f;

    /** The screen this per-screen helper works for; null for the static-only use. */
    private final Context context;

    /**
     * With this constructor context stays null: isNetworkUnreachable() then reports true and
     * shouldOpenAttachment() false.
     */
    private DisplayUtils() {
        this.context = null;
    }

    /** A helper for one screen (sharing screens keep one and ask it about the network). */
    public DisplayUtils(Context context) {
        // The helper keeps this reference for its whole life; when it is an Activity, the helper
        // holds that Activity.
        this.context = context;
    }

    /** {@link #isNetworkUnreachable(Context)} for this helper's screen. */
    public boolean isNetworkUnreachable() {
        // A null context counts as unreachable, because isNetworkAvailable returns false for it.
        return isNetworkUnreachable(context);
    }

    /**
     * After a share was sent: whether to open the shared note or notebook (the share started from a
     * screen of the app) rather than the message thread (a share started without a screen).
     */
    public boolean shouldOpenAttachment() {
        // True only for an Activity that is not finishing; an application or service context gives
        // false.
        return context instanceof android.app.Activity && !((android.app.Activity) context).isFinishing();
    }

    public static class ShareException extends Exception {
        public ShareException(String message) {
            super(message);
        }
    }

    public static class NetworkUnavailableException extends IOException {
        /**
         * Extends IOException, so callers that catch IOException also catch this.
         */
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    /** Storage used against the account's upload limit. */
    public static class StorageStats {
        public final long usage;
        public final long limit;
        public final int usagePercent;
        public final long expirationTime;

        StorageStats(long usage, long limit, long expirationTime) {
            this.usage = usage;
            this.limit = limit;
            // The percentage is truncated and capped at 100. For example, 450 of 1000 gives 45,
            // 999 of 1000 gives 99 and 1200 of 1000 gives 100. A limit of 0 gives 0 and avoids
            // dividing by zero.
            this.usagePercent = limit > 0 ? (int) Math.min(100L, usage * 100L / limit) : 0;
            this.expirationTime = expirationTime;
        }

        public long getUsage() {
            return usage;
        }

        public long getLimit() {
            return limit;
        }

        public int getUsagePercent() {
            return usagePercent;
        }

        public int getPercent() {
            // Same value as getUsagePercent().
            return usagePercent;
        }

        public long getExpirationTime() {
            return expirationTime;
        }

        /** 80 percent or more of the limit. */
        public boolean isNearQuota(AppAccountInfo info) {
            // Works on the truncated percentage: 799 of 1000 is 79 and does not count; with no
            // positive limit it is never near.
            return limit > 0 && usagePercent >= 80;
        }

        public boolean isQuotaExceeded(AppAccountInfo info) {
            // Reaching the limit exactly already counts as exceeded; with no positive limit it
            // never does.
            return limit > 0 && usage >= limit;
        }
    }

    /** Upload usage in percent of the limit. */
    public static class UploadUsage {
        private final int percent;

        UploadUsage(int percent) {
            this.percent = percent;
        }

        public int getPercent() {
            return percent;
        }

        public int getUsage() {
            // Returns the percentage as well, not a byte count.
            return percent;
        }
    }

    /** The account's sync setting: the time of the last sync, -1 when it never synced. */
    public static class SyncSetting {
        /**
         * getSyncSetting maps any non-positive sync time to -1.
         */
        public final long timestamp;

        SyncSetting(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    private static Context app() {
        // Every static helper reads resources and system services through the application context,
        // so none of them holds an activity.
        return Evernote.getAppContext();
    }

    // ---------------------------------------------------------------- screen

    public static DisplayMetrics getDisplayMetrics() {
        return app().getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        // TypedValue multiplies dp by the density, and Math.round rounds halves up. At density
        // 2.625, 16dp gives 42.0, so 42; at density 1.5, 1dp gives 1.5, so 2.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics()));
    }

    public static int dpToPx(int dp) {
        // The int overload only forwards; it gives the same rounded result as the float one.
        return dpToPx((float) dp);
    }

    public static int dpToPxInt(float dp) {
        // dpToPxInt, both dpToPixels overloads and dipToPixels are aliases of dpToPx(float).
        return dpToPx(dp);
    }

    public static int dpToPixels(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPixels(int dp) {
        return dpToPx((float) dp);
    }

    public static int dipToPixels(float dp) {
        return dpToPx(dp);
    }

    public static float spToPixels(float sp) {
        // Not rounded, and the system font scale is included: 14sp at density 2 with font scale
        // 1.15 gives 32.2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics());
    }

    public static float spToPixels(int sp) {
        return spToPixels((float) sp);
    }

    public static int pxToDp(float px) {
        // Divides by the density and rounds: 100px at density 3 gives 33.33, so 33.
        return Math.round(px / getDensity());
    }

    public static int pxToDp(int px) {
        return pxToDp((float) px);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthPx() {
        return getScreenWidth();
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static int getDisplayHeight() {
        return getScreenHeight();
    }

    public static float getWidthDp() {
        // Not rounded: 1080 pixels at density 2.625 gives about 411.43dp.
        return getScreenWidth() / getDensity();
    }

    public static float getHeightDp() {
        return getScreenHeight() / getDensity();
    }

    public static float getScreenWidthDp() {
        return getWidthDp();
    }

    public static float getScreenWidthDp(Context context) {
        // Uses the passed context's own metrics rather than the application's.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    /** Keeps a bitmap dimension within what a texture can hold. */
    public static int clampDimension(int size) {
        // Keeps the result between 1 and MAX_DIMENSION: 0 or a negative value gives 1, and 5000
        // gives 2048.
        return Math.max(1, Math.min(size, MAX_DIMENSION));
    }

    public static float getThumbnailSize() {
        // Returns pixels as a float: 96dp at density 2 gives 192.0.
        return THUMBNAIL_SIZE_DP * getDensity();
    }

    public static boolean isLargeScreen(Context context) {
        // Reads only the size bits of screenLayout; the large and extra-large classes both count,
        // while an undefined size (0) does not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with orientation, so a device is a tablet (600dp
        // or more) in both portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Tablets hide the toolbar while it changes state; phones keep it shown. */
    public static boolean shouldHideDuringTransition() {
        // Returns true when the application context's smallest width is under 600dp, and false on
        // tablets.
        return !isTablet(app());
    }

    // ---------------------------------------------------------------- keyboard

    public static void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        // showSoftInput acts only for the view that holds input focus, so focus is requested
        // first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT is a request the system may ignore, for example when a hardware
            // keyboard is attached.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboardDelayed(View view, long delayMillis) {
        if (view != null) {
            // Runs after delayMillis on the view's message queue, on the main thread; the view
            // stays referenced until then.
            view.postDelayed(() -> showSoftKeyboard(view), delayMillis);
        }
    }

    public static void showKeyboard(EditText view, long delayMillis) {
        // Both showKeyboard and setKeyboardFocus forward to showKeyboardDelayed unchanged.
        showKeyboardDelayed(view, delayMillis);
    }

    public static void setKeyboardFocus(View view, long delayMillis) {
        showKeyboardDelayed(view, delayMillis);
    }

    public static void requestKeyboardFocus(View view, int flags) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The caller's flags go to showSoftInput unchanged, so it can pass something other
            // than the SHOW_IMPLICIT used elsewhere.
            imm.showSoftInput(view, flags);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so any attached view in that window works; a detached
            // view has no token and nothing is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------------- threads

    public static boolean isMainThread() {
        // A thread without a looper gets null here, which never equals the main looper.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isOnUiThread() {
        return isMainThread();
    }

    public static void checkNotMainThread() {
        if (isMainThread()) {
            // Guards work that must stay off the UI thread; it throws on the main thread and does
            // nothing elsewhere.
            throw new IllegalStateException("must not run on the main thread");
        }
    }

    public static void assertNotMainThread() {
        checkNotMainThread();
    }

    public static void ensureBackgroundThread() {
        checkNotMainThread();
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Null when there is no default network, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only checks that the default network is connected, not that any server answers.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkUnreachable(Context context) {
        // isNetworkUnreachable, isNetworkUnavailable, isOffline and isOfflineMode are the same
        // negated test.
        return !isNetworkAvailable(context);
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isOffline(Context context) {
        return !isNetworkAvailable(context);
    }

    public static boolean isOfflineMode(Context context) {
        return !isNetworkAvailable(context);
    }

    public static String encodeUrlParam(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding in UTF-8: a space becomes "+" and "&" becomes "%26", so "a b&c"
            // becomes "a+b%26c"; null gives "".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static boolean isExternalLink(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // The scheme comparison ignores case, so "HTTPS" counts; a uri without a scheme, or with
        // file or content, gives false.
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "mailto".equalsIgnoreCase(scheme) || "tel".equalsIgnoreCase(scheme);
    }

    // ---------------------------------------------------------------- device

    public static String getAndroidId() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "", which getDeviceId treats as absent.
        return id == null ? "" : id;
    }

    /** A stable id for this install: the Android id, or a generated id kept in the preferences. */
    public static String getDeviceId() {
        // The Android id wins when present. Only when it is empty is a random UUID made once and
        // stored as "device_id" in the "device_identity" preferences, and it is reused until the
        // app's data is cleared.
        String id = getAndroidId();
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        android.content.SharedPreferences prefs = app().getSharedPreferences("device_identity", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getDeviceIdentifier() {
        return getDeviceId();
    }

    public static String getDeviceDescription() {
        // Manufacturer, model and release joined as "<maker> <model> (Android <release>)".
        return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static String localeTag() {
        // A BCP 47 tag of the default locale, such as "en-US".
        return Locale.getDefault().toLanguageTag();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package it cannot see, and that is
            // reported as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Reports whether the lock screen is currently showing.
        return km != null && km.isKeyguardLocked();
    }

    /** Demo / monkey-test runs count as special mode: nothing is fetched then. */
    public static boolean isSpecialMode(Context context) {
        // isUserAMonkey is true only while the platform's monkey test tool drives the app.
        return android.app.ActivityManager.isUserAMonkey();
    }

    /** Share-note mode: the app was opened only to show a note shared with it. */
    public static boolean isInShareNoteMode(Context context) {
        // Reads "active" from the "share_note_mode" preferences; it is false until something has
        // written it.
        return context.getSharedPreferences("share_note_mode", Context.MODE_PRIVATE).getBoolean("active", false);
    }

    public static boolean isUpdateDialogAllowed(Context context) {
        return !isSpecialMode(context);
    }

    public static boolean shouldShowAppUpdateReminder(Context context) {
        // The update reminder needs both conditions: no monkey run and a connected network.
        return !isSpecialMode(context) && isNetworkAvailable(context);
    }

    public static boolean copyToClipboard(Context context, String text) {
        if (context == null || text == null) {
            return false;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return false;
        }
        // Replaces whatever is on the clipboard with a plain-text clip that has no label.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        return true;
    }

    public static List<String> getAccountEmails() {
        List<String> emails = new ArrayList<>();
        try {
            // Keeps only account names that look like e-mail addresses, in first-seen order, with
            // duplicates across account types dropped.
            for (android.accounts.Account account : AccountManager.get(app()).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            // no permission to read the device accounts
        }
        return emails;
    }

    /** The e-mail accounts of the device, comma separated (for prefilling sign-in). */
    public static String getDeviceAccountEmails() {
        // The names are joined with "," and no space; with no accounts the result is "".
        return TextUtils.join(",", getAccountEmails());
    }

    // ---------------------------------------------------------------- validation

    /** 1 valid, 2 missing, 3 too short, 4 too long, 5 invalid (bad characters or no match). */
    public static int checkPassword(String password, String confirmation) {
        // A null password counts as empty. Example results: "abc" gives 3 and 70 characters give
        // 4. A valid password whose confirmation differs, or is null, gives 5.
        if (TextUtils.isEmpty(password)) {
            return RESULT_MISSING;
        }
        if (password.length() < PASSWORD_MIN) {
            return RESULT_TOO_SHORT;
        }
        if (password.length() > PASSWORD_MAX) {
            return RESULT_TOO_LONG;
        }
        if (!PASSWORD_PATTERN.matcher(password).matches() || !password.equals(confirmation)) {
            return RESULT_INVALID;
        }
        return RESULT_VALID;
    }

    public static int validatePassword(String password, String confirmation) {
        // Alias of checkPassword.
        return checkPassword(password, confirmation);
    }

    /** 1 valid, 2 invalid username, 3 invalid email. */
    public static int validateUsername(String username) {
        // Null or "" gives 2. A name of only spaces passes this test, then trims to "" and fails
        // the pattern, which also gives 2.
        if (TextUtils.isEmpty(username)) {
            return NAME_INVALID_USERNAME;
        }
        String name = username.trim();
        if (name.contains("@")) {
            return Patterns.EMAIL_ADDRESS.matcher(name).matches() ? NAME_VALID : NAME_INVALID_EMAIL;
        }
        // Lowercasing lets "Bob_1" pass as "bob_1". Locale.US keeps "I" from becoming the dotless
        // "ı" of Turkish locales, which the pattern would reject.
        return USERNAME_PATTERN.matcher(name.toLowerCase(Locale.US)).matches() ? NAME_VALID : NAME_INVALID_USERNAME;
    }

    public static int validateUsernameOrEmail(String name) {
        // validateUsernameOrEmail and getUsernameKind are aliases of validateUsername.
        return validateUsername(name);
    }

    public static int getUsernameKind(String name) {
        return validateUsername(name);
    }

    /** Like {@link #validateUsername}, also accepting a phone number. */
    public static int getAccountNameType(String name) {
        // A phone number is checked first, on the trimmed text: "+123456" is valid only through
        // this rule. Null falls through to validateUsername and gives 2.
        if (name != null && PHONE_PATTERN.matcher(name.trim()).matches()) {
            return NAME_VALID;
        }
        return validateUsername(name);
    }

    // ---------------------------------------------------------------- sizes

    public static String formatFileSize(long bytes) {
        // Formatting follows the platform's Formatter and the app's locale; since Android 8 it
        // uses 1000-based units, so 1500 bytes shows as about 1.5 kB.
        return Formatter.formatFileSize(app(), bytes);
    }

    public static String formatSize(long bytes) {
        return formatFileSize(bytes);
    }

    // ---------------------------------------------------------------- uris

    private static boolean hasScheme(Uri uri, String scheme) {
        // A null uri or a missing scheme gives false; the comparison ignores case.
        return uri != null && scheme.equalsIgnoreCase(uri.getScheme());
    }

    private static String mimeOf(Uri uri) {
        if (uri == null) {
            return null;
        }
        String type = null;
        // Only content uris are asked of the resolver; any exception there, such as a missing
        // permission, falls through to the extension lookup.
        if (hasScheme(uri, ContentResolver.SCHEME_CONTENT)) {
            try {
                type = app().getContentResolver().getType(uri);
            } catch (Exception e) {
                type = null;
            }
        }
        if (type == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (!TextUtils.isEmpty(ext)) {
                // The extension is lowercased first, so "photo.JPG" maps to "image/jpeg"; an
                // unknown or unreadable extension leaves null.
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
            }
        }
        return type;
    }

    /** A uri of the app's own provider. */
    public static boolean isAccountUri(Uri uri) {
        // Only the authority is compared: any path under the app's own provider counts, whatever
        // the scheme.
        return uri != null && ProviderContract.CONTENT_AUTHORITY_URI.getAuthority().equals(uri.getAuthority());
    }

    public static boolean isAttachmentUri(Uri uri) {
        // Alias of isAccountUri.
        return isAccountUri(uri);
    }

    public static boolean isLocalFileUri(Uri uri) {
        return hasScheme(uri, ContentResolver.SCHEME_FILE);
    }

    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isMediaStoreVideoUri(Uri uri) {
        return isMediaStoreUri(uri) && uri.getPath() != null && uri.getPath().contains("/video/");
    }

    public static boolean isDocumentsUri(Uri uri) {
        // These two authorities match the platform's external-storage and downloads document
        // providers only.
        return uri != null && "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return uri != null && "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isImageUri(Uri uri) {
        // The image, video and audio tests go through mimeOf, so a non-content uri without a known
        // extension is none of them.
        String type = mimeOf(uri);
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideoUri(Uri uri) {
        String type = mimeOf(uri);
        return type != null && type.startsWith("video/");
    }

    public static boolean isAudioUri(Uri uri) {
        String type = mimeOf(uri);
        return type != null && type.startsWith("audio/");
    }

    public static boolean isVideoFileUri(String uri) {
        // Parses the string first; null gives false.
        return uri != null && isVideoUri(Uri.parse(uri));
    }

    // ---------------------------------------------------------------- files

    private static File dir(boolean external, String name) {
        File base = null;
        // The external app folder is used only when asked for and available; when
        // getExternalFilesDir returns null the internal files folder is used. The subfolder is
        // created when missing.
        if (external) {
            base = app().getExternalFilesDir(null);
        }
        if (base == null) {
            base = app().getFilesDir();
        }
        File d = new File(base, name);
        if (!d.exists()) {
            d.mkdirs();
        }
        return d;
    }

    /** A path for a new file of that name in the app's files folder (external storage when asked). */
    public static String buildFilePath(String fileName, boolean external) {
        // fileName must not be null. "/" becomes "_" and ":" becomes "-" so the name stays one
        // path segment: "a/b:c.txt" becomes "a_b-c.txt".
        return new File(dir(external, "files"), fileName.replace('/', '_').replace(':', '-')).getAbsolutePath();
    }

    public static String createNewVoiceFile(String fileName, boolean external) {
        // Unlike buildFilePath, the name is used as given, in the "voice" subfolder.
        return new File(dir(external, "voice"), fileName).getAbsolutePath();
    }

    public static File getTempFile(String fileName, boolean external) {
        return new File(dir(external, "temp"), fileName);
    }

    public static File createTempFile() throws IOException {
        // With a null suffix, File.createTempFile uses ".tmp"; the file is created in the app's
        // cache folder.
        return File.createTempFile("tmp_", null, app().getCacheDir());
    }

    private static String extensionOf(String mime) {
        // "image/jpeg" gives ".jpg"; a null or unknown type gives "", so the generated name has no
        // extension.
        String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        return ext == null ? "" : "." + ext;
    }

    public static Uri createFileUri(String fileName, String mime, boolean external) {
        // An empty or null name gets a random UUID plus the type's extension; a given name is used
        // as is. The uri has the file scheme.
        String name = TextUtils.isEmpty(fileName) ? UUID.randomUUID() + extensionOf(mime) : fileName;
        return Uri.fromFile(new File(dir(external, "files"), name));
    }

    public static Uri createTempFileUri(String fileName, String mime, boolean external) {
        String name = TextUtils.isEmpty(fileName) ? UUID.randomUUID() + extensionOf(mime) : fileName;
        // Same naming rule as createFileUri, in the "temp" subfolder; createEditFileUri uses
        // "edit".
        return Uri.fromFile(new File(dir(external, "temp"), name));
    }

    public static Uri createEditFileUri(String fileName, String mime, boolean external) {
        String name = TextUtils.isEmpty(fileName) ? UUID.randomUUID() + extensionOf(mime) : fileName;
        return Uri.fromFile(new File(dir(external, "edit"), name));
    }

    public static Uri createTempImageUri(boolean external) {
        // The name comes from the current milliseconds, so two calls within the same millisecond
        // return the same file.
        return Uri.fromFile(new File(dir(external, "temp"), "img_" + System.currentTimeMillis() + ".jpg"));
    }

    public static Uri createOutputUri(boolean external) {
        // Alias of createTempImageUri.
        return createTempImageUri(external);
    }

    // ---------------------------------------------------------------- bitmaps

    /** JPEG bytes of the bitmap, lowering the quality until they fit in maxBytes. */
    public static byte[] compressBitmap(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        // Quality starts at 100 and drops by 10 per try, down to 10, so there are at most ten
        // encodings. The last attempt is returned even if it is still over maxBytes. JPEG keeps no
        // alpha.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static byte[] toThumbBytes(Bitmap bitmap, int maxBytes) {
        // The same maxBytes bounds both the pixel data of the scaled bitmap and the size of the
        // JPEG.
        Bitmap scaled = scaleBitmap(bitmap, maxBytes);
        return compressBitmap(scaled, maxBytes);
    }

    /** The bitmap scaled down until its pixel data fits in maxBytes. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) {
            return null;
        }
        int bytes = bitmap.getByteCount();
        if (bytes <= maxBytes) {
            return bitmap;
        }
        // Scaling both sides by the square root scales the byte count linearly. A 1000x1000 ARGB
        // bitmap is 4,000,000 bytes; a limit of 1,000,000 gives 0.5, so 500x500. Truncation keeps
        // the result at or under the limit. A bitmap that already fits is returned as the same
        // instance.
        double scale = Math.sqrt((double) maxBytes / bytes);
        int w = Math.max(1, (int) (bitmap.getWidth() * scale));
        int h = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** A QR code of content, width x height, in the given colours; null when it cannot be encoded. */
    public static Bitmap generateQrCode(String content, int width, int height, String charset, String errorLevel,
                                        String margin, int darkColor, int lightColor) {
        // Empty content or a non-positive size gives null before any encoding.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.EncodeHintType.class);
            // The charset defaults to UTF-8. errorLevel and margin are passed as strings; ZXing
            // parses them, and a bad value throws IllegalArgumentException, caught below as null.
            // NumberFormatException is one such exception.
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
            if (!TextUtils.isEmpty(errorLevel)) {
                hints.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, errorLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(com.google.zxing.EncodeHintType.MARGIN, margin);
            }
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(content, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Each module becomes darkColor or lightColor, stored row by row at y * width
                    // + x.
                    pixels[y * width + x] = matrix.get(x, y) ? darkColor : lightColor;
                }
            }
            // ARGB_8888 keeps the alpha of both colours, so a transparent lightColor gives a
            // transparent background.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap generateQrCode(String content, int width, int height, String charset, String errorLevel,
                                        String margin, int darkColor) {
        // Uses an opaque white background.
        return generateQrCode(content, width, height, charset, errorLevel, margin, darkColor, Color.WHITE);
    }

    public static Bitmap createQrCodeBitmap(String content, int width, int height, String charset, String errorLevel,
                                            String margin, int darkColor, int lightColor) {
        return generateQrCode(content, width, height, charset, errorLevel, margin, darkColor, lightColor);
    }

    // ---------------------------------------------------------------- accounts

    public static String accountPrefKey() {
        return "account_pref_value";
    }

    /** Inserts the rows into the account's database under uri; returns how many were written. */
    public static int bulkInsert(BaseAccount account, List<ContentValues> values, boolean notify, Uri uri) {
        // A null account or an empty or null list writes nothing, notifies no one and returns 0.
        if (account == null || values == null || values.isEmpty()) {
            return 0;
        }
        int n = account.getProviderWriteHelper().bulkInsert(uri, values.toArray(new ContentValues[0]));
        // Observers are told only after the write and only when at least one row went in.
        if (notify && n > 0) {
            app().getContentResolver().notifyChange(uri, null);
        }
        return n;
    }

    /** Writes the rows and tells the observers of uri. */
    public static int broadcastChanges(BaseAccount account, List<ContentValues> values, boolean notify, Uri uri) {
        // Alias of bulkInsert; observers are still notified only when notify is true.
        return bulkInsert(account, values, notify, uri);
    }

    public static StorageStats getStorageStats(AppAccountInfo info) {
        // Takes uploaded bytes, the upload limit and the end of the limit period as
        // expirationTime.
        return new StorageStats(info.getUploaded(), info.getUploadLimit(), info.getUploadLimitEnd());
    }

    public static UploadUsage getUploadUsage(AppAccountInfo info) {
        // Uses the same truncated, capped percentage as StorageStats.
        return new UploadUsage(getStorageStats(info).usagePercent);
    }

    public static UploadUsage getUploadQuota(AppAccountInfo info) {
        return getUploadUsage(info);
    }

    public static SyncSetting getSyncSetting(AppAccountInfo info) {
        long last = info.getLastUserObjectSyncTime();
        // A non-positive last sync time becomes -1, so 0 and any negative value both read as never
        // synced.
        return new SyncSetting(last > 0 ? last : -1);
    }

    /** Re-reads the account state that cards and banners are built from. */
    public static void refresh() {
        // Does nothing without an active account; the info read here is not kept.
        if (AppComponents.accountManager().hasActiveAccount()) {
            AppComponents.accountManager().getActiveAccountOrDefault().getInfo();
        }
    }

    // ---------------------------------------------------------------- sign-in and navigation

    /** An intent that opens the note the extra data describes; its attributes become extras. */
    public static Intent createIntent(com.evernote.ExtraData data) {
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTE");
        // Both an action and an explicit activity class are set, so the router's activity handles
        // the intent.
        intent.setClass(app(), navigation.ActivityIntents.ActivityRouter.getActivityClass());
        if (data != null && data.attributes != null) {
            for (Map.Entry<String, Object> e : data.attributes.entrySet()) {
                Object v = e.getValue();
                // Boolean, Integer and Long keep their types as extras; any other non-null value
                // is stored as its String.valueOf (1.5 becomes "1.5"); null values are skipped.
                if (v instanceof Boolean) {
                    intent.putExtra(e.getKey(), (Boolean) v);
                } else if (v instanceof Integer) {
                    intent.putExtra(e.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    intent.putExtra(e.getKey(), (Long) v);
                } else if (v != null) {
                    intent.putExtra(e.getKey(), String.valueOf(v));
                }
            }
        }
        return intent;
    }

    /**
     * An intent that asks the device's calendar/task app to create an entry for the note at
     * position: the note's title as title, its snippet and source link as description, and the
     * screen's parameters (may be null) as further extras. Throws when the row cannot be read.
     */
    public static Intent createTaskIntent(BaseAccount account, NoteListCursor note, int position, android.os.Bundle params) {
        // An insert on the platform calendar's events, which the device's calendar app handles.
        Intent intent = new Intent(Intent.ACTION_INSERT, android.provider.CalendarContract.Events.CONTENT_URI);
        String title = note.getTitle(position);
        StringBuilder description = new StringBuilder();
        String snippet = note.getSnippet(position);
        if (snippet != null) {
            description.append(snippet);
        }
        String source = note.getSourceUrl(position);
        if (source != null && source.length() > 0) {
            // The newline appears only when both parts are present: a snippet and a source give
            // "snippet\nsource", no snippet gives the source alone, and an empty source is left
            // out.
            description.append(description.length() > 0 ? "\n" : "").append(source);
        }
        intent.putExtra(android.provider.CalendarContract.Events.TITLE, title);
        intent.putExtra(android.provider.CalendarContract.Events.DESCRIPTION, description.toString());
        intent.putExtra("note_guid", note.getGuid(position));
        if (params != null) {
            // The params are added after the title, description and "note_guid", so a key of the
            // same name in params replaces them.
            intent.putExtras(params);
        }
        if (account != null) {
            AppComponents.accountManager().addAccountExtraToIntent(intent, account);
        }
        return intent;
    }

    private static Intent loginIntent(Activity activity, boolean fromThirdParty, Intent target) {
        // The target, when given, travels as EXTRA_INTENT; the third-party flag is always set.
        Intent intent = new Intent(activity, LandingActivityV7.class);
        if (target != null) {
            intent.putExtra(Intent.EXTRA_INTENT, target);
        }
        intent.putExtra("FROM_THIRD_PARTY", fromThirdParty);
        return intent;
    }

    public static void showLoginScreen(Activity activity, int requestCode, boolean fromThirdParty) {
        Intent intent = loginIntent(activity, fromThirdParty, null);
        // A positive request code starts the sign-in screen for a result; 0 or a negative code
        // starts it without one.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /** True when an account is signed in; otherwise opens the sign-in screen and returns false. */
    public static boolean checkLoginState(Activity activity, int requestCode, boolean fromThirdParty, Intent target) {
        // With an active account it returns true and starts nothing.
        if (AppComponents.accountManager().hasActiveAccount()) {
            return true;
        }
        Intent intent = loginIntent(activity, fromThirdParty, target);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        return false;
    }

    public static boolean ensureLoggedIn(Activity activity, int requestCode, boolean fromThirdParty, Intent target,
                                         boolean finishOnLogin) {
        boolean loggedIn = checkLoginState(activity, requestCode, fromThirdParty, target);
        // The calling activity is finished only when no account is signed in, after the sign-in
        // screen has been started.
        if (!loggedIn && finishOnLogin) {
            activity.finish();
        }
        return loggedIn;
    }

    public static boolean ensureLoggedInFor(Activity activity, int requestCode, boolean fromThirdParty, Intent target) {
        // ensureLoggedInFor and shouldLaunch are aliases of checkLoginState.
        return checkLoginState(activity, requestCode, fromThirdParty, target);
    }

    public static boolean shouldLaunch(Activity activity, int requestCode, boolean fromThirdParty, Intent target) {
        return checkLoginState(activity, requestCode, fromThirdParty, target);
    }

    /** Opens the in-app tier and upgrade screen. */
    public static void openLearnMore(Activity activity) {
        activity.startActivity(new Intent(activity, com.evernote.ui.NewTierCarouselActivity.class));
    }

    public static void openUpgradePage(Activity activity) {
        openLearnMore(activity);
    }

    /** The storage went away: close the screens and let the app stop. */
    public static void handleMediaRemoved(Activity activity, Handler handler) {
        // The exit is posted to the handler, so it runs later on the handler's thread instead of
        // inside the caller.
        handler.post(() -> exitApp(activity));
    }

    public static void exitApp(Activity activity) {
        if (activity != null) {
            // finishAffinity finishes this activity and those below it in the task with the same
            // affinity; the process itself keeps running.
            activity.finishAffinity();
        }
    }

    /** Starts the app again from its launcher. */
    public static void restartApp() {
        Context context = app();
        // The launch intent is null when the package has no launcher activity, and then nothing
        // happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start from the application context; CLEAR_TASK replaces the
            // existing task with the fresh launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}

package com.evernote.note.composer;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;

import java.util.Locale;

import logging.Logger2;

/**
 * Links and connected services of the note composer: which links are the app's own (and so not
 * clipped), and the Google Drive connection of an account. No Google sign-in service runs here:
 * an account is connected once a Google account name was chosen for it (the account picker's
 * result, see {@link #handleActivityResult(int, int, Intent)}), and token requests are answered
 * with {@link ComposerResult#STATUS_NOT_CONNECTED} until then.
 */
public final class NoteComposerUtils {

    private static final Logger2 LOG = Logger2.forClass(NoteComposerUtils.class);

    /** Request code of the Google account picker. */
    public static final int REQUEST_CHOOSE_GOOGLE_ACCOUNT = 4301;

    private static final String PREFS = "note_composer_services";
    private static final String KEY_DRIVE_ACCOUNT = "google_drive_account_";

    private static BaseAccount sPendingAccount;

    private NoteComposerUtils() {
    }

    /** The outcome of a connection request: a status and, on success, a token. */
    public static class ComposerResult {
        public static final int STATUS_OK = 1;
        public static final int STATUS_NOT_CONNECTED = 2;
        public static final int STATUS_ERROR = 3;

        public final int status;
        public String token;
        public String authToken;

        public ComposerResult(int status) {
            this.status = status;
        }
    }

    public interface ComposerCallback {
        void onResult(ComposerResult result);

        default String getTag() {
            return null;
        }

        default String getTrackingCategory() {
            return getTag();
        }
    }

    private static SharedPreferences prefs() {
        return Evernote.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(BaseAccount account) {
        return KEY_DRIVE_ACCOUNT + (account == null ? 0 : account.getUserId());
    }

    /** The Google account name connected to the account, or null. */
    public static String getGoogleDriveAccountName(BaseAccount account) {
        return prefs().getString(key(account), null);
    }

    /**
     * Asks for the account's Google Drive connection. When no Google account is connected and
     * chooseAccount is set, the platform account picker is opened (its result goes through
     * {@link #handleActivityResult(int, int, Intent)}); the callback is told the current state.
     */
    public static void requestAuthorization(Activity activity, BaseAccount account, boolean chooseAccount,
                                            boolean showErrors, ComposerCallback callback) {
        String name = getGoogleDriveAccountName(account);
        if (TextUtils.isEmpty(name) && chooseAccount && activity != null) {
            sPendingAccount = account;
            try {
                Intent picker = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                        null, null, null, null);
                activity.startActivityForResult(picker, REQUEST_CHOOSE_GOOGLE_ACCOUNT);
            } catch (Exception e) {
                LOG.error("requestAuthorization - no account picker", e);
            }
        }
        getAuthToken(activity, account, false, showErrors, callback);
    }

    /** Answers with the connection state; no token service is available, so no token is issued. */
    public static void getAuthToken(Activity activity, BaseAccount account, boolean chooseAccount,
                                    boolean showErrors, ComposerCallback callback) {
        if (chooseAccount && TextUtils.isEmpty(getGoogleDriveAccountName(account))) {
            requestAuthorization(activity, account, true, showErrors, callback);
            return;
        }
        ComposerResult result = new ComposerResult(ComposerResult.STATUS_NOT_CONNECTED);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /** Stores the Google account chosen in the picker; true when the request code was its own. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_GOOGLE_ACCOUNT) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (!TextUtils.isEmpty(name)) {
                prefs().edit().putString(key(sPendingAccount), name).apply();
            }
        }
        sPendingAccount = null;
        return true;
    }

    public static void handleError(ComposerResult result) {
        LOG.error("connection failed, status = " + (result == null ? -1 : result.status), null);
    }

    public static void handleFailure(ComposerResult result) {
        handleError(result);
    }

    /** True for links into the app itself (its deep-link schemes). */
    public static boolean isEvernoteLink(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        return scheme.equals("evernote") || scheme.equals("evertask") || scheme.equals("obnevio") || scheme.equals("yxbj");
    }

    /** Links that are not clipped: the app's own. */
    public static boolean isExcludedLink(String url) {
        return isEvernoteLink(url);
    }
}

package com.evernote.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;

import com.evernote.Evernote;

/**
 * Checks a sign-in identifier (email, phone number or user name): its form on the spot, then
 * with the service whether an account has it. Results come back on the main thread.
 */
public final class InputValidator {

    /** Outcome of {@link #validateLogin}. */
    public interface ValidationCallback {
        /** An account has the identifier; password is null (not part of this check). */
        void onSuccess(String username, String password);

        void onNoAccount();

        void onNoNetwork();

        void onInvalidInput();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private InputValidator() {
    }

    /** True for an email address, an 11-digit mobile number or a user name of 3 or more characters. */
    public static boolean isWellFormed(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return false;
        }
        String id = identifier.trim();
        return Patterns.EMAIL_ADDRESS.matcher(id).matches()
                || PasswordResetHelper.isValidMobileNumber(id)
                || id.matches("[A-Za-z0-9_.-]{3,64}");
    }

    private static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void validateLogin(final String identifier, final ValidationCallback callback) {
        if (!isWellFormed(identifier)) {
            MAIN.post(callback::onInvalidInput);
            return;
        }
        if (!isOnline()) {
            MAIN.post(callback::onNoNetwork);
            return;
        }
        final String id = identifier.trim();
        ThreadUtils.runInBackground(() -> {
            final int status = RegistrationUtil.checkUsername(null, id);
            MAIN.post(() -> {
                if (status < 0) {
                    callback.onNoNetwork();
                } else if (status == 0) {
                    callback.onNoAccount();
                } else {
                    callback.onSuccess(id, null);
                }
            });
        });
    }
}

package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.AccountManager;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

/**
 * Re-authentication: an account that still has its user name but lost its auth token (the
 * service revoked it) has to sign in again through the landing screen.
 */
public final class LandingAuthHelper {

    private LandingAuthHelper() {
    }

    /** True when that account has to sign in again. */
    public static boolean shouldLaunchAuth(Context context, BaseAccount account) {
        if (account == null || account.isLoggedIn()) {
            return false;
        }
        return !TextUtils.isEmpty(account.getInfo().getUsername()) || !TextUtils.isEmpty(account.getInfo().getEmail());
    }

    /** True when the active account has to sign in again. */
    public static boolean needsReauth() {
        AccountManager manager = AppComponents.accountManager();
        BaseAccount account = manager.getActiveAccount();
        return shouldLaunchAuth(null, account);
    }

    /**
     * After a sync error: when the active account lost its sign-in, opens the landing screen to
     * sign in again and returns true.
     */
    public static boolean launchAuthFromIntent(Activity activity, Intent intent) {
        if (activity == null || !needsReauth()) {
            return false;
        }
        Intent landing = new Intent(activity, LandingActivityV7.class);
        landing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (intent != null && intent.getStringExtra("message") != null) {
            landing.putExtra("message", intent.getStringExtra("message"));
        }
        activity.startActivity(landing);
        return true;
    }
}

package com.obnevio.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.task.ai.activity.BindMobileActivity;

import org.json.JSONObject;

/**
 * Sign-in helpers of the app's own account screens: whether the account has a verified (bound)
 * mobile number, the dialogs that ask for one, the mobile binding screen and the landing screen.
 */
public final class LoginUtil {

    /**
     * Told whether the current account has a verified mobile number.
     */
    public interface MobileVerifiedCallback {
        void onVerified();

        void onNotVerified();
    }

    /**
     * Result of creating an account through the operator quick login.
     */
    public interface CreateUserCallback {
        void onSuccess(JSONObject result);

        void onError(Exception error);
    }

    private LoginUtil() {
    }

    private static boolean hasBoundMobile() {
        BaseAccount account = AppComponents.accountManager().getActiveAccountOrDefault();
        AppAccountInfo info = account.info();
        return info != null && !TextUtils.isEmpty(info.getBoundMobile());
    }

    /**
     * The account counts as verified when a mobile number is bound to it.
     */
    public static void checkMobileVerified(Activity activity, MobileVerifiedCallback callback) {
        if (hasBoundMobile()) {
            callback.onVerified();
        } else {
            callback.onNotVerified();
        }
    }

    /**
     * Identity verification is the mobile binding: a signed-out user is not verified either.
     */
    public static void checkIdentityVerified(Activity activity, MobileVerifiedCallback callback) {
        if (AppComponents.accountManager().getActiveAccountOrDefault().isLoggedIn() && hasBoundMobile()) {
            callback.onVerified();
        } else {
            callback.onNotVerified();
        }
    }

    public static void showBindMobileDefaultDialog(Activity activity) {
        showBindMobileDialog(activity, "default");
    }

    public static void showBindMobileNotebookDialog(Activity activity) {
        showBindMobileDialog(activity, "notebook");
    }

    private static void showBindMobileDialog(final Activity activity, final String from) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mobile_bind_item_title)
                .setMessage(R.string.mobile_bind_add)
                .setPositiveButton(R.string.ok, (dialog, which) -> startPhoneNumberManagement(activity, from))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The screen that binds (or changes) the account's mobile number.
     *
     * @param from where the user came from, for tracking
     */
    public static Intent createMobileBindingIntent(Context context, @Nullable String from) {
        Intent intent = new Intent(context, BindMobileActivity.class);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startPhoneNumberManagement(Activity activity, @Nullable String from) {
        if (activity != null) {
            activity.startActivity(createMobileBindingIntent(activity, from));
        }
    }

    /**
     * Opens the landing (sign-in) screen.
     */
    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LandingActivityV7.class));
    }

    /**
     * Operator quick login is a sign-in service this build does not include: the request always
     * ends with an error.
     */
    public static void createQuickLoginAccount(Activity activity, String sessionId, CreateUserCallback callback) {
        callback.onError(new IllegalStateException("operator quick login is not available"));
    }

    public static void showCreateFailed(Activity activity) {
        ToastUtils.showShortMessage(R.string.operation_failed);
    }

    /**
     * The sign-in session of the landing flow has expired: the user starts again.
     */
    public static void showOperationFailDialogLanding(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.operation_failed)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}

package com.evernote.ui.landing;

import com.evernote.client.EvernoteSession.LoginCredentials;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Services a hosting activity gives to auth fragments: login, logout, password reset, progress
 * dialogs and fragment switching.
 */
public interface AuthActivityHost {
    void exitActivityOnSuccessfulLogin();

    BaseAuthFragment getCurrentFragment();

    GoogleApiClient getGoogleApiClient();

    String getLoginTag();

    String getRegistrationTag();

    void hideGenericProgressDialog();

    /**
     * The boolean result tells whether the web activity was launched.
     */
    boolean launchResetPasswordWebActivity(String username, String email, int requestCode);

    void loginAction(LoginCredentials loginCredentials);

    void logoutAction();

    void resetPasswordAction(String username, String email);

    void setCurrentFragment(BaseAuthFragment baseAuthFragment);

    boolean showErrorIfNoNetwork(int dialogId);

    boolean showFragment(String tag);

    void showGenericProgressDialog();

    /** A progress dialog with the given message (for the screens' numbered progress dialogs). */
    android.app.Dialog buildProgressDialog(String message, boolean cancelable);

    /** The content view of the screen (where the sign-in pages show their snackbars). */
    android.view.View getRootView();

    /** An error alert with one button; {@code finishOnPositive} also closes the host screen. */
    android.app.Dialog buildErrorDialog(String title, String message, String positiveText, boolean finishOnPositive);

    /** An error alert with a dismiss button and a second (neutral) action. */
    android.app.Dialog buildErrorNeutralActionDialog(String title, String message, String positiveText,
                                                     String neutralText, Runnable onNeutral);
}

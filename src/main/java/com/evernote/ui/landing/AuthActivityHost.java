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
}

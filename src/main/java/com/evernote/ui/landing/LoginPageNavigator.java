/*
 * Actions for switching between the login, registration and mobile-number pages, with flags for
 * clearing fields, the back button and animation.
 */
package com.evernote.ui.landing;

public interface LoginPageNavigator {
    void showLoginPage(boolean clearFields, boolean showBack, boolean fromSso, boolean fromMobile, boolean animate);

    void showMobilePage();

    void showRegistrationPage(boolean animate);

    void showWechatCreateWithMobilePage();
}

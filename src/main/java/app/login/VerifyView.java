/*
 * Adds the reset-password screen's callbacks to LandingView: error strings, a phone-or-email
 * choice, code verification and username results.
 */
package app.login;

public interface VerifyView extends LandingView {

    void showErrorStringRes(int stringRes);

    /**
     * isUsername is true when the name shown is what the user typed, a username whose status is
     * phone number, and false when it is a phone identity.
     */
    void showPhoneOrEmailChoice(String phone, boolean isUsername, String email);

    void onCaptchaVerified(boolean isTwoFactor);

    void showUsernameError(String message);

    void showUsernameResult(String username, String message);
}

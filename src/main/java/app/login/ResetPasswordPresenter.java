/*
 * Drives the password-reset flow on top of CountdownPresenter's SMS throttle. findAccount looks up
 * the entered identifier and, by identity type and status, either validates a name through
 * checkUsername or asks the view to offer phone or email. verifyCaptchaForReset checks the SMS
 * code with a phone login. resetPassword submits the new password and maps server error codes to
 * localized dialog messages. Each request runs on io and is handled on the main thread. The
 * progress dialog is hidden only inside these consumers, not when a stream errors. Several paths
 * cast view to VerifyView, so the view passed in must implement it.
 */
package app.login;

import util.ApiHelpers;

import android.text.TextUtils;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.util.InputValidator;
import com.evernote.util.PasswordResetHelper;
import com.obnevio.evertask.R;

import logging.Logger2;
import identity.EmailCheckResult;
import identity.Identity;
import identity.IdentityInfo;
import identity.IdentityStatus;
import app.auth.IdentityType;
import identity.LoginStatus;

import java.util.Iterator;

import org.json.JSONObject;

import functionutils.RxDefaults;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Extends the raw CountdownPresenter, so view is typed as LandingView and the VerifyView-specific
 * calls need casts.
 */
public class ResetPasswordPresenter extends CountdownPresenter {
    protected static final Logger2 LOG22 = new Logger2(ResetPasswordPresenter.class.getSimpleName(), null);
    IdentityLookup identityLookup = new IdentityLookup();

    public ResetPasswordPresenter(LandingView view) {
        super(view);
    }

    /**
     * The server reply decides the dialog. Failure shows dialog id 1652 with a message chosen from
     * the first error code. Success shows id 1654 with the ok title and tracks the event.
     */
    public void resetPassword(String phoneNumber, String code, String password, boolean isExistUser, String sessionId, boolean deregisterFcm) {
        PasswordResetHelper.submitPhoneRegistration(phoneNumber, code, password, isExistUser, sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        JSONObject response = (JSONObject) value;
                        LOG22.info(ApiHelpers.newBuilderWith("reset password,got:").append(response.toString()).toString(), null);
                        // optBoolean yields false for a missing key, so a reply without "success"
                        // is treated as a failure.
                        boolean success = response.optBoolean("success");
                        boolean twoFactor = response.optBoolean("twoFactor");
                        if (!success) {
                            BetterFragmentActivity activity = view.getLandingActivity();
                            String message;
                            // A failure reply with no "errors" key gets the generic reset error
                            // message.
                            if (!response.has("errors")) {
                                message = view.getLandingActivity().getString(R.string.reset_password_error);
                            } else {
                                // Only the first error's code is examined. optString returns an
                                // empty string for a missing code, and that matches none of the
                                // cases, so it ends in the generic message.
                                String errorCode = response.optJSONArray("errors").optJSONObject(0).optString("code");
                                if (errorCode == null) {
                                    message = view.getLandingActivity().getString(R.string.reset_password_error);
                                } else if (errorCode.equals("otp.intergrity.check")) {
                                    message = view.getLandingActivity().getString(R.string.reset_password_fail_otp);
                                } else if (errorCode.contains("password.too.weak")) {
                                    Tracker.trackEvent("account_login", "show_yx_dialog", "reset_password_too_weak", null);
                                    message = view.getLandingActivity().getString(R.string.reset_password_fail_too_simple);
                                } else if (errorCode.equals("validation.minlength.valueTooShort")) {
                                    message = view.getLandingActivity().getString(R.string.reset_password_fail_too_short);
                                } else if (errorCode.equals("password.reset.identical.with.last")) {
                                    message = view.getLandingActivity().getString(R.string.reset_password_fail_identical);
                                } else if (errorCode.equals("password.reset.two.factor.code.error")) {
                                    message = view.getLandingActivity().getString(R.string.reset_password_fail_twofactor);
                                } else if (errorCode.equals("password.reset.user.invalid")) {
                                    message = view.getLandingActivity().getString(R.string.email_deactivated);
                                } else {
                                    message = view.getLandingActivity().getString(R.string.reset_password_error);
                                }
                            }
                            // The chosen message is stored on the activity's msDialogMessage
                            // before betterShowDialog is called for the error dialog.
                            activity.msDialogMessage = message;
                            view.getLandingActivity().betterShowDialog(1652);
                        } else {
                            LandingActivity landingActivity = view.getLandingActivity();
                            landingActivity.msDialogMessage = landingActivity.getString(R.string.reset_password_ok_title);
                            landingActivity.betterShowDialog(1654);

                            Tracker.trackEvent("account_login", "success_reset_password_phone", "", null);
                        }
                        // Runs for both outcomes, after the dialog has been requested.
                        view.getLandingActivity().hideGenericProgressDialog();
                    }
                }, RxDefaults.ERROR_HANDLER);
    }

    public void checkUsername(String identifier) {
        // The validation outcome arrives asynchronously in UsernameCheckListener, which updates
        // the VerifyView.
        InputValidator.validateLogin(identifier, new UsernameCheckListener(this));
    }

    /**
     * The twoFactor value forwarded to the view comes from the server reply and defaults to false
     * when absent. A failed check shows the verify-fail string and records a tracking event.
     */
    public void verifyCaptchaForReset(String phoneNumber, String code, boolean isTwoFactor) {
        PasswordResetHelper.submitPhoneLogin(phoneNumber, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        JSONObject response = (JSONObject) value;
                        LOG22.info(ApiHelpers.newBuilderWith("verify captcha while reset password,got:").append(response.toString()).toString(), null);
                        boolean success = response.optBoolean("success");
                        boolean twoFactor = response.optBoolean("twoFactor");
                        if (!success) {
                            ((VerifyView) view).showErrorStringRes(R.string.mobile_otp_verify_fail);
                            Tracker.trackEvent("account_login", "show_yx_dialog", "wrong_verification_code", null);
                        } else {
                            ((VerifyView) view).onCaptchaVerified(twoFactor);
                        }
                        view.getLandingActivity().hideGenericProgressDialog();
                    }
                }, RxDefaults.ERROR_HANDLER);
    }

    public void findAccount(final String accountName) {
        // Captures the view at call time so the progress dialog below is hidden on that same view,
        // even if the field changes before the lookup returns.
        final LandingView currentView = this.view;
        this.identityLookup.lookupIdentity(accountName, new IdentityCallback() {
            @Override
            public void onIdentityResult(EmailCheckResult result) {
                IdentityInfo identityInfo = result.getIdentityInfo();
                LoginStatus loginStatusCode = result.getLoginStatus();
                // NOT_FOUND and INVALID_FORMAT both end in the not-found message.
                boolean notFound = loginStatusCode.equals(LoginStatus.NOT_FOUND) || loginStatusCode.equals(LoginStatus.INVALID_FORMAT);
                if (notFound) {

                    ((VerifyView) ResetPasswordPresenter.this.view).showErrorStringRes(R.string.reset_password_notfound);
                } else if (identityInfo == null) {
                    // Without identity info, the raw text the user typed is validated as a
                    // username.
                    ResetPasswordPresenter.this.checkUsername(accountName);
                } else {
                    String actualUsername = identityInfo.getIdentity().getContent();
                    String email = null;

                    // Takes the first linked identity of type EMAIL. email stays null when the
                    // list is null or has no email entry.
                    if (identityInfo.getIdentities() != null) {
                        Iterator<Identity> it = identityInfo.getIdentities().iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Identity next = it.next();
                            if (next.getType() == IdentityType.EMAIL) {
                                email = next.getContent();
                                break;
                            }
                        }
                    }

                    // Dispatches on the primary identity's type. EMAIL validates the stored
                    // identifier. PHONE_NUMBER offers the phone-or-email choice with isUsername
                    // false. USERNAME is handled below. Any other type shows nothing beyond hiding
                    // the progress dialog.
                    switch (identityInfo.getIdentity().getType()) {
                        case EMAIL:
                            ResetPasswordPresenter.this.checkUsername(actualUsername);
                            break;
                        case PHONE_NUMBER:
                            ((VerifyView) ResetPasswordPresenter.this.view).showPhoneOrEmailChoice(actualUsername, false, email);
                            break;
                        case USERNAME:
                            // For example, typing "alice" where the primary identity is USERNAME
                            // with status PHONE_NUMBER calls showPhoneOrEmailChoice("alice", true,
                            // email). Without that status, a linked email is validated instead.
                            // With no email, nothing is shown.
                            if (IdentityStatus.PHONE_NUMBER == identityInfo.getIdentity().getStatus()) {
                                ((VerifyView) ResetPasswordPresenter.this.view).showPhoneOrEmailChoice(accountName, true, email);
                                break;
                            } else if (!TextUtils.isEmpty(email)) {
                                ResetPasswordPresenter.this.checkUsername(email);
                                break;
                            } else {
                                break;
                            }
                        default:
                            break;
                    }
                }
                // Runs on every branch, including those where checkUsername's result is still
                // pending.
                currentView.getLandingActivity().hideGenericProgressDialog();
            }
        });
    }
}

/*
 * Mobile-number sign-up screen: the user has a prefilled phone number, requests an SMS
 * verification code, enters the code and a password, and submits a registration. Taps on the
 * number, the code button, the help link and the sign-up button all arrive in onClick. Code
 * sending goes through a SimpleCountdownPresenter, which calls back into showCountdown and
 * onCountdownFinished to drive the resend button. trySignUp checks the number, code, password and
 * network, reports problems through the host's error dialog, then stores the attempt in
 * AppPreferences and asks the host for registration URLs.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.login.CountdownPresenter;
import app.login.ProgressMessageView;
import app.login.SimpleCountdownPresenter;

import com.evernote.AppPreferences;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.WebUrls;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.PasswordResetHelper;
import com.obnevio.evertask.R;
import com.obnevio.privacy.PrivacyPolicyManager;

import edam.BootstrapInfo;
import services.ServiceLocator;

public class MobileCreateFragment<T extends LandingActivityV7> extends RegistrationFragment<T>
        implements View.OnClickListener, ProgressMessageView{
    protected TextView mobileText;
    private EvernoteEditText captchaInput;

    private TextView notGetOtpView;

    private TextView generateCaptchaButton;

    private EvernoteEditText passwordInput;

    private SimpleCountdownPresenter presenter;
    private PluralFormatter pluralFormatter;

    /**
     * Kept apart from mobileText so onSaveInstanceState can save the number even when no view
     * exists.
     */
    private String prefillUsername;

    /**
     * Returns true after showing dialog 2 with a network-unreachable message set on the host;
     * callers stop on true.
     */
    private boolean checkNetworkUnavailable() {
        if(DisplayUtils.isNetworkUnreachable(activity)) {
            ((LandingActivityV7) activity).msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);
            return true;
        }
        return false;
    }

    /**
     * Clears only the code and the password; the mobile number is left as is.
     */
    public void clearInputs() {
        if (captchaInput != null) {
            captchaInput.setText("");
        }
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    protected void requestVerificationCode(String mobileNumber) {
        if(checkNetworkUnavailable()) {
            return;
        }
        presenter.sendSmsCode(mobileNumber, false, true, null, false);
        //display kind tips after first click Get Verification Code
        passwordInput.setVisibility(View.VISIBLE);
        notGetOtpView.setVisibility(View.VISIBLE);
        captchaInput.requestFocus();
        Tracker.trackEvent("account_signup", "click_get_verification_code", "", null);
    }

    @Override
    public void showCountdown(int counter) {
        // The button stays disabled while counting, and its label shows counter minus one, so a
        // counter of 60 shows 59. The formatter is fetched here if onCreateView has not set it
        // yet.
        generateCaptchaButton.setEnabled(false);
        if(pluralFormatter == null) {
            PluralFormatterProvider provider = ServiceLocator.ViewModelLocatorHolder.INSTANCE.getComponent(this,
                    PluralFormatterProvider.class);
            pluralFormatter = provider.getFormatter();
        }
        generateCaptchaButton.setText(pluralFormatter.format(R.string.mobile_captcha_resend, "N", Integer.toString(counter - 1)));
    }

    @NonNull
    protected String getMobileNumber() {
        // Returns an empty string, never null, when the view has not been created.
        String mobileNumber = mobileText != null ? mobileText.getText().toString() : "";
        return mobileNumber;
    }

    protected void initViews(View root, Bundle savedInstanceState) {
        // A new presenter is made on each view creation with this fragment as its view, so its
        // callbacks reach this instance.
        presenter = new SimpleCountdownPresenter(this);
        mobileText = root.findViewById(R.id.landing_mobile);
        // The number cannot be edited by touch; a tap on it is handled in onClick instead.
        mobileText.setFocusableInTouchMode(false);
        captchaInput = root.findViewById(R.id.mobile_captcha_input);
        generateCaptchaButton = root.findViewById(R.id.landing_generate_captcha);

        passwordInput = root.findViewById(R.id.mobile_password_text);
        // Password and help link start hidden; the password appears once a code is requested or
        // any code text is typed.
        passwordInput.setVisibility(View.GONE);
        mobileText.setOnClickListener(this);
        generateCaptchaButton.setOnClickListener(this);

        root.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);

        notGetOtpView = root.findViewById(R.id.mobile_not_get_otp);
        notGetOtpView.setOnClickListener(this);
        notGetOtpView.setVisibility(View.GONE);

        TextView disclaimerText = root.findViewById(R.id.mobile_create_disclaimer);
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimerText.setText(Html.fromHtml(WebUrls.getDisclaimerHtml(activity.getString(R.string.registration_disclaimer), null)));
        disclaimerText.setLinkTextColor(activity.getResources().getColor(R.color.new_evernote_green));

        // register captchaInput listener for showing the password editText
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() > 0) {
                    passwordInput.setVisibility(View.VISIBLE);
                }
            }
        });

        // The disclaimer with its links is shown only when the privacy manager asks for it.
        if(PrivacyPolicyManager.INSTANCE.shouldShowPrivacy()) {
            disclaimerText.setVisibility(View.VISIBLE);
        }else {
            disclaimerText.setVisibility(View.GONE);
        }


        // Restores the number saved by onSaveInstanceState; without the key, prefillUsername keeps
        // whatever setMobileNumber set.
        if(savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            prefillUsername = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
            if (mobileText != null) {
                mobileText.setText(prefillUsername);
            }
        }
    }

    public void focusCaptchaInput() {
        if(captchaInput != null) {
            captchaInput.requestFocus();
        }
    }

    public void setMobileNumber(String mobile) {
        prefillUsername = mobile;
        if (mobileText != null) {
            mobileText.setText(mobile);
        }
    }

    /**
     * Checks run in order: network, empty number, empty code, password, network again; the first
     * failure shows the host's error dialog and stops. The empty-number and empty-code cases store
     * their message in the host's msDialogMessage and pass null, so showErrorMessage keeps that
     * text.
     */
    public void trySignUp(String mobileNumber) {
        if(checkNetworkUnavailable()) {
            return;
        }
        String securityCode = captchaInput.getText().toString();
        String password = passwordInput.getText().toString();
        CountdownPresenter countdownPresenter = presenter;
        LandingActivity landingActivity = countdownPresenter.view.getLandingActivity();
        int mode = PasswordResetHelper.MODE;
        String nullMobileMessage = landingActivity.getString(R.string.wechat_null_mobile);
        if (TextUtils.isEmpty(mobileNumber)) {
            landingActivity.msDialogMessage = nullMobileMessage;
            ((ProgressMessageView) countdownPresenter.view).showErrorMessage(null);
            return;
        }
        LandingActivity captchaActivity = countdownPresenter.view.getLandingActivity();
        String nullCaptchaMessage = captchaActivity.getString(R.string.mobile_null_opt);
        if (TextUtils.isEmpty(securityCode)) {
            captchaActivity.msDialogMessage = nullCaptchaMessage;
            ((ProgressMessageView) countdownPresenter.view).showErrorMessage(null);
        } else if (!PasswordResetHelper.validatePassword(password, countdownPresenter.view.getLandingActivity())) {
            ((ProgressMessageView) countdownPresenter.view).showErrorMessage(null);
        } else if (DisplayUtils.isNetworkUnreachable(countdownPresenter.view.getLandingActivity())) {
            ((ProgressMessageView) countdownPresenter.view).showErrorMessage(
                    countdownPresenter.view.getLandingActivity().getString(R.string.network_is_unreachable));
        } else {
            ((ProgressMessageView) countdownPresenter.view).showGenericProgressDialog();
            // On success the number (also used as user id), the code and the password are stored
            // with one-click registration off, before the host requests registration URLs.
            AppPreferences.regAttemptedMobile.setValue(mobileNumber);
            AppPreferences.regAttemptedUserId.setValue(mobileNumber);
            AppPreferences.regAttemptedOtp.setValue(securityCode);
            AppPreferences.regAttemptedPass.setValue(password);
            AppPreferences.regOneClick.setValue(Boolean.FALSE);
            countdownPresenter.view.getLandingActivity().requestRegistrationUrls();
        }
    }

    @Override
    public void onCountdownFinished() {
        // Re-enables the button; the label is restored only while a context exists, which skips it
        // when the fragment is detached.
        generateCaptchaButton.setEnabled(true);
        if(getContext() != null){
            generateCaptchaButton.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
        }
    }

    @Override
    public LandingActivity getLandingActivity() {
        return (LandingActivity) activity;
    }

    @Override
    public void hideGenericProgressDialog2() {
        // Sends the SMS code again for the current number, with the first flag true where
        // requestVerificationCode passes false.
        if(presenter != null) {
            String mobileNumber = getMobileNumber();
            presenter.sendSmsCode(mobileNumber, true, true, null, false);
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    @Override
    public void showErrorMessage(String errorMsg) {
        // A null message keeps whatever the host's msDialogMessage already holds; the host then
        // records dialog 1052 as current and shows it.
        if(errorMsg != null) {
            ((LandingActivityV7) activity).msDialogMessage = errorMsg;
        }

        ((LandingActivityV7) activity).mCurrentDialog = 1052;
        ((LandingActivityV7) activity).betterShowDialog(1052);
    }

    @Override
    public boolean isActive() {
        // Active only while attached to a non-null activity and not being removed.
        return !isRemoving() && activity != null && isAdded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The parent's view is discarded; this fragment inflates its own layout and sets the
        // formatter right away.
        super.onCreateView(inflater, container, savedInstanceState);
        PluralFormatterProvider provider = ServiceLocator.ViewModelLocatorHolder.INSTANCE.getComponent(this, PluralFormatterProvider.class);
        pluralFormatter = provider.getFormatter();
        View root = inflater.inflate(R.layout.landing_mobile_verify_fragment, container, false);
        initViews(root, savedInstanceState);
        return root;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        String mobileNumber = getMobileNumber();
        switch (viewId) {
            case R.id.landing_mobile:
                // A tap on the number goes back through the host activity's back handling.
                activity.onBackPressed();
                break;
            case R.id.landing_generate_captcha:
                requestVerificationCode(mobileNumber);
                break;
            case R.id.mobile_not_get_otp:
                NotGetOTPFragment fragment = NotGetOTPFragment.newInstance(mobileNumber);
                // This fragment is the help dialog's listener, so it can call back into it.
                fragment.setListener(this);
                ((LandingActivityV7) activity).showDialogFragment(fragment);
               Tracker.trackEvent("account_signup", "click_verification_code_help", "", null);

                break;
            case R.id.mobile_sign_up_button:
                // An invalid number shows a login error and skips sign-up; a valid one goes on to
                // trySignUp.
                if(!PasswordResetHelper.isValidMobileNumber(mobileNumber)) {
                    LandingActivityV7 landingActivity = (LandingActivityV7) activity;
                    landingActivity.showLoginError(landingActivity.getString(R.string.landing_not_found_mobile_phone));
                    break;
                }
                trySignUp(mobileNumber);
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        logger.debug("onResume", null);
        Tracker.trackEvent("account_signup", "enter_yx_signup_page", "phone", null);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the prefilled number, which is null if none was ever set.
        outState.putString("EXTRA_PREFILL_USERNAME", prefillUsername);
    }

    @Override
    public void showGenericProgressDialog() {
        ((LandingActivityV7) activity).showGenericProgressDialog();
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {}

}

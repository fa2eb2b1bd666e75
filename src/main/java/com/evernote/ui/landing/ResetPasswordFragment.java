/*
 * Runs a three-step password reset page: an account entry panel, an SMS code panel and a
 * new-password panel. All three are inflated once and toggled by switchToStep, while
 * currentStateTag records which one is showing. Button clicks and the Enter key go to submitReset,
 * which reads currentStateTag and passes the input to ResetPasswordPresenter. The presenter
 * answers through PresenterCallbacks, which advances the page or shows errors. The phone number,
 * one-time code and two-factor flag persist in fields between steps, and dialogs are built by id
 * in buildDialog, with the final result arriving through handleResetPasswordResult.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.BaseSession2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.CrashReporter;
import com.evernote.util.SnackbarUtils;
import com.obnevio.evertask.R;
import app.login.ResetPasswordPresenter;
import app.login.VerifyView;
import services.ServiceLocator;
import logging.Logger2;
import edam.AccountInfo2;
import buildinfo.BuildInfo;

import java.util.Objects;

/**
 * The host type must satisfy all four bounds, which is what lets the code cast activity to
 * AuthActivityHost, BootstrapHost or LoginPageNavigator without an instanceof check.
 */
public class ResetPasswordFragment<T extends BetterFragmentActivity & AuthActivityHost & BootstrapHost & LoginPageNavigator> extends AuthDialogFragment<T> implements ResetPasswordResultHandler
{
    protected static final Logger2 LOGGER = new Logger2("ResetPasswordFragment", null);

    protected ViewGroup contentView;
    protected View inputView;
    protected ResetPasswordPresenter presenter;

    protected EditText emailInput;
    protected View submitInputButton;
    /**
     * When true, the success dialog does not open the login page, and a failed reset skips the
     * switch-service offer in favour of a plain error.
     */
    private boolean suppressLoginPage;

    /**
     * These three tags are the only values switchToStep acts on and the values submitReset
     * dispatches on; each names one of the three panels.
     */
    protected static final String RESET_FRAGMENT_TAG = "RESET_FRAGMENT_TAG";
    protected static final String MOBILE_RESET_VERIFY_TAG = "MOBILE_RESET_VERIFY_TAG";
    protected static final String MOBILE_RESET_FINAL_TAG = "MOBILE_RESET_FINAL_TAG";

    private PluralFormatter formatter;
    private String mobileNumber; // Mobile number from SMS.

    /**
     * Set by onPhoneAccountFound before the verify step opens, then passed to every SMS, verify
     * and reset call that follows.
     */
    protected String phoneNumber;
    String currentStateTag;

    /**
     * Address offered by the "use email instead" link; the link is hidden when this is empty.
     */
    private String fallbackEmail;
    /**
     * Set from the presenter when the code is verified; it decides whether the final panel shows
     * the two-factor field and whether submitReset requires it.
     */
    private boolean twoFactorRequired;
    protected View verifyView;
    protected EvernoteEditText captchaInput;
    protected View submitVerifyButton;
    protected View finalView;
    protected EvernoteEditText newPasswordInput;
    protected EvernoteEditText confirmPasswordInput;
    protected EvernoteEditText twoFactorInput;
    protected TextView sendCaptchaButton;
    protected BootstrapManager accountManager = BootstrapManager.getInstance();
    /**
     * Captured when the code is submitted at the verify step and sent again with the final reset,
     * so the final step depends on the verify step having run in this instance.
     */
    private String otpCode;
    /**
     * Copied from the isLocalPhone flag of the found account and forwarded unchanged to every
     * presenter call in the phone flow.
     */
    private boolean useLoginFlowEmail;
    /**
     * Receives the number the SMS went to. The sent-to line gets text only for numbers of at least
     * 11 characters; for example, a 10-character number leaves it blank.
     */
    private StringCallback smsCallback = new StringCallback()
    {
        @Override
        public void accept(String mobile)
        {
            mobileNumber = mobile;
            if (!TextUtils.isEmpty(mobileNumber)) {
                final TextView mobileSMS =
                        (TextView) verifyView.findViewById(R.id.mobile_sms_sent_text);
                mobileSMS.setText(!TextUtils.isEmpty(mobileNumber) && mobileNumber.length() >= 11
                        ? presenter.view.getLandingActivity().getString(R.string.mobile_sms_sent) + " " + mobileNumber
                        : "");
            }
        }
    };

    /**
     * Static entry used when a phone account is found. It opens the verify step, which also
     * requests the first SMS, then stores the fallback address and shows the email link only if
     * one was given.
     */
    static void onVerifyCodeSent(final ResetPasswordFragment rpf, final String mobileNumber, final String fallbackEmailAddress)
    {
        rpf.switchToStep(MOBILE_RESET_VERIFY_TAG);
        rpf.fallbackEmail = fallbackEmailAddress;
        rpf.verifyView.findViewById(R.id.reset_use_email_instead)
                .setVisibility(TextUtils.isEmpty(fallbackEmailAddress) ? View.GONE : View.VISIBLE);
    }

    /**
     * resendRequest distinguishes a resend from a first request. A false return from sendSmsCode
     * means no code was sent, and the user gets the "too often" error dialog instead.
     */
    private void requestCaptcha(boolean resendRequest)
    {
        final boolean result =
                presenter.sendSmsCode(phoneNumber, resendRequest, false, smsCallback, useLoginFlowEmail);
        if (!result) {
            final String errorMessage = getString(R.string.mobile_opt_too_often);
            activity.buildErrorDialog(getString(R.string.mobile_get_opt_fail_title), errorMessage,
                    getString(R.string.reset_password_ok_button), false).show();
        }
    }

    /**
     * Lets Enter in the account field submit the current step without pressing a button.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener()
    {
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Enter is consumed on both key down and key up so default Enter handling never runs,
            // but submitReset fires only on ACTION_DOWN, so one press submits once.
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitReset();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Hands the account name and presenter message to the host, which starts the actual reset
     * request.
     */
    protected void onResetPassword(String userName, String mobileNumber)
    {
        activity.resetPasswordAction(userName, mobileNumber);
    }

    /**
     * Builds the dialog for an id shown through the host: 1651 progress, 1652 error, 1653 error
     * with a switch-service choice, 1654 success. Any other id returns null.
     */
    @Override
    public Dialog buildDialog(int id)
    {
        Dialog dialog = null;
        T host = activity;
        switch (id) {
            case 1651:
                dialog = host.buildProgressDialog(host.getString(R.string.please_wait), false);
                break;
            case 1652:
                // The message is stored on the host before the dialog is requested; this default
                // covers the case where nothing was stored.
                if (host.msDialogMessage == null) {
                    host.msDialogMessage = host.getString(R.string.reset_password_error);
                }
                dialog = host.buildErrorDialog(
                        activity.getString(R.string.reset_password_error),
                        host.msDialogMessage,
                        host.getString(R.string.ok),
                        false);
                break;
            case 1653:
                // The switch-service variant needs a current bootstrap profile to name the other
                // service; without one it falls back to the same plain error as 1652.
                if (BootstrapManager.getInstance().getCurrentProfile() != null) {
                    final String message = activity.getString(R.string.dialog_switch_service);
                    // Picks the display name of the service the user would switch to, based on the
                    // current profile's name.
                    final String switchServiceName = "Evernote-China".equals(BootstrapManager.getInstance().getCurrentProfile().getName()) ? "Evernote International" : "印象时间";
                    dialog = host.buildErrorNeutralActionDialog(
                            host.getString(R.string.reset_password_error),
                            this.activity.msDialogMessage + " " + String.format(message, switchServiceName),
                            host.getString(R.string.try_again),
                            host.getString(R.string.switch_btn),
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Flips to the other service profile first, so the resubmitted
                                    // request goes to the new host with the same input.
                                    switchServiceHost();
                                    submitReset();
                                }
                            });
                } else {
                    if (host.msDialogMessage == null) {
                        host.msDialogMessage = host.getString(R.string.reset_password_error);
                    }
                    dialog = host.buildErrorDialog(
                            activity.getString(R.string.reset_password_error),
                            host.msDialogMessage,
                            host.getString(R.string.ok),
                            false);
                }
                break;
            case 1654:
                dialog = new ENAlertDialogBuilder(host)
                        .setTitle(R.string.reset_password_ok_title)
                        .setMessage(R.string.reset_password_ok_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dismiss();
                                // OK closes the reset page and, unless suppressLoginPage is set,
                                // returns the user to the login page.
                                if (!suppressLoginPage) {
                                    ((LoginPageNavigator) activity).showLoginPage(false, false, false, false, false);
                                }
                            }
                        })
                        .create();
                break;
        }

        return dialog;
    }

    /**
     * Stores the message and pending dialog id on the host. The dialog is shown immediately while
     * the page is active (resumed); otherwise mShouldShowDialog defers it for the host to show later.
     */
    protected void showErrorDialog(final String err)
    {
        activity.msDialogMessage = err;
        activity.mCurrentDialog = 1652;
        if (mIsActive) {
            this.activity.betterShowDialog(1652);
        }
        else {
            this.activity.mShouldShowDialog = true;
        }
    }

    /**
     * Reads an integer "status" extra, defaulting to 0. Status 1 is success, and every other value
     * shows the "error" extra, using the switch-service dialog when more than one profile exists
     * and the login page is not suppressed.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent)
    {
        Bundle b = intent.getExtras();
        int status = b.getInt("status", 0);

        if (status == 1) {
            synchronized (this) {
                try {
                    SnackbarUtils.showSnackbarOnView(activity.getRootView(), R.string.password_reset_success, 0);
                    accountManager.setResettingPassword(false);
                    // Dismissal is skipped once detached or finishing, and
                    // dismissAllowingStateLoss is used so it still works after state is saved; any
                    // failure here is only logged.
                    if (!isDetached() && !activity.isFinishing()) {
                        dismissAllowingStateLoss();
                    }
                } catch (Exception e) {
                    LOGGER.error("Could not dismiss dialog", e);
                }
            }
        } else if (status == 3) {
            // If there's an error, display the error message.
            showErrorDialog(b.getString("error"));
        } else if (LoginFragment.hasMultipleProfiles() && !suppressLoginPage) {
            // Dialog - ask user to switch service.
            activity.mCurrentDialog = 1653;
            // Same store-then-show-or-defer pattern as showErrorDialog, but with id 1653 so
            // buildDialog adds the try-again and switch buttons.
            activity.msDialogMessage = b.getString("error");
            if (mIsActive) {
                this.activity.betterShowDialog(1653);
            }
            else {
                this.activity.mShouldShowDialog = true;
            }
        } else {
            // If there's an error, display the error message.
            showErrorDialog(b.getString("error"));
        }

        // Always reports the result as handled, whatever the status.
        return true;
    }

    /**
     * Clears only the code, password and two-factor fields; the account name in emailInput is
     * kept.
     */
    protected void clearInputs()
    {
        captchaInput.setText("");
        newPasswordInput.setText("");
        confirmPasswordInput.setText("");
        twoFactorInput.setText("");
    }

    /**
     * Opens the support web page for the current service host, prefilled with a requestor
     * username, then removes this fragment. All failures are logged and reported instead of
     * thrown.
     */
    protected void contactSupport2()
    {
        LOGGER.debug("contactSupport()", null);
        try {
            Tracker.trackEventValue("internal_android_show", activity.getGAName(), "/contactSupport", 0);

            String username = "";
            if (activity instanceof BootstrapHost) {
                // The username is the first entry of the host's comma-separated used-email list;
                // with an empty list it stays "".
                if (!TextUtils.isEmpty((((BootstrapHost) activity).getUsedEmailList()))) {
                    String usedEmailListStr = ((BootstrapHost) activity).getUsedEmailList();
                    String[] usedEmailArray = TextUtils.split(usedEmailListStr, ",");
                    if (usedEmailArray != null && usedEmailArray.length > 0) {
                        username = usedEmailArray[0];
                    }
                }
            } else {
                username = emailInput.getText().toString().trim();
            }

            //- get the contact support url
            final AccountInfo2 bootstrapProfile = BootstrapManager.getInstance().getCurrentProfile();
            // Without a bootstrap profile or service host there is no URL to build, so the method
            // returns quietly and the page stays open.
            if (bootstrapProfile == null) {
                return;
            }
            String contactSupportUrl = bootstrapProfile.getSettings().getServiceHost();
            if (contactSupportUrl == null) {
                return;
            }
            //-
            //- add parameters
            contactSupportUrl = "https://" + contactSupportUrl + "/contact/support/";
            // Appends app name, build revision and username as query parameters, so the support
            // form arrives prefilled.
            Uri.Builder uBuilder = Uri.parse(contactSupportUrl).buildUpon()
                    .appendQueryParameter("application", "EvernoteAndroid")
                    .appendQueryParameter("application_version", BuildInfo.getInstance(Evernote.getAppContext()).getValue(BuildInfo.BuildInfoKey.REVISION))
                    .appendQueryParameter("requestor_username", username);
            //-

            Intent i = WebActivity.createBasicIntent(activity, uBuilder.build());
            i.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true); //UI - fit the web page to view!
            startActivity(i);

            // Removal is committed after the web page is started, so the support page replaces the
            // reset page rather than opening over it.
            FragmentManager fm = activity.getSupportFragmentManager();
            fm.beginTransaction().remove(this).commit();
        } catch (Exception exc) {
            LOGGER.debug("contactSupport()::error=", exc);
            // Errors from the crash reporter itself are swallowed, so reporting can never throw
            // out of a click handler.
            try {
                CrashReporter.reportException(exc);
            } catch (Exception e) {}
        }
    }

    /**
     * contentView is inflated only when still null, which lets a subclass install its own layout
     * first; the step panels and controls are then looked up by id inside it. State always starts
     * at the account entry step.
     */
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (contentView == null) {
            int layoutId = R.layout.landing_reset_password_fragment;
            contentView = (ViewGroup) inflater.inflate(layoutId, container, false);
        }

        formatter = ServiceLocator.ViewModelLocatorHolder.INSTANCE.getComponent(this, PluralFormatterProvider.class).getFormatter();
        inputView = contentView.findViewById(R.id.reset_input);
        verifyView = contentView.findViewById(R.id.reset_verify);
        finalView = contentView.findViewById(R.id.reset_final);
        currentStateTag = RESET_FRAGMENT_TAG;

        // Get all the views and buttons.
        captchaInput = (EvernoteEditText) verifyView.findViewById(R.id.mobile_captcha_input);
        newPasswordInput = (EvernoteEditText) finalView.findViewById(R.id.mobile_reset_pwd1);
        confirmPasswordInput = (EvernoteEditText) finalView.findViewById(R.id.mobile_reset_pwd2);
        twoFactorInput = (EvernoteEditText) finalView.findViewById(R.id.mobile_reset_twofactor);

        // Each inflation creates a fresh presenter wired to a new PresenterCallbacks, so presenter
        // state does not survive view recreation.
        presenter = new ResetPasswordPresenter(new PresenterCallbacks());
        emailInput = (EditText) inputView.findViewById(R.id.email_edit_text);
        emailInput.setOnKeyListener(enterKeyListener);
        submitInputButton = contentView.findViewById(R.id.submit_input);
        submitInputButton.setOnClickListener(clickListener);
        submitVerifyButton = contentView.findViewById(R.id.submit_verify);
        submitVerifyButton.setOnClickListener(clickListener);
        View contactSupport = contentView.findViewById(R.id.contact_support);
        if (contactSupport != null) {
            contactSupport.setOnClickListener(this.clickListener);
        }

        // try to restore previous username.
        if (activity instanceof LandingActivity && savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // Restores the name typed before a configuration change, saved under the same key by
            // onSaveInstanceState.
            if (savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
                emailInput.setText(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
            }
        } else {
            // Otherwise the last attempted username is prefilled, falling back to the first used
            // email. Keyboard focus is requested after either; an exception anywhere here is
            // logged and the page still builds.
            try {
                String defaultUsername = AppPreferences.attemptedUsername.value();
                if (!TextUtils.isEmpty(defaultUsername)) {
                    emailInput.setText(defaultUsername);
                } else if (!TextUtils.isEmpty(((BootstrapHost) activity).getUsedEmailList())) {
                    String usedEmailListStr = ((BootstrapHost) activity).getUsedEmailList();
                    String[] usedEmailArray = TextUtils.split(usedEmailListStr, ",");
                    if (usedEmailArray != null && usedEmailArray.length > 0 && !TextUtils.isEmpty(usedEmailArray[0])) {
                        defaultUsername = usedEmailArray[0];
                        emailInput.setText(defaultUsername);
                    }
                }
                DisplayUtils.setKeyboardFocus(emailInput, 200);
            } catch (Exception e) {
                LOGGER.error("Utils.setKeyboardFocus() ", e);
            }
        }

        sendCaptchaButton = (TextView) verifyView.findViewById(R.id.landing_generate_captcha);
        sendCaptchaButton.setOnClickListener(clickListener);
        captchaInput.setText("");
        View revokeButton = finalView.findViewById(R.id.submit_final_reset);
        revokeButton.setOnClickListener(clickListener);
        // Leaves every step input empty when the page first appears, whatever the restored state.
        clearInputs();

        if (getDialog() != null) {
            getDialog().setTitle(R.string.forgot_password_q);
        }

        return contentView;
    }

    /**
     * Shared by all clickable controls on the three panels; the two submit buttons, the final
     * reset button and Enter all end in submitReset, which decides the action from
     * currentStateTag.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.submit_input:
                case R.id.submit_verify:
                    submitReset();
                    break;
                case R.id.landing_generate_captcha:
                    requestCaptcha(false);
                    Tracker.trackEvent("account_login", "click_get_verification_code", "", null);
                    break;
                case R.id.reset_not_get_otp:
                    // Opens the help dialog for a missing code with the current phone number. It
                    // gets its own PresenterCallbacks, so its results drive this page like the
                    // presenter's.
                    NotGetOTPFragment notGetOTPFragment = NotGetOTPFragment.newInstance(phoneNumber);
                    notGetOTPFragment.setListener(new PresenterCallbacks());
                    // The isDoingWechatLogin flag is copied only when the host is a
                    // LandingActivityV7.
                    if (!(activity == null || !(activity instanceof LandingActivityV7))) {
                        notGetOTPFragment.setFromWechat(((LandingActivityV7) activity).isDoingWechatLogin());
                    }
                    activity.showDialogFragment(notGetOTPFragment);
                    Tracker.trackEvent("account_login", "click_verification_code_help", "", null);
                    break;
                case R.id.submit_final_reset:
                    submitReset();
                    break;
                case R.id.reset_use_email_instead:
                    // Passes the fallback address to the presenter's username check before this
                    // page closes; an empty address skips the check, but the page still closes.
                    if (!TextUtils.isEmpty(fallbackEmail)) {
                        presenter.checkUsername(fallbackEmail);
                    }
                    dismiss();
                    // Only a LandingActivityV7 host can be in a WeChat login; other hosts always show
                    // the login page.
                    if (!(activity instanceof LandingActivityV7) || !((LandingActivityV7) activity).isDoingWechatLogin()) {
                        ((LoginPageNavigator) activity).showLoginPage(false, true, false, false, false);
                    }
                    Tracker.trackEvent("account_login", "click_reset_with_email_btn", "", null);
                    break;
                case R.id.contact_support:
                    contactSupport2();
                    break;
            }
        }
    };

    public boolean isSuppressLoginPage()
    {
        return suppressLoginPage;
    }

    /** Whether the page fills the screen instead of showing as a dialog (the full-screen variant answers true). */
    protected boolean isFullScreen()
    {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The full-screen variant switches to a frameless, no-action-bar theme; it must be set
        // here in onCreate, before the dialog is created.
        if (isFullScreen()) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflateContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        // Clears the registration made in onResume so the host stops routing results to a
        // destroyed page.
        super.onDestroy();
        ((AuthActivityHost) activity).setCurrentFragment(null);
        LOGGER.info("onDestroy()", null);
    }

    @Override
    public void onPause()
    {
        try {
            DisplayUtils.hideKeyboard(emailInput);
        } catch (Exception e) {
            LOGGER.error("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume wipes the code and password fields, so coming back to the page means typing
        // them again.
        clearInputs();
        Tracker.trackPageView("/forgetPassword");
        ((AuthActivityHost) activity).setCurrentFragment(this);
        // The progress dialog is removed only when no reset is still in progress; otherwise it
        // stays up until the result arrives.
        if (!accountManager.isResettingPassword()) {
            activity.betterRemoveDialog(1651);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved for the username restore in inflateContentView.
        outState.putString("EXTRA_PREFILL_USERNAME", emailInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

    protected final void showErrorDialogRes(@StringRes int errRes)
    {
        String err = activity.getString(errRes);
        showErrorDialog(err);
    }

    public void setSuppressLoginPage(boolean suppressLoginPage)
    {
        this.suppressLoginPage = suppressLoginPage;
    }

    /**
     * Each case shows exactly one of the three panels and updates currentStateTag to match; an
     * unknown tag changes nothing.
     */
    protected void switchToStep(String nextStepTag)
    {
        switch (nextStepTag) {
            case RESET_FRAGMENT_TAG:
                inputView.setVisibility(View.VISIBLE);
                verifyView.setVisibility(View.GONE);
                finalView.setVisibility(View.GONE);
                currentStateTag = RESET_FRAGMENT_TAG;
                break;
            case MOBILE_RESET_VERIFY_TAG:
                // Entering the verify step wires its links, clears old input and sends the first
                // SMS right away. This relies on phoneNumber already being set.
                clearInputs();
                verifyView.findViewById(R.id.reset_not_get_otp).setOnClickListener(clickListener);
                verifyView.findViewById(R.id.reset_use_email_instead).setOnClickListener(clickListener);
                verifyView.findViewById(R.id.mobile_sms_sent_text).setVisibility(View.VISIBLE);
                inputView.setVisibility(View.GONE);
                verifyView.setVisibility(View.VISIBLE);
                finalView.setVisibility(View.GONE);
                currentStateTag = MOBILE_RESET_VERIFY_TAG;
                requestCaptcha(false);
                break;
            case MOBILE_RESET_FINAL_TAG:
                clearInputs();
                inputView.setVisibility(View.GONE);
                verifyView.setVisibility(View.GONE);
                finalView.setVisibility(View.VISIBLE);
                // The two-factor field appears only when the verify result asked for it.
                finalView.findViewById(R.id.mobile_reset_twofactor)
                        .setVisibility(twoFactorRequired ? View.VISIBLE : View.GONE);
                currentStateTag = MOBILE_RESET_FINAL_TAG;
                Tracker.trackEvent("account_login", "show_revoke_devices_option", "", null);
                Tracker.trackEvent("account_login", "show_reset_with_email_btn", "", null);
                CheckBox revokeCheckBox = ((CheckBox) contentView.findViewById(R.id.reset_password_revoke));
                // A fresh listener is set each time the final step opens, replacing the previous
                // one, so each toggle is tracked once.
                revokeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        Tracker.trackEvent("account_login", "click_revoke_devices_option",
                                isChecked ? "check" : "uncheck", null);
                    }
                });
                break;
        }
    }

    protected void submitReset()
    {
        // Checked before any step logic, so no progress dialog is shown and no request is made
        // while offline.
        if (DisplayUtils.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);
            return;
        }

        String userName = "";
        Editable userEditable = emailInput.getText();
        if (userEditable != null && userEditable.toString() != null) {
            userName = userEditable.toString().trim();
        }
        ((AuthActivityHost) activity).showGenericProgressDialog();
        // The progress dialog is already showing here, so every early return below hides it first
        // to avoid leaving it up.
        switch (currentStateTag) {
            case RESET_FRAGMENT_TAG:
                // An empty name ends the attempt with no message; the user simply stays on the
                // entry step.
                if (TextUtils.isEmpty(userName)) {
                    ((AuthActivityHost) activity).hideGenericProgressDialog();
                    return;
                }
                presenter.findAccount(userName);
                Tracker.trackEvent("account_login", "reset_password_email", "", null);
                break;
            case MOBILE_RESET_VERIFY_TAG:
                Tracker.trackEvent("account_login", "reset_password_phone", "", null);
                // Stored in the field rather than a local because the final reset step sends the
                // same code.
                otpCode = captchaInput.getText().toString();
                if (TextUtils.isEmpty(otpCode)) {
                    ((AuthActivityHost) activity).hideGenericProgressDialog();
                    activity.msDialogMessage = activity.getString(R.string.mobile_null_opt);
                    this.activity.betterShowDialog(1652);
                    return;
                }
                presenter.verifyCaptchaForReset(phoneNumber, otpCode, useLoginFlowEmail);
                break;
            case MOBILE_RESET_FINAL_TAG:
                String pass1 = newPasswordInput.getText().toString();
                String pass2 = confirmPasswordInput.getText().toString();
                boolean revokeTicket = ((CheckBox) finalView.findViewById(R.id.reset_password_revoke))
                        .isChecked();
                // When two-factor is not required an empty token is sent, so the presenter always
                // receives a non-null string.
                String twoFactorToken = twoFactorRequired ? twoFactorInput.getText().toString() : "";
                String validationError = null;
                // Checks run in order and the first failure wins: for example, an empty first
                // password reports "null" even if the confirmation differs, and "abc" against
                // "abd" reports a mismatch.
                if (TextUtils.isEmpty(pass1)) {
                    validationError = activity.getString(R.string.input_password_null);
                } else if (!pass1.equals(pass2)) {
                    validationError = activity.getString(R.string.input_password_not_match);
                } else if (twoFactorRequired && TextUtils.isEmpty(twoFactorToken)) {
                    validationError = activity.getString(R.string.input_twofactor_null);
                }
                if (!TextUtils.isEmpty(validationError)) {
                    showErrorDialog(validationError);
                    ((AuthActivityHost) activity).hideGenericProgressDialog();
                    return;
                }
                presenter.resetPassword(phoneNumber, pass1, twoFactorToken, revokeTicket, otpCode, useLoginFlowEmail);
                break;
            default:
                break;
        }

    }

    /**
     * Flips between profile indexes 0 and 1; any index other than 0, for example 2, becomes 0.
     * When a bootstrap result exists, the host's current fragment then shows its info.
     */
    protected void switchServiceHost()
    {
        int index = BootstrapManager.getInstance().getProfileIndex();
        if (index == 0) {
            index = 1;
        }
        else {
            index = 0;
        }
        BootstrapManager.getInstance().setProfileIndex(index);
        BaseSession2.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapResult();
        if (bootstrapResult != null) {
            ((AuthActivityHost) this.activity).getCurrentFragment().showBootstrapInfo(bootstrapResult.getInfo());
        }
    }

    /**
     * Id under which the host tracks this page as a dialog.
     */
    @Override
    public int getDialogId()
    {
        return 1650;
    }


    /**
     * Adapter the presenter calls back into. The overridden VerifyView methods near the end
     * delegate to the plainer helpers above, which update fields, change steps or show errors on
     * the enclosing fragment.
     */
    class PresenterCallbacks implements VerifyView
    {

        public void onCountdownTick(int seconds)
        {
            sendCaptchaButton.setEnabled(false);
            // Disables the resend button and shows one less than the given seconds; for example,
            // 60 displays "59".
            sendCaptchaButton.setText(formatter.format(R.string.mobile_captcha_resend, "N", Integer.toString(seconds - 1)));
        }

        public void onResetPasswordRequested(String userName, String message)
        {
            onResetPassword(userName, message);
        }

        @Override
        public void onCountdownFinished()
        {
            sendCaptchaButton.setEnabled(true);
            sendCaptchaButton.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
        }

        /**
         * Must record the two-factor flag before switching, because the final step reads it to
         * decide whether the two-factor field is visible.
         */
        @Override
        public void onCaptchaVerified(boolean twoFactor)
        {
            twoFactorRequired = twoFactor;
            switchToStep(MOBILE_RESET_FINAL_TAG);
        }

        /**
         * The cast throws ClassCastException for hosts that are not a LandingActivity.
         */
        public LandingActivity getLandingActivity()
        {
            return (LandingActivity) activity;
        }


        public void onResendCaptcha()
        {
            if (presenter != null) {
                requestCaptcha(true);
            }
        }

        public void onError(String error)
        {
            showErrorDialog(error);
        }

        /**
         * phoneNumber is stored before onVerifyCodeSent because entering the verify step
         * immediately sends the SMS to that number.
         */
        public void onPhoneAccountFound(String phoneNumber, boolean isLocalPhone, String fallbackEmail)
        {
            useLoginFlowEmail = isLocalPhone;
            ResetPasswordFragment.this.phoneNumber = phoneNumber;
            onVerifyCodeSent(ResetPasswordFragment.this, phoneNumber, fallbackEmail);
        }

        /**
         * False once the fragment is being removed, no longer added or without a host, which tells
         * the presenter to drop late results.
         */
        public boolean isViewActive()
        {
            return !isRemoving() && getHostActivity() != null && isAdded();
        }

        public void onErrorRes(int errRes)
        {
            showErrorDialogRes(errRes);
        }

        // ---- VerifyView / LandingView, under the names the presenters call

        @Override
        public void showCountdown(int seconds)
        {
            onCountdownTick(seconds);
        }

        @Override
        public boolean isActive()
        {
            return isViewActive();
        }

        @Override
        public void hideGenericProgressDialog2()
        {
            LandingActivity host = getLandingActivity();
            if (host != null) {
                host.hideGenericProgressDialog();
            }
        }

        @Override
        public void showErrorStringRes(int stringRes)
        {
            onErrorRes(stringRes);
        }

        @Override
        public void showPhoneOrEmailChoice(String phone, boolean isUsername, String email)
        {
            onPhoneAccountFound(phone, isUsername, email);
        }

        @Override
        public void showUsernameError(String message)
        {
            onError(message);
        }

        @Override
        public void showUsernameResult(String username, String message)
        {
            onResetPasswordRequested(username, message);
        }
    }
}

/*
 * Runs a sign-in screen. It binds the username and password fields and the buttons, shows the
 * bootstrap state (the service profiles, or a connection error), checks the input, and passes
 * credentials to the host through loginAction. It then turns the returned result Intent into a
 * dialog id. Dialog state is shared with the host activity through mCurrentDialog, msDialogMessage
 * and mShouldShowDialog: signIn or handleLoginResult sets them, and buildDialog later builds the
 * dialog for the id. Bootstrap state is read in onCreateView, again in onResume, and through a
 * broadcast receiver that is registered in onResume and unregistered in onPause.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import app.support.AutoBackupManager;
import edam.BootstrapInfo;
import edam.ProfileSettings;
import com.evernote.AppPreferences;
import com.evernote.client.BaseSession2;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.UnsupportedVersionChecker;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.AutofillCallback;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.obnevio.evertask.R;

import java.util.Arrays;

import logging.Logger2;
/**
 * This is the Login fragment that shows the user a
 * username field and password field, a sign in button and a create account button.
 * This also provides general UI used by subclasses.
 * This handles everything required to login to the service.
 */
public abstract class LoginFragment<T extends BetterFragmentActivity & AuthActivityHost &
        BootstrapHost & LoginPageNavigator & AutofillCallback>
        extends BaseAuthFragment<T> implements LoginResultHandler {

    // STATIC VARIABLES

    protected static final Logger2 LOG = new Logger2("LoginFragment", null);

    /**
     * Static, so every instance shares it. Tapping the create-account link in a
     * LoginFragmentFromWechat sets it to true, and nothing in this class sets it back to false.
     */
    public static boolean wechatSignupRequested = false;

    // FIELDS

    private BootstrapManager mBootstrapManager = BootstrapManager.getInstance();

    /**
     * Username restored from the saved instance state.
    */
    protected String mOriginalUsername = null;

    /**
     * signIn checks this as its last gate before logging in. In this class only setUsernameValid
     * writes it, and the password text watcher calls that on each edit. So it starts false, and no
     * login can start until the password field has been edited.
     */
    private boolean mUsernameValid;

    // UI objects
    protected TextView mLoginMessage;
    /**
     * bindViews does not bind this field. updateResetPasswordTip does nothing while it is null.
     */
    protected TextView mResetPasswordTip;
    /**
     * When this is true and hasMultipleProfiles() holds, an invalid-password result shows the
     * switch-service dialog 979 instead of the invalid-password dialog 978.
     */
    protected boolean mSwitchOnInvalidPassword;
    /**
     * A tap toggles the service through the shared click listener. updateLoginMessage can replace
     * its text and remove that listener.
     */
    protected TextView mServiceSwitchText;
    private TextView mCurrentServiceText;
    protected TextView mSignInButton;
    private TextView mResetPasswordButton;
    private TextView mErrorText;
    private TextView mTryAgainButton;
    protected TextView mEditTextUserName;
    protected EvernoteEditText mEditTextPassword;
    protected TextView mCreateAccountView;
    /**
     * Visible only while the OpenID feature flag is on. bindViews casts its layout params to
     * LinearLayout.LayoutParams, so the layout must place it inside a LinearLayout.
     */
    private View mGoogleSignInButton;
    protected View mCreateMobileAccountEntrance;

    /**
     * ViewGroup that holds most of the fragment contents.
     */
    protected ViewGroup mContentView;

    /**
     * Each broadcast re-reads the bootstrap result and updates the UI through refreshBootstrap. It
     * receives broadcasts only between onResume and onPause.
     */
    BroadcastReceiver mBootstrapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBootstrap();
        }
    };

    /**
     * One listener serves several views and dispatches on the view id. Ids it does not know reach
     * the default branch and do nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LOG.debug("onClick", null);
            switch (view.getId()) {
            case R.id.landing_create_mobile_acount_entrance: {
                ((LoginPageNavigator) mActivity).showMobilePage();

                Tracker.trackEvent("account_signup", "click_create_with_tel_btn", "", null);
                break;
            }
            case R.id.landing_service_text:
                switchService();
                Tracker.trackEvent("account_login", "click_switch_service", "", null);
                break;
            case R.id.landing_reset_password:
                requestPasswordReset();
                break;
            case R.id.landing_try_again:
                // Shows the waiting label and asks the host to fetch bootstrap info again. The
                // button stays disabled, as showBootstrapError left it, until showSignInReady runs
                // for new info.
                mSignInButton.setText(R.string.waiting_for_connection);
                ((BootstrapHost) mActivity).getBootstrapInfo();
                break;
            case R.id.landing_sign_in_button:
                signIn();
                break;
            default:
                break;
            }
        }
    };
    /**
     * The password text watcher sets this on any change to the password. Once it is true,
     * populateSuggestedUsername stops overwriting the username field.
     */
    protected boolean mPasswordEdited;
    private boolean mYxLoginMessageShown;

    /**
     * When true, the create account link goes back instead of starting the sign up flow.
     */
    protected boolean mBackOnCreateAccount;
    /**
     * When true, updateLoginMessage shows the reset tip and returns before any profile message is
     * shown.
     */
    protected boolean mShowResetPasswordTip;
    /**
     * Holds the last attempted username read from preferences. A non-null value also passes
     * populateSuggestedUsername's "something to suggest" check on later calls.
     */
    private String mSuggestedUsername;

    /** Guards {@link #mLoginCancelled}, which the cancel path sets from another thread. */
    protected final Object mLoginLock = new Object();

    /** Set when the running login was cancelled, so its result shows no dialog. */
    protected boolean mLoginCancelled;

    /**
     * Configures the UI per the given bootstrap info.
     *
     * @param bootstrapInfo the new profile settings.
     */
    private void handleBootstrapInfo(BootstrapInfo bootstrapInfo) {
        LOG.debug("handleBootstrapInfo", null);
        // Does nothing when mServiceSwitchText is null. The switch link is shown only for two or
        // more profiles; a null list, an empty list or a single profile hides it.
        if (mServiceSwitchText != null) {
            if (bootstrapInfo.getProfiles() != null && bootstrapInfo.getProfiles().size() > 1) {
                mServiceSwitchText.setVisibility(View.VISIBLE);
            } else {
                hideServiceSwitch();
            }
            updateServiceText();
            // showSignInReady enables the button and pre-fills the username, so receiving
            // bootstrap info is what turns the screen ready.
            showSignInReady();
        }
    }

    /**
     * True only when the result, its info and the profile list all exist, the list has at least
     * two entries, and the profile selection is 0. Example: two profiles with selection 1 gives
     * false, so no switch dialog is offered.
     */
    static boolean hasMultipleProfiles() {
        BaseSession2.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapResult();
        return (bootstrapResult != null) && (bootstrapResult.getInfo() != null)
                && (bootstrapResult.getInfo().getProfiles() != null)
                && (bootstrapResult.getInfo().getProfiles().size() > 1)
                && (BootstrapManager.getInstance().getProfileSelection() == 0);
    }

    private void refreshBootstrap() {
        // Other callers may run before the fragment is attached. This check makes the method a
        // no-op until then.
        if (mActivity == null) {
            LOG.warn("refreshBootstrap - mActivity is null; aborting", null);
            return;
        }

        BaseSession2.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapResult();
        // Info wins over an error. With no info and an empty host error, nothing changes and the
        // button keeps its waiting state.
        if (bootstrapResult != null) {
            BootstrapInfo bootstrapInfo = bootstrapResult.getInfo();
            if (bootstrapInfo != null) {
                showBootstrapInfo(bootstrapInfo);
            } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
                showBootstrapError(mActivity.getBootstrapError());
            }

        } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
            showBootstrapError(mActivity.getBootstrapError());
        }
    }

    private void hideServiceSwitch() {
        mServiceSwitchText.setVisibility(View.GONE);
    }

    /**
     * Does nothing without a current profile. When the profile name matches the China profile
     * literal, the current-service label gets the non-Latin name and the switch link offers the
     * international name. Otherwise the two are reversed, and the current label reads the
     * international or the short name.
     */
    private void updateServiceText() {
        String currentService = mActivity.getString(R.string.current_service);
        String switchTo = mActivity.getString(R.string.switch_to);
        if (BootstrapManager.getInstance().getCurrentProfile() != null) {
            boolean isChina = "Evernote-China".equals(BootstrapManager.getInstance().getCurrentProfile().getName());
            String service;
            String switchText;
            if (isChina) {
                service = "Evernote International";
                switchText = "印象时间";
            } else {
                // This calls hasMultipleProfiles on com.evernote.client.BootstrapManager, not the
                // imported helper class and not this class's static method of the same name.
                switchText = com.evernote.client.BootstrapManager.hasMultipleProfiles() ? "Evernote International" : "Evernote";
                service = "印象时间";
            }
            mCurrentServiceText.setText(String.format(currentService, switchText));
            mServiceSwitchText.setText(String.format(switchTo, service));

            BaseSession2.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapResult();
            // The username hint becomes the email prompt only once bootstrap info exists.
            if (bootstrapResult != null && bootstrapResult.getInfo() != null) {
                mEditTextUserName.setHint(R.string.email);
            }
        }
    }

    // PUBLIC METHODS

    /**
     * Shows an error in the fragment. Used when the bootstrap fails.
     *
     * @param errorMsg the error to show
    */
    @Override
    public void showBootstrapError(String errorMsg)
    {
        LOG.debug("bootstrapErrorReceived", null);
        // Disables signing in and swaps the reset link for the try-again button. The try-again
        // listener is attached here because onCreateView does not attach it.
        mSignInButton.setEnabled(false);
        mSignInButton.setText(R.string.no_connection_found);
        mErrorText.setText(errorMsg);
        mErrorText.setVisibility(View.VISIBLE);
        mResetPasswordButton.setVisibility(View.GONE);
        mTryAgainButton.setVisibility(View.VISIBLE);
        mTryAgainButton.setOnClickListener(mClickListener);
    }

    /**
     * Updates the UI with the received bootstrap info.
     *
     * @param bootstrapInfo the received bootstrap info
     */
    @Override
    public void showBootstrapInfo(BootstrapInfo bootstrapInfo)
    {
        LOG.debug("bootstrapInfoReceived", null);
        handleBootstrapInfo(bootstrapInfo);
    }

    @Override
    public void refreshSignupOptions() {
        // Host callback that redoes the OpenID and create-account visibility.
        updateSignupOptions();
    }

    @Override
    public String getSignInButtonText(Context context, int i) {
        // Ignores the int argument and always returns the caps sign-in label.
        return context.getString(R.string.sign_in_caps);
    }

    @Override
    public void onDialogVisibilityChanged(boolean isVisible)
    {
        // Only reports. After super runs, the visibility change goes ahead, and the report records
        // that this fragment was used in dialog mode.
        super.onDialogVisibilityChanged(isVisible);
        CrashReporter.reportRuntimeException(new IllegalStateException("Dialog not supported for LoginFragment"));
    }

    /**
     * Calls refreshBootstrap and updates the signup options in the UI
     */
    @Override
    public void refreshBootstrapState()
    {
        refreshBootstrap();
        updateSignupOptions();
    }

    /**
     * Used by the onCreateView method to find the views and link them
     */
    protected void bindViews(ViewGroup viewGroup)
    {
        // The layout from getLayoutResId must contain these ids, because most later methods use
        // the fields without null checks.
        mServiceSwitchText = (TextView) viewGroup.findViewById(R.id.landing_service_text);
        mCurrentServiceText = (TextView) viewGroup.findViewById(R.id.current_service);

        mSignInButton = (TextView) viewGroup.findViewById(R.id.landing_sign_in_button);
        mResetPasswordButton = (TextView) viewGroup.findViewById(R.id.landing_reset_password);
        mTryAgainButton = (TextView) viewGroup.findViewById(R.id.landing_try_again);
        mErrorText = (TextView) viewGroup.findViewById(R.id.landing_error);

        mEditTextUserName = (TextView) viewGroup.findViewById(R.id.landing_username);
        mEditTextPassword = viewGroup.findViewById(R.id.landing_login_password);
        mCreateAccountView = (TextView) viewGroup.findViewById(R.id.create_account_view);
        mGoogleSignInButton = viewGroup.findViewById(R.id.sign_in_button);

        mCreateMobileAccountEntrance = viewGroup.findViewById(R.id.landing_create_mobile_acount_entrance);

        // Adjusts the OpenID button's bottom margin using its existing LinearLayout params and the
        // fragment's resources.
        LayoutMarginHelper.applyBottomMargin(mGoogleSignInButton,
                (LinearLayout.LayoutParams) mGoogleSignInButton.getLayoutParams(), getResources());
    }

    /**
     * Shows the reset password UI
     */
    protected void requestPasswordReset()
    {
        Tracker.trackEvent("account","login_action","request_password_reset",null);

        // If the bootstrap is not ready, no service host is known, or the account manager reports
        // no accounts, the trimmed username is saved and the host shows the reset fragment by its
        // tag.
        if (!canResetPasswordInApp() || !AppComponents.accountManager().hasAccounts()) {
            AppPreferences.attemptedUsername.setValue(mEditTextUserName.getText().toString().trim());
            ((AuthActivityHost) mActivity).showFragment("RESET_FRAGMENT_TAG");
            return;
        }

        // When re-authentication is needed, the password update flow starts with the untrimmed
        // field text and no attemptedUsername is saved.
        if (LandingAuthHelper.needsReauth()) {
            launchPasswordUpdate(mEditTextUserName.getText().toString());
            return;
        }

        // Saving the username first lets populateSuggestedUsername offer it again on a later
        // visit.
        AppPreferences.attemptedUsername.setValue(mEditTextUserName.getText().toString().trim());
        showForgotPassword();
    }

    protected void setUsernameValid(boolean z)
    {
        // In this class the only caller is the password text watcher.
        mUsernameValid = z;
    }

    /**
     * Gets the user's password
     *
     * @return password
     */
    @NonNull
    public String getPassword()
    {
        // Returns the text as typed, without trimming, so spaces count toward validation. Returns
        // "" only when the field is not bound.
        String password;
        if (mEditTextPassword != null) {
            password = mEditTextPassword.getText().toString();
        } else {
            LOG.warn("getPassword - mEditTextPassword is null; returning blank string", null);
            password = "";
        }
        return password;
    }

    @Override
    public Dialog buildDialog(int dialogId)
    {
        // Maps the id stored in mActivity.mCurrentDialog to a dialog. Ids without a case here,
        // such as 977, return null from this method. Case 980 returns directly.
        Dialog dialog = null;
        switch (dialogId) {
        // Invalid-password dialog. Its second action saves the trimmed username and opens the
        // forgot-password flow.
        case 978:

            dialog = mActivity.buildErrorNeutralActionDialog(
                    mActivity.getString(R.string.login_error),
                    mActivity.getString(R.string.invalid_password) + " " +
                    mActivity.getString(R.string.please_try_again),
                    mActivity.getString(R.string.ok),
                    mActivity.getString(R.string.forgot_password_q),
                    new Runnable() {
                        @Override
                        public void run() {
                            AppPreferences.attemptedUsername.setValue(mEditTextUserName.getText().toString().trim());
                            showForgotPassword();
                        }
                    });
            break;
        case 979:
            // With a current profile, the stored error message gets an offer to switch appended.
            // The action toggles the service and immediately calls signIn again with the same
            // field values.
            if (BootstrapManager.getInstance().getCurrentProfile() != null) {
                String mText = mActivity.getString(R.string.dialog_switch_service);
                boolean isChina = "Evernote-China".equals(BootstrapManager.getInstance().getCurrentProfile().getName());
                // The offered target is always the service the user is not on.
                String coordIntlStr = isChina ? "Evernote International" : "印象时间";

                dialog = mActivity.buildErrorNeutralActionDialog(
                        mActivity.getString(R.string.login_error),
                        mActivity.msDialogMessage + " " + String.format(mText, coordIntlStr),
                        mActivity.getString(R.string.try_again),
                        mActivity.getString(R.string.switch_btn),
                        new Runnable() {
                            @Override
                            public void run() {
                                switchService();
                                signIn();
                            }
                        });
            } else {
                // Without a profile the switch is not offered. A null message becomes the sign-in
                // issue text; otherwise " please try again" is appended. Example: "X" becomes "X "
                // plus that phrase.
                if (mActivity.msDialogMessage == null) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.sign_in_issue);
                } else {
                    mActivity.msDialogMessage += " " + mActivity.getString(R.string.please_try_again);
                }
                dialog = mActivity.buildErrorDialog(mActivity.getString(R.string.login_error),
                        mActivity.msDialogMessage,
                        mActivity.getString(R.string.ok),
                        false);
            }
            break;
        case 3977:
            dialog = LandingActivityV7.buildUpdateAppVersionDialog(mActivity);
            break;
        case 3976:
            dialog = LandingActivityV7.buildUnsupportedVersionDialog(mActivity);
            break;
        case 980:
            // Password-expired dialog, built locally rather than by the host.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(mActivity.getString(R.string.login_error));
            builder.setMessage(mActivity.getString(R.string.invalid_auth_password_expired));
            final AlertDialog alertDialog = builder.create();
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mActivity.getString(R.string.update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Update launches the password update for the typed email only while a current
                    // profile exists; otherwise it just dismisses.
                    if (BootstrapManager.getInstance().getCurrentProfile() != null) {
                        String email = mEditTextUserName.getText().toString();
                        launchPasswordUpdate(email);
                    } else {
                        alertDialog.dismiss();
                    }
                }
            });
            // Cancelling, for example by pressing back, dismisses the dialog explicitly.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    alertDialog.dismiss();
                }
            });
            return alertDialog;
        }
        return dialog;
    }

    /**
     * @return username
     */
    @NonNull
    public String getUsername()
    {
        String username;
        if (mEditTextUserName != null) {
            CharSequence usernameCharSeq = mEditTextUserName.getText();
            if (usernameCharSeq != null) {
                username = usernameCharSeq.toString().toLowerCase().trim();
            } else {
                username = "";
            }
        } else {
            LOG.warn("getUsername - mEditTextUserName is null; returning blank string", null);
            username = "";
        }
        return username;
    }


    // PROTECTED METHODS

    /**
     * Configures the UI when ready to sign in:
     * <ul>
     * <li>Enable the sign in button
     * <li>Show reset password
     * <li>Hide the try again button
     * <li>Hide the error message
     * </ul>
     */
    protected void showSignInReady()
    {
        // Runs each time bootstrap info is handled, so the username pre-fill also repeats each
        // time.
        mSignInButton.setEnabled(true);
        mSignInButton.setText(R.string.sign_in);
        mResetPasswordButton.setVisibility(View.VISIBLE);
        mErrorText.setVisibility(View.GONE);
        mTryAgainButton.setVisibility(View.GONE);
        populateSuggestedUsername();
    }

    /**
     * Updates the reset password tip and the login messages of the current profile
     */
    protected void updateLoginMessage()
    {
        // The reset tip takes precedence over profile messages. mLoginMessage is not bound in
        // bindViews, so a subclass must set it before this method runs.
        updateResetPasswordTip();
        if (mShowResetPasswordTip) {
            return;
        }

        if (BootstrapManager.getInstance().getCurrentProfile() == null) {
            return;
        }
        // The three messages come from the current profile's settings and are localized up front,
        // whichever branch then uses them.
        ProfileSettings settings = BootstrapManager.getInstance().getCurrentProfile().getSettings();
        String yxEntranceMsg = com.evernote.client.BootstrapManager.localize(settings.getYXLoginENEntranceMsg());
        String yxViewMsg = com.evernote.client.BootstrapManager.localize(settings.getYXLoginViewMsg());
        String enViewMsg = com.evernote.client.BootstrapManager.localize(settings.getENLoginViewMsg());
        final ProfileSettings loginSettings = BootstrapManager.getInstance().getCurrentProfile().getSettings();
        // True when the settings disable one login and enable the other. In that case the switch
        // link is not offered.
        final boolean showYXEntranceMsgOnly = !loginSettings.isIsShowENLogin() && loginSettings.isIsShowYXLogin();

        if (showYXEntranceMsgOnly) {
            if (!TextUtils.isEmpty(yxEntranceMsg)) {
                // The switch link is hidden in both cases. When a message exists, its text is also
                // replaced and its click listener removed, so if it is shown again it no longer
                // toggles the service.
                hideServiceSwitch();
                mServiceSwitchText.setText(yxEntranceMsg);
                mServiceSwitchText.setOnClickListener(null);
            } else {
                hideServiceSwitch();
            }
        } else if (BootstrapManager.getInstance().isDualLoginEnabled()) {
            // With dual login enabled, the message matches the current profile. Tracking fires
            // only while the fragment is visible, and mYxLoginMessageShown records which message
            // was shown so that signIn can track a later tap.
            final boolean isChina = BootstrapManager.getInstance().isChinaProfile();
            String msg = isChina ? yxViewMsg : enViewMsg;
            if (!TextUtils.isEmpty(msg)) {
                mLoginMessage.setText(msg);
                mLoginMessage.setVisibility(View.VISIBLE);
                if (isChina) {
                    if (isVisible()) {
                        Tracker.trackEventWithValue("account_login", "show_yx_login_message", "en_signup_redirect", 1);
                        mYxLoginMessageShown = true;
                    }
                } else {
                    if (isVisible()) {
                        Tracker.trackEventWithValue("login_en", "show_yx_login_message",
                                "show_en_login_tos_message", 1);
                        mYxLoginMessageShown = false;
                    }
                }
            } else {
                mLoginMessage.setVisibility(View.GONE);
            }
        } else {
            mLoginMessage.setVisibility(View.GONE);
        }
        // Reached after every branch except the early returns for the tip or for a missing
        // profile.
        mLoginMessage.setTextColor(getResources().getColor(R.color.gray_a6));
        
    }

    public void populateSuggestedUsername()
    {
        if (mActivity == null) {
            LOG.warn("populateSuggestedUsername - mActivity is null; aborting", null);
            return;
        }

        // make sure we have a valid bootstrap, and a username to suggest
        if (!(!mActivity.isFinishing() & !mPasswordEdited & mActivity.hasValidBootstrapInfo()
                & (mOriginalUsername != null || !TextUtils.isEmpty(mActivity.getUsedEmailList())
                || mSuggestedUsername != null))) {
            // Reached when any condition fails. The guard joins its conditions with
            // non-short-circuit &, so every operand, including both host calls, is evaluated on
            // each call.
            return;
        }

        // Tracks each time the field is actually pre-filled.
        Tracker.trackEventWithValue("internal_android_show", "PopulateSignInEmail", null, 0);

        // populate the email/username field with the saved, the last attempted or the first used username
        mSuggestedUsername = AppPreferences.attemptedUsername.getValue();
        // Priority is the saved-state username, then the last attempted username just read, then
        // the first used email. Example: with both of the first null and a used list "a@x,b@y",
        // the field gets "a@x".
        if (mOriginalUsername != null) {
            mEditTextUserName.setText(mOriginalUsername);
        } else if (mSuggestedUsername != null) {
            mEditTextUserName.setText(mSuggestedUsername);
        } else {
            final String[] prefillList = TextUtils.split(mActivity.getUsedEmailList(), ",");
            // Takes the first entry of the comma-separated list of used emails.
            mEditTextUserName.setText(prefillList[0]);
        }

        // Posted to run later on the UI thread, after the setText above. Focus jumps to the
        // password only when a username was actually filled.
        mEditTextPassword.post(new Runnable() {
            @Override
            public void run() {
                if (mEditTextUserName != null && !TextUtils.isEmpty(mEditTextUserName.getText())) {
                    mEditTextPassword.requestFocus();
                }
            }
        });

    }

    /**
     * Processes the result of a login attempt.  Returns true if an error dialog was shown or
     * scheduled for this result, false otherwise.
     */
    @Override
    public boolean handleLoginResult(Intent data)
    {
        // A missing status defaults to 0, which is not a success code, so it is treated as an
        // error. The extra string is used only by the account-lookup branches below.
        int status = data.getIntExtra("status", 0);
        String errorMesg = data.getStringExtra("error");
        String extra = data.getStringExtra("extra");
        LOG.info("handleLoginStatus()::result=" + status +
                " mesg=" + errorMesg, null);

        // A login cancelled through cancelLogin produces no dialog and leaves the shared dialog
        // state untouched.
        synchronized (mLoginLock) {
            if (mLoginCancelled) {
                return false;
            }
        }

        if (mActivity == null) {
            LOG.warn("handleLoginResult(): mActivity is null", null);
            return false;
        }

        // Clears the previous dialog id so that a success result leaves nothing pending.
        mActivity.mCurrentDialog = null;
        if (status == 1 || status == 4 || status == 5) {
            // Login or signup succeeded; no error to show
            return false;
        }

        // The raw error becomes the dialog text. Some branches below rewrite or extend it before
        // showing a dialog.
        mActivity.msDialogMessage = errorMesg;

        if (errorMesg != null) {
            if (errorMesg.equals(mActivity.getString(R.string.invalid_username))) {
                // LoginFragmentFromWechat never gets the switch dialog, even with several
                // profiles.
                if (hasMultipleProfiles() && !(this instanceof LoginFragmentFromWechat)) {
                    // if we have multiple profiles and this is an incorrect username login error,
                    // show a dialog with the 'switch' button
                    mActivity.mCurrentDialog = 979;
                    // While the fragment is inactive, the dialog id is kept in mCurrentDialog and
                    // mShouldShowDialog asks the activity to show it later. In that case this
                    // branch also returns, keeping the deferred dialog id.
                    if (mIsActive) {
                        mActivity.betterShowDialog(979);
                        return true;
                    } else {
                        mActivity.mShouldShowDialog = true;
                        return true;
                    }
                } else {
                    // Shows dialog 990 without setting mCurrentDialog, which stays null.
                    if (this instanceof LoginFragmentFromWechat) {
                        Tracker.trackEvent("account_login","show_wechat_login_dialog","username_not_found",null);
                        mActivity.betterShowDialog(990);
                        return true;
                    } else {
                        // Appends a comma and "please try again", then falls through to the
                        // generic dialog 977 below.
                        mActivity.msDialogMessage += "," + mActivity.getString(R.string.please_try_again);
                    }
                }
            } else if (errorMesg.equals(mActivity.getString(R.string.invalid_password))) {
                // Focus moves to the password field before any dialog, whichever branch follows.
                mEditTextPassword.requestFocus();
                if (hasMultipleProfiles() && mSwitchOnInvalidPassword) {
                    // show the incorrect username dialog with 'Switch' button
                    mActivity.mCurrentDialog = 979;
                    if (mIsActive) {
                        mActivity.betterShowDialog(979);
                        return true;
                    } else {
                        mActivity.mShouldShowDialog = true;
                        return true;
                    }
                } else {
                    // otherwise just show the invalid password dialog with the added message
                    mActivity.msDialogMessage += " " + mActivity.getString(R.string.please_try_again);
                    mActivity.mCurrentDialog = 978;
                    if (mIsActive) {
                        mActivity.betterShowDialog(978);
                        return true;
                    } else {
                        mActivity.mShouldShowDialog = true;
                        return true;
                    }
                }

            } else if (errorMesg.equals(mActivity.getString(R.string.update_evernote_error_message))) {
                // An update-required message maps to dialog 3977, which buildDialog builds through
                // LandingActivityV7.
                mActivity.mCurrentDialog = 3977;
                if (mIsActive) {
                    mActivity.betterShowDialog(3977);
                    return true;
                } else {
                    mActivity.mShouldShowDialog = true;
                    return true;
                }
            } else if (errorMesg.equals(mActivity.getString(R.string.version_unsupported_dlg))) {
                // An unsupported-version message maps to dialog 3976.
                mActivity.mCurrentDialog = 3976;
                if (mIsActive) {
                    mActivity.betterShowDialog(3976);
                    return true;
                } else {
                    mActivity.mShouldShowDialog = true;
                    return true;
                }
            } else if (errorMesg.equals(mActivity.getString(R.string.invalid_auth_password_expired_non_en))) {
                // A password-expired message maps to dialog 980, whose Update button opens
                // password update.
                mActivity.mCurrentDialog = 980;
                if (mIsActive) {
                    mActivity.betterShowDialog(980);
                    return true;
                } else {
                    mActivity.mShouldShowDialog = true;
                    return true;
                }
            } else if (errorMesg.equals(mActivity.getString(R.string.sso_cannot_find_account))) {
                // An empty extra falls back to the generic account-not-found text. Otherwise
                // String.format puts the extra into the error's format specifiers, so the text
                // names the account.
                if (TextUtils.isEmpty(extra)) {
                    mActivity.msDialogMessage = mActivity.getString(R.string.sso_cannot_find_account_generic);
                    LOG.error("buildDialog(): fallback to generic message for \"cannot find account\" dialog", null);
                } else {
                    mActivity.msDialogMessage = String.format(errorMesg, extra);
                }
                mActivity.mCurrentDialog = 1061;
                if (mIsActive) {
                    mActivity.betterShowDialog(1061);
                } else {
                    mActivity.mShouldShowDialog = true;
                }
                return true;
            } else if (errorMesg.equals(mActivity.getString(R.string.sso_associate_desc))) {
                // Only a LandingActivityV7 host starts the association. Any other host falls
                // through to the generic dialog with the raw message.
                if (mActivity instanceof LandingActivityV7) {
                    ((LandingActivityV7) mActivity).startOpenIdAssociation(extra);
                    return true;
                }
            } else if (errorMesg.equals(mActivity.getString(R.string.sso_authentication_required))) {
                // Returns without a dialog, but msDialogMessage already holds the error.
                return false;
            } else if (mActivity.getString(R.string.username_deactivated).equals(errorMesg)) {
                // Only tracking differs. The deactivated account still gets the generic dialog
                // below.
                Tracker.trackEvent("account_login","show_wechat_login_dialog","account_deactived",null);
            }

        }
        // Catches a null message and every message not matched above. With a null message,
        // msDialogMessage stays null.
        LOG.debug("handleLoginResult(): showing LOGIN_ERROR dialog", null);
        mActivity.mCurrentDialog = 977;
        if (mIsActive) {
            mActivity.betterShowDialog(977);
        } else {
            mActivity.mShouldShowDialog = true;
        }
        return true;
    }

    public void updateSignupOptions()
    {
        // One flag decides between two sign-up paths: the OpenID button when it is on, the
        // create-account link when it is off.
        boolean googleOpenidFeatureOn = AppComponents.features().isEnabled(FeatureFlags.Feature.OPENID_GOOGLE, getAccount());

        if (mGoogleSignInButton != null) {
            int visibility = googleOpenidFeatureOn ? View.VISIBLE : View.GONE;
            mGoogleSignInButton.setVisibility(visibility);
            if (googleOpenidFeatureOn) {
                ((LandingActivityV7) mActivity).initGoogleSignInButton2(mGoogleSignInButton, 1202);
            }
        }

        if (mCreateAccountView != null) {
            mCreateAccountView.setVisibility(googleOpenidFeatureOn ? View.GONE : View.VISIBLE);
            // The listener is replaced on each call. On tap, the back option is checked first,
            // then the Wechat subclass, then the login flow is reset.
            mCreateAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBackOnCreateAccount) {
                        getHostActivity().onBackPressed();
                    } else if (LoginFragment.this instanceof LoginFragmentFromWechat) {
                        wechatSignupRequested = true;
                        ((LoginPageNavigator) mActivity).showWechatCreateWithMobilePage();
                        Tracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page", null);
                    } else {
                        ((LandingActivityV7) mActivity).resetLoginFlow(false, null);
                    }
                }
            });
        }
    }

    protected void updateResetPasswordTip()
    {
        if (mResetPasswordTip == null) {
            return;
        }
        // Showing the tip also hides mLoginMessage, so the two never appear together from this
        // method.
        if (mShowResetPasswordTip) {
            mLoginMessage.setVisibility(View.GONE);
            mResetPasswordTip.setVisibility(View.VISIBLE);
            mResetPasswordTip.setTextColor(getResources().getColor(R.color.login_reset_password_color));
            mResetPasswordTip.setText(mActivity.getString(R.string.login_reset_password_tip));
        } else {
            mResetPasswordTip.setVisibility(View.GONE);
        }
    }

    /**
     * Validates credentials and starts the sign-in process.
     * If the password or username is invalid then a dialog is shown
     */
    protected void signIn()
    {
        LOG.debug("signIn()", null);

        // Records a tap that followed the message updateLoginMessage showed.
        if (mYxLoginMessageShown) {
            Tracker.trackEventWithValue("account_login", "click_btn_yx_login", "en_signup_redirect", 1);
        }

        // Check for a network connection
        if (mActivity.showErrorIfNoNetwork(977)) {
            // The host showed its no-network error using id 977, so nothing else runs.
            LOG.debug("signIn(): No network, showing LOGIN_ERROR dialog", null);
            return;
        }

        boolean hasWarning = false;

        // Check if UI version should be updated or not
        boolean check = UnsupportedVersionChecker.getLastSupportedResult();
        // Uses the last cached version check. A failure shows dialog 3976 and also sets
        // mShouldShowDialog, so the host may show it again later.
        if (!check) {
            LOG.debug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false", null);
            mActivity.betterShowDialog(3976);
            mActivity.mShouldShowDialog = true;
            hasWarning = true;
        }

        if (hasWarning) {
            return;
        }

        final String username = getUsername();

        // Validate username: 1 is valid, 2 is an invalid username, 3 is an invalid email
        switch (DisplayUtils.validateUsername(username)) {
        // Codes 2 and 3 replace the dialog text.
        case 2:
            mActivity.msDialogMessage = mActivity.getString(R.string.invalid_username);
            hasWarning = true;
            break;
        case 3:
            mActivity.msDialogMessage = mActivity.getString(R.string.invalid_email);
            hasWarning = true;
            break;
        case 1:
            break;
        default:
            // Any other code also blocks sign-in but leaves msDialogMessage as it was, so " please
            // try again" is appended to the earlier text.
            hasWarning = true;
            break;
        }

        if (hasWarning) {
            LOG.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null);
            mActivity.msDialogMessage += " " + mActivity.getString(R.string.please_try_again);
            mActivity.mCurrentDialog = 977;
            mActivity.betterShowDialog(977);
            // Focus returns to the username field so it can be corrected.
            mEditTextUserName.requestFocus();
            return;
        }

        final String password = getPassword();

        // The same value is passed twice, so only the single-password checks decide the result.
        // Anything other than 1 blocks sign-in with dialog 977.
        if (DisplayUtils.validatePassword(password, password) != 1) {
            LOG.debug("signIn(): Invalid password, showing LOGIN_ERROR dialog", null);
            mActivity.msDialogMessage = mActivity.getString(R.string.invalid_password);
            mActivity.msDialogMessage += " " + mActivity.getString(R.string.please_try_again);
            mActivity.mCurrentDialog = 977;
            mActivity.betterShowDialog(977);
            mEditTextPassword.requestFocus();
            return;
        }

        // Set by the text watcher when the username and password lengths are within bounds
        if (!mUsernameValid) {
            // Returns with no dialog. The button appears to do nothing until the watcher's length
            // bounds are met.
            return;
        }

        // Login
        mActivity.mCurrentDialog = 976;
        // Uses the normalized username (lowercased and trimmed) and the untrimmed password.
        EvernoteSession.LoginCredentials lc = new EvernoteSession.LoginCredentials();
        lc.username = username;
        lc.password = password;
        synchronized (mLoginLock) {
            // Clears a cancel left from an earlier attempt, so that attempt's flag does not
            // suppress this result.
            mLoginCancelled = false;
        }
        ((AuthActivityHost) mActivity).loginAction(lc);
    }

    /**
     * Whether the password can be handled from this screen (the bootstrap is done and a service
     * profile is selected, so the service's pages are known). When false the reset screen is shown.
     */
    protected boolean canResetPasswordInApp() {
        // Both conditions are read from the helper instance captured when the fragment was
        // created.
        return mBootstrapManager.isReady() && mBootstrapManager.getServiceHost() != null;
    }

    @Override
    public CharSequence getTitle(Context context, int position) {
        // A null context gives an empty title instead of a failure.
        return context == null ? "" : context.getString(R.string.sign_in);
    }

    /** Marks the running login as cancelled: its result will then be ignored. */
    public void cancelLogin() {
        synchronized (mLoginLock) {
            mLoginCancelled = true;
        }
    }

    protected void switchService()
    {
        // Toggles the mode and refreshes both service labels. handleBootstrapInfo does not run
        // again, so the switch link's visibility stays as it was.
        com.evernote.client.BootstrapManager.toggleChinaMode();
        updateServiceText();
    }

    // LIFECYCLE METHODS

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 23123 is handled, and only on RESULT_OK: a toast confirms the reset and the
        // old password is cleared. super is not called for any code.
        if (requestCode == 23123) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils.showMessageWithGravity(R.string.password_reset_successful, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                mEditTextPassword.setText("");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        super.onCreateDialog(savedInstanceState);
        // Reports the dialog-mode use, then still returns a minimal error dialog so the caller
        // gets a Dialog.
        CrashReporter.reportRuntimeException(new IllegalStateException("Dialog mode is not maintained for LoginFragment"));
        return new ENAlertDialogBuilder(mActivity)
                .setMessage(R.string.error)
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate a view for this fragment
        mContentView = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);

        // Sets a white background on the inflated root.
        mContentView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));

        // Find some views
        bindViews(mContentView);

        // The password autofill hint is added only while the autofill test is enabled.
        if (AutofillTest.Companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(mEditTextPassword, View.AUTOFILL_HINT_PASSWORD);
        }

        // The current-service label is kept only on tablets.
        if (!DisplayUtil.isTablet2()) {
            mCurrentServiceText.setVisibility(View.GONE);
        }

        // Restores the username saved in onSaveInstanceState. populateSuggestedUsername gives it
        // top priority.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
                mOriginalUsername = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
            }
        }
        // Listen for clicks on the various buttons
        mServiceSwitchText.setOnClickListener(mClickListener);
        mSignInButton.setOnClickListener(mClickListener);
        mResetPasswordButton.setOnClickListener(mClickListener);
        // The enter key on the password field is handled by LoginEnterKeyListener.
        mEditTextPassword.setOnKeyListener(new LoginEnterKeyListener(this));
        // Track when the username/password fields are both filled enough to allow signing in
        mEditTextPassword.addTextChangedListener(new UsernameTextWatcher());
        // Watch for a done key on the password, if found then start signing in
        mEditTextPassword.setOnEditorActionListener(new PasswordEditorActionListener());

        // Listen for the onclick event on the "create account" label to launch the create account
        // activity.
        updateSignupOptions();

        // Reset the state of all flags
        mActivity.mShouldShowDialog = false;
        mActivity.msDialogMessage = null;
        mActivity.mCurrentDialog = null;

        // Starts disabled with the waiting label. If bootstrap info already exists,
        // handleBootstrapInfo below re-enables it through showSignInReady.
        mSignInButton.setEnabled(false);
        mSignInButton.setText(R.string.waiting_for_connection);

        mEditTextUserName.setOnClickListener(new LoginBackClickListener(this));

        // Splits the device email list on commas. When the last signed-in email is not in it, it
        // builds a copy with that email in front. Example: ["a","b"] plus "c" gives ["c","a","b"].
        String[] emails = TextUtils.split(mActivity.getDeviceEmailList(), ",");
        String lastSignInEmail = AutoBackupManager.getInstance().getEmailPrefs().getLastUserEmail();
        if (!TextUtils.isEmpty(lastSignInEmail)) {
            if (!Arrays.asList(emails).contains(lastSignInEmail)) {
                String[] lEmails = Arrays.copyOf(emails, emails.length + 1);
                System.arraycopy(lEmails, 0, lEmails, 1, lEmails.length - 1);
                lEmails[0] = lastSignInEmail;
            }
        }

        // Same three-way choice as refreshBootstrap, but it runs before the receiver is
        // registered.
        BaseSession2.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapResult();
        if (bootstrapResult != null) {
            BootstrapInfo bootstrapInfo = bootstrapResult.getInfo();
            if (bootstrapInfo != null) {
                handleBootstrapInfo(bootstrapInfo);
            } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
                showBootstrapError(mActivity.getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(mActivity.getBootstrapError())) {
            showBootstrapError(mActivity.getBootstrapError());
        }

        if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
            throw null;
        }
        // The caller receives this root view as the fragment's view.
        return mContentView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume. Saving the trimmed username lets
        // populateSuggestedUsername restore it later.
        mActivity.unregisterReceiver(mBootstrapReceiver);
        AppPreferences.attemptedUsername.setValue(mEditTextUserName.getText().toString().trim());
    }

    @Override
    public void onResume()
    {
        LOG.debug("onResume", null);
        super.onResume();

        if (!mBootstrapManager.isReady()) { // If bootstrap is not ready, remove the progress dialog
            mActivity.betterRemoveDialog(976);
        }
        // Update the UI
        refreshBootstrap();
        // Registered after the synchronous refresh, so the receiver only handles later changes to
        // the profile selection.
        mActivity.registerReceiver(mBootstrapReceiver,
                new IntentFilter("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        // Runs again on each resume. A password edit in this instance prevents overwriting the
        // username.
        populateSuggestedUsername();

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saves the lowercased, trimmed form. onCreateView reads it back into mOriginalUsername.
        outState.putString("EXTRA_PREFILL_USERNAME", getUsername());
        super.onSaveInstanceState(outState);
    }


    // ABSTRACT

    protected abstract int getLayoutResId();

    @Override
    public int getDialogId() {
        // This fragment's dialog id is always 975.
        return 975;
    }

    // CLASS INNER AND ANONYMOUS

    private class PasswordEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Both branches return false, so the event is not consumed and the editor's own
            // handling of the done action still runs after signIn.
            if (actionId == 6) { // Done key
                signIn();
                return false;
            }
            return false;
        }
    }

    /**
     * Marks the password as edited and allows signing in only while the password
     * and username lengths are within bounds.
     */
    public class UsernameTextWatcher implements TextWatcher
    {
        public void afterTextChanged(Editable e)
        {

            mPasswordEdited = true;
            final int usernameLen = e.length();
            boolean validUsername = true;
            if (usernameLen < 6 || usernameLen > 64) {
                validUsername = false;
            } else {
                final int passWordLen = mEditTextUserName.getText().toString().length();
                if (passWordLen < 1 || passWordLen > 255) {
                    validUsername = false;
                } else {
                    validUsername = true;
                }
            }

            LoginFragment.this.setUsernameValid(validUsername);

            return;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // do nothing
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // do nothing
        }
    }
}

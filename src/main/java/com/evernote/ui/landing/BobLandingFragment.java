/*
 * Drives the first sign-in step. The user types an email or username, and signIn2 checks it
 * locally, then asks the server through the bootstrap result whether it exists, and opens a login
 * page, registration, the mobile page, the SSO activity or an error dialog. onCreateView builds
 * the views and ends by calling refreshBootstrapState, which onResume also calls. The bootstrap
 * callbacks rerun handleBootstrapInfo and refreshLoginOptions to set the disclaimer text, the
 * email hint and which sign-in buttons show. Two tracking flags outlive recreation through the
 * generated StateSaver.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.client.EvernoteService;

import com.evernote.client.BaseSession2.BootstrapResult;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.WebUrls;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.evernote.ui.widget.AutofillCallback;
import com.evernote.util.AppComponents;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.FeatureFlags;
import com.evernote.util.PasswordResetHelper;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.ProgressView;
import com.obnevio.evertask.wxapi.ViewProvider;
import com.obnevio.evertask.wxapi.WechatApiHolder;
import com.obnevio.privacy.PrivacyPolicyManager;
import com.obnevio.ssologin.YxSsoLoginUtil;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import channel.ChannelUtils;
import app.config2.ConfigManager;
import activation.ActivationResult;
import logging.Logger2;
import edam.BootstrapInfo;
import identity.EmailCheckResult;
import identity.IdentityInfo;
import identity.IdentityStatus;
import app.auth.IdentityType;
import util.ApiHelpers;

import java.util.Objects;

/**
 * T's bounds let the code cast activity to AuthActivityHost, BootstrapHost and LoginPageNavigator
 * without checks. The casts to LandingActivityV7 and LandingActivity depend on the concrete host
 * class instead, and throw ClassCastException for any other host.
 */
public class BobLandingFragment<T extends BetterFragmentActivity & AuthActivityHost & BootstrapHost & LoginPageNavigator & AutofillCallback> extends BaseAuthFragment<T> implements ViewProvider {

    protected static final Logger2 log = Logger2.forClass(BobLandingFragment.class);

    /**
     * Stays null until onCreateView runs. handleBootstrapInfo tests it so that bootstrap callbacks
     * arriving before the views exist do nothing.
     */
    private ViewGroup rootView;
    private TextView reassureText;
    private TextView reassureTitle;
    /**
     * Holds the text that signIn2 sends for checking. Every error path in signIn2 returns focus
     * here.
     */
    AggressiveAutoCompleteTextView emailField;
    private View continueButton;
    private View signInButton;
    private TextView disclaimerView;
    private TextView disclaimer2View;
    private View yxLoginButton;
    /**
     * findViewById returns null when the inflated layout has no such view, so refreshLoginOptions
     * checks this field before using it.
     */
    private View signInWithWechatButton;

    /**
     * Sends the autofill type-email split test action, then sets mTrackedEmailType so the flag
     * records that this event was sent. The flag is saved with the fragment state.
     */
    protected final Runnable trackEmailTypeRunnable = new Runnable() {
        @Override
        public void run() {
            log.debug("afterTextChanged(): action = DRDNOTE_28241_Autofill, RUN runnable",null);
            Tracker.trackAction("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_type_email");
            mTrackedEmailType = true;
        }
    };

    @State
    protected boolean mTrackedEmailEdit = false;

    @State
    protected boolean mTrackedEmailType = false;

    /**
     * Tracks the click before starting the check. The autofill continue action is tracked after
     * signIn2 returns, and signIn2's network work is still running then. A performClick on the
     * continue button in signIn2 re-enters this listener, so a retry is tracked again.
     */
    View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.continue_button) {
                Tracker.trackEvent("login_page", "click_register_button", " ", null);

                signIn2();
                if (AutofillTest.Companion.isAutofillEnabled()) {
                    Tracker.trackAction("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_continue");
                }
            }
        }
    };

    /**
     * Static entry point that takes the fragment explicitly. It does nothing unless the host is a
     * LandingActivityV7; if it is, it starts the SSO login and tracks the click.
     */
    static void onEvernoteAuthorizeClicked(BobLandingFragment bobLandingFragment) {
        BetterFragmentActivity betterFragmentActivity = bobLandingFragment.activity;
        if (betterFragmentActivity instanceof LandingActivityV7) {
            ((LandingActivityV7) betterFragmentActivity).startYxSsoLogin();
            Tracker.trackEvent("sso_login", "click_authorizationpage_evernote", "login_page", null);
        }
    }

    /**
     * Chooses which login page flavour to open for the identity that the email check resolved.
     * resetPassword is passed through as the last showLoginPage argument: true from PASSWORD_RESET, false from
     * PASSWORD.
     */
    static void showLoginPageForIdentity(BobLandingFragment bobLandingFragment, EmailCheckResult emailCheckResult, boolean resetPassword) {
        // Throws NullPointerException at once if the fragment is null.
        Objects.requireNonNull(bobLandingFragment);
        // Phone-not-found statuses, including the two-factor variant, take precedence. The page
        // opens with its first two flags true and the phone flag false, and the identity-type
        // checks below are skipped.
        if (emailCheckResult.getIdentityInfo() != null && emailCheckResult.getIdentityInfo().getIdentity() != null && (emailCheckResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE || emailCheckResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE)) {
            ((LoginPageNavigator) bobLandingFragment.activity).showLoginPage(true, true, false, false, resetPassword);
            Tracker.trackEvent("account_login", "show_username_phone_conflict", "", null);
            return;
        }
        IdentityInfo identityInfo = emailCheckResult.getIdentityInfo() != null && emailCheckResult.getIdentityInfo().getIdentity() != null ? emailCheckResult.getIdentityInfo() : null;
        // A null identityInfo counts as non-phone, so the page opens in its default email/username
        // mode. An identityInfo without an identity is treated as null.
        boolean nonPhoneIdentity = identityInfo == null || !identityInfo.getIdentity().getType().equals(IdentityType.PHONE_NUMBER);
        // For an EMAIL identity the call is showLoginPage(false, true, false, false,
        // resetPassword). For a PHONE_NUMBER identity it is showLoginPage(false, false, true,
        // false, resetPassword). With no identity it matches the EMAIL case.
        boolean phoneIdentity = identityInfo != null && identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER;
        ((LoginPageNavigator) bobLandingFragment.activity).showLoginPage(false, nonPhoneIdentity, phoneIdentity, false, resetPassword);
        // A null identityInfo is tracked as email, which matches the default mode the page opened
        // in. Any type other than the three checked falls to the last branch.
        if (identityInfo == null || identityInfo.getIdentity().getType() == IdentityType.EMAIL) {
            Tracker.trackEvent("account_login", "enter_yx_login_page", "email", null);
        } else if (identityInfo.getIdentity().getType() == IdentityType.USERNAME) {
            Tracker.trackEvent("account_login", "enter_yx_login_page", "username", null);
        } else if (identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER) {
            Tracker.trackEvent("account_login", "enter_yx_login_page", "phone", null);
        } else {
            Tracker.trackEvent("account_login", "enter_yx_login_page", "unkonwn", null);
        }
    }

    /**
     * Returns early before onCreateView has set rootView. The refreshBootstrapState calls in
     * onCreateView and onResume then pick the bootstrap state up later.
     */
    private void handleBootstrapInfo() {
        log.debug("handleBootstrapInfo", null);
        if (this.rootView == null) {
            log.debug("handleBootstrapInfo - not initialized yet, so returning.", null);
            return;
        }
        // Replaces the placeholder disclaimer set in onCreateView with HTML whose links
        // LinkMovementMethod makes clickable. Without a selected bootstrap profile the placeholder
        // stays.
        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
            BootstrapManager.getInstance().ensureBootstrapProfile();
            this.disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
            String disclaimerHtml = WebUrls.getDisclaimerHtml(this.activity.getString(R.string.registration_disclaimer), null);
            this.disclaimerView.setText(Html.fromHtml(disclaimerHtml));
            this.disclaimerView.setLinkTextColor(this.activity.getResources().getColor(R.color.landing_link_text));
        }
    }

    /**
     * A null activity skips only the Google block below. The wechat row and email hint sections
     * still run.
     */
    private void refreshLoginOptions() {
        Logger2 logger = log;
        if (this.activity == null) {
            logger.debug("refreshGoogleSSO - not initialized yet, so returning.", null);
        } else {
            // With OPENID_GOOGLE on, the Google button is wired with request code 1201 and shown.
            // With it off, both the button and the first disclaimer are hidden.
            if (AppComponents.features().isEnabled(FeatureFlags.Feature.OPENID_GOOGLE, getAccount())) {
                ((LandingActivityV7) this.activity).initGoogleSignInButton2(this.signInButton, 1201);
                this.signInButton.setVisibility(View.VISIBLE);
                Tracker.trackEventWithValue("account_sso", "show_google_sso", "google_sso", 1L);
                // The second disclaimer's visibility changes here only for the non-cleanup layout.
                // It then follows the same privacy-policy check used for the channel case in
                // onCreateView.
                if (!RegVisualCleanupTest.showVisualChange()) {
                    if (PrivacyPolicyManager.INSTANCE.shouldShowPrivacy()) {
                        this.disclaimer2View.setVisibility(View.VISIBLE);
                    } else {
                        this.disclaimer2View.setVisibility(View.GONE);
                    }
                }
            } else {
                this.signInButton.setVisibility(View.GONE);
                this.disclaimerView.setVisibility(View.GONE);
            }
        }

        if (this.signInWithWechatButton != null) {
            // The wechat row shows for China accounts, and also whenever no bootstrap result is
            // held yet.
            boolean showWechatRow = ChinaNetworkUtil.isChinaAccount(this.getAccount()) || BootstrapManager.getInstance().getBootstrapWrapper() == null;
            LinearLayout layout = (LinearLayout) this.rootView.findViewById(R.id.landing_wechat_layout);
            layout.setVisibility(showWechatRow ? View.VISIBLE : View.GONE);

            if (showWechatRow) {
                LayoutMarginHelper.applyBottomMargin(layout, (LinearLayout.LayoutParams) layout.getLayoutParams(), this.getResources());
            }

            // Hides the Google button whenever the layout has a wechat button, even if the block
            // above made it visible. This works only because it runs after that block.
            this.signInButton.setVisibility(View.GONE);
            if (showWechatRow) {
                Tracker.trackEvent("account_login", "show_wechat_login_btn", "", null);
            }

            // Each refresh sets a new listener, which replaces the previous one.
            WechatLoginClickListener wechatLoginClickListener = new WechatLoginClickListener(this);
            this.signInWithWechatButton.setOnClickListener(wechatLoginClickListener);
        }

        if (emailField != null) {
            // China builds ask for an email only; other builds accept an email or a username.
            if(BootstrapManager.getInstance().isChinaBuild()){
                emailField.setHint(R.string.email);
            }else{
                emailField.setHint(R.string.email_or_username);
            }
        }

    }

    /**
     * handleBootstrapInfo runs only when a bootstrap result with info is present.
     * refreshLoginOptions runs in every case, so the buttons are set up even before bootstrap
     * finishes.
     */
    @Override
    public void refreshBootstrapState() {
        BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapWrapper();
        if (bootstrapResult != null) {
            if (bootstrapResult.getInfo() != null) {
                handleBootstrapInfo();
            } else if (!TextUtils.isEmpty(((BootstrapHost) this.activity).getBootstrapError())) {
                ((BootstrapHost) this.activity).getBootstrapError();
            }
        } else if (!TextUtils.isEmpty(((BootstrapHost) this.activity).getBootstrapError())) {
            ((BootstrapHost) this.activity).getBootstrapError();
        }
        refreshLoginOptions();
    }

    @Override
    public void bootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        log.debug("bootstrapInfoReceived", null);
        handleBootstrapInfo();
        refreshLoginOptions();
    }

    /**
     * Refreshes only the buttons. The disclaimer keeps whatever handleBootstrapInfo last set.
     */
    @Override
    public void onBootstrapUpdated() {
        refreshLoginOptions();
    }

    /**
     * Supplies the ViewProvider's ProgressView by casting the host. This throws ClassCastException
     * if the host is not a LandingActivity.
     */
    @Override
    public ProgressView getView2() {
        return (LandingActivity) getHostActivity();
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A split test picks one of two layouts. Every view used below without a null check must
        // exist in whichever layout is chosen.
        this.rootView = (ViewGroup) layoutInflater.inflate(RegVisualCleanupTest.showVisualChange() ? R.layout.bob_landing_visual_cleanup : R.layout.bob_landing_layout, viewGroup, false);
        TextView textView = (TextView) this.rootView.findViewById(R.id.landing_disclaimer2);
        this.disclaimer2View = textView;
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String a = ChannelUtils.getChannel(Evernote.getAppContext(), "android-task");
        // Only the two listed channel names can show the second disclaimer, and only when the
        // privacy-policy check allows it. Every other channel hides it.
        if ("yx-tencentad-an-task".equalsIgnoreCase(a) || "tencent-an-cn-task".equalsIgnoreCase(a)) {
            if (PrivacyPolicyManager.INSTANCE.shouldShowPrivacy()) {
                this.disclaimer2View.setVisibility(View.VISIBLE);
            } else {
                this.disclaimer2View.setVisibility(View.GONE);
            }
            String disclaimerHtml = WebUrls.formatDisclaimerHtml(this.activity.getString(R.string.registration_disclaimer), null, false);
            this.disclaimer2View.setText(Html.fromHtml(disclaimerHtml));
            // The link colour follows the same visual-cleanup test that chose the layout.
            this.disclaimer2View.setLinkTextColor(this.activity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.yxcommon_day_2dbe60 : R.color.landing_link_text));
        } else {
            this.disclaimer2View.setVisibility(View.GONE);
        }
        this.yxLoginButton = this.rootView.findViewById(R.id.yx_login);
        // The button shows only when that app is installed and the config value isYXSSOHidden is
        // false. A missing value defaults to TRUE, so the button stays hidden unless the config
        // sets it false.
        if (Boolean.valueOf(YxSsoLoginUtil.INSTANCE.isYxbjAppInstalled(requireContext()) && !ConfigManager.getInstance().getConfig("isYXSSOHidden", Boolean.TRUE).booleanValue()).booleanValue()) {
            this.yxLoginButton.setVisibility(View.VISIBLE);
        } else {
            this.yxLoginButton.setVisibility(View.GONE);
        }
        // The click listener is attached even when the button is hidden, so showing the button
        // later needs no rewiring.
        this.yxLoginButton.setOnClickListener(new BobLandingClickListener(this));
        this.continueButton = this.rootView.findViewById(R.id.continue_button);
        View findViewById = this.rootView.findViewById(R.id.sign_in_button);
        this.signInButton = findViewById;
        // The same bottom-margin helper is applied to the wechat row later, and there only when
        // that row is visible.
        LayoutMarginHelper.applyBottomMargin(findViewById, (LinearLayout.LayoutParams) findViewById.getLayoutParams(), getResources());
        this.signInWithWechatButton = this.rootView.findViewById(R.id.sign_in_with_wechat);
        AggressiveAutoCompleteTextView aggressiveAutoCompleteTextView = (AggressiveAutoCompleteTextView) this.rootView.findViewById(R.id.landing_email);
        this.emailField = aggressiveAutoCompleteTextView;
        aggressiveAutoCompleteTextView.setOnAutofillListener(new BobLandingAutofillListener(this));
        AutofillTest.Companion companion = AutofillTest.Companion;
        // The email autofill hint is set only on supported devices where the autofill test is not
        // enabled.
        if (companion.isDeviceSupported()) {
            if (!companion.isAutofillEnabled()) {
                ViewCompat.setAutofillHints(this.emailField, View.AUTOFILL_HINT_EMAIL_ADDRESS);
            }
        }
        this.emailField.addTextChangedListener(new EmailTextWatcher(this));
        TextView textView2 = (TextView) this.rootView.findViewById(R.id.landing_disclaimer);
        this.disclaimerView = textView2;
        // The disclaimer format gets four empty strings, which gives plain placeholder text until
        // handleBootstrapInfo replaces it with the linked HTML.
        textView2.setText(String.format(this.activity.getString(R.string.registration_disclaimer), "", "", "", ""));
        this.reassureText = (TextView) this.rootView.findViewById(R.id.reassure_text);
        this.reassureTitle = (TextView) this.rootView.findViewById(R.id.reassure_title_open_keyboard);
        // A null id from the reassure copy test hides the reassure text. Otherwise the text and
        // the keyboard-open title both get the same string. The title's visibility is left for
        // onSoftKeyboardStateChanged to set.
        Integer stringId = RegReassureCopyTest.getStringId();
        if (stringId != null) {
            this.reassureText.setText(getString(stringId.intValue()));
            this.reassureTitle.setText(getString(stringId.intValue()));
            this.reassureText.setVisibility(View.VISIBLE);
        } else {
            this.reassureText.setVisibility(View.GONE);
        }
        this.continueButton.setOnClickListener(this.continueClickListener);
        this.emailField.setOnEditorActionListener(new EditorActionListener(this));
        // Runs last, after every view field is assigned, because refreshLoginOptions dereferences
        // rootView, signInButton and disclaimer2View.
        refreshBootstrapState();
        ViewGroup viewGroup2 = this.rootView;
        // The layout listener is what drives onSoftKeyboardStateChanged.
        viewGroup2.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this, viewGroup2));
        WechatApiHolder.getApi();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies bootstrap state each time the fragment returns, which catches changes made
        // while it was paused.
        refreshBootstrapState();
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        // The text and the title never show together: with the keyboard up only the title shows,
        // and with it down only the text. This overrides what onCreateView set.
        this.reassureText.setVisibility(visible ? View.GONE : View.VISIBLE);
        this.reassureTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Never returns null. It gives an empty string both before the view exists and when the field
     * is empty, so signIn2 can classify the result directly.
     */
    public String getEmailText() {
        AutoCompleteTextView autoCompleteTextView = this.emailField;
        if (autoCompleteTextView != null && !TextUtils.isEmpty(autoCompleteTextView.getText())) {
            return this.emailField.getText().toString();
        }
        return "";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the fragment is visible and attached: it marks this fragment as the
        // host's current one and shows the header.
        if (isVisibleToUser && this.activity != null) {
            ((LandingActivityV7) this.activity).setCurrentFragment(this);
            ((LandingActivityV7) this.activity).showHeaderSection();
        }
    }

    public void signIn2() {
        // Stops before any dialog or network work when showErrorIfNoNetwork returns true.
        if (((AuthActivityHost) this.activity).showErrorIfNoNetwork(977)) {
            return;
        }
        String emailText = getEmailText();
        boolean validName = false;
        // Classifies the text locally before any network call. Values matching
        // ActivationResult.ordinal(2) or (3) set the invalid-account message, ordinal(1) is the
        // only value that goes on, and any other value leaves msDialogMessage as it was.
        int nameType = ActivationResult.ordinal(DisplayUtils.getAccountNameType(emailText));
        if (nameType == ActivationResult.ordinal(2) || nameType == ActivationResult.ordinal(3)) {
            T t = this.activity;
            t.msDialogMessage = t.getString(R.string.invalid_account);
        } else if (nameType == ActivationResult.ordinal(1)) {
            validName = true;
        }
        if (validName) {
            ((AuthActivityHost) this.activity).showGenericProgressDialog();
            // A bootstrap result already held is used as it is; otherwise one is fetched first.
            // The chain subscribes on the io scheduler and observes on the main thread, so both
            // consumers can touch views.
            BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapWrapper();

            (bootstrapResult != null ? Single.just(bootstrapResult)
                    : EvernoteService.fetchBootstrapInfo(Evernote.getAppContext(), null, null).subscribeOn(Schedulers.io()))
                    .flatMap(new Function<BootstrapResult, SingleSource<EmailCheckResult>>() {
                @Override
                public SingleSource<EmailCheckResult> apply(BootstrapResult result) throws Exception {
                    return result.checkEmailExists2(emailText);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // The consumer is typed as Object, so the value is cast back to
                    // EmailCheckResult.
                    EmailCheckResult emailCheckResult = (EmailCheckResult) o;
                    Logger2 logger = log;
                    logger.debug(ApiHelpers.newBuilderWith("mOnClickListener(): R.id.continue_button: received response ").append(emailCheckResult.getLoginStatus()).toString(), null);
                    // errorMessageId holds a message resource to show after the switch. It stays 0 for cases
                    // that navigate or show their own dialog.
                    int errorMessageId = 0;
                    switch (emailCheckResult.getLoginStatus()) {
                        case INVALID_FORMAT:
                            logger.error("mOnClickListener(): returned bad error code:" + emailCheckResult, null);
                            // Only a VIRTUAL_PHONE identity gets the not-found-mobile-phone
                            // message through showLoginError. Any other or missing identity gets
                            // the generic landing error dialog after the switch.
                            if (emailCheckResult.getIdentityInfo() == null || emailCheckResult.getIdentityInfo().getIdentity() == null || emailCheckResult.getIdentityInfo().getIdentity().getStatus() != IdentityStatus.VIRTUAL_PHONE) {
                                errorMessageId = R.string.mobile_landing_error;
                            } else {
                                ((LandingActivity) BobLandingFragment.this.activity).showLoginError(BobLandingFragment.this.activity.getString(R.string.landing_not_found_mobile_phone));
                                Tracker.trackEventWithValue("account_login", "show_yx_dialog", "invalid_phone_number", 1L);
                                break;
                            }
                            break;
                        case INVITE_PENDING:
                            logger.error("mOnClickListener(): INVITE_PENDING not implemented", null);
                            errorMessageId = R.string.bob_sso_invite_pending;
                            break;
                        case PASSWORD_RESET:
                            logger.error("mOnClickListener(): PASSWORD_RESET not implemented", null);
                            // Opens the login page with resetPassword set to true.
                            BobLandingFragment.showLoginPageForIdentity(BobLandingFragment.this, emailCheckResult, true);
                            break;
                        case NOT_FOUND:
                            // NOT_FOUND splits four ways: phone not found opens the mobile page, a
                            // phone used for two-factor shows dialog 983, a username-not-found
                            // identity gets its own error, and anything else goes toward
                            // registration.
                            if (PasswordResetHelper.isPhoneNotFound(emailCheckResult)) {
                                ((LoginPageNavigator) BobLandingFragment.this.activity).showMobilePage();
                                break;
                            } else if (PasswordResetHelper.isPhoneNotFoundTwoFactorInUse(emailCheckResult)) {
                                BobLandingFragment.this.activity.betterShowDialog(983);
                                Tracker.trackEvent("account_signup", "show_yx_dialog", "used_as_2fa", null);
                                break;
                            } else {
                                boolean usernameNotFound = emailCheckResult.getIdentityInfo() != null && emailCheckResult.getIdentityInfo().getIdentity() != null && emailCheckResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_USERNAME;
                                if (usernameNotFound) {
                                    ((LandingActivity) BobLandingFragment.this.activity).showLoginError(BobLandingFragment.this.activity.getString(R.string.landing_not_found_username));
                                    Tracker.trackEventWithValue("account_signup", "show_yx_dialog", "username_not_found", 1L);
                                    break;
                                } else {
                                    logger.debug("mOnClickListener(): show Registration", null);
                                    // Registration opens only when the selected profile's name
                                    // equals the string shown. Otherwise China mode is toggled and
                                    // the continue button is clicked again, which reruns the whole
                                    // check through continueClickListener, including its tracking.
                                    if (BootstrapManager.getInstance().getSelectedBootstrapProfile().getName().equals("Evernote-China")) {
                                        ((LoginPageNavigator) BobLandingFragment.this.activity).showRegistrationPage(false);
                                        Tracker.trackEvent("account_signup", "enter_yx_signup_page", "email", null);
                                        break;
                                    } else {
                                        com.evernote.client.BootstrapManager.toggleChinaMode();
                                        BobLandingFragment.this.continueButton.performClick();
                                        break;
                                    }
                                }
                            }
                        // Every NOT_FOUND branch above ends in break, so control never falls
                        // through into this case.
                        case PASSWORD:
                            logger.debug("mOnClickListener(): show Login", null);
                            BobLandingFragment.showLoginPageForIdentity(BobLandingFragment.this, emailCheckResult, false);
                            break;
                        case SSO:
                            logger.debug("mOnClickListener(): start BoB SSO", null);
                            BetterFragmentActivity betterFragmentActivity = BobLandingFragment.this.activity;
                            // Passes only the username and the service host. Each credential extra
                            // is explicitly null. The result arrives in the host activity under
                            // request code 1204.
                            Intent intent = new Intent(betterFragmentActivity, SSOBobActivity.class);
                            intent.putExtra("username", emailText);
                            intent.putExtra("password", (String) null);
                            intent.putExtra("token_payload", (String) null);
                            intent.putExtra("bob_auth_token", (String) null);
                            intent.putExtra("wechat_auth_token", (String) null);
                            intent.putExtra("cmic_auth_token", (String) null);
                            intent.putExtra("yx_auth_token", (String) null);
                            intent.putExtra("EXTRA_SERVICE_HOST", BootstrapManager.getInstance().getServiceHost());
                            betterFragmentActivity.startActivityForResult(intent, 1204);
                            break;
                        // Any other status only hides the progress dialog below.
                        default:
                            break;
                    }
                    ((AuthActivityHost) BobLandingFragment.this.activity).hideGenericProgressDialog();
                    // For example, INVITE_PENDING sets errorMessageId to bob_sso_invite_pending,
                    // so the host shows dialog 977 with that text and focus returns to the email
                    // field.
                    if (errorMessageId != 0) {
                        BobLandingFragment.this.activity.msDialogMessage = BobLandingFragment.this.activity.getString(errorMessageId);
                        BobLandingFragment.this.activity.mCurrentDialog = 977;
                        BobLandingFragment.this.activity.betterShowDialog(977);
                        BobLandingFragment.this.emailField.requestFocus();
                    }
                }
            }, new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // A failure while fetching bootstrap or checking the email shows dialog 977
                    // with whatever msDialogMessage the host already holds, because this path does
                    // not set one.
                    Throwable th = (Throwable) o;
                    BobLandingFragment.log.error("mOnClickListener(): R.id.continue_button: ERROR", th);
                    ((AuthActivityHost) BobLandingFragment.this.activity).hideGenericProgressDialog();
                    BobLandingFragment.this.activity.mCurrentDialog = 977;
                    BobLandingFragment.this.activity.betterShowDialog(977);
                    BobLandingFragment.this.emailField.requestFocus();
                }
            });
            // The return keeps the invalid-name dialog below for inputs that failed the local
            // check.
            return;
        }
        log.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null);
        T t2 = this.activity;
        StringBuilder sb = new StringBuilder();
        sb.append(this.activity.msDialogMessage);
        sb.append(". ");
        sb.append(this.activity.getString(R.string.please_try_again));
        // The message set above gets ". " and the try-again text appended. For example, the
        // invalid_account text X becomes "X. " followed by the please_try_again text.
        t2.msDialogMessage = sb.toString();
        this.activity.mCurrentDialog = 977;
        this.activity.betterShowDialog(977);
        this.emailField.requestFocus();
    }
}

/*
 * Drives the sign-in, registration and password-reset screens: user actions become intents queued
 * to EvernoteService through EvernoteJobIntentService, and the outcomes come back as broadcasts
 * that LandingActivityReceiver routes to the handle*Result methods. Each handler first offers its
 * result to the current BaseAuthFragment and acts itself only when that fragment does not claim
 * it. Dialogs are tracked by id in mCurrentDialog and mShouldShowDialog, so onResume can show one
 * that was requested while paused or finishing. Smart Lock credentials, bootstrap server info and
 * the preserved launch intent feed the login path, which ends in exitActivityOnSuccessfulLogin;
 * subclasses supply initUI and handleLoginSuccess.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.AppPreferences;
import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.android.state.State;
import com.evernote.client.AccountManager;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.WebUrls;
import com.evernote.help.TutorialManager;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.messages.FirstLaunchTutorial;
import com.evernote.messaging.MessageReferralUtils;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AutofillCallback;
import com.evernote.util.AppComponents;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.CrashReporter;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.PromoHandler;
import com.evernote.util.ReferralTrackingReceiver;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemServices;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.evertask.wxapi.JsonCallback;
import com.obnevio.evertask.wxapi.ProgressView;
import com.obnevio.subapp.SubAppRouter;
import com.obnevio.evertask.R;

import app.support.AuthResponseHolder;
import edam.BootstrapInfo;
import buildinfo.BuildInfo;
import services.ServiceLocator;
import logging.Logger2;
import push.PushManager;
import app.buildinfo.BuildChannel;
import signin.GoogleAuthConstants;
import com.google.android.gms.auth.api.Auth.AuthCredentialsOptions;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import app.data.DbMigrationHelper;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public abstract class LandingActivity extends BetterFragmentActivity implements LoginResultHandler, RegistrationResultHandler, ResetPasswordResultHandler, CaptchaResultHandler, AuthActivityHost, BootstrapHost, LoginPageNavigator, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AutofillCallback, ProgressView {

    protected static final Logger2 LOGGER = Logger2.create(LandingActivity.class);

    public static final int BIND_INVALID_SESSION = 404;
    public static final int BIND_INVALID_TOKEN = 413;
    public static final int BIND_BINDED_TO_ANOTHER_ACCOUNT = 423;
    public static final int BIND_USER_BINDED_WITH_GIVEN_WECHAT = 425;

    /**
     * Static, so it is shared by every instance. onResume keeps the generic progress dialog up
     * while it is true, then resets it to false whenever no registration or password reset is
     * running.
     */
    public static boolean mWechatLoginLoading = false;
    public static boolean isWechatLoginFromOneClick = false;

    public static final String CAPTCHA_FRAGMENT_TAG = "CAPTCHA_FRAGMENT_TAG";
    public static final String LOGIN_FRAGMENT_TAG = "LOGIN_FRAGMENT_TAG";
    public static final String SSO_FRAGMENT_TAG_GOOGLE = "SSO_FRAGMENT_TAG_GOOGLE";
    public static final String RESET_FRAGMENT_TAG = "RESET_FRAGMENT_TAG";
    public static final String MOBILE_RESET_FINAL_TAG = "MOBILE_RESET_FINAL_TAG";
    public static final String MOBILE_RESET_VERIFY_TAG = "MOBILE_RESET_VERIFY_TAG";
    public static final String MOBILE_RESET_PWD_TAG = "MOBILE_RESET_PWD_TAG";
    public static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";
    public static final String PASSWORD_HELP_FRAGMENT_TAG = "PASSWORD_HELP_FRAGMENT_TAG";
    public static final String SSO_FRAGMENT_TAG = "SSO_FRAGMENT_TAG";
    public static final String REG_PREF = "REG_PREF";
    public static final String WECHAT_REG_PREF = "WECHAT_REG_PREF";
    public static final String EXTRA_FORCE_NO_HOME = "EXTRA_FORCE_NO_HOME";
    public static final String EXTRA_FORCE_NO_REDIRECT_TO_MAIN = "EXTRA_FORCE_NO_REDIRECT_TO_MAIN";
    /**
     * Sent as the "data" extra, with action "inline-data", when exitActivity is called with
     * stayAlive true.
     */
    static final String STAY_ALIVE = "STAY_ALIVE";

    /**
     * Key read in onCreate to restore mTriedSmartLock. When the key is absent, getBoolean falls
     * back to the current value of mTriedSmartLock.
     */
    private static final String STATE_TRIED_SMART_LOCK = "RF_TRIED_SMART_LOCK";

    /**
     * Request code for the Smart Lock resolution screen started by resolveResult. onActivityResult
     * matches it and returns without forwarding the result to the fragment.
     */
    private static final int RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK = 2;

    /**
     * Dialog id for the mobile-data prompt built in buildDialog. handleChinaDataRestriction shows
     * it on each resume when ChinaNetworkUtil says data use is blocked.
     */
    private static final int DLG_CHINA_NETWORK_DIALOG = 2346;

    @State
    protected volatile boolean mAutofilledEmail;

    /**
     * Set before the Smart Lock credential request goes out, so a later onConnected or reconnect
     * does not request again. onCreate also skips building the client while it is true.
     */
    @State
    protected volatile boolean mTriedSmartLock;

    /**
     * Gate for loadCredentialsFromSmartLock. onResume sets it true only as its final step and
     * false on the logout and blocked-login paths, which return early, so no credential request
     * starts after either of those.
     */
    private volatile boolean mCanUseSmartLock;
    /**
     * Suppresses exactly one login-error dialog. onCredentialRetrieved sets it for Smart Lock
     * credentials obtained without a resolution screen, and handleLoginResult clears it when it
     * skips the dialog.
     */
    private volatile boolean mDontShowErrorsForLogin;
    /**
     * True while a login started from Smart Lock credentials runs. handleLoginResult then bypasses
     * the fragment's result handling, and clears the flag on any status other than 1.
     */
    protected volatile boolean mLoggingInFromSmartLockCredentials;

    /**
     * Runs on the "landing-activity" HandlerThread started in onCreate. It schedules the Smart
     * Lock setup and delivers mInviteThreadReceiver broadcasts off the main thread; onDestroy
     * quits its looper.
     */
    protected Handler mWorkerHandler;

    /**
     * Filled once in init from DisplayUtils.getDeviceAccountEmails and served by
     * getDeviceEmailList.
     */
    protected String mDeviceAccountEmails = null;
    /**
     * Served by getUsedEmailList. handleBootstrapResult resets it to the empty string each time
     * valid bootstrap profiles arrive.
     */
    @State
    protected String mUsedAccountEmails = null;
    BuildChannel mReleaseType;
    /**
     * Set when a registration result reports an earlier failure
     * (RegistrationUtil.hadPreviousFailure). In that same call, OpenID association is not started.
     */
    @State
    protected boolean mHadPreviousRegistrationFailure = false;
    /**
     * Email suggested by the last failed registration result that carried one.
     * handleRegistrationResult uses it to start OpenID association when a result asks for it; it
     * stays set through later failures that have no email extra.
     */
    protected String mEmailTryingToRegister;
    /**
     * Checked in onCreate: Smart Lock is set up only when its availability reports supported.
     */
    PlayServicesChecker mPlayServicesResolver;

    FragmentManager mFragmentManager;
    /**
     * The fragment that results and dialogs are forwarded to. The back-stack listener from init
     * and setCurrentFragment keep it current; it is null before the first fragment is recorded.
     */
    protected BaseAuthFragment mCurrentFragment;

    protected GoogleApiClient mSmartLockClient;

    /**
     * onActivityResult matches this code as the literal 23999 and re-requests bootstrap info when
     * such a result returns.
     */
    protected final int REQUEST_CODE_QA = 23999;

    /**
     * Flips to true the first time dialog 1060 is built, so every later build uses the "still
     * having problems" title and the again-message. It is saved with the instance state, so it
     * survives recreation.
     */
    @State
    protected boolean mHadSSOFailure = false;
    /**
     * Pending OpenID payload. register attaches it to the REGISTER intent and clears it, and
     * loginOpenId also clears it, so it serves at most one request.
     */
    @State
    protected String mGoogleIdResult = null;
    /**
     * True between onPause and onResume. While it is set, showFragment stores its tag in
     * mFragmentToShow instead of showing it, and loadCredentialsFromSmartLock does not start a
     * request.
     */
    public volatile boolean mIsPaused;
    protected KeyboardUtils.InputMethodBridge mInputManager;
    /**
     * The BootstrapManager singleton, captured in the constructor. Its logging-in, registering and
     * password-reset flags outlive this activity, and onResume reads them to resume or hide work.
     */
    protected final BootstrapManager mLogin;
    /**
     * Makes exitActivityOnSuccessfulLogin run its exit steps once. A second call only cancels the
     * revoked-token job and returns.
     */
    private boolean mExiting;

    private BroadcastReceiver mLandingReceiver;
    /**
     * Shared AuthResponseHolder, set up in onCreate from the "accountAuthenticatorResponse" extra.
     * finish reports mResultBundle, or a cancel error, to it and then clears it.
     */
    private AuthResponseHolder mAccountAuthenticatorResponse = null;
    /**
     * Set through setAccountAuthenticatorResult. exitActivity stores a bundle with booleanResult
     * false here before finishing.
     */
    private Bundle mResultBundle = null;
    // set from the "reauth" intent extra
    protected boolean mReauth = false;
    protected boolean mHideKeyboardOnTransition = true;

    /**
     * Last bootstrap failure text, chosen by network reachability in handleBootstrapResult, or
     * null after a successful bootstrap; exposed through getBootstrapError.
     */
    public String mBootstrapError = null;
    /**
     * True from the moment a bootstrap request is queued until handleBootstrapResult runs.
     * onResume keeps the progress dialog up while it is true during messaging onboarding.
     */
    protected boolean mBootstrapLoading = false;
    /**
     * A fragment tag that showFragment could not show because the activity was paused. onResume
     * passes it back to showFragment, which clears it.
     */
    private String mFragmentToShow = null;

    /**
     * Created in handleFinishLoginSuccess for message referrals. Its thread id starts at -1 and is
     * reset to -1 when the referenced thread is not found after message sync.
     */
    @State
    protected MessageInviteInfo mInviteInfo = null;
    /**
     * Set on every loginAction call from whether the credentials carry a yx token (here) or a
     * wechat token (isWxLogin). Both are used only to choose tracking events after login.
     */
    protected boolean isYxSsoLogin = false;
    protected boolean isWxLogin = false;

    /**
     * Formats the too-short and too-long plural messages in validateEmail.
     */
    PluralFormatter mPlurr;

    /**
     * Registered in handleFinishLoginSuccess with mWorkerHandler, so onReceive runs on the worker
     * thread. The content-provider query happens there, and only handleInviteThreadReceived is
     * posted to the UI thread. The receiver unregisters itself after the first MESSAGE_SYNC_DONE.
     */
    protected final BroadcastReceiver mInviteThreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("InviteThreadReceiver onReceive() called", null);

            if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
                LOGGER.debug("got MESSAGE_SYNC_DONE", null);
                Cursor c = null;
                try {
                    // An id of -1 means no thread was given. For any larger id, the local
                    // message_thread_id is looked up; when no row exists the id is reset to -1, so
                    // later steps do not point at a missing thread.
                    if (mInviteInfo != null && mInviteInfo.mThreadId > -1L) {
                        c = AppComponents.defaultAccount().contentProvider().query(ProviderContract.MessageThreadsUris.MESSAGE_THREADS_URI,
                                new String[]{"message_thread_id"},
                                "message_thread_id=?",
                                new String[]{String.valueOf(mInviteInfo.mThreadId)},
                                null);
                        if (c == null || !c.moveToFirst()) {
                            mInviteInfo.mThreadId = -1L;
                        }
                    }

                    // Starting the tutorial and exiting must happen on the main thread, so this
                    // work is posted there from the worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleInviteThreadReceived();
                        }
                    });

                    // unregisterReceiver throws IllegalArgumentException when the receiver is no
                    // longer registered, for example after it was already removed, so any
                    // exception is ignored.
                    try {
                        unregisterReceiver(mInviteThreadReceiver);
                    } catch (Exception e) {
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
    };

    /**
     * Only captures the shared BootstrapManager; all other setup happens in onCreate.
     */
    public LandingActivity() {
        mLogin = BootstrapManager.getInstance();
    }

    /**
     * Returns true only for a non-empty action outside the listed login and view/edit actions.
     * Example: a preserved "android.intent.action.VIEW" intent yields false here. Because it has
     * an action, canUsePreservedIntent rejects it too, so HomeActivity is started instead.
     */
    private boolean canUsePreservedAction(String action) {
        // Check if the action is other than the disallowed ones...
        return !TextUtils.isEmpty(action)
                && !action.equals("com.obnevio.action.LOGIN")
                && !action.equals("com.obnevio.action.VIEW_NOTE")
                && !action.equals("com.evernote.intent.action.VIEW")
                && !action.equals("android.intent.action.VIEW")
                && !action.equals("android.intent.action.EDIT")
                && !action.equals("com.obnevio.action.LOGIN");
    }

    /**
     * Complements canUsePreservedAction: an intent with no action is accepted only when it names
     * an explicit component.
     */
    private boolean canUsePreservedIntent(Intent intent) {
        // Otherwise, allow intents without an action but with a package/class name.
        return TextUtils.isEmpty(intent.getAction()) && intent.getComponent() != null;
    }

    /**
     * Reads EXTRA_PRESERVED_INTENT and returns it only when it may be started from here. It
     * returns null when the extra is missing, when an explicit component belongs to another
     * package, or when no activity resolves the intent.
     */
    private Intent getPreservedIntentForOwnPackage() {
        Intent preserved = getIntent().getParcelableExtra("EXTRA_PRESERVED_INTENT");
        if (preserved == null) {
            return null;
        }
        ComponentName component = preserved.getComponent();
        if (component != null && !getPackageName().equals(component.getPackageName())) {
            return null;
        }
        // Pinning the package limits resolution of an implicit intent to this app's own
        // activities.
        if (component == null) {
            preserved.setPackage(getPackageName());
        }
        // A selector would be used for resolution in place of the intent itself, and the grant
        // flags would pass URI permissions on to the started activity, so both are removed.
        preserved.setSelector(null);
        preserved.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // resolveActivity returns null when nothing in this package matches; startActivity would
        // then throw ActivityNotFoundException.
        if (preserved.resolveActivity(getPackageManager()) == null) {
            return null;
        }
        return preserved;
    }

    /**
     * Unregisters the landing receiver. The field is nulled only after a successful unregister; a
     * failure is ignored and leaves the field set.
     */
    private void cleanup() {
        if (mLandingReceiver != null) {
            try {
                unregisterReceiver(mLandingReceiver);
                mLandingReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tracks a successful wechat sign-up as email or phone, depending on whether the input passes
     * validateEmail. On failure, validateEmail also writes its error text into msDialogMessage and
     * into a current RegistrationFragment.
     */
    private void doGaForWechatRegistration(String inputString) {
        if (validateEmail(inputString)){
            Tracker.trackEvent("account_signup", "success_wechat_signup", "signup_with_email", null);
        } else {
            Tracker.trackEvent("account_signup", "success_wechat_signup", "signup_with_phone", null);
        }
    }

    /**
     * Queues LOG_OUT for this activity's account without the progress dialog or logging-out flag
     * that logoutAction sets. isFirstPage travels along as EXTRA_BACK_TO_FIRST_PAGE.
     */
    private void doSignoutSilently(boolean isFirstPage) {
        Intent i = new Intent();
        i.setAction("com.obnevio.action.LOG_OUT");
        i.putExtra("EXTRA_BACK_TO_FIRST_PAGE", isFirstPage);
        AppComponents.accountManager().putAccountExtra(i, getAccount());
        EvernoteJobIntentService.enqueueWork(EvernoteService.class, i);
    }

    /**
     * Tracking category: "one_step" when this instance is a QuickLoginActivity, otherwise
     * "login_page".
     */
    private String getPageCategory() {
        return this instanceof QuickLoginActivity ? "one_step" : "login_page";
    }

    /**
     * Called on every resume. It shows the network prompt, whose OK button records agreement and
     * queues getBootstrapInfo.
     */
    private void handleChinaDataRestriction() {
        if (ChinaNetworkUtil.shouldBlockDataUsage(this)) {
            betterShowDialog(DLG_CHINA_NETWORK_DIALOG);
        }
    }

    /**
     * Completes a status-1 LOGIN_RESULT; the account comes from the intent, or else the active
     * account. Outside wechat flows it tracks and calls handleLoginSuccess. In a wechat flow, a
     * pending wechat signup with loginResultCode 1026 succeeds at once. Otherwise the account is
     * bound through bindAccountWithWechat and the JSON "code" decides: 423 shows dialog 1063,
     * which signs out, and any other code sets the account and succeeds.
     */
    private void handleLoginAfterWechatBinding (Intent intent) {
        AccountManager accountManager = AppComponents.accountManager();
        BaseAccount account = accountManager.getAccountFromIntent(intent);
        if (account == null) {
            account = accountManager.getActiveAccount();
        }
        if (isDoingWechatLogin()) {
            if (LandingActivityV7.loginResultCode == 1026 && LoginFragment.wechatSignupRequested) {
                LoginFragment.wechatSignupRequested = false;
                statWeChatRegisterSuccess();
                handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
                return;
            }
            // The anonymous callback needs an effectively final copy, because account was
            // reassigned above.
            BaseAccount finalAccount = account;
            bindAccountWithWechat(new JsonCallback() {
                @Override
                public void onResult(JSONObject json) {
                    hideGenericProgressDialog();
                    int code = json.optInt("code");
                    if (code == 200) {
                        Tracker.trackEvent("account_login", "wechat_login", "success_login_to_connect", null);
                        statWeChatRegisterSuccess();
                        setAccount(finalAccount, false);
                        handleLoginSuccess(finalAccount, mLoggingInFromSmartLockCredentials);
                    } else if (code == 423) {
                        betterShowDialog(1063);
                    } else {
                        setAccount(finalAccount, false);
                        handleLoginSuccess(finalAccount, mLoggingInFromSmartLockCredentials);
                    }
                }
            });
        } else {
            if (isWxLogin) {
                Tracker.trackEvent(getPageCategory(), "wechat_login_success", " ", null);
            } else {
                Tracker.trackEvent(getPageCategory(), "login_success", " ", null);
            }
            handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
        }
    }

    /**
     * Runs once per onCreate, before initUI. It sets up fragment tracking, reads device emails,
     * and registers the receiver that delivers the service results listed below. On a fresh start
     * it also queues LOG_IN_PREP unless reauthenticating, and resets BootstrapManager.
     */
    private void init(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The top of the back stack is the last entry: with 3 entries, the tag at index 2
                // names the fragment now shown. When the stack becomes empty, the current fragment
                // is left unchanged.
                int index = mFragmentManager.getBackStackEntryCount();
                if (index > 0) {
                    String tag = mFragmentManager.getBackStackEntryAt(index - 1).getName();
                    // findFragmentByTag returns null when no fragment carries that tag, which sets
                    // the current fragment to null.
                    BaseAuthFragment currentFragment = (BaseAuthFragment) mFragmentManager.findFragmentByTag(tag);
                    setCurrentFragment(currentFragment);
                }
            }
        });

        mDeviceAccountEmails = DisplayUtils.getDeviceAccountEmails();

        if (savedInstanceState == null) {
            // Prepare for login unless this is a reauthentication
            if (!mReauth) {
                Intent logoutIntent = new Intent("com.obnevio.action.LOG_IN_PREP");
                EvernoteJobIntentService.enqueueWork(EvernoteService.class, logoutIntent);
            }

            BootstrapManager.getInstance().reset2();
        }

        // Register for UI events
        mLandingReceiver = new LandingActivityReceiver();
        IntentFilter filter = new IntentFilter();
        // LOGOUT_DONE.V2 is received only while reauthenticating. Otherwise a finished logout is
        // picked up by onResume through BootstrapManager.isLoggingOut.
        if (mReauth) {
            filter.addAction("com.obnevio.action.LOGOUT_DONE.V2");
        }
        filter.addAction("com.obnevio.action.REGISTER_RESULT");
        filter.addAction("com.obnevio.action.GET_REGISTRATION_URLS_RESULT");
        filter.addAction("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO_RESULT");
        filter.addAction("com.obnevio.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED");
        filter.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");
        filter.addAction("com.obnevio.action.GET_CAPTCHA_RESULT");
        filter.addAction("com.obnevio.action.INSTALL_REFERRER");
        filter.addAction("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        // The priority matters only for ordered broadcasts. RECEIVER_NOT_EXPORTED stops other apps
        // from delivering these actions.
        filter.setPriority(3);
        registerReceiver(mLandingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        // The same receiver is registered again for SD-card events, which is why
        // LandingActivityReceiver also handles storage actions.
        DbMigrationHelper.registerSdCardReceiver(this, mLandingReceiver);

    }

    /**
     * Requests a saved password credential at most once per activity lifetime. It does so only
     * when the client is connected, onResume has allowed Smart Lock, the activity is not paused
     * and no bootstrap request is active. Success logs in with errors suppressed; failure may
     * start a resolution screen, whose outcome arrives in onActivityResult under
     * RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK.
     */
    private void loadCredentialsFromSmartLock() {
        if (!mTriedSmartLock && mSmartLockClient.isConnected() && mCanUseSmartLock && !mIsPaused && !BootstrapManager.getInstance().hasActiveRequest()) {

            // Set before the asynchronous request, so another onConnected cannot start a second
            // request while this one is in flight.
            mTriedSmartLock = true;

            CredentialRequest.Builder builder = new CredentialRequest.Builder();
            builder.setPasswordLoginSupported(true);

            final CredentialRequest request = builder.build();
            LOGGER.debug("requesting against CredentialsApi", null);

            ((CredentialsApi) GoogleAuthConstants.CREDENTIALS).request(mSmartLockClient, request)
                    .setResultCallback(new ResultCallback() {
                        @Override
                        public void onResult(@NonNull Result result) {
                            CredentialRequestResult r = (CredentialRequestResult) result;
                            if (r.getStatus().isSuccess()) {
                                LOGGER.debug("CredentialsApi callback -- success!", null);
                                onCredentialRetrieved(r.getCredential(), false);
                            } else {
                                LOGGER.debug("CredentialsApi callback -- failure.", null);
                                resolveResult(r.getStatus(), RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK);
                            }
                        }
                    });

        } else {
            // Only logs why nothing was requested; a paused activity or an active bootstrap
            // request is not logged.
            if (mTriedSmartLock) {
                LOGGER.debug("Already tried in the current lifecycle of this Activity.", null);
            }
            if (!mSmartLockClient.isConnected()) {
                LOGGER.debug("Not connected to Smart Lock yet", null);
            }
            if (!mCanUseSmartLock) {
                LOGGER.debug("Not a flow where we can use Smart Lock", null);
            }
        }
    }

    /**
     * Remembers the dialog id first, so the request is not lost when the activity is finishing:
     * mShouldShowDialog makes onResume show mCurrentDialog later.
     */
    private void showDialogIfPossible(int dlgId) {
        mCurrentDialog = dlgId;
        if (!isFinishing()) {
            betterShowDialog(dlgId);
        } else {
            mShouldShowDialog = true;
        }
    }

    private void statWeChatRegisterSuccess() {
        Tracker.trackEvent(getPageCategory(), "wechat_register_success", " ", null);
    }

    /**
     * Stores the message for the next error dialog, and also on a RegistrationFragment when that
     * is the current fragment.
     */
    private void updateErrorDialogForEmailValidationFailure(String errMsg) {
        this.msDialogMessage = errMsg;
        BaseAuthFragment currentFragment = getCurrentFragment();
        if(currentFragment instanceof RegistrationFragment){
            ((RegistrationFragment) currentFragment).errorMessage = errMsg;
        }
    }

    /**
     * Builds the activity-level dialogs by id. Any other id goes to the current fragment when
     * isDialogOfBase accepts it against the fragment's getDialogId(); otherwise the miss is
     * tracked and null is returned.
     */
    @Override
    public Dialog buildDialog(int dlgId) {
        LOGGER.debug("buildDialog id=" + dlgId, null);
        switch (dlgId) {
            case 829:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog", null);
                return DbMigrationHelper.buildCheckingSdDialog(this);

            case 826:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog", null);
                return DbMigrationHelper.buildSdErrorDialog(this);

            case 981:
                return buildProgressDialog(getString(R.string.signing_out), false);

            case 976:
                return buildProgressDialog(getString(R.string.logging_in), false);

            case 1055:
                return buildProgressDialog(getString(R.string.please_wait), false);

            // msDialogMessage picks the variant. Null becomes the generic sign-in text. The two
            // SSO texts are replaced by the generic text and reported. The add-account texts, when
            // accounts already exist, get a dialog whose OK also finishes this screen. The
            // phone-not-found text gets its own title and a hint chosen by isDoingWechatLogin.
            // Anything else is shown as it is.
            case 977:
                if (msDialogMessage == null) {
                    this.msDialogMessage = getString(R.string.sign_in_issue);
                }
                else if(msDialogMessage.equals(getString(R.string.sso_cannot_find_account)) || msDialogMessage.equals(getString(R.string.sso_associate_desc))) {
                        this.msDialogMessage = getString(R.string.sign_in_issue);
                        CrashReporter.report(new Exception("Incomplete dialog message received in LOGIN_ERROR: " + this.msDialogMessage));
                    }
                else if (AppComponents.accountManager().hasAccounts() &&
                        (this.msDialogMessage.equals(getString(R.string.add_personal_account_issue))
                                || this.msDialogMessage.equals(getString(R.string.add_business_account_issue)))) {
                    // The fourth argument is finishOnPositive, not cancelability; the
                    // four-argument buildErrorDialog always makes the dialog cancelable.
                    return buildErrorDialog(getString(R.string.login_error),
                            msDialogMessage, getString(R.string.ok), true);
                } else if (msDialogMessage.equals(getString(R.string.landing_not_found_mobile_phone))) {
                    return buildErrorDialog(
                            getString(R.string.landing_not_found_mobile_phone),
                            getString(
                                    isDoingWechatLogin() ? R.string.wechat_input_valid_mobile : R.string.landing_not_found_username_desc),
                            getString(R.string.ok),
                            false);
                }

                    return buildErrorDialog(getString(R.string.login_error),
                            msDialogMessage, getString(R.string.ok), false);

            // Applies the same null and SSO-text replacement as dialog 977, then shows a plain
            // registration error dialog.
            case 1052:
                if (msDialogMessage == null) {
                    this.msDialogMessage = getString(R.string.sign_in_issue);
                } else if(msDialogMessage.equals(getString(R.string.sso_cannot_find_account)) || msDialogMessage.equals(getString(R.string.sso_associate_desc))) {
                    this.msDialogMessage = getString(R.string.sign_in_issue);
                    CrashReporter.report(new Exception("Incomplete dialog message received in REGISTRATION_ERROR: " + this.msDialogMessage));
                }
                    return buildErrorDialog(getString(R.string.register_error),
                            msDialogMessage, getString(R.string.ok), false);

            // The first build shows the general message with a try-again button. Building it sets
            // mHadSSOFailure, so every later build shows the again-variant with try-again-later.
            case 1060: {
                String message = getString(mHadSSOFailure ? R.string.sso_error_general_again : R.string.sso_error_general);
                Dialog ret = null;
                if (mHadSSOFailure) {
                    ret = buildErrorDialog(getString(R.string.still_having_problems),
                            message, getString(R.string.try_again_later), false);
                } else {
                    ret = buildErrorDialog(getString(R.string.something_went_wrong_title),
                            message, getString(R.string.try_again), false);
                }
                mHadSSOFailure = true;
                return ret;
            }

            // Building this dialog already signs the current account out with
            // doSignoutSilently(false) and dismisses a two-factor fragment. Each button queues
            // another silent sign-out; the negative one sets the back-to-first-page flag.
            case 1063: {
                Tracker.trackEvent("account_login", "show_wechat_login_dialog", "account_used", null);
                if (mCurrentFragment != null && mCurrentFragment instanceof TwoFactorFragment) {
                    mCurrentFragment.dismiss();
                }
                doSignoutSilently(false);
                return  new ENAlertDialogBuilder(this)
                                .setTitle(R.string.login_error)
                                .setMessage(R.string.wechat_user_aready_binded)
                                .setCancelable(false)
                                .setPositiveButton(R.string.wechat_try_again, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sign out of the current account and retry
                                        doSignoutSilently(false);
                                    }
                                }).setNegativeButton(R.string.wechat_signin_another_account, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sign out of the current account and try signing in from the first page again
                                        doSignoutSilently(true);
                                    }
                                }).create();

            }

            case 1062:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.sign_in_required)
                        .setMessage(R.string.signed_out_of_account)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        }).setCancelable(true).create();

            // OK stores the agreement through ChinaNetworkUtil and queues getBootstrapInfo; Exit
            // finishes the activity.
            case DLG_CHINA_NETWORK_DIALOG:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.china_network_dialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChinaNetworkUtil.setDataUsageAgreed(LandingActivity.this, true);
                                getBootstrapInfo();
                            }
                        }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();

            default:
                break;
        }

        // Reached only for ids not handled above; this is the only point where the current
        // fragment gets to build the dialog.
        final BaseAuthFragment fragment = getCurrentFragment();
        if (fragment != null && com.davemorrissey.labs.subscaleview.c_2.isDialogOfBase(dlgId, fragment.getDialogId())) {
            final Dialog dialog = fragment.buildDialog(dlgId);
            if (dialog != null) {
                return dialog;
            }
        } else {
            Tracker.trackEventWithValue("internal_android_login", "failureLoadingDialog", "" + dlgId, 0L);
        }
        return null;
    }

    /**
     * Removes the forced-upgrade dialog; only allowed on automation builds.
     */
    public void dismissForcedUpgradeDialog() {
        if (!AppComponents.features().isAutomationBuild()) {
            LOGGER.debug("dismissForcedUpgradeDialog - called on non-automation build; aborting",null);
            return;
        }
        LOGGER.debug("dismissForcedUpgradeDialog - called",null);
        // mParentHandler targets the main looper, so the removal runs on the UI thread even when
        // this is called from another thread.
        mParentHandler.post(new Runnable() {
            @Override
            public void run() {
                betterRemoveDialog(3976);
            }
        });
    }

    /**
     * Finishes with RESULT_OK, carrying the account extra and, when stayAlive is true, action
     * "inline-data" with STAY_ALIVE as "data". The authenticator result is set before finish, so
     * finish sends booleanResult false instead of a cancel error.
     */
    public void exitActivity(boolean stayAlive) {
        LOGGER.info("exitActivity()::stayAlive=" + stayAlive, null);
        Intent intent = new Intent();
        if (stayAlive) {
            intent = intent.setAction("inline-data").putExtra("data", STAY_ALIVE);
        }
        AppComponents.accountManager().putAccountExtra(intent, getAccount());
        setResult(RESULT_OK, intent);
        Bundle accountAuthenticatorResult = new Bundle();
        accountAuthenticatorResult.putBoolean("booleanResult", false);
        setAccountAuthenticatorResult(accountAuthenticatorResult);
        finish();
    }

    /**
     * Final exit after a login, reached directly or after message sync. Unless EXTRA_FORCE_NO_HOME
     * is set, it starts the next screen: the preserved intent when it passes the checks, otherwise
     * HomeActivity. It may start the first-launch tutorial, then finishes (soft when
     * reauthenticating), clears the stored login and registration preferences, and moves a saved
     * set-password URL onto the active account.
     */
    @Override
    public void exitActivityOnSuccessfulLogin() {
        BaseAccount account = AppComponents.accountManager().getActiveAccount();

        // Runs before the mExiting guard, so the revoked-token job is cancelled on every call.
        RevokedAuthTokenJob.cancelJob(account);

        if (mExiting) {
            return;
        }
        mExiting = true;

        if (isSoftKeyboardVisible()) {
            KeyboardUtils.hideKeyboardOnFocus(this, true);
            LOGGER.debug("exitActivityOnSuccessfulLogin(): hide keyboard", null);
        }

        hideGenericProgressDialog();

        LOGGER.debug("exitActivityOnSuccessfulLogin", null);

        if (mReauth) {
            SystemServices.getNotificationManager(getApplicationContext()).cancel(4);
            SystemServices.getNotificationManager(getApplicationContext()).cancel(14);
        }

        LOGGER.info("exitActivityOnSuccessfulLogin() status Success", null);
        synchronized (mLogin) {
        }
        mLogin.clearLoginResult();

        // The preserved intent is a Parcelable extra, so the class loader is set to let it be
        // unparcelled with this app's classes.
        getIntent().setExtrasClassLoader(getClass().getClassLoader());

        Intent preservedIntent = getPreservedIntentForOwnPackage();

        // Example: a preserved intent with an empty action and an explicit component in this
        // package passes through canUsePreservedIntent, while one with action VIEW fails both
        // checks.
        final boolean preservedIntentIsNonnullAndOk =
                preservedIntent != null &&
                        (canUsePreservedAction(preservedIntent.getAction()) ||
                                canUsePreservedIntent(preservedIntent));

        if (!getIntent().getBooleanExtra(EXTRA_FORCE_NO_HOME, false)) {
            LOGGER.debug("exitActivityOnSuccessfulLogin - isTaskRoot branch", null);

            Intent nextIntent;

            if (preservedIntentIsNonnullAndOk) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; using preserved intent.", null);
                nextIntent = preservedIntent;
            } else {
                nextIntent = new Intent(this, HomeActivity.class);
            }

            // setFlags replaces every flag already on the intent, including those on a preserved
            // intent, with FLAG_ACTIVITY_CLEAR_TASK alone.
            if (!isTaskRoot()) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - we are not the task root, setting flag FLAG_ACTIVITY_CLEAR_TASK", null);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            nextIntent.putExtra(EXTRA_FORCE_NO_REDIRECT_TO_MAIN, getIntent().getBooleanExtra(EXTRA_FORCE_NO_REDIRECT_TO_MAIN, false));
            startActivity(nextIntent);
        }

        // This local shadows the field but reads the same value. The tutorial is considered only
        // after a registration, login, state or BobLandingFragment screen.
        BaseAuthFragment mCurrentFragment = getCurrentFragment();
        if (mCurrentFragment instanceof RegistrationFragment
                || mCurrentFragment instanceof LoginFragment
                || mCurrentFragment instanceof StateFragment
                || mCurrentFragment instanceof BobLandingFragment) {
            if (TutorialManager.INSTANCE.shouldShowFirstLaunch()) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - starting tutorial branch", null);
                if (preservedIntentIsNonnullAndOk) {
                    LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; passing to the TutorialManager", null);
                } else {
                    LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is not okay; starting the regular tutorial without it", null);
                }

                Intent tutMIntent = (preservedIntentIsNonnullAndOk ? preservedIntent : null);
                FirstLaunchTutorial.start(getAccount(), tutMIntent);
            }
        }

        EvernoteEmployeeDialogActivity.showIfEmployee(this);

        // Reauthentication ends with RESULT_CANCELED through exitActivitySoft; a normal login ends
        // with RESULT_OK through exitActivity.
        if (mReauth) {
            exitActivitySoft();
        } else {
            exitActivity(false);
        }

        // Read before the clears below wipe it; the value is the one handleRegistrationResult
        // stored for a new account.
        String registrationPasswordUrl = AppPreferences.regSetPasswordUrl.get();
        AppPreferences.loginAttemptedUser.clear();
        AppPreferences.loginAttemptedPass.clear();
        AppPreferences.loginAutoRetry.clear();
        AppPreferences.regAttemptedEmail.clear();
        AppPreferences.regAttemptedUserId.clear();
        AppPreferences.regAttemptedPass.clear();
        AppPreferences.regOneClick.clear();
        AppPreferences.regSetPasswordUrl.clear();

        //set the registration UI's "userSetPasswordUrl"  if we saved one
        if (registrationPasswordUrl != null) {
            AccountManager accountManager = AppComponents.accountManager();
            // The URL and the current time go onto the active account's info, so the account keeps
            // them after the preferences are cleared.
            AppAccountInfo accountInfo = accountManager != null ? accountManager.getActiveAccount().getInfo() : null;
            if (accountInfo != null) {
                accountInfo.setOneClickSetPasswordUrl(registrationPasswordUrl);
                accountInfo.setOneClickAccountCreationDate(new Date().getTime());
            }
        }
    }

    /**
     * Finishes this activity with RESULT_CANCELED; used when reauthenticating a user.
     */
    protected void exitActivitySoft() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Every exit goes through here, so a pending account-authenticator request gets an answer: the
     * bundle from setAccountAuthenticatorResult, or error 4 "canceled" when none was set. Clearing
     * the response stops a second finish from answering twice.
     */
    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse.hasResponse()) {
            // send the result bundle back if set, otherwise send an error.
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.sendResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.sendError(4, "canceled");
            }
            mAccountAuthenticatorResponse.clearResponse();
        }
        super.finish();
    }

    @Override
    public String getBootstrapError() {
        return mBootstrapError;
    }

    /**
     * Queues a bootstrap fetch only when no profiles exist yet. mBootstrapLoading stays true until
     * the ACTION_GET_BOOTSTRAP_INFO_RESULT broadcast reaches handleBootstrapResult.
     */
    @Override
    public void getBootstrapInfo() {
        if (!com.evernote.client.BootstrapManager.hasBootstrapProfiles()) {
            Intent intent = new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO");
            EvernoteJobIntentService.enqueueWork(EvernoteService.class, intent);
            mBootstrapLoading = true;
            refreshToolbar();
        }
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public String getDeviceEmailList() {
        return mDeviceAccountEmails;
    }

    protected String getDisclaimerText(String cls) {
        return WebUrls.getDisclaimerHtml(getString(R.string.quick_start_registration_disclaimer), cls);
    }

    @Override
    public String getUsedEmailList() {
        return mUsedAccountEmails;
    }

    /**
     * Success needs status 1 and a bootstrap wrapper holding at least one profile. Every other
     * case, including a null intent, stores an error text chosen by network reachability and
     * passes it to the current fragment. On success, the error is cleared, the used-email list is
     * emptied, a fragment that is not being removed gets the info, and promos download on a new
     * thread.
     */
    public void handleBootstrapResult(Intent intent) {
        mBootstrapLoading = false;
        LOGGER.debug("handleBootstrapResult()", null);

        // mbIsExited comes from the base activity. After exit nothing is delivered, though
        // mBootstrapLoading has already been cleared.
        if (mbIsExited) {
            return;
        }
        BaseAuthFragment fragment = getCurrentFragment();

        if (intent == null || 1 != intent.getIntExtra("status", 0)) {
            if (DisplayUtils.isNetworkUnreachable(getApplicationContext())) {
                mBootstrapError = getString(R.string.contacting_server_failed_network);
            } else {
                mBootstrapError = getString(R.string.contacting_server_failed);
            }

            // Notify info received
            if (null != fragment) {
                fragment.onBootstrapError(mBootstrapError);
            }
            refreshToolbar();
        } else {
            // Server received.
            LOGGER.debug("handleBootstrapResult() was successful", null);

            BaseSession2.BootstrapResult result = BootstrapManager.getInstance().getBootstrapWrapper();
            if (result != null) {
                LOGGER.debug("handleBootstrapResult() reading data from wrapper", null);
                BootstrapInfo bootstrapInfo = result.getInfo();
                if (bootstrapInfo != null
                        && bootstrapInfo.getProfiles() != null
                        && bootstrapInfo.getProfiles().size() > 0) {

                    mBootstrapError = null;
                    mUsedAccountEmails = "";

                    if (fragment != null && !fragment.isRemoving()) {
                        LOGGER.debug("bootstrapInfoReceived call on fragment:" + fragment, null);
                        fragment.onBootstrapInfoReceived(bootstrapInfo);
                        refreshToolbar();
                    }

                    // The download runs on its own thread, not on the main thread that delivered
                    // this broadcast.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            new PromoHandler().downloadPromos(getAccount(),
                                    LandingActivity.this, false);
                        }
                    };
                    t.start();
                    return;
                }
            }

            if (DisplayUtils.isNetworkUnreachable(getApplicationContext())) {
                mBootstrapError = getString(R.string.contacting_server_failed_network);
            } else {
                mBootstrapError = getString(R.string.contacting_server_failed);
            }

            // Notify info received
            if (null != fragment) {
                fragment.onBootstrapError(mBootstrapError);
            }
            refreshToolbar();
        }
    }

    /**
     * Only the current fragment handles captcha results; without a CaptchaResultHandler fragment
     * the result is dropped and false is returned.
     */
    @Override
    public boolean handleCaptchaResult(Intent intent) {
        BaseAuthFragment fragment = getCurrentFragment();
        return fragment instanceof CaptchaResultHandler && ((CaptchaResultHandler) fragment).handleCaptchaResult(intent);
    }

    /**
     * After login, a message referral waits for message sync: it records the thread id, registers
     * mInviteThreadReceiver and starts MessageSyncService, and the exit happens later in
     * handleInviteThreadReceived. Any other login exits at once. Push binding and the pending
     * sub-app URI check run in both cases.
     */
    protected void handleFinishLoginSuccess() {
        if (MessageReferralUtils.isMessageReferral(this)) {
            mInviteInfo = new MessageInviteInfo();
            final String channel = BuildInfo.getInstance(LandingActivity.this).getChannel();
            long threadId = -1;

            // The referral thread id is read only on the "android" channel. Example: a "tid" of
            // "42" gives 42, while "4x" is logged and leaves -1.
            if (!TextUtils.isEmpty(channel) && channel.equals("android")) {
                Map<String, String> referralData = ReferralTrackingReceiver.getReferralParams(LandingActivity.this);
                if (referralData != null) {
                    String ths = referralData.get("tid");
                    if (!TextUtils.isEmpty(ths)) {
                        try {
                            threadId = Long.parseLong(ths);
                        } catch (NumberFormatException e) {
                            LOGGER.error("handleFinishLoginSuccess() invalid thread id", e);
                        }
                    }
                }
            }
            mInviteInfo.mThreadId = threadId;
            IntentFilter mThreadFilter = new IntentFilter("com.obnevio.action.MESSAGE_SYNC_DONE");
            registerReceiver(mInviteThreadReceiver, mThreadFilter, null, mWorkerHandler);

            MessageSyncService.startSync(AppComponents.accountManager().getActiveAccount());
        } else {
            exitActivityOnSuccessfulLogin();
        }

        PushManager.bindAccount(this);
        SubAppRouter.INSTANCE.checkPendingUri();
        if (isYxSsoLogin) {
            Tracker.trackEvent("evertask", "evernote_login_success", "login_page", null);
        }
    }

    /**
     * Runs on the UI thread after message sync. It starts the invited-user tutorial, attaches
     * mInviteInfo to the preserved intent as MSG_INVITE_INFO_EXTRA, exits, and replaces the exit
     * animation with a fast fade-out.
     */
    protected void handleInviteThreadReceived() {
        TutorialManager.INSTANCE.startTutorial(getAccount(), TutorialManager.TutorialId.MessagingInvitedNewUser);
        getIntent().setExtrasClassLoader(getClassLoader());
        Intent preservedIntent = getIntent().getParcelableExtra("EXTRA_PRESERVED_INTENT");

        if (preservedIntent != null && mInviteInfo != null) {
            preservedIntent.setExtrasClassLoader(getClassLoader());
            preservedIntent.putExtra("MSG_INVITE_INFO_EXTRA", mInviteInfo);
        }
        exitActivityOnSuccessfulLogin();
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    /**
     * Routes a LOGIN_RESULT by its "status" extra after offering it to the fragment. Status 4
     * opens two-factor, 5 opens the SSO prompt and 1 completes the login. Other statuses are
     * matched on the "error" text for OpenID association, SSO authentication in SSOBobActivity, or
     * an error dialog. Returns true only when the fragment consumed the result.
     */
    @Override
    public boolean handleLoginResult(Intent intent) {

        // clear login
        mLogin.setLoggingIn(false);

        // Get the result
        int status = intent.getIntExtra("status", 0);
        String error = intent.getStringExtra("error");
        LOGGER.info("handleLoginResult() started", null);

        // The stored Google registration token is single-use; it is cleared on every login result.
        AppPreferences.regGoogleToken.clear();

        if(mLoggingInFromSmartLockCredentials && status == 1) {
            Tracker.trackEvent("internal_android_login", "smart_lock", "success", null);
        }

        if (AutofillTest.Companion.isAutofillEnabled()) {
            Tracker.trackSplitTest("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_login_success");
        }
        // Forward the results to the fragment if possible
        BaseAuthFragment fragment = getCurrentFragment();
        // A Smart Lock login bypasses the fragment, so its result is always handled by this
        // activity.
        if (fragment instanceof LoginResultHandler && !mLoggingInFromSmartLockCredentials && ((LoginResultHandler) fragment).handleLoginResult(intent)) {
            hideGenericProgressDialog();
            return true;
        }

        if (status == 4) {
            hideGenericProgressDialog();
            // Merging the result extras into the activity intent keeps them on getIntent() after
            // this handler returns.
            Intent i = getIntent();
            i.putExtras(intent.getExtras());
            setIntent(i);
            Bundle b = new Bundle();
            if (intent.hasExtra("token_payload")) {
                b.putString("token_payload", intent.getStringExtra("token_payload"));
            }
            if (mReauth) {
                BaseAccount activeAccount = AppComponents.accountManager().getActiveAccount();
                if (activeAccount.isActive()) {
                    // true only when the reauthenticated user is the active user
                    b.putBoolean("reauth", activeAccount.getUserId() == intent.getIntExtra("userid", 0));
                }
            }
            showFragment(TWO_FACTOR_FRAGMENT_TAG, b);
        } else if (status == 5) {
            hideGenericProgressDialog();
            BootstrapManager.getInstance().setSsoRequired(true);
            Intent i = getIntent();
            i.putExtras(intent.getExtras());
            setIntent(i);
            showFragment(SSO_FRAGMENT_TAG);
        } else if (status == 1) {
            handleLoginAfterWechatBinding(intent);
        } else if (getString(R.string.sso_associate_desc).equals(error)) {
            startOpenIdAssociation(intent.getStringExtra("extra"));
            hideGenericProgressDialog();
        } else if (getString(R.string.sso_authentication_required).equals(error)) {
            Bundle extras = intent.getExtras();
            String username = extras.getString("username");
            String password = extras.getString("password");
            String tokenPayload = extras.getString("token_payload");
            String bobAuthToken = extras.getString("bob_auth_token");
            String wechatAuthToken = extras.getString("wechat_auth_token");
            String cmicAuthToken = extras.getString("cmic_auth_token");
            String yxAuthToken = extras.getString("yx_auth_token");
            Intent i = new Intent(this, SSOBobActivity.class);
            i.putExtra("username" , username);
            i.putExtra("password" , password);
            i.putExtra("token_payload" , tokenPayload);
            i.putExtra("bob_auth_token" , bobAuthToken);
            i.putExtra("wechat_auth_token" , wechatAuthToken);
            i.putExtra("cmic_auth_token" , cmicAuthToken);
            i.putExtra("yx_auth_token" , yxAuthToken);
            i.putExtra("EXTRA_SERVICE_HOST" , BootstrapManager.getInstance().getServiceHost());
            // Request code 1204 is not matched in onActivityResult, so its result is forwarded to
            // the current fragment.
            startActivityForResult(i, 1204);
            hideGenericProgressDialog();
        } else {
            hideGenericProgressDialog();
            String errorField = intent.getStringExtra("error");
            // A Smart Lock login that did not come through a resolution screen fails silently
            // once; the flag is then cleared for later logins.
            if (!mDontShowErrorsForLogin) {
                showLoginError(errorField);
            } else {
                mDontShowErrorsForLogin = false;
            }
            // A wrong username, a wrong password or an unsupported version makes a retry
            // pointless, so auto-retry and the saved set-password URL are cleared. Any other
            // failure turns auto-retry on; onResume uses it when a login is still marked in
            // progress.
            if (errorField != null
                    && (getString(R.string.invalid_username).equals(errorField)
                    || getString(R.string.invalid_password).equals(errorField)
                    || getString(R.string.version_unsupported_dlg).equals(errorField))) {
                AppPreferences.regSetPasswordUrl.clear();
                AppPreferences.loginAutoRetry.clear(); // no need for auto login
            } else {
                AppPreferences.loginAutoRetry.set(Boolean.TRUE);
            }
        }
        // Any outcome except status 1 ends the Smart Lock attempt, so later results reach the
        // fragment again.
        if (status != 1) {
            mLoggingInFromSmartLockCredentials = false;
        }
        return false;
    }

    /**
     * Ends a logout: clears the logging-out flag and its dialog, cancels notifications 4 and 14,
     * unregisters the receiver, and replaces this screen with TaskHomeActivity. It is called by
     * the receiver and by onResume with an empty intent, which it does not read.
     */
    public boolean handleLogoutResult(Intent intent) {
        BootstrapManager.getInstance().setLoggingOut(false);
        betterRemoveDialog(981);
        mCurrentDialog = null;
        mShouldShowDialog = false;

        SystemServices.getNotificationManager(getApplicationContext()).cancel(4);
        SystemServices.getNotificationManager(getApplicationContext()).cancel(14);
        cleanup();

        // Start the TaskHomeActivity after user logout
        Intent i = new Intent(this, TaskHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

        return false;
    }

    /**
     * On status 1 the new user is marked, leftover registration preferences are cleared, and the
     * user is logged in: through loginOpenId with the stored Google token, or else with the stored
     * email or phone and password. Other statuses show the registration error and may start OpenID
     * association.
     */
    @Override
    public boolean handleRegistrationResult(Intent intent) {

        // Get the result
        int status = intent.getIntExtra("status", 0);
        LOGGER.info("handleRegistrationResult() started", null);

        // Forward the results to the fragment if possible
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof RegistrationResultHandler && ((RegistrationResultHandler) fragment).handleRegistrationResult(intent)) {
            hideGenericProgressDialog();
            return true;
        }

        if (status == 1) {
            if (AutofillTest.Companion.isAutofillEnabled()) {
                Tracker.trackSplitTest("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_success");
            }
            LOGGER.info("handleRegistrationResult() success", null);
            Tracker.trackEventWithValue("internal_android_register", "success", "registration", 0L);

            // Stored below in regSetPasswordUrl. It stays there until
            // exitActivityOnSuccessfulLogin moves it onto the account, or until a login fails with
            // invalid credentials or an unsupported version.
            String passwordUrl = intent.getStringExtra("passwordUrl");

            LOGGER.info("setting new user to true", null);
            Evernote.setIsNewUser(true);
            AppPreferences.newUserFlag.set(1);
            AppPreferences.registrationTime.update();

            // a phone sign-up (MobileCreateFragment) signs in with the number it registered
            String mobile = AppPreferences.regAttemptedMobile.get();
            // A non-empty stored mobile number wins over the email; when the mobile number is
            // empty, regAttemptedEmail becomes the username.
            String email = TextUtils.isEmpty(mobile) ? AppPreferences.regAttemptedEmail.get() : mobile;
            String password = AppPreferences.regAttemptedPass.get();
            String googleToken = AppPreferences.regGoogleToken.get();

            //clean up the leftovers of the registration UI
            AppPreferences.regOneClick.clear();
            AppPreferences.regGoogleToken.clear();

            //remember the registration password url
            AppPreferences.regSetPasswordUrl.set(passwordUrl);

            AppPreferences.pendingRegistration.clear();

            // Update the installed app version
            try {
                // getPackageInfo throws NameNotFoundException for an unknown package; the version
                // is then simply not recorded.
                String packageName = getPackageName();
                AppPreferences.registrationAppVersion.set(getPackageManager().getPackageInfo(packageName, 0).versionName);
            } catch (Exception e) {
                // ignore and continue
            }

            if (googleToken != null) {
                loginOpenId(googleToken, true);
            } else {
                EvernoteSession.LoginCredentials loginCredentials = new EvernoteSession.LoginCredentials();
                loginCredentials.username = email;
                loginCredentials.password = password;
                loginAction(loginCredentials);
                doGaForWechatRegistration(email);
            }
        } else {
            hideGenericProgressDialog();
            boolean hadPreviousRegistrationFailure = RegistrationUtil.hadPreviousFailure(intent);
            boolean needsOpenId = RegistrationUtil.needsOpenIdAssociation(intent);

            //cache the email address that we're suggesting.
            String suggestedUserEmail = null;
            if (intent.hasExtra("email")) {
                suggestedUserEmail = intent.getStringExtra("email");
                mEmailTryingToRegister = suggestedUserEmail;
            }

            showRegisterError(intent.getStringExtra("error"));

            // A reported earlier failure only sets the flag. OpenID association starts only when
            // there was no earlier failure, the result asks for it and an email is known.
            if (hadPreviousRegistrationFailure) {
                mHadPreviousRegistrationFailure = true;
            } else if (needsOpenId && mEmailTryingToRegister != null) {
                startOpenIdAssociation(mEmailTryingToRegister);
            }
        }
        return false;
    }

    /**
     * A "client_version" of "1" registers in the app through register(). Any other value opens the
     * web registration page built from the bootstrap profile's service host. Failure shows dialog
     * 1052 with the result's error text.
     */
    @Override
    public boolean handleRegistrationUrlsResult(Intent intent) {

        // Get the result
        int status = intent.getIntExtra("status", 0);
        LOGGER.info("handleRegistrationUrlsResult() started", null);

        // Forward the results to the fragment if possible
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof RegistrationResultHandler && ((RegistrationResultHandler) fragment).handleRegistrationUrlsResult(intent)) {
            hideGenericProgressDialog();
            return true;
        }

        if (status == 1) {
            LOGGER.info("handleRegistrationUrlsResult() status: success", null);
            String version = intent.getStringExtra("client_version");
            if ("1".equals(version)) {
                String registerUrl = intent.getStringExtra("register_url");
                register(registerUrl);
            } else {
                hideGenericProgressDialog();
                // Open browser
                String serviceHost = "https://" + BootstrapManager.getInstance().getBootstrapProfile().getSettings().getServiceHost();
                Uri testCmd = Uri.parse(serviceHost + "/Registration.action?code=" + WebUrls.defaultUrl);
                Intent theIntent = WebActivity.createIntent(this, testCmd);
                startActivity(theIntent);
            }
        } else {
            hideGenericProgressDialog();
            LOGGER.debug("handleRegistrationUrlsResult() launching REGISTRATION_ERROR dialog", null);
            String errorString = intent.getStringExtra("error");
            this.msDialogMessage = errorString;
            betterShowDialog((mCurrentDialog = 1052));

            Tracker.trackEventWithValue("internal_android_register", "failure", "registrationUrls", 0L);
        }
        return false;
    }

    /**
     * Removes the reset progress dialog (1651) from resetPasswordAction and clears the reset flag
     * before anything else, so onResume stops treating a reset as running.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent) {

        betterRemoveDialog(1651);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        mLogin.setResettingPassword(false);

        // Forward the results to the fragment if possible
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof ResetPasswordResultHandler && ((ResetPasswordResultHandler) fragment).handleResetPasswordResult(intent)) {
            return true;
        }

        // Show message
        Bundle extras = intent.getExtras();
        // Without a handling fragment, the outcome is shown as a snackbar: the success text for
        // status 1, otherwise the service's error text.
        if (extras.getInt("status", 0) == 1) {
            SnackbarUtils.showSnackbarOnView(getRootView(), R.string.password_reset_success, 0);
        } else {
            SnackbarUtils.showSnackbarFull(getRootView(), extras.getString("error"), null, null, 0);
        }
        return false;
    }

    @Override
    public boolean hasAutofilledEmail() {
        return mAutofilledEmail;
    }

    public boolean hasBootstrapInfoAndEmails() {
        if (hasValidBootstrapInfo()) {
            BootstrapManager.getInstance().getBootstrapWrapper();
        }
        return false;
    }

    /**
     * Valid means a bootstrap wrapper exists whose info has at least one profile; a null at any
     * level gives false.
     */
    @Override
    public boolean hasValidBootstrapInfo() {
        BaseSession2.BootstrapResult result = BootstrapManager.getInstance().getBootstrapWrapper();
        return (result != null
                && result.getInfo() != null
                && result.getInfo().getProfiles() != null
                && result.getInfo().getProfiles().size() > 0);
    }

    /**
     * Clears mCurrentDialog and mShouldShowDialog along with the dialog, so onResume does not show
     * it again.
     */
    @Override
    public void hideGenericProgressDialog() {
        betterRemoveDialog(1055);
        mCurrentDialog = null;
        mShouldShowDialog = false;
    }

    @Override
    public void hideProgress() {
        hideGenericProgressDialog();
    }

    /**
     * && binds tighter than ||, so the reset-password and two-factor fragments count only when
     * their isFromWechat() is true; the other three types count by type alone.
     */
    protected boolean isDoingWechatLogin() {
        BaseAuthFragment currentFragment = getCurrentFragment();
        return currentFragment instanceof WechatCreateWithMobileFragment
                || currentFragment instanceof LoginFragmentFromWechat
                || currentFragment instanceof RegistrationFragmentFromWechat
                || currentFragment instanceof ResetPasswordFragmentFullScreen && ((ResetPasswordFragmentFullScreen) currentFragment).isFromWechat()
                || currentFragment instanceof TwoFactorFragment && ((TwoFactorFragment) currentFragment).isFromWechat();
    }

    /**
     * Opens the web login page with the username form-encoded (for example "a b" becomes "a+b")
     * and a pre-encoded targetUrl of /ChangePassword.action?v1=true. Any exception, from encoding
     * or from starting the activity, is logged and yields false.
     */
    @Override
    public boolean launchResetPasswordWebActivity(String serviceHost, String username, int requestCode) {
        try {
            String urlString = serviceHost + "/Login.action?username="
                    + URLEncoder.encode(username, "UTF-8")
                    + "&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue";

            Uri testCmd = Uri.parse(urlString);
            Intent theIntent = WebActivity.createIntent(this, testCmd);
            startActivityForResult(theIntent, requestCode);
        } catch (Exception ex) {
            LOGGER.error("launchResetPasswordWebActivity()", ex);
            return false;
        }

        return true;
    }

    /**
     * A request needs a token payload, a wechat token or a yx token, or else a username together
     * with a password or bob token. Example: a username with neither password nor token is logged
     * and dropped.
     */
    @Override
    public void loginAction(EvernoteSession.LoginCredentials loginCredentials) {
        if (TextUtils.isEmpty(loginCredentials.tokenPayload)
                && TextUtils.isEmpty(loginCredentials.wechatAuthToken)
                && TextUtils.isEmpty(loginCredentials.yxAuthToken)
                && (TextUtils.isEmpty(loginCredentials.username)
                || (TextUtils.isEmpty(loginCredentials.password) && TextUtils.isEmpty(loginCredentials.bobAuthToken)))) {
            LOGGER.error("loginAction() called without proper params", null);
            return;
        }

        isYxSsoLogin = TextUtils.isEmpty(loginCredentials.yxAuthToken) ? false : true;
        isWxLogin = TextUtils.isEmpty(loginCredentials.wechatAuthToken) ? false : true;

        // The attempted credentials and the auto-retry flag are stored so onResume can resend them
        // while a login is still in progress.
        AppPreferences.loginAttemptedUser.set(loginCredentials.username);
        AppPreferences.loginAttemptedPass.set(loginCredentials.password);
        AppPreferences.loginAutoRetry.set(Boolean.TRUE);

        //try to see if we can reauth
        Intent loginIntent = null;
        BaseAccount existingAccount = null;

        // An existing account whose email or username matches is reauthenticated by user id
        // instead of logged in fresh; the first match wins.
        for (BaseAccount account : AppComponents.accountManager().getAccounts()) {
            if (TextUtils.equals(account.getInfo().getEmail(), loginCredentials.username)
                    || TextUtils.equals(account.getInfo().getUsername(), loginCredentials.username)) {
                existingAccount = account;
                break;
            }
        }

        if (null != existingAccount) {
            loginIntent = new Intent("com.obnevio.action.REAUTHENTICATE");
            loginIntent.putExtra("clear_prefs", false);
            loginIntent.putExtra("userid", existingAccount.getUserId());

        } else {
             loginIntent = new Intent("com.obnevio.action.LOG_IN");
            AppPreferences.reauthState.clear();
        }


        // Set the information
        loginCredentials.saveToIntent(loginIntent);
        loginIntent.putExtra("port", 0); // Use the default port
        EvernoteJobIntentService.enqueueWork(EvernoteService.class, loginIntent);

        showGenericProgressDialog();
        mLogin.setLoggingIn(true);
    }

    public void loginOpenId(String tokenPayload) {
        loginOpenId(tokenPayload, false);
    }

    /**
     * Shows progress dialog 981 and marks the logout in BootstrapManager before queueing LOG_OUT
     * for the active account; handleLogoutResult undoes both.
     */
    @Override
    public void logoutAction() {
        mCurrentDialog = 981;
        mShouldShowDialog = true;

        betterShowDialog(981);

        // Mark that we are logging out
        BootstrapManager.getInstance().setLoggingOut(true);
        Intent i = new Intent();
        i.setAction("com.obnevio.action.LOG_OUT");
        AppComponents.accountManager().putAccountExtra(i, AppComponents.accountManager().getActiveAccount());
        EvernoteJobIntentService.enqueueWork(EvernoteService.class, i);
    }

    /**
     * Request 1 with RESULT_OK cancels notifications 4 and 14, and 23999 refetches bootstrap info;
     * both then continue to the fragment, as does every unmatched code. Only the Smart Lock
     * resolution code returns early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    LOGGER.debug("onActivityResult()::came back from webview with successful password change", null);
                    Tracker.trackEventWithValue("internal_android_show", getGAName(), "/BckWVEnterPassword", 0L);
                    SystemServices.getNotificationManager(getApplicationContext()).cancel(4);
                    SystemServices.getNotificationManager(getApplicationContext()).cancel(14);
                }
                break;
            case 23999: {
                final Intent intentFork = new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO");
                EvernoteJobIntentService.enqueueWork(EvernoteService.class, intentFork);
                mBootstrapLoading = true;
                refreshToolbar();
                break;
            }
            case RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK:
                if (resultCode == RESULT_OK) {
                    // Credentials picked on the resolution screen log in with errors shown,
                    // because fromResolve is true.
                    onCredentialRetrieved((Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential"), true);
                }
                return;
            default:
                break;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> values) {
        LOGGER.debug("onAutofill(): " + values.size(), null);
        mAutofilledEmail = true;
    }

    @Override
    public void onConnected(Bundle bundle) {
        LOGGER.debug("Smart Lock: onConnected", null);
        loadCredentialsFromSmartLock();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LOGGER.debug("Connection to Smart Lock service failed.", null);
    }

    /**
     * A suspended Smart Lock connection is reconnected; reconnect failures are only logged.
     */
    @Override
    public void onConnectionSuspended(int i) {
        try {
            mSmartLockClient.reconnect();
        } catch (Exception e) {
            LOGGER.error("onConnectionSuspended() error reconnecting", e);
        }
    }

    /**
     * Order matters here: injection first, then the reauth and authenticator extras, the worker
     * thread, Smart Lock setup, init before initUI, and the signed-out notice before the bootstrap
     * fetch and the optional app-update screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ServiceLocator.INSTANCE.get(this, LandingCallback.class).inject(this);
        super.onCreate(savedInstanceState);

        // Decide if we need to reauthenticate.
        final Intent intent = getIntent();
        if (intent != null) {
            mReauth = intent.getBooleanExtra("reauth", false);
        }

        mAccountAuthenticatorResponse = AuthResponseHolder.getInstance();
        if (null != intent) {
            mAccountAuthenticatorResponse.setResponse(intent.getParcelableExtra("accountAuthenticatorResponse"));
        }

        // Tells the waiting account-authenticator caller that the request is being handled; finish
        // later sends the result.
        if (mAccountAuthenticatorResponse.hasResponse()) {
            mAccountAuthenticatorResponse.sendRequestContinued();
        }

        HandlerThread workerThread = new HandlerThread("landing-activity");
        workerThread.start();
        mWorkerHandler = new Handler(workerThread.getLooper());

        Window w = getWindow();
        if (w != null) {

            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            w.setFormat(PixelFormat.RGBA_8888);
        }

        // When this key is present, its value replaces the @State value, so a finished Smart Lock
        // attempt is not repeated after recreation.
        if (savedInstanceState != null) {
            mTriedSmartLock = savedInstanceState.getBoolean(STATE_TRIED_SMART_LOCK, mTriedSmartLock);
        }

    /*
     * Check if Smart Lock is available on this device and if we should try it
     */
        if (!mTriedSmartLock &&
                !AppPreferences.TestPreferences.disableSmartLock.get()) {
            if (mPlayServicesResolver.getAvailability().getSupported()) {
                LOGGER.debug("Didn't try smart lock yet ... connecting ...", null);
                // The worker thread only hops back to the UI thread. There the client is built
                // when the activity has not exited, is not finishing, and
                // ChinaNetworkUtil.isNonChinaUser() is true. Connecting leads to onConnected,
                // which requests credentials.
                mWorkerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.debug("found Google Account, connecting to Smart Lock API", null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!mbIsExited && !isFinishing() && ChinaNetworkUtil.isNonChinaUser()) {
                                    AuthCredentialsOptions.Builder builder = new AuthCredentialsOptions.Builder();
                                    builder.forceEnableSaveDialog();
                                    final AuthCredentialsOptions csso = new AuthCredentialsOptions(builder);

                                    mSmartLockClient = new GoogleApiClient.Builder(LandingActivity.this)
                                            .addConnectionCallbacks(LandingActivity.this)
                                            .addOnConnectionFailedListener(LandingActivity.this)
                                            .addApi(GoogleAuthConstants.CREDENTIALS_API, csso)
                                            .build();

                                    LOGGER.debug("mSmartLockClient.connect()", null);
                                    mSmartLockClient.connect();
                                }
                            }
                        });
                    }
                });
            } else {
                LOGGER.debug("Didn't try smart lock yet ... but doesn't have play services ... skipping", null);
            }
        }

        init(savedInstanceState);

        initUI(savedInstanceState);

        //show a dialog if the user has been signed out and hasn't been notified about it yet
        if (mReauth && savedInstanceState == null && AppComponents.accountManager() != null
                && AppComponents.accountManager().isLoggedIn() && !AppPreferences.notifiedUserForciblySignedOut.get()) {
            // The preference is set before the dialog, so the notice shows once per forced
            // sign-out. A "clientOutdated" failure message is cleared and gets dialog 3977 instead
            // of 1062.
            AppPreferences.notifiedUserForciblySignedOut.set(Boolean.TRUE);
            if ("clientOutdated".equalsIgnoreCase(getAccount().getInfo().getAuthFailureMsg())) {
                getAccount().getInfo().setAuthFailureMsg(null);
                betterShowDialog(3977);
            } else {
                betterShowDialog(1062);
            }
        }

        getBootstrapInfo();

        //show an activity for updating the app on older versions of android
        {
            // Example: nextInt(100) gives 0 to 99, and values below 20 show the screen, so about
            // one launch in five shows it; the test preference forces it.
            if (!AppComponents.features().isAutomationBuild() && !AppPreferences2.getBooleanValue("APP_UPDATE_REMINDER_SHOWN", false) && DisplayUtils.shouldShowAppUpdateReminder(this)) {
                boolean shouldShow;

                //the test preference skips the split-test
                if (AppPreferences.TestPreferences.forceAppUpdateDialog.get()) {
                    shouldShow = true;
                } else {
                    Random rand = new Random();
                    shouldShow = rand.nextInt(100) < 20;

                    String splitTestCat = "app_update_notification_v707";
                    if (shouldShow) {
                        Tracker.trackEvent("split_test", splitTestCat, "update_notification", null);
                    } else {
                        Tracker.trackEvent("split_test", splitTestCat, "no_notification", null);
                    }
                }

                if (shouldShow) {
                    Intent notifyUpdateActivity = new Intent(this, AppUpdateActivity.class);
                    startActivity(notifyUpdateActivity);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.onCreateDialog(id);
        }
        return null;
    }

    /**
     * fromResolve false means the credential came straight from the Smart Lock request, so a
     * failed login shows no error dialog.
     */
    protected void onCredentialRetrieved(Credential credential, boolean fromResolve) {

        LOGGER.debug("Credential Retrieved: " + credential.getId(), null);

        EvernoteSession.LoginCredentials loginCredentials = new EvernoteSession.LoginCredentials();
        loginCredentials.username = credential.getId();
        loginCredentials.password = credential.getPassword();
        mLoggingInFromSmartLockCredentials = true;

        mDontShowErrorsForLogin = !fromResolve;

        loginAction(loginCredentials);
    }

    /**
     * Releases what onCreate and login set up: both receivers (errors ignored), the Smart Lock
     * client and the worker looper. It also unpauses sync and asks SubAppRouter to clear its
     * pending URI after 5000 ms.
     */
    @Override
    protected void onDestroy() {
        LOGGER.debug("onDestroy()", null);
        cleanup();
        try {
            unregisterReceiver(mInviteThreadReceiver);
        } catch (Exception e) {
        }

        if (mSmartLockClient != null) {
            mSmartLockClient.disconnect();
        }

        if (mWorkerHandler != null) {
            mWorkerHandler.getLooper().quit();
        }

        if (SyncService.isPaused()) {
            SyncService.setPaused(false);
        }

        SubAppRouter.INSTANCE.clearPendingUriAfter(5000L);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOGGER.warn("onNewIntent - called; an intent tried to start another LandingActivity while we were already showing one", null);
    }

    @Override
    public void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    /**
     * Checks run in order, and the first two return early: a logout that finished while paused is
     * completed, and a blocked login disables Smart Lock. Then a remembered dialog is re-shown, an
     * interrupted login is resent or the progress dialog is hidden, SD-card dialogs are shown, a
     * deferred fragment is shown, and Smart Lock is allowed last.
     */
    @Override
    public void onResume() {
        LOGGER.debug("onResume()", null);
        super.onResume();
        mIsPaused = false;

        if (BootstrapManager.getInstance().isLoggingOut() &&
                !AppComponents.accountManager().isLoggedIn()) {
            handleLogoutResult(new Intent());
            mCanUseSmartLock = false;
            return;
        }

        if (BootstrapManager.getInstance().isLoginBlocked()) {
            mCanUseSmartLock = false;
            return;
        }

        if (mShouldShowDialog && mCurrentDialog != null) {
            mShouldShowDialog = false;
            betterShowDialog(mCurrentDialog);
        }

        if (!mLogin.isRegistering()
                && !mLogin.isResettingPassword()
                ) {

            // Check if need to login
            if (mLogin.isLoggingIn() && AppPreferences.loginAutoRetry.get()) {
                LOGGER.info("onResume() login continuing", null);
                EvernoteSession.LoginCredentials currentCredentials = new EvernoteSession.LoginCredentials();
                currentCredentials.username = AppPreferences.loginAttemptedUser.get();
                currentCredentials.password = AppPreferences.loginAttemptedPass.get();
                mCanUseSmartLock = false;
                loginAction(currentCredentials);
            } else {
                // The progress dialog stays only when bootstrap is loading during messaging
                // onboarding, or when a wechat login is loading. Example: mBootstrapLoading true
                // but isMessagingOnboarding false hides it.
                if (!mBootstrapLoading || !isMessagingOnboarding()) {
                    if (!mWechatLoginLoading) {
                        hideGenericProgressDialog();
                    }
                }
            }
            mWechatLoginLoading = false;
        }

        String sdState = DbMigrationHelper.getSdCardState(this);
        if (null != sdState) {
            if (sdState.equals(getString(R.string.checking_sdcard))) {
                LOGGER.debug("showing Dialog=" + 829, null);
                betterShowDialog(829);
            } else { // SD not ready
                LOGGER.debug("showing Dialog=" + 826, null);

                betterShowDialog(826);
            }
        }

        showFragment(mFragmentToShow);
        handleChinaDataRestriction();
        // Set last, so a Smart Lock request from onConnected can start only after a resume that
        // reached this point.
        mCanUseSmartLock = true;
    }

    @Override
    protected void onStop() {
        LOGGER.debug("onStop()", null);
        super.onStop();

        // The SD-card dialogs are removed when the screen stops; onResume shows them again if the
        // card state still calls for it.
        betterRemoveDialog(829);
        betterRemoveDialog(826);
    }

    /**
     * Queues REGISTER with everything the registration UI stored in preferences, marks registering
     * in BootstrapManager and shows progress. A pending Google payload turns it into an OpenID
     * registration and is consumed.
     */
    protected void register(String registerUrl) {

        String email = AppPreferences.regAttemptedEmail.get();
        String username = AppPreferences.regAttemptedUserId.get();
        String password = AppPreferences.regAttemptedPass.get();
        String mobileNumber = AppPreferences.regAttemptedMobile.get();
        String verifyCode = AppPreferences.regAttemptedOtp.get();
        boolean autoRegister = AppPreferences.regOneClick.get();

        mLogin.setRegistering(true);
        mLogin.setRegistrationDone(false);

        Intent registerIntent = new Intent("com.obnevio.action.REGISTER");
        registerIntent.putExtra("auto_register", autoRegister);
        registerIntent.putExtra("register_url", registerUrl);
        registerIntent.putExtra("email", email);
        registerIntent.putExtra("username", username);
        registerIntent.putExtra("password", password);
        registerIntent.putExtra("mobile_number", mobileNumber);
        registerIntent.putExtra("verify_code", verifyCode);

        String openIdPayload = mGoogleIdResult;
        if (openIdPayload != null) {
            registerIntent.putExtra("EXTRA_OPENID_PAYLOAD", openIdPayload);
            registerIntent.putExtra("EXTRA_OPENID_SERVICEPROVIDER", "GOOGLE");
            registerIntent.putExtra("EXTRA_OPENID_TERMS", true);
            registerIntent.putExtra("EXTRA_OPENID_REGISTER", true);
            registerIntent.putExtra("reauth", mReauth);
            mGoogleIdResult = null;
        }

        EvernoteJobIntentService.enqueueWork(EvernoteService.class, registerIntent);

        showGenericProgressDialog();
    }

    @Override
    public void requestRegistrationUrls() {
        Intent intent = new Intent("com.obnevio.action.GET_REGISTRATION_URLS");
        EvernoteJobIntentService.enqueueWork(EvernoteService.class, intent);
    }

    /**
     * Marks the reset as running, queues RESET_PASSWORD for the active account, and remembers
     * dialog 1651 so onResume re-shows it until handleResetPasswordResult removes it.
     */
    @Override
    public void resetPasswordAction(String username, String email) {
        mLogin.setResettingPassword(true);
        mLogin.setResetPasswordDone(false);

        Tracker.trackEventWithValue("internal_android_show", getGAName(), "/reset_password", 0L);

        // Reset the password
        Intent i = new Intent("com.obnevio.action.RESET_PASSWORD");
        i.putExtra("username", username);
        i.putExtra("email", email);
        AppComponents.accountManager().putAccountExtra(i, AppComponents.accountManager().getActiveAccount());
        EvernoteJobIntentService.enqueueWork(EvernoteService.class, i);

        // Show progress
        mCurrentDialog = 1651;
        mShouldShowDialog = true;

        betterShowDialog(1651);
    }

    /**
     * Starts the resolution screen when the status has one and its code is not 4; the outcome
     * arrives in onActivityResult with requestCode. Every other case, including a failed send,
     * ends without a login.
     */
    protected void resolveResult(Status status, int requestCode) {
        LOGGER.debug("Resolving: " + status, null);
        if (status.hasResolution()) {
            if (status.getStatusCode() != 4) {
                LOGGER.debug("STATUS: RESOLVING", null);
                try {
                    status.startResolutionForResult(this, requestCode);
                    return;
                } catch (IntentSender.SendIntentException exception) {
                    LOGGER.debug("STATUS: Failed to send resolution.", exception);
                    return;
                }
            }
        }
        LOGGER.debug("STATUS: FAIL", null);

    }

    /**
     * Set the result that is to be sent as the result of the request that caused this
     * Activity to be launched. If result is null or this method is never called then
     * the request will be canceled.
     *
     * @param result this is returned as the result of the AbstractAccountAuthenticator request
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
        mCurrentFragment = fragment;
        refreshToolbar();
    }

    @Override
    public boolean showErrorIfNoNetwork(int dialogId) {
        if (DisplayUtils.isNetworkUnreachable(this)) {
            LOGGER.debug("startAutoRegistration(): network unreachable, launching REGISTRATION_ERROR dialog", null);
            this.msDialogMessage = getString(R.string.network_is_unreachable);
            mCurrentDialog = dialogId;
            betterShowDialog(dialogId);
            return true;
        }
        return false;
    }

    @Override
    public boolean showFragment(String tag) {
        return showFragment(tag, null);
    }

    /**
     * Skips showing only when 1055 is both the remembered dialog and reported as showing, so
     * repeated calls do not stack dialogs.
     */
    @Override
    public void showGenericProgressDialog() {
        Integer currentDialogId = mCurrentDialog;

        boolean showing = currentDialogId != null && currentDialogId == 1055 && isDialogShowing(1055);
        if (!showing) {
            mCurrentDialog = 1055;
            mShouldShowDialog = true;
            betterShowDialog(1055);
        }
    }

    /**
     * Goes through showDialogIfPossible, which defers the dialog to onResume when the activity is
     * finishing.
     */
    public void showLoginError(String error) {
        this.msDialogMessage = error;
        LOGGER.debug("showLoginError(): showing LOGIN_ERROR dialog", null);
        showDialogIfPossible(977);
    }

    public void showProgress() {
        showGenericProgressDialog();
    }

    public void showRegisterError(String registerError) {
        this.msDialogMessage = registerError;

        LOGGER.debug("showRegisterError() launching REGISTRATION_ERROR dialog", null);

        showDialogIfPossible(1052);
    }

    public void startOpenIdAssociation(String email) {
        Bundle args = new Bundle();
        args.putString("KEY_EMAIL", email);
        showFragment(SSO_FRAGMENT_TAG_GOOGLE, args);
    }

    /**
     * Checks run in order: empty, shorter than 6, longer than 255, then the pattern; the first
     * failure sets the message. Example: a 5-character input fails the length check with N=6
     * before the pattern is tried. Any failure is written to msDialogMessage and to a current
     * RegistrationFragment.
     */
    public boolean validateEmail(String email) {

        boolean validation = true;

        String reEMAIL_REGEX = "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$";

        String defaultMsg = getString(R.string.cant_register);
        String errorMsg = defaultMsg;

        if (TextUtils.isEmpty(email)) {
            validation = false;
            errorMsg = getString(R.string.email_required);
        } else if (email.length() < 6) {
            validation = false;
            errorMsg = mPlurr.format(R.string.plural_email_too_short, "N", Integer.toString(6));
        } else if (email.length() > 255) {
            errorMsg = mPlurr.format(R.string.plural_email_too_long, "N", Integer.toString(255));
            validation = false;
        } else if (!androidx.appcompat.widget.a_2.matchesWhole(reEMAIL_REGEX, email)) {
            errorMsg = getString(R.string.invalid_email);
            validation = false;
        }

        if (!validation) {
            updateErrorDialogForEmailValidationFailure(errorMsg);
        }
        return validation;
    }

    /**
     * Queues LOG_IN_OPENID with the payload and the new-user flag; a pending mGoogleIdResult is
     * dropped because this payload is now in use.
     */
    public void loginOpenId(String tokenPayload, boolean isNewUser) {
        Intent loginIntent = new Intent("com.obnevio.action.LOG_IN_OPENID");
        loginIntent.putExtra("token_payload", tokenPayload);
        mGoogleIdResult = null;

        loginIntent.putExtra("port", 0); // Use the default port
        loginIntent.putExtra("newuser", isNewUser);

        EvernoteJobIntentService.enqueueWork(EvernoteService.class, loginIntent);

        showGenericProgressDialog();
        mLogin.setLoggingIn(true);
    }

    /**
     * A null tag does nothing and returns true. While paused, the tag is stored for onResume and
     * true is returned. SSO_FRAGMENT_TAG is added directly to the root view and committed allowing
     * state loss. The other known tags are shown as dialog fragments on the back stack. Unknown
     * tags return false without committing.
     */
    public boolean showFragment(@Nullable String tag, @Nullable Bundle args) {
        if (tag == null) {
            return true;
        }

        if (mIsPaused) {
            mFragmentToShow = tag;
            return true;
        }

        mFragmentToShow = null;

        BaseAuthFragment newFragment = null;

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        switch (tag) {
            case RESET_FRAGMENT_TAG:
                newFragment = new ResetPasswordFragmentFullScreen();
                ((ResetPasswordFragmentFullScreen) newFragment).setFromWechat(isDoingWechatLogin());
                break;
            case PASSWORD_HELP_FRAGMENT_TAG:
                newFragment = new PasswordHelpFragment();
                break;
            case MOBILE_RESET_VERIFY_TAG:
                newFragment = new MobileResetVerifyFragment();
                break;
            case TWO_FACTOR_FRAGMENT_TAG:
                newFragment = new TwoFactorFragment();
                ((TwoFactorFragment) newFragment).setFromWechat(isDoingWechatLogin());
                break;
            case CAPTCHA_FRAGMENT_TAG:
                newFragment = new CaptchaFragment();
                break;
            case SSO_FRAGMENT_TAG: {
                newFragment = new AskSSOFragment();
                newFragment.setAnimateTransitions(true);
                // Remove any current fragment.
                if ((mCurrentFragment != null) && mCurrentFragment.isDismissible()) {
                    LOGGER.debug("showFragment(): SSO_FRAGMENT_TAG:" + mCurrentFragment, null);
                    mCurrentFragment.dismiss();
                    mCurrentFragment = null;
                }
                // Any SSOLoginFragment is dismissed as well, so only the SSO prompt remains; a
                // dismissible current fragment was closed just above.
                Fragment fragment = mFragmentManager.findFragmentByTag(SSO_FRAGMENT_TAG_GOOGLE);
                if (fragment instanceof SSOLoginFragment) {
                    ((SSOLoginFragment) fragment).dismiss();
                }

                // The root container is brought to the front before the prompt is added into it.
                findViewById(R.id.root).bringToFront();
                ft.add(R.id.root, newFragment, tag);
                ft.addToBackStack(tag);
                ft.commitAllowingStateLoss();
                mInputManager.hideSoftInput(getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
            case SSO_FRAGMENT_TAG_GOOGLE:
                newFragment = new SSOLoginFragment();
                break;
        }

        if (null != newFragment) {
            if (args != null) {
                newFragment.setArguments(args);
            }

            ft.addToBackStack(tag);

            // The full-screen reset and SSO login fragments keep their own transition setting;
            // every other new fragment animates.
            if (!(newFragment instanceof ResetPasswordFragmentFullScreen) && !(newFragment instanceof SSOLoginFragment)) {
                newFragment.setAnimateTransitions(true);
            }
            newFragment.show(ft, tag);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Subclasses override this. Here it does nothing and never calls the callback, so in this
     * class the binding callback in handleLoginAfterWechatBinding does not run.
     */
    protected void bindAccountWithWechat(JsonCallback callback) {
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getGAName() {
        return "LandingActivity";
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Receives the logged-in account and whether Smart Lock credentials were used; called from
     * handleLoginAfterWechatBinding on success.
     */
    protected abstract void handleLoginSuccess(BaseAccount finalAccount, boolean fromSmartLockcredentials);

    /**
     * Called from onCreate right after init, so mFragmentManager and the receiver are already set
     * up.
     */
    protected abstract void initUI(Bundle savedInstanceState);

    /**
     * Subclasses return true to keep the progress dialog up in onResume while bootstrap info is
     * loading.
     */
    protected boolean isMessagingOnboarding() {
        return false;
    }

    protected void onActionBootstrapProfileSelectionChanged() {
    }

    protected void onWechatCodeReturned(String wechatCode) {
    }

    /**
     * Runs each broadcast through one chain of action checks. Service results go to the handle
     * methods, SD-card events show or remove dialogs 829 and 826, and the profile-change and
     * wechat-code actions go to the overridable hooks.
     */
    private class LandingActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.obnevio.action.GET_REGISTRATION_URLS_RESULT".equals(action)) {
                handleRegistrationUrlsResult(intent);
            } else if ("com.obnevio.action.REGISTER_RESULT".equals(action)) {
                handleRegistrationResult(intent);
            } else if ("com.obnevio.action.LOGIN_RESULT".equals(action)) {
                handleLoginResult(intent);
            } else if ("com.obnevio.action.LOGOUT_DONE.V2".equals(action)) {
                handleLogoutResult(intent);
            } else if ("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO_RESULT".equals(action)) {
                handleBootstrapResult(intent);
            } else if ("com.obnevio.action.RESET_PASSWORD_RESULT".equals(action)) {
                handleResetPasswordResult(intent);
            } else if ("com.obnevio.action.GET_CAPTCHA_RESULT".equals(action)) {
                handleCaptchaResult(intent);
            } else if (Intent.ACTION_UMS_CONNECTED.equals(action)) {
                betterShowDialog(829);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(action)) {
                betterRemoveDialog(829);
                betterRemoveDialog(826);
            } else if (DbMigrationHelper.isSdCardUnmounted(intent)) {
                betterRemoveDialog(829);
                betterShowDialog(826);
            } else if ("com.obnevio.action.INSTALL_REFERRER".equals(action)) {
                LOGGER.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast received", null);
            } else if ("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED".equals(action)) {
                onActionBootstrapProfileSelectionChanged();
            } else if ("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE".equals(action)) {
                String wechatCode = intent.getStringExtra("WECHAT_CODE");
                onWechatCodeReturned(wechatCode);
            }
        }
    }

    /** An error alert with one button; the runnable runs when it is pressed. */
    /** Posts work to the main thread (dialog and fragment changes requested from elsewhere). */
    protected final Handler mParentHandler = new Handler(android.os.Looper.getMainLooper());

    /** A spinner dialog with the message; cancelable when asked. */
    public Dialog buildProgressDialog(String message, boolean cancelable) {
        // Indeterminate spinner with no progress value; buildDialog uses it for the signing-out,
        // logging-in and please-wait dialogs.
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** The content view of the screen (for snackbars). */
    @Override
    public android.view.View getRootView() {
        return findViewById(android.R.id.content);
    }

    /** Whether the dialog with this id is the one currently shown. */
    protected boolean isDialogShowing(int id) {
        // Based only on the remembered dialog id, not on the dialog window; a finishing activity
        // reports false.
        Integer current = mCurrentDialog;
        return current != null && current == id && !isFinishing();
    }

    public Dialog buildErrorDialog(String title, String message, String positiveText, final Runnable onPositive,
                                   boolean cancelable) {
        // The click listener runs onPositive when one is given; the button dismisses the alert
        // either way.
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onPositive != null) {
                            onPositive.run();
                        }
                    }
                })
                .create();
    }

    /**
     * An error alert with one button; when {@code finishOnPositive} is set, pressing it also closes
     * this screen (used when an account is added from inside the app and the sign-in failed).
     */
    public Dialog buildErrorDialog(String title, String message, String positiveText, final boolean finishOnPositive) {
        // cancelable is always true here; finishOnPositive only decides whether OK also finishes
        // the activity.
        return buildErrorDialog(title, message, positiveText, new Runnable() {
            @Override
            public void run() {
                if (finishOnPositive) {
                    finish();
                }
            }
        }, true);
    }

    /** An error alert with a dismiss button and a second (neutral) action. */
    public Dialog buildErrorNeutralActionDialog(String title, String message, String positiveText, String neutralText,
                                                final Runnable onNeutral) {
        // The positive button only dismisses; the neutral button runs onNeutral when one is given.
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, null)
                .setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onNeutral != null) {
                            onNeutral.run();
                        }
                    }
                })
                .create();
    }

    /** Makes the button open the sign-in page. */
    public void bindSignInButton(android.view.View button, final int requestCode) {
        if (button == null) {
            return;
        }
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showLoginPage(true, true, false, false, true);
            }
        });
    }
}

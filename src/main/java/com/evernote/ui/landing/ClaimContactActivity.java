/*
 * Screen that links a chat invite's contact (email, phone or other) to the signed-in account,
 * fetching the invite details first when the flow type asks for it. onCreate reads the invite
 * token, service URL, invite info, registered email and flow type from the launching intent. With
 * several accounts it first opens an account picker and runs the flow from onActivityResult;
 * otherwise it calls runFlow directly. runFlow uses needsLinking to decide whether to show the
 * invite for confirmation or to link at once through linkContact. linkContact works on a
 * background thread, and work meant for the UI is posted back through the main-thread handler.
 * Completed and declined paths end in finishFlow, which may request a sync and records the
 * consumed token.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.ENActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AppComponents;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.RegistrationUtil;
import com.obnevio.evertask.R;
import errors.AlreadyLinkedException;
import logging.Logger2;
import app.auth.ContactType;

/**
 * Activity for linking a chat invite's contact to the current account.
 */
public class ClaimContactActivity extends ENActivity
        implements ViewTreeObserver.OnGlobalLayoutListener {

    protected static final Logger2 log = Logger2.forClass(ClaimContactActivity.class);

    /**
     * linkContact calls this with null on its worker thread after a successful link. The fetch
     * callback in runFlow casts its argument to MessageInviteInfo.
     */
    protected interface ResultCallback {
        void onResult(Object result);
    }

    public static final String INVITE_SERVICE_URL_EXTRA = "INVITE_SERVICE_URL_EXTRA";
    public static final String INVITE_TOKEN_EXTRA = "INVITE_TOKEN_EXTRA";
    public static final String MSG_INVITE_INFO_EXTRA = "MSG_INVITE_INFO_EXTRA";
    public static final String REGISTERED_EMAIL_EXTRA = "REGISTERED_EMAIL_EXTRA";
    public static final String FLOW_TYPE_EXTRA = "FLOW_TYPE_EXTRA";

    /**
     * Error codes put into ERROR_CODE_RESULT_EXTRA by setErrorResult. RESULT_CANCELLED (1) is this
     * class's code and is separate from the platform's Activity.RESULT_CANCELED, which is passed
     * as the result code.
     */
    protected static final int RESULT_INTERNAL_ERROR_RETRY = 4;
    protected static final int RESULT_CANCELLED = 1;
    protected static final int RESULT_NETWORK_ERROR = 2;
    protected static final int RESULT_ALREADY_LINKED = 3;
    public static final int RESULT_DISMISS_EXTERNAL = 5;

    protected static final int DIALOG_INCOMPATIBLE_SERVICE = 1;

    /**
     * Flow-type specifies what needs to be done in terms of fetching the invite and
     * linking it to the current account.
     */
    public static final int FLOW_TYPE_FETCH_INVITE_WITH_ACCOUNT = 0;
    /**
     * runFlow handles FETCH_ON_JOIN in its own case and the other two in a shared case.
     */
    public static final int FLOW_TYPE_SHOW_INVITE_FETCH_ON_JOIN = 1;
    public static final int FLOW_TYPE_SHOW_INVITE_FETCH_NOW = 2;
    public static final int FLOW_TYPE_SHOW_INVITE_NO_FETCH = 3;

    /**
     * Request code for the account picker; onActivityResult reruns the flow when it returns.
     */
    protected static final int RESULT_CODE_LINK_ACCOUNT = 101;

    private View rootView;
    private TextView chatSenderText;
    private TextView joinButton;
    private TextView signedInAsText;
    private TextView dontJoinButton;
    private TextView joinInText;
    private ImageView blueIcon;
    private View blueTop;
    private ProgressDialog progressDialog;
    private String serviceUrl;
    /**
     * Value 0 has no case in runFlow's switch, so it reaches the default branch.
     */
    private int flowType = FLOW_TYPE_FETCH_INVITE_WITH_ACCOUNT;

    /**
     * Read by the linking worker thread as well as the main thread.
     */
    protected volatile MessageInviteInfo inviteInfo;

    protected String inviteToken;
    /**
     * When this is empty, runFlow fills it from the logged-in account's email before any decision
     * is made.
     */
    protected String registeredEmail;
    /**
     * Bound to the main looper, so background callbacks can post UI work to it.
     */
    protected Handler handler;
    /**
     * Set in onDestroy; posted runnables check it and return early once the activity is gone.
     */
    protected boolean destroyed;

    private void runFlow() {

        // The email passed in the intent takes priority, and the account email is used only when
        // that is empty.
        if (TextUtils.isEmpty(registeredEmail) && getAccount().isLoggedIn()) {
            registeredEmail = getAccount().getAccountInfo().getEmail();
        }

        switch (flowType) {
            case FLOW_TYPE_SHOW_INVITE_FETCH_ON_JOIN: {

                // This case uses the invite info that came with the intent and does no fetch.
                trackInviteType(inviteInfo);

                if (needsLinking(registeredEmail, inviteInfo)) {
                    showInvite();
                } else {
                    // No confirmation is needed, so the contact is linked at once and the result
                    // is RESULT_OK on success.
                    linkContact(inviteToken, new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            setResult(RESULT_OK);
                            finishFlow();
                        }
                    });
                }
                break;
            }
            case FLOW_TYPE_SHOW_INVITE_FETCH_NOW:
            case FLOW_TYPE_SHOW_INVITE_NO_FETCH: {

                // The progress dialog stays up until one of the posted runnables replaces or
                // dismisses it.
                showProgress(getResources().getString(R.string.getting_invite_information), true);

                final ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(Object result) {

                        MessageInviteInfo info = (MessageInviteInfo) result;
                        // The callback runs off the main thread, so UI changes below are posted to
                        // handler rather than made directly.
                        trackInviteType(info);

                        if (needsLinking(registeredEmail, info)) {
                            // Show the invite; joining it links the contact to the account.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (destroyed) {
                                        return;
                                    }
                                    dismissProgress();
                                    showInvite();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (destroyed) {
                                        return;
                                    }
                                    // showProgress dismisses the fetch progress dialog before
                                    // showing the linking one.
                                    showProgress(getResources().getString(R.string.linking_invite_to_account), true);
                                    linkContact(inviteToken, new ResultCallback() {
                                        @Override
                                        public void onResult(Object result) {
                                            setResult(RESULT_OK);
                                            finishFlow();
                                        }
                                    });
                                }
                            });
                        }
                    }
                };

                // FetchInviteInfoThread receives this activity, the token and the callback.
                new FetchInviteInfoThread(this, inviteToken, callback).start();

                break;
            }
            default: {
                // Debug builds fail fast here; other builds finish with RESULT_OK and no link.
                if (AppComponents.features().isDebug()) {
                    throw new IllegalStateException("Invalid flow");
                }
                setResult(RESULT_OK);
                finishFlow();
            }
        }
    }

    protected boolean needsLinking(String selectedAccount, MessageInviteInfo inviteInfo) {

        // With no account email there is nothing to compare, so the code links without asking.
        if (TextUtils.isEmpty(selectedAccount)) {
            return false;
        }

        // if there is no invite info, pass it on to the linking task later
        boolean needsLinking = false;

        // For an email invite, confirmation is needed only when the address differs: account a@x
        // with invite contact a@x gives false and links directly, while b@x gives true and shows
        // the invite.
        if (inviteInfo != null && inviteInfo.mContactType == ContactType.EMAIL.getValue()) {
            needsLinking = !selectedAccount.equals(inviteInfo.mContactId);
        } else if (inviteInfo != null && inviteInfo.mContactType == ContactType.SMS.getValue()) {
            // Phone invites always need confirmation because no phone number is compared.
            needsLinking = true;
        }

        return needsLinking;
    }

    /**
     * Runs the linking to an account on a background thread.
     */
    protected void linkContact(final String inviteToken, final ResultCallback callback) {
        // Tracking uses the inviteInfo field, not the info passed to a fetch callback.
        trackAssociation(inviteInfo, true);
        Thread thread = new Thread() {
            public void run() {

                // If no one is logged in, the activity closes through finish, not finishFlow, so
                // no sync is requested and no token is recorded.
                if (!getAccount().isLoggedIn()) {
                    ToastUtils.showMessageWithGravity(R.string.please_log_in, Toast.LENGTH_SHORT, 0);
                    finish();
                    return;
                }
                try {
                    RegistrationUtil.linkInvite(getAccount().getAccountInfo().getUsername(), inviteToken);
                } catch (ThriftException thriftException) {
                    log.error("linkContactAsync", thriftException);

                    // A Thrift failure with no network reports RESULT_NETWORK_ERROR and closes
                    // without recording the token. With a network, it is treated as an internal
                    // error and still goes through finishFlow.
                    if (DisplayUtils.isNetworkUnavailable(Evernote.getAppContext())) {
                        setErrorResult(RESULT_CANCELED, RESULT_NETWORK_ERROR);
                        ToastUtils.showMessageWithGravity(R.string.error_network_claim_contact, Toast.LENGTH_SHORT, 0);
                        finish();
                    } else {
                        setErrorResult(RESULT_CANCELED, RESULT_INTERNAL_ERROR_RETRY);
                        ToastUtils.showMessageWithGravity(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
                        finishFlow();
                    }
                    return;
                } catch (AlreadyLinkedException e) {
                    log.error("linkContactAsync", e);
                    setErrorResult(RESULT_CANCELED, RESULT_ALREADY_LINKED);
                    ToastUtils.showMessageWithGravity(R.string.already_linked, Toast.LENGTH_SHORT, 0);
                    finishFlow();
                    return;
                } catch (Exception exception) {
                    log.error("linkContactAsync", exception);
                    setErrorResult(RESULT_CANCELED, RESULT_INTERNAL_ERROR_RETRY);
                    ToastUtils.showMessageWithGravity(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
                    finishFlow();
                    return;
                }

                // The callback runs only after a successful link.
                callback.onResult(null);
            }
        };
        thread.start();
    }

    protected void dismissProgress() {
        // Safe to call when no dialog was ever created or it is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void finishFlow() {
        // The token is copied first, so the value stored below is the one held when the flow
        // ended.
        final String consumedToken = inviteToken;
        // FETCH_NOW also opens the task home screen before syncing; NO_FETCH only requests a sync;
        // other flow types do neither.
        if (flowType == FLOW_TYPE_SHOW_INVITE_FETCH_NOW) {
            Intent dummyIntent = new Intent("com.obnevio.action.DUMMY_ACTION");
            dummyIntent.setClass(this, TaskHomeActivity.class);
            startActivity(dummyIntent);
            SyncService.requestSync(Evernote.getAppContext(), null, "ClaimContactActivity -- syncing to get new messages");
        } else if (flowType == FLOW_TYPE_SHOW_INVITE_NO_FETCH) {
            SyncService.requestSync(Evernote.getAppContext(), null, "ClaimContactActivity -- syncing to get new messages");
        }
        finish();
        // The consumed token is written with apply, which stores it asynchronously after finish
        // has been called.
        AppPreferences2.getAppPreferences(Evernote.getAppContext())
                .edit()
                .putString("CONSUMED_INVITE_TOKEN", consumedToken)
                .apply();
    }

    protected void setErrorResult(int normalResult, int errorMessageResult) {
        Intent intent = new Intent();
        // Only a cancelled result carries the error-code extra; any other result code is set
        // without data.
        if (normalResult == RESULT_CANCELED) {
            intent.putExtra("ERROR_CODE_RESULT_EXTRA", errorMessageResult);
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(normalResult);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CODE_LINK_ACCOUNT: {
                // A different account chosen in the picker is activated and becomes this
                // activity's account before the flow runs.
                if (data != null && AppComponents.accountManager().isAccountExtraDifferent(data, getAccount())) {
                    BaseAccount account = AppComponents.accountManager().getAccountFromIntent(data);
                    AppComponents.accountManager().activateAccount(account);
                    setAccount(account, false);
                }
                // The root is hidden while runFlow decides what to show. The flow runs whatever
                // resultCode the picker returned.
                rootView.setVisibility(View.INVISIBLE);
                runFlow();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything that posts to it, including the picker branch below.
        handler = new Handler(getMainLooper());

        inviteToken = getIntent().getStringExtra(INVITE_TOKEN_EXTRA);
        serviceUrl = getIntent().getStringExtra(INVITE_SERVICE_URL_EXTRA);
        inviteInfo = getIntent().getParcelableExtra(MSG_INVITE_INFO_EXTRA);
        registeredEmail = getIntent().getStringExtra(REGISTERED_EMAIL_EXTRA);

        // getLayoutId and initHook are overridable, so a subclass can swap the layout and add
        // setup after the views are found.
        setContentView(getLayoutId());

        rootView = findViewById(R.id.root);
        chatSenderText = (TextView) findViewById(R.id.dude_sent_you_a_chat_at_contact);
        joinButton = (TextView) findViewById(R.id.join_the_chat_button);
        signedInAsText = (TextView) findViewById(R.id.you_signed_in_as);
        dontJoinButton = (TextView) findViewById(R.id.dont_join_button);
        joinInText = (TextView) findViewById(R.id.join_in_to_tv);
        blueIcon = (ImageView) findViewById(R.id.blue_icon);
        blueTop = findViewById(R.id.blue_top);

        SvgBitmapUtil.setSvgImageToViewSize(
                blueIcon,
                R.raw.ic_workchat_linkid_agf, this);

        initHook();
        // At this point the root usually has no height yet, so the display height is used;
        // onGlobalLayout repeats the check once the root is measured.
        setupLayoutBasedOnScreenSize();

        // A missing extra selects flow type 0.
        flowType = getIntent().getIntExtra(FLOW_TYPE_EXTRA, FLOW_TYPE_FETCH_INVITE_WITH_ACCOUNT);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        if (AppComponents.accountManager().hasMultipleAccounts()) {
            // Posting delays the picker launch until onCreate has returned; the runnable does
            // nothing if the activity has already been destroyed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }

                    dismissProgress();
                    rootView.setVisibility(View.VISIBLE);

                    // The join buttons are hidden while the picker is open, and showInvite makes
                    // them visible again.
                    joinButton.setVisibility(View.INVISIBLE);
                    dontJoinButton.setVisibility(View.INVISIBLE);

                    AccountPickerActivity.IntentBuilder builder = new AccountPickerActivity.IntentBuilder();

                    builder.setAccount(getAccount());
                    Intent i = builder.getIntent2();
                    i.putExtra("EXTRA_SHOW_MODE", 3);

                    startActivityForResult(i, RESULT_CODE_LINK_ACCOUNT);
                }
            });
        } else {
            runFlow();
        }
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId) {
        if (dialogId == DIALOG_INCOMPATIBLE_SERVICE) {
            String dialogMessage;
            // A service URL containing either substring uses the regional service name in the
            // message; any other URL, including null, uses the international name.
            if ((serviceUrl != null) && (serviceUrl.contains("obnevio") || serviceUrl.contains("china"))) {
                String evernoteChinese = getResources().getString(R.string.yxbj_chinese_service);
                dialogMessage = getResources().getString(R.string.cant_display_chat_body,
                        evernoteChinese, serviceUrl);
            } else {
                String evernoteInternational = getResources().getString(R.string.evernote_international);
                dialogMessage = getResources().getString(R.string.cant_display_chat_body,
                        evernoteInternational, serviceUrl);
            }
            return new AlertDialog.Builder(this).setTitle(R.string.cant_display_chat).setMessage(dialogMessage)
                    .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming and cancelling both end with RESULT_DISMISS_EXTERNAL and
                            // go through finishFlow.
                            removeDialog(DIALOG_INCOMPATIBLE_SERVICE);
                            setErrorResult(RESULT_CANCELED, RESULT_DISMISS_EXTERNAL);
                            finishFlow();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setErrorResult(RESULT_CANCELED, RESULT_DISMISS_EXTERNAL);
                            finishFlow();
                        }
                    }).create();
        }

        return null;
    }

    @Override
    public void finish() {
        // Passing 0 for both animations removes the default close transition on every finish.
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the progress dialog here keeps it from outliving the activity. Setting
        // destroyed makes any runnables still queued on handler skip their work.
        dismissProgress();
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        destroyed = true;
    }

    @Override
    public void onGlobalLayout() {
        setupLayoutBasedOnScreenSize();
    }

    private void setupLayoutBasedOnScreenSize() {
        int screenHeightPx = 0;
        if (rootView != null && rootView.getHeight() > 0) {
            // Uses the measured root height in dp plus 24. For example, if pxToDp returns 400, the
            // total is 424, which is at most 440, so the blue top is hidden.
            screenHeightPx = DisplayUtils.pxToDp(rootView.getHeight()) + 24;
            //plus 24 padding
        } else {
            screenHeightPx = DisplayUtils.pxToDp(DisplayUtils.getDisplayMetrics().heightPixels);
        }
        // Heights of 440 dp or less hide the blue header to leave room for the invite content.
        if (screenHeightPx <= 440) {
            blueTop.setVisibility(View.GONE);
        } else {
            blueTop.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the invite details and the join / don't join buttons.
     */
    protected void showInvite() {

        // Invite info may be null, for example when none was passed in the intent, and the
        // activity then closes with a generic error.
        if (inviteInfo == null) {
            ToastUtils.showMessageWithGravity(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
            finish();
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.VISIBLE);
        dontJoinButton.setVisibility(View.VISIBLE);

        // Email and SMS invites show the contact id next to the sender's name. LinkedIn and
        // unknown types show only the name.
        if (inviteInfo.mContactType == ContactType.EMAIL.getValue()) {
            chatSenderText.setText(getResources().getString(R.string.sent_you_a_chat_at_contact, inviteInfo.mName, inviteInfo.mContactId));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_email));
        } else if (inviteInfo.mContactType == ContactType.LINKEDIN.getValue()) {
            chatSenderText.setText(getResources().getString(R.string.sent_you_a_chat, inviteInfo.mName));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_linked_in));
        } else if (inviteInfo.mContactType == ContactType.SMS.getValue()) {
            chatSenderText.setText(getResources().getString(R.string.sent_you_a_chat_at_contact, inviteInfo.mName, inviteInfo.mContactId));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_number));
        } else {
            chatSenderText.setText(getResources().getString(R.string.sent_you_a_chat, inviteInfo.mName));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_generic));
        }

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is set before linking starts, so a failed link replaces it with an
                // error result.
                setResult(RESULT_OK);
                showProgress(getResources().getString(R.string.linking_invite_to_account), true);
                linkContact(inviteToken, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        dismissProgress();
                        finishFlow();
                        // Called after finishFlow, this fade replaces the no-animation transition
                        // that finish set.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        });

        signedInAsText.setText(getResources().getString(R.string.claim_signed_in_as, registeredEmail));
        // The existing paint flags are kept, and the underline flag is added to them.
        dontJoinButton.setPaintFlags(dontJoinButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        dontJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining records a cancel event and returns RESULT_CANCELLED in the error
                // extra.
                trackAssociation(inviteInfo, false);
                setErrorResult(RESULT_CANCELED, RESULT_CANCELLED);
                finishFlow();
            }
        });
    }

    protected void showProgress(String message, boolean cancelable) {
        // Any earlier dialog is dismissed first, because progressDialog holds only the latest one.
        dismissProgress();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(new ClaimContactCancelListener(this));
        progressDialog.show();
    }

    protected int getLayoutId() {
        return R.layout.claim_contact;
    }

    protected void initHook() {

    }

    protected void trackInviteType(MessageInviteInfo info) {
        // Only email and phone invites are tracked; other types and null are ignored.
        if (info != null && info.mContactType == ContactType.EMAIL.getValue()) {
            Tracker.trackPage("/associate_email");
        } else if (info != null && info.mContactType == ContactType.SMS.getValue()) {
            Tracker.trackPage("/associate_phone");
        }
    }

    protected void trackAssociation(MessageInviteInfo info, boolean associate) {
        String action;
        if (associate) {
            action = "associate";
        } else {
            action = "cancel";
        }

        // The event name depends on the contact type, the action is associate or cancel, and the
        // value is always 0.
        if (info != null && info.mContactType == ContactType.EMAIL.getValue()) {
            Tracker.trackEvent("workChat", "associate_email", action, 0L);
        } else if (info != null && info.mContactType == ContactType.SMS.getValue()) {
            Tracker.trackEvent("workChat", "associate_phone", action, 0L);
        }
    }
}

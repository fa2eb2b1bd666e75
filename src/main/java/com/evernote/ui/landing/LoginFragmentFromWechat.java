/*
 * Login screen used in a WeChat binding flow, built on LoginFragmentV7 with its own layout and two
 * extra dialogs. signIn first asks WechatLoginPresenter for login info: a 404 code shows a failure
 * dialog, and any other result calls loginToConnect, which tracks the event and runs the parent's
 * sign-in. The expired-auth dialog's OK button also leads to loginToConnect. initViews runs after
 * the parent binds the views, wiring the create-account link and resetting the message and
 * password fields.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.JsonCallback;
import com.obnevio.evertask.wxapi.WechatLoginPresenter;
import com.obnevio.login.LoginUtil;

import org.json.JSONObject;

public class LoginFragmentFromWechat extends LoginFragmentV7 {

    /**
     * Dialog ids handled in buildDialog here; any other id falls through to the parent's dialogs.
     */
    public static final int DIALOG_WECHAT_AUTH_EXPIRE = 988;
    public static final int DIALOG_WECHAT_NOT_FOUND = 990;

    @Override
    public void bindViews(ViewGroup container) {
        super.bindViews(container);
        initViews();
    }

    @Override
    public void requestPasswordReset() {
        // Records a tracking event for this flow before the inherited reset request.
        Tracker.trackEvent("account_login", "wechat_login", "forgot_password", null);
        super.requestPasswordReset();
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        if (dialogId == DIALOG_WECHAT_AUTH_EXPIRE) {
            return new ENAlertDialogBuilder(activity)
                    .setTitle(R.string.wechat_auth_expire_title)
                    .setMessage(R.string.wechat_auth_expire_desc)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming goes straight to the parent's sign-in without fetching
                            // WeChat info again.
                            loginToConnect();
                        }
                    })
                    .setCancelable(true)
                    .create();
        } else if (dialogId == DIALOG_WECHAT_NOT_FOUND) {
            return new ENAlertDialogBuilder(activity)
                    .setTitle(R.string.wechat_username_invalid_title)
                    .setMessage(R.string.wechat_username_invalid_desc)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only dismisses the dialog; the user stays on the login form.
                            activity.betterRemoveDialog(dialogId);
                        }
                    })
                    .setCancelable(true)
                    .create();
        }

        return super.buildDialog(dialogId);
    }

    @Override
    public void signIn() {
        Tracker.trackEvent("account_login", "wechat_login", "create_account_directly", null);

        WechatLoginPresenter presenter = new WechatLoginPresenter(null);
        presenter.fetchLoginInfo(new JsonCallback() {
            @Override
            public void onResult(JSONObject jsonObject) {
                // Only an explicit code of 404 counts as failure; optInt returns 0 when the key is
                // absent, so a response without a code proceeds to loginToConnect.
                if (jsonObject.optInt("code") == 404) {
                    LoginUtil.showOperationFailDialogLanding(activity);
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                } else {
                    loginToConnect();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so its fields, across activity recreation such as
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Removes any click listener the parent set on the username field.
        mEditTextUserName.setOnClickListener(null);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, the host is told this is its current fragment and hides its header;
        // the null check skips this while activity is not yet set.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).hideHeaderSection();
        }
    }

    @Override
    public int getLayoutResId() {
     return R.layout.landing_login_fragment_wechat_binding;
    }

    /**
     * Empty so the parent's calls to refresh the login message, on view creation and on bootstrap
     * info, change nothing on this screen.
     */
    @Override
    public void updateLoginMessage() {

    }

    protected void loginToConnect() {
        Tracker.trackEvent("account_login", "wechat_login", "login_to_connect", null);
        int extraOpenId = WechatLoginPresenter.DEFAULT_STATUS;
        // Calls the parent's signIn directly, skipping this class's WeChat check, so it cannot
        // loop back into fetchLoginInfo.
        super.signIn();
    }

    public void initViews() {
        // Tapping create account switches the host to the WeChat mobile sign-up page and records
        // the switch.
        View createAccountView = mContentView.findViewById(R.id.create_account_view);
        createAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) activity).showWechatCreateWithMobilePage();
                Tracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page", null);
            }
        });

        // Runs from bindViews after the parent bound the views, so mEditTextUserName and mContentView are
        // set.
        mEditTextUserName.requestFocus();
        // The message and password views are null-checked before use; the password is cleared each
        // time the views are bound.
        if (mLoginMessage != null) {
            mLoginMessage.setVisibility(View.GONE);
        }
        if (mEditTextPassword != null) {
            mEditTextPassword.setText("");
        }
    }
}

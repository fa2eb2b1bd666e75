/*
 * Registration screen reached from WeChat sign-in that reuses the parent registration fragment
 * with its own layout, email hint and login-page routes. Submitting first fetches WeChat login
 * info: a result code of 404 shows dialog 1064, whose OK button goes on to email sign-up, and any
 * other result goes on to it directly. Email sign-up logs a tracker event and then runs the
 * parent's submit2. An invalid email starts an identity lookup, and a PASSWORD status shows dialog
 * 1053, which offers to log in and bind WeChat instead.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.JsonCallback;
import com.obnevio.evertask.wxapi.WechatLoginPresenter;

import app.login.IdentityCallback;
import app.login.IdentityLookup;
import identity.EmailCheckResult;
import identity.LoginStatus;

import org.json.JSONObject;

public class RegistrationFragmentFromWechat extends RegistrationFragment {

    @Override
    protected void showLoginPage() {
        ((LandingActivity) activity).showLoginPage(false, true, false, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Clears any click listener on the email field so that it acts as a plain text input here.
        emailField.setOnClickListener(null);
        // Starts with an empty password field whatever the parent filled in.
        passwordField.setText("");
        return view;
    }

    @Override
    protected void handleInvalidEmail(String email, LandingListener listener) {
        new IdentityLookup().lookupIdentity(email, new IdentityCallback() {
            @Override
            public void onIdentityResult(EmailCheckResult emailCheckResult) {
                // Only the PASSWORD status leads to the existing-account dialog; every other
                // status is reported as an emailValidation registration error.
                if (emailCheckResult.getLoginStatus().equals(LoginStatus.PASSWORD)) {
                    showBetterDialog(RegistrationFragmentFromWechat.this, 1053);
                } else {
                    showRegistrationError(null, "emailValidation");
                }
            }
        });
    }

    @Override
    public String getEmail() {
        return emailField == null ? "" : emailField.getText().toString().trim();
    }

    protected void signUpWithEmail() {
        Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_email", null);
        int signUpType = WechatLoginPresenter.DEFAULT_STATUS;
        // Calls the parent's submit2 on purpose: the override in this class would fetch WeChat
        // login info again and could loop back here through dialog 1064.
        super.submit2();
    }

    @Override
    public void bindViews(ViewGroup rootView) {
        super.bindViews(rootView);
        emailField.setHint(R.string.wechat_input_email_hint);
        // Goes to the same login page as the positive button of dialog 1053, except that the third
        // flag is false here.
        rootView.findViewById(R.id.landing_bind_exist_account_button).setOnClickListener(view -> {
                ((LandingActivityV7) activity).showLoginPage(false, false, false, true, false);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.landing_registration_fragment_from_wechat;
    }


    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 1053:
                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            ((LandingActivityV7) activity).showLoginPage(false, false, true, true, false);
                            })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            case 1064:
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            // After an expired WeChat session, OK still lets the user register
                            // with email.
                            signUpWithEmail();
                         })
                        .setCancelable(true)
                        .create();
            default:
                // Any other dialog id gives no dialog.
                return null;

        }
    }

    @Override
    public void updateRegisterMessage() {
        super.updateRegisterMessage();
        // The parent sets up the message first, and this view is then hidden; the null check
        // covers a view that was never bound.
        if (yxRegisterMsgView != null) {
            yxRegisterMsgView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When this fragment become visible to user, set the currentFragment in LandingActivity
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).hideHeaderSection();
        }

    }

    @Override
    protected void submit2() {
        WechatLoginPresenter presenter = new WechatLoginPresenter(null);
        presenter.fetchLoginInfo(new JsonCallback() {
            @Override
            public void onResult(JSONObject rst) {
                // optInt gives 0 when "code" is missing, so a reply without a code goes straight
                // on to email sign-up.
                if (rst.optInt("code") == 404) {
                    activity.betterShowDialog(1064);
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                } else {
                    signUpWithEmail();
                }
            }
        });

    }
}

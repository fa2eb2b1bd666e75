/*
 * Final step of the account-deletion flow, with its layout built in code. The button starts
 * VerifyBindedPhoneActivity for a result. onActivityResult takes the one-time code from the
 * returned ExpungeUserParams, keeps it for getVerifyCode() and calls presenter.expungeAccount().
 * The presenter is made in onCreate with this fragment as its ThirdPartyView. The two binding
 * setters update their rows once the views exist. buildDialog turns the outcome ids into alerts:
 * dialog 7 enqueues a sign-out and, on OK, closes the activity with RESULT_OK, while dialog 8 only
 * dismisses.
 */
package com.evernote.ui.dralalio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.dralalio.activity.VerifyBindedPhoneActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import app.dralalio.ThirdPartyAccountPresenter;
import contract.ThirdPartyView;
import identity.ExpungeUserParams;

/**
 * The last step of deleting the account: shows the account's WeChat and Apple bindings, takes
 * the verification code (the bound-phone check's) and asks the service to delete the account.
 * Dialog 7 reports success (and signs out, closing the flow), dialog 8 a failure.
 */
public class VerifyUserInfoFragment extends EvernoteFragment implements ThirdPartyView {

    /**
     * Created in onCreate, so it exists before onCreateView and before any result reaches
     * onActivityResult.
     */
    private ThirdPartyAccountPresenter presenter;
    /** The code of the bound-phone check. */
    private String verifyCode;
    private TextView weixinBindingView;
    private TextView appleBindingView;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.expunge_user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireContext() throws unless the fragment is attached, which holds inside onCreate.
        presenter = new ThirdPartyAccountPresenter(requireContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = DisplayUtils.dpToPx(16f);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView info = new TextView(requireContext());
        info.setText(R.string.expunge_user_account_info_confirm);
        root.addView(info);

        weixinBindingView = new TextView(requireContext());
        root.addView(weixinBindingView);
        appleBindingView = new TextView(requireContext());
        root.addView(appleBindingView);
        // Both rows start with the "-" placeholder; until these views exist, the setters do
        // nothing because the fields are still null.
        setWeixinBinding(null);
        setAppleBinding(null);

        Button confirm = new Button(requireContext());
        confirm.setText(R.string.expunge_user);
        // the code comes from the bound-phone check, which hands it back as its result
        confirm.setOnClickListener(v -> startActivityForResult(
                new Intent(mActivity, VerifyBindedPhoneActivity.class), VerifyBindedPhoneActivity.REQUEST_CODE));
        root.addView(confirm);
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled check, or one that returns no data, yields null here, and the result then
        // goes to the superclass.
        ExpungeUserParams checked = resultCode == Activity.RESULT_OK && data != null
                ? (ExpungeUserParams) data.getSerializableExtra("one_time_password_param_extra") : null;
        // All three conditions must hold: the request code must match, the extra must be present
        // and it must carry an OTP parameter; anything else is left to the base fragment.
        if (requestCode == VerifyBindedPhoneActivity.REQUEST_CODE && checked != null && checked.getOtpParam() != null) {
            // The code is stored before expungeAccount() runs, so getVerifyCode() already returns
            // it during that call.
            verifyCode = checked.getOtpParam().getCode();
            presenter.expungeAccount();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public String getVerifyCode() {
        // Never returns null: before a check has completed, it gives an empty string.
        return verifyCode == null ? "" : verifyCode;
    }

    /** Shows the bound WeChat account, or that none is bound (null). */
    public void setWeixinBinding(String value) {
        if (weixinBindingView != null) {
            // TextUtils.isEmpty treats null and "" alike, so both show "-".
            weixinBindingView.setText("WeChat: " + (TextUtils.isEmpty(value) ? "-" : value));
        }
    }

    /** Shows the bound Apple account, or that none is bound (null). */
    public void setAppleBinding(String value) {
        if (appleBindingView != null) {
            appleBindingView.setText("Apple: " + (TextUtils.isEmpty(value) ? "-" : value));
        }
    }

    @Override
    public Dialog buildDialog(final int dialogId, int messageId) {
        // The sign-out is enqueued while dialog 7 is being built, before the user taps OK.
        if (dialogId == 7) {
            // the account is gone: sign the program out of it
            Intent logOut = new Intent("com.obnevio.action.LOG_OUT");
            // The account extra tells the service which account to sign out: the one this fragment
            // works for.
            AppComponents.accountManager().addAccountExtraToIntent(logOut, getAccount());
            EvernoteJobIntentService.enqueueWork(EvernoteService.class, logOut);
        }
        if (dialogId == 7 || dialogId == 8) {
            // A messageId of zero or less falls back to the generic failure text, for dialog 7 as
            // well as dialog 8.
            return new ENAlertDialogBuilder(mActivity)
                    .setMessage(messageId > 0 ? messageId : R.string.expunge_user_failed)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // The dialog is removed first; only for dialog 7 is the activity then
                        // finished.
                        betterRemoveDialog(dialogId);
                        if (dialogId == 7 && mActivity != null) {
                            // RESULT_OK tells the screen that launched this activity that the
                            // deletion went through.
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        }
                    })
                    .create();
        }
        // All other dialog ids are built by the base fragment.
        return super.buildDialog(dialogId, messageId);
    }
}

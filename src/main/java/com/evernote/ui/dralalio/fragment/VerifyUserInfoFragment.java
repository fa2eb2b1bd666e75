package com.evernote.ui.dralalio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.evertask.R;

import app.dralalio.ThirdPartyAccountPresenter;
import contract.ThirdPartyView;

/**
 * The last step of deleting the account: shows the account's WeChat and Apple bindings, takes
 * the verification code and asks the service to delete the account. Dialog 7 reports success
 * (and closes the flow), dialog 8 a failure.
 */
public class VerifyUserInfoFragment extends EvernoteFragment implements ThirdPartyView {

    private ThirdPartyAccountPresenter presenter;
    private EditText verifyCodeInput;
    private TextView weixinBindingView;
    private TextView appleBindingView;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.expunge_user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        setWeixinBinding(null);
        setAppleBinding(null);

        verifyCodeInput = new EditText(requireContext());
        verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(verifyCodeInput);

        Button confirm = new Button(requireContext());
        confirm.setText(R.string.expunge_user);
        confirm.setOnClickListener(v -> {
            if (TextUtils.isEmpty(getVerifyCode())) {
                verifyCodeInput.requestFocus();
                return;
            }
            presenter.expungeAccount();
        });
        root.addView(confirm);
        return root;
    }

    public String getVerifyCode() {
        return verifyCodeInput == null ? "" : verifyCodeInput.getText().toString().trim();
    }

    /** Shows the bound WeChat account, or that none is bound (null). */
    public void setWeixinBinding(String value) {
        if (weixinBindingView != null) {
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
        if (dialogId == 7 || dialogId == 8) {
            return new ENAlertDialogBuilder(mActivity)
                    .setMessage(messageId > 0 ? messageId : R.string.expunge_user_failed)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        betterRemoveDialog(dialogId);
                        if (dialogId == 7 && mActivity != null) {
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                        }
                    })
                    .create();
        }
        return super.buildDialog(dialogId, messageId);
    }
}

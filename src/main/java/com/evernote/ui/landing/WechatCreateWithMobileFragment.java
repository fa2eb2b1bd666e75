package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evernote.ui.StateFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.WechatLoginPresenter;

import app.login.LandingView;

/**
 * Landing page 3: after signing in with WeChat without an account, the user gives a mobile
 * number; the presenter checks it and, when it is free, the mobile sign-up page (2) takes over
 * with that number.
 */
public class WechatCreateWithMobileFragment extends BaseAuthFragment<LandingActivityV7> implements LandingView {

    private WechatLoginPresenter presenter;
    private EditText mobileInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WechatLoginPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = DisplayUtils.dpToPx(24f);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        mobileInput = new EditText(inflater.getContext());
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        root.addView(mobileInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button next = new Button(inflater.getContext());
        next.setText(R.string.next);
        next.setOnClickListener(v -> {
            String mobile = getMobileNumber();
            if (TextUtils.isEmpty(mobile)) {
                mobileInput.requestFocus();
                return;
            }
            presenter.checkPhoneAccount(mobile, requireContext());
        });
        root.addView(next);
        return root;
    }

    public String getMobileNumber() {
        return mobileInput == null ? "" : mobileInput.getText().toString().trim();
    }

    public void clearInputs() {
        if (mobileInput != null) {
            mobileInput.setText("");
        }
    }

    /** The screen that shows this page's errors and dialogs. */
    public LandingActivityV7 getLandingView() {
        return getHostActivity();
    }

    /** The number is free: the mobile sign-up page continues with it. */
    public void submitMobile() {
        LandingActivityV7 host = getHostActivity();
        if (host == null) {
            return;
        }
        StateFragment stateFragment = host.getStateFragment();
        stateFragment.setCurrentPage(2);
        Object page = stateFragment.getPageFragment(2);
        if (page instanceof MobileCreateFragment) {
            MobileCreateFragment mobileCreate = (MobileCreateFragment) page;
            mobileCreate.setMobileNumber(getMobileNumber());
            mobileCreate.focusCaptchaInput();
        }
    }

    @Override
    public int getDialogId() {
        return 3700;
    }

    // ---- LandingView: the WeChat login presenter (a countdown presenter) reports to this page

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public LandingActivity getLandingActivity() {
        return getHostActivity();
    }

    @Override
    public void hideGenericProgressDialog2() {
        LandingActivityV7 host = getHostActivity();
        if (host != null) {
            host.hideGenericProgressDialog();
        }
    }

    /** This page sends no code itself (the mobile sign-up page does), so it shows no countdown. */
    @Override
    public void onCountdownFinished() {
    }

    @Override
    public void showCountdown(int seconds) {
    }
}

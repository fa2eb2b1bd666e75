/*
 * Shows a dialog for a user who did not receive a one-time code, with buttons for a voice code,
 * email sign-up and closing. Each button's listener is built with this fragment. The caller
 * creates the fragment with newInstance, which stores the mobile number in the arguments. The
 * caller may also call setListener and setFromWechat before showing it. The WeChat flag survives
 * recreation through onSaveInstanceState and is read back in onCreateDialog. When the flag is set,
 * the email sign-up button and one description line are hidden.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteDialogFragment;
import com.obnevio.evertask.R;

import app.login.LandingView;

public class NotGetOTPFragment<T extends LandingView> extends EvernoteDialogFragment {

    /**
     * Set only through setListener; nothing in this class reads it.
     */
    T listener;
    private boolean fromWechat;

    public static NotGetOTPFragment newInstance(String mobile) {
        NotGetOTPFragment fragment = new NotGetOTPFragment<>();
        Bundle args = new Bundle();
        args.putString("MOBILE_KEY", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(T loginView) {
        this.listener = loginView;
    }

    public void setFromWechat(boolean fromWechat){
        this.fromWechat = fromWechat;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        getArguments().getString("MOBILE_KEY");
        // The saved flag takes priority over the value set by setFromWechat, so a recreated dialog
        // keeps its earlier state.
        if(savedInstanceState != null && savedInstanceState.containsKey("EXTRA_IS_FROM_WECHAT")) {
            this.fromWechat = savedInstanceState.getBoolean("EXTRA_IS_FROM_WECHAT");
        }
        BetterFragmentActivity activity = this.activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.not_get_otp_dialog, null);
        contentView.findViewById(R.id.btn_get_voice_otp)
                .setOnClickListener(new VoiceCodeListener(this));
        contentView.findViewById(R.id.btn_goto_email_reg)
                .setOnClickListener(new SignupWithEmailListener(this));
        contentView.findViewById(R.id.btn_finish)
                .setOnClickListener(new NotGetOTPDismissListener(this));
        // For the WeChat path, the email sign-up route and its description are removed, leaving
        // voice code and close.
        if(this.fromWechat){
            contentView.findViewById(R.id.not_get_otp_desc3).setVisibility(View.GONE);
            contentView.findViewById(R.id.btn_goto_email_reg).setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(new ContextThemeWrapper(activity,
                R.style.Theme_WithTitle_Main))
                .setView(contentView).setCancelable(true).setCancelable(this.isCancelable()).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreateDialog checks when restoring.
        outState.putBoolean("EXTRA_IS_FROM_WECHAT", this.fromWechat);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface d, int which) {
    }
}

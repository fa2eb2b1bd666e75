/*
 * Hosts ResetPasswordFragmentFullScreen inside R.id.fl_container and waits for a reset-result
 * broadcast while it is resumed. A status of 1 shows a success toast and closes the screen. Any
 * other status shows the broadcast's error text. Most LandingActivity navigation, login and
 * progress hooks are overridden as empty methods or return false or null, so calls that reach them
 * through the parent do nothing on this screen.
 */
package com.evernote.ui.dralalio.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.util.ToastUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.evertask.R;

public class ResetPasswordActivity extends LandingActivity {

    /**
     * Registered in onResume and unregistered in onPause, so it only hears broadcasts while this
     * activity is in the foreground.
     */
    private BroadcastReceiver resetResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also admits LOGIN_RESULT, but this check drops every action other than
            // RESET_PASSWORD_RESULT.
            if ("com.obnevio.action.RESET_PASSWORD_RESULT".equals(intent.getAction())) {
                // The parent's handler always runs first; if the intent has no extras, nothing
                // else happens.
                handleResetPasswordResult(intent);
                Bundle extras = intent.getExtras();
                if(extras != null) {
                    // A missing status reads as 0, so it is treated as a failure and the error
                    // extra is shown for a long duration.
                    int status = extras.getInt("status", 0);
                    if (status == 1) {
                        ToastUtils.showShortMessage(R.string.password_reset_success);
                        finish();
                    } else {
                        ToastUtils.showText(extras.getString("error"), Toast.LENGTH_LONG);
                    }
                }
            }
        }
    };

    @Override
    public Dialog buildDialog(final int dialogId) {
        // Dialog 1652 uses the same string for its title and its message; its OK button removes
        // the dialog by its own id. Every other id is handled by the parent.
        if (dialogId == 1652) {
            return new ENAlertDialogBuilder(ResetPasswordActivity.this)
                    .setTitle(R.string.reset_password_error)
                    .setMessage(R.string.reset_password_error).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    betterRemoveDialog(dialogId);
                }
            }).create();
        }
        return super.buildDialog(dialogId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        // commitAllowingStateLoss does not throw if the state has already been saved. The fragment
        // is replaced on every onCreate, including after a recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new ResetPasswordFragmentFullScreen())
                .commitAllowingStateLoss();
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {

    }

    @Override
    public void onPause(){
        super.onPause();
        // This must stay paired with the registration in onResume, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(resetResultReceiver);
    }

    @Override
    public void onResume(){
        super.onResume();
        IntentFilter filter = new IntentFilter("com.obnevio.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        registerReceiver(resetResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean isPinLockable() {
        // Returning false keeps the PIN lock from covering this screen.
        return false;
    }


    @Override
    public boolean launchResetPasswordWebActivity(String email, String captcha, int requestCode) {
        return false;
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public void showMobilePage() {

    }

    @Override
    public void showLoginPage(boolean animateBackward, boolean withForgot, boolean clearMobile, boolean showSkipTips, boolean fromVerifyGalleryUser) {

    }

    @Override
    public void showRegistrationPage(boolean animateBackward) {

    }

    @Override
    public void showWechatCreateWithMobilePage() {

    }

    @Override
    public void resetPasswordAction(String email, String captcha) {
        // Passes straight to the parent with no change.
        super.resetPasswordAction(email, captcha);
    }

    @Override
    public void exitActivity(boolean clearTop) {

    }

    @Override
    public void exitActivityOnSuccessfulLogin() {

    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {

    }

    @Override
    public void showRegisterError(String msg) {

    }

    @Override
    public void showGenericProgressDialog() {

    }

    @Override
    public void hideGenericProgressDialog() {

    }

    @Override
    public boolean showErrorIfNoNetwork(int errTextId) {
        return false;
    }

    @Override
    protected void handleLoginSuccess(BaseAccount account, boolean fromSyncSuccess) {

    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public boolean showFragment(String tag) {
        return false;
    }

    @Override
    public boolean showFragment(String tag, Bundle extras) {
        return false;
    }

    @Override
    public void loginAction(EvernoteSession.LoginCredentials loginCredentials) {

    }

    @Override
    public void logoutAction() {

    }
}

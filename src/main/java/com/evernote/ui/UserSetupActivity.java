package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.client.BaseAccount;
import com.obnevio.evertask.R;

/**
 * Account set-up for accounts that have no password yet (started from sign-out, account cards,
 * work chat and the desktop upsell). It opens the service's set-password page of the account in
 * the in-app web view (signed in through the account's cookie); when the user comes back it
 * finishes with RESULT_OK through {@link UserSetupRunnable}, which also offers the desktop upsell
 * when started with "SendDesktopEmail".
 */
public class UserSetupActivity extends BetterFragmentActivity {

    static final int REQUEST_SET_PASSWORD = 1;

    /** Started to send the desktop download email once the set-up is done. */
    boolean sendDesktopEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_shell);
        sendDesktopEmail = getIntent().getBooleanExtra("SendDesktopEmail", false);
        if (savedInstanceState == null) {
            BaseAccount account = getAccount();
            String serviceUrl = account == null ? null : account.info().getServiceUrl();
            if (serviceUrl == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            setSmoothProgressBarVisibility(true);
            Uri page = Uri.parse(serviceUrl + "/SetPassword.action?layout=android");
            startActivityForResult(WebActivity.createCookieIntent(this, page, true, true), REQUEST_SET_PASSWORD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SET_PASSWORD) {
            getWindow().getDecorView().post(new UserSetupRunnable(this));
        }
    }
}

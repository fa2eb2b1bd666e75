/*
 * Hosts an authorization fragment in one container and turns its outcome into this activity's
 * result. A redirect URL counts as failure and shows a toast. A non-empty authorization code is
 * passed with the account to CardscanManagerHelper.searchSocial, with this activity as the
 * callback, and an empty code fails at once. Every path ends in onAuthResult, so the caller sees
 * only RESULT_OK or RESULT_CANCELED.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.cardscan.linkedin.LinkedInAuthFragment;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import app.linkedin.LinkedInErrorInfo;
import logging.Logger2;

public class LinkedInAuthActivity extends BetterFragmentActivity implements LinkedInAuthFragment.LinkedInAuthListener,
        SocialSearchManager.AuthCallback {
    protected static final Logger2 logger = new Logger2("LinkedInAuthActivity", null);

    /**
     * Stores the given account in the launch intent through the account manager, then returns that
     * intent.
     */
    public static Intent createIntent(BaseAccount account) {
        Intent prIntent = new Intent(Evernote.getAppContext(), LinkedInAuthActivity.class);
        return AppComponents.accountManager().putAccountInIntent(prIntent, account);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkedin_auth);
        FragmentManager fm = getFragmentManager();
        Fragment frag = fm.findFragmentById(R.id.linkedinAuthFragmentContainer);
        // The fragment is added only when the container is empty. After recreation the fragment
        // manager has already restored the earlier one, and adding again would stack a second
        // copy.
        if (frag == null) {
            frag = new LinkedInAuthFragment();
            fm.beginTransaction().add(R.id.linkedinAuthFragmentContainer, frag).commit();
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "LinkedInAuthActivity";
    }

    @Override
    public void onUrlRedirect(@NonNull String url) {
        ToastUtils.showMessageWithGravity(R.string.authorize_failure_linked_in, 0, 0);
        androidx.appcompat.app.a_2.u("Authentication failed, callback URL is ", url, logger, null);
        onAuthResult(false, null);
    }

    @Override
    public void onAuthorizationCode(@Nullable String authorizationCode) {
        // TextUtils.isEmpty treats null and "" alike, so either one ends the flow as a failure
        // without a search.
        if (!TextUtils.isEmpty(authorizationCode)) {
            CardscanManagerHelper.searchSocial(this, getAccount(), authorizationCode, this);
        } else {
            onAuthResult(false, null);
        }
    }

    @Override
    public void onAuthResult(boolean success, LinkedInErrorInfo error) {
        if (success) {
            setResult(Activity.RESULT_OK);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        // finish() runs in both branches, so the result set above is delivered to the caller right
        // away.
        finish();
    }
}

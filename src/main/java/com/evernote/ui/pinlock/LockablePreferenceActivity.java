package com.evernote.ui.pinlock;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

/**
 * A preference screen guarded by the PIN lock, working on the active account.
 */
public class LockablePreferenceActivity extends PreferenceActivity {

    protected final PinLockHandler mPinLockHandler = new PinLockHandler();

    /** The message the numbered dialogs show. */
    public String dialogMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPinLockHandler.onCreate(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isPinLockable()) {
            mPinLockHandler.onStart(this);
        }
    }

    @Override
    protected void onPause() {
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (isPinLockable()) {
            mPinLockHandler.onStop(this);
        }
        PinLockHelper.refreshTimeLastActive(isPinLockable());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPinLockHandler.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isPinLockable() {
        return true;
    }

    @NonNull
    public BaseAccount getAccount() {
        return AppComponents.accountManager().getActiveAccountOrDefault();
    }
}

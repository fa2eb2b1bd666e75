package com.evernote.ui.pinlock;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.ui.BetterFragmentActivity;

/**
 * A screen guarded by the PIN lock: while the lock is on, starting it shows the PIN screen first
 * (see {@link PinLockHandler}), and its use keeps the app's last active time fresh.
 */
public class LockableActivity extends BetterFragmentActivity {

    protected final PinLockHandler mPinLockHandler = new PinLockHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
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
        PinLockHelper.refreshTimeAppLastActive(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mPinLockHandler.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        PinLockHelper.refreshTimeAppLastActive(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}

package com.evernote.ui.pinlock;

import com.evernote.ui.BetterFragmentActivity;

/**
 * A screen guarded by the PIN lock: while the lock is on, starting it shows the PIN screen first
 * (see {@link PinLockHandler}, which {@link BetterFragmentActivity} runs for every lockable screen),
 * and its use keeps the app's last active time fresh.
 */
public class LockableActivity extends BetterFragmentActivity {

    @Override
    public boolean isPinLockable() {
        return true;
    }
}

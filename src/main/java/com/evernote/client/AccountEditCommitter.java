/*
 * Commits a batch of account preference edits as a Runnable, but only while the account is still
 * valid; otherwise the edits are dropped with a warning.
 */
package com.evernote.client;

import android.content.SharedPreferences;

class AccountEditCommitter implements Runnable {
    final BaseAccount account;
    final SharedPreferences.Editor edit;

    AccountEditCommitter(AccountInfo.Editor infoEditor, BaseAccount _account, SharedPreferences.Editor _edit) {
        account = _account;
        edit = _edit;
    }

    @Override
    public void run() {
        synchronized (account.getLock()) {
            // Validity is checked under the account's lock, and the commit runs while that same
            // lock is still held.
            if (account.isValid()) {
                edit.commit();
            } else {
                AccountInfo.LOG.warn("EDITING THE ACCOUNT INFO OF AN INVALID ACCOUNT. CHANGES WILL BE IGNORED.", null);
            }
        }
    }
}

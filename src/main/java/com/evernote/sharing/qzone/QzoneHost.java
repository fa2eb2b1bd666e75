/*
 * Supplies the Qzone sharing code with the current account and a way to show a dialog by id.
 */
package com.evernote.sharing.qzone;

import com.evernote.client.BaseAccount;

public interface QzoneHost {
    BaseAccount getAccount();

    void betterShowDialog(int dialogId);
}

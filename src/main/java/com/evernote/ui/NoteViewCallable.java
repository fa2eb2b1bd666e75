/*
 * Opens a note from a link and finishes the host activity on every path, including exceptions. A
 * link without a note guid that normalizes to a public note URL goes straight to the note viewer.
 * Otherwise the guid is opened with an account chosen in order: the one from the intent, then one
 * found by the link's account reference, then the activity's own account. If nothing opened and
 * the app is in the foreground, a toast explains why. The result is true when a note was shown.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import app.space.LinkUtils;
import navigation.ActivityIntents;

import java.util.Objects;
import java.util.concurrent.Callable;

class NoteViewCallable implements Callable {
    final ContractNoUiActivity activity;
    final LinkUtils.NoteLocator request;
    final Intent intent;

    NoteViewCallable(ContractNoUiActivity activity, LinkUtils.NoteLocator request, Intent intent) {
        this.activity = activity;
        this.request = request;
        this.intent = intent;
    }

    @Override
    public Object call() throws Exception {
        boolean viewed = false;

        try {
            BaseAccount account;
            // Without a note guid the link may still be a public note URL
            if (this.request.noteGuid == null) {
                Uri uri = LinkUtils.normalizeUri(Uri.parse(this.request.url));
                if (PublicNoteUrl.isValidUri(uri)) {
                    // Copies the incoming intent so its extras carry over, replacing only the
                    // action, data and target class.
                    Intent viewIntent = new Intent(this.intent);
                    viewIntent.setAction("android.intent.action.VIEW");
                    viewIntent.setData(uri);
                    viewIntent.setClass(this.activity, ActivityIntents.ActivityRouter.getNoteViewerActivity());
                    this.activity.startActivity(viewIntent);
                    return Boolean.TRUE;
                }
            }

            Exception error = null;
            if (this.request.noteGuid != null) {
                account = AppComponents.accountManager().getAccountFromIntent(this.intent);
                if (account == null) {
                    // blockingGet waits for the lookup on the calling thread. defaultIfEmpty makes
                    // the activity's own account the answer when no match is found.
                    account = (BaseAccount) NotePermissionHelper.findAccount(this.request.accountRef, this.activity.getAccount()).defaultIfEmpty(this.activity.getAccount()).blockingGet();
                }

                try {
                    viewed = this.activity.openNote(account, this.request);
                } catch (Exception e) {
                    // The error picks the toast text below and is logged there. It is not rethrown.
                    error = e;
                }
            }

            // Also reached when the guid is null and the URL was not a public note. In that case
            // error stays null and the not-found text is used.
            if (!viewed && AppComponents.visibility().isForeground()) {
                ContractNoUiActivity current = this.activity;
                Objects.requireNonNull(current);
                int messageId;
                // Only a ServiceException with PERMISSION_DENIED selects the permission message.
                // Any other failure, or none, falls to the not-found message.
                if (error instanceof errors.ServiceException && ((errors.ServiceException) error).getErrorCode() == errors.ErrorCode.PERMISSION_DENIED) {
                    messageId = R.string.permission_denied;
                } else {
                    messageId = R.string.note_not_found_helpful;
                }

                ToastUtils.show(messageId);
                ContractNoUiActivity.LOGGER.error("Couldn't view note", error);
            }
        } finally {
            this.activity.finish();
        }

        return viewed;
    }
}

/*
 * Writes a linked notebook's reminder subscription setting to the account's data provider and
 * marks it dirty. It then posts UI work to the main handler, which updates the fragment's display
 * mode, optionally shows a toast and refreshes the toolbar. The provider update runs on the thread
 * that calls run; only the UI work is posted.
 */
package com.evernote.ui;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import app.model.enums.NotificationMode;

class ReminderSubscriptionRunnable implements Runnable {
    final NoteListFragment fragment;
    final NotificationMode subscriptionState;

    final String guid;

    final boolean showToast;

    ReminderSubscriptionRunnable(NoteListFragment fragment, NotificationMode subscriptionState, String guid, boolean showToast) {
        this.fragment = fragment;
        this.subscriptionState = subscriptionState;
        this.guid = guid;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        ContentValues values;
        (values = new ContentValues()).put("are_subscription_settings_dirty", 1);
        values.put("subscription_settings", this.subscriptionState.getValue());

        try {
            // The where clause skips rows already at the requested value, so an unchanged setting
            // writes nothing. The UI step is still posted.
            this.fragment.getAccount().getDataProvider().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, values, "guid= ? AND subscription_settings != ?", new String[]{this.guid, this.subscriptionState.getValue() + ""});
            this.fragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have detached or switched notebooks while the update ran,
                    // so the UI changes only when it is attached and still shows the same guid.
                    if (fragment.isAttachedToActivity() && fragment.notebookGuid != null && fragment.notebookGuid.equals(guid)) {
                        int messageId;
                        fragment.displayMode = subscriptionState;
                        if (showToast) {
                            boolean canShow;
                            resolveToast: {
                                // NONE picks the unsubscribed message; any other mode picks the
                                // subscribed one.
                                if (fragment.displayMode == NotificationMode.NONE) {
                                    messageId = R.string.unsubscribed_to_reminders_in;
                                    canShow = true;
                                } else {
                                    messageId = R.string.subscribed_to_reminders_in;
                                    canShow = true;
                                }

                                // The toast needs a notebook name for the format string and a live
                                // activity. Without either, canShow is cleared and no toast
                                // appears.
                                if (!TextUtils.isEmpty(fragment.name) && fragment.mActivity != null) {
                                    break resolveToast;
                                }

                                canShow = false;
                            }

                            if (canShow) {
                                ToastUtils.show(String.format(((EvernoteFragmentActivity) fragment.mActivity).getString(messageId), fragment.name), 0);
                            }
                        }

                        fragment.refreshToolbar();
                    }

                }
            });
        } catch (Exception e) {
            // A failed update is logged and nothing is posted, so the fragment's display mode
            // stays as it was.
            NoteListFragment.LOG8.error("unable to update reminder subscription: ", e);
        }
    }
}

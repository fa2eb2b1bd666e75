/*
 * Removes one shortcut row from the account's shortcut provider off the main thread, then closes
 * the gap it leaves in the ordering. The constructor captures the inputs. doBackgroundWork
 * optionally rewrites the identifier or guid for the item type, reads the row's shortcut_order,
 * deletes the row and shifts later rows down, then records the local change time. onPostExecute
 * then notifies listeners, shows a toast only on success and calls the callback. doBackgroundWork
 * can also be called directly with updateTimestamp false, while doInBackground passes true.
 */
package com.evernote.util.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import logging.Logger2;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

public class ShortcutDeletionTask extends AsyncTask<Void, Void, Void> {

    protected static final logging.Logger2 LOG = logging.Logger2.getLogger(ShortcutDeletionTask.class);

    @SuppressLint("StaticFieldLeak")
    private Context context;
    @Nullable
    private ItemType shortcutType;
    private String identifier;
    private String guid;
    private BaseAccount account;
    private boolean succeeded;
    private ShortcutUtils.AccountChangeListener callback;
    private boolean resolveIdentifier;

    public ShortcutDeletionTask(Context context, BaseAccount account, @Nullable ItemType shortcutType, String identifier, String guid, boolean resolveIdentifier, ShortcutUtils.AccountChangeListener callback) {
        this.context = context;
        this.shortcutType = shortcutType;
        this.identifier = identifier;
        this.account = account;
        this.callback = callback;
        this.resolveIdentifier = resolveIdentifier;
        // guid is stored only for non-notebook types, so for notebooks it stays null until
        // resolution may set it.
        if (shortcutType != ItemType.NOTEBOOK) {
            this.guid = guid;
        }
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }

    /**
     * Returns null on every path; the outcome is read through backgroundWorkCompletedSuccessfully,
     * and a missing context or account leaves succeeded false.
     */
    public Void doBackgroundWork(boolean updateTimestamp) {
        //if we don't have everything we need, bail
        if (context == null || account == null) {
            return null;
        }

        // When resolution is requested, a notebook identifier is replaced by its linked notebook
        // guid, and a note's non-empty guid is mapped the same way.
        if (resolveIdentifier) {
            if (shortcutType == ItemType.NOTEBOOK) {
                //get the new identifier
                identifier = account.notebookHelper().getLinkedNotebookGuid(identifier);
            } else if (shortcutType == ItemType.TAG) {
                TagUtil.NotebookInfo notebookInfo = account.tagHelper().getNotebookInfo(identifier);
                // A business user whose business id equals the tag's notebook syncMode gets a null
                // guid; otherwise the guid becomes the tag's notebook guid.
                if (account.info().isBusinessUser() && (account.info().getBusinessId() == notebookInfo.syncMode)) {
                    guid = null;
                } else {
                    guid = notebookInfo.notebookGuid;
                }
            } else if (shortcutType == ItemType.NOTE) {
                if (!TextUtils.isEmpty(guid)) {
                    guid = account.notebookHelper().getLinkedNotebookGuid(guid);
                }
            }
        }

        //string identifier
        String strIdentifier = (identifier == null ? shortcutType.getValue() : identifier);

        //figure out which order the shortcut is in
        Integer removedOrder = null;
        // where and whereParams live outside the try so that the delete below reuses exactly the
        // filter that found the row.
        String where = null;
        String[] whereParams = null;
        Cursor cursor = null;
        try {
            whereParams = new String[]{shortcutType.getValue(), strIdentifier};
            where = "shortcut_type=? AND identifier=?";
            cursor = account.queryHelper().query(ProviderContract.ShortcutUris.SHORTCUTS_URI, new String[]{"shortcut_order"}, where, whereParams, null);
            // Only the first matching row's order is used.
            if (cursor != null && cursor.moveToFirst()) {
                removedOrder = cursor.getInt(0);
            }
        } catch (Exception exc) {
            LOG.error("error checking if shortcut exists before removal", exc);
        } finally {
            // Errors while closing the cursor are swallowed so they cannot mask the lookup result.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }

        //if removed order is null, exit early.
        if (removedOrder == null) {
            // With no matching row nothing is deleted and succeeded stays false, so there is no
            // toast, though onPostExecute still notifies and calls back.
            return null;
        }

        //now let's remove the shortcut
        try {
            // With orders 0,1,2,3 and the row at 1 removed, rows with order greater than 1 are
            // decremented, so 2,3 become 1,2 and the sequence stays contiguous.
            account.deleteHelper().delete(ProviderContract.ShortcutUris.SHORTCUTS_URI, where, whereParams);
            //decrement all the shortcuts with an order greater than removedOrder
            account.updateHelper().update(ProviderContract.ShortcutUris.SHORTCUTS_DECREMENT_URI, null, "shortcut_order>" + removedOrder, null);

            //save when the shortcuts were last changed
            account.info().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
            // The last-updated time is written in every successful run; only the changed flag
            // depends on updateTimestamp.
            if (updateTimestamp) {
                account.shortcuts().setChanged(true);
            }

            // Set only after every step has finished; any exception above leaves it false.
            succeeded = true;
        } catch (Exception e2) {
            LOG.error("error removing shortcut", e2);
        }


        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doBackgroundWork(true);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Listeners are notified whether or not the deletion succeeded.
        ShortcutUtils.notifyShortcutsUpdated(context, "Shortcuts deletion task");
        if (succeeded) {
            ToastUtils.showMessageWithGravity(R.string.shortcut_removed, Toast.LENGTH_LONG, 0);
        }

        if (callback != null) {
            //call the callback's onShortcutDeletion method, if it's set
            callback.onShortcutDeletion();
        }
    }
}

/*
 * Adds one shortcut row, for items such as a note, notebook, stack or tag, to the account's
 * shortcut provider. A constructor fixes the target, either from explicit arguments or from intent
 * extras; doBackgroundWork then maps linked items to their linked-notebook guids, inserts the row
 * and sends every other row through the increment URI; onPostExecute shows the outcome and
 * notifies the listener. The succeeded and alreadyExists flags carry the result from the
 * background step to onPostExecute and backgroundWorkCompletedSuccessfully.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.TagUtil;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.evertask.R;

import java.util.Map;

import logging.Logger2;
public final class ShortcutAdditionTask extends AsyncTask<Void, Void, Void> {

    @SuppressLint("StaticFieldLeak")
    private Context                      context;
    private BaseAccount                    account;
    private String                       guid;
    private String                       linkedNotebookGuid;
    @Nullable
    private ItemType type;
    private ShortcutUtils.AccountChangeListener listener;
    private boolean                      linked;
    /**
     * Set true when the insert ran without throwing, including when the row already existed;
     * alreadyExists tells the two apart.
     */
    private boolean succeeded;
    private boolean alreadyExists;

    protected static final Logger2 LOG = Logger2.forClass(ShortcutAdditionTask.class);

    public ShortcutAdditionTask(Context context, BaseAccount account
            , @NonNull ItemType type, String guid, String linkedNotebookGuid
            , boolean linked, ShortcutUtils.AccountChangeListener listener) {
        this.context = context;
        this.type = type;
        this.guid = guid;
        this.account = account;
        this.listener = listener;
        this.linked = linked;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    public ShortcutAdditionTask(Context context, BaseAccount account, Intent intent
            , ShortcutUtils.AccountChangeListener listener) {
        this.context = context;
        this.account = account;
        this.listener = listener;
        Map<String, Boolean> shortcuts = account.shortcuts().getShortcutMap();
        String typeStr = intent.getStringExtra("TYPE");
        // When type is null here, the switch below and the linked mapping in doBackgroundWork are
        // skipped, and only guid can supply the identifier.
        type = ItemType.Companion.fromValue(typeStr);
        guid = intent.getStringExtra("guid");
        linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
        boolean isLinkFlagPassed = intent.getBooleanExtra("is_linked_flag", false);
        // A non-empty linked notebook guid marks the item as linked even without is_linked_flag.
        linked = !TextUtils.isEmpty(linkedNotebookGuid) || isLinkFlagPassed;

        if (type != null) {
            switch (type) {
                case STACK:
                    // For stacks the stack name, not a guid, becomes the identifier.
                    guid = intent.getStringExtra("stack_name");
                    break;
                case NOTEBOOK:
                    // A notebook is identified by its own guid, so any linked guid from the intent
                    // is dropped, though linked may still be true.
                    linkedNotebookGuid = null;
                    break;
            }
        }
        LOG.debug("attempting to add shortcut...",null);
        // hard limit on 250 max shortcuts
        if (shortcuts.size() >= 250) {
            // At 250 or more existing shortcuts the user is told, the listener is notified and the
            // tracking event below is skipped.
            Tracker.trackEvent("internal_android_click", "ShortcutsFragment", "tooManyShortcuts", 0);
            ToastUtils.showMessageWithGravity(  R.string.shortcuts_too_many_title, Toast.LENGTH_LONG,
                    0);
            if(this.listener != null) {
                this.listener.onAccountChanged();
            }
            return;
        }
        LOG.debug("current shortcuts: " + shortcuts.size(),null);

        Tracker.trackEvent("internal_android_click", "ShortcutsFragment", "addShortcut" + type, 0);
    }

    //is executed in background thread
    @Override
    protected Void doInBackground(Void... params) {
        return doBackgroundWork(true);
    }
    /**
     * Does the work of doInBackground; when {@code independently} is set,
     * the account's shortcuts are refreshed after a successful insert.
     */
    public Void doBackgroundWork(boolean independently) {
        // Without a context nothing is inserted and succeeded stays false.
        if (context == null) {
            return null;
        }

        if (linked && type != null) {
            switch (type) {
                case NOTEBOOK:
                    // A linked notebook's guid is replaced by its linked-notebook guid before it
                    // becomes the identifier.
                    guid = account.notebooks().getLinkedNotebookGuid(guid);
                    break;
                case NOTE:
                    if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                        linkedNotebookGuid = account.notebooks().getLinkedNotebookGuid(linkedNotebookGuid);
                    }
                    break;
                case TAG:
                    TagUtil.NotebookInfo notebookInfo = account.tagHelper().getNotebookInfo(guid);

                    // A business user's tag whose notebook sync mode equals the business id is
                    // stored with no linked guid; any other linked tag takes its notebook's guid.
                    if (account.info().isBusinessUser()
                            && account.info().getBusinessId() == notebookInfo.syncMode) {
                        linkedNotebookGuid = null;
                    }
                    else {
                        linkedNotebookGuid = notebookInfo.notebookGuid;
                    }

            }
        }

        ContentValues values = new ContentValues();
        //always 1
        values.put("shortcut_order", 1);

        if (type != null) {
            values.put("shortcut_type", type.getValue());
        }
        // With no guid the type value is used as the identifier.
        if (guid != null) {
            values.put("identifier", guid);
        } else if (type != null) {
            values.put("identifier", type.getValue());
        }
        // The linked notebook guid resolved above is stored on the row when present.
        if (linkedNotebookGuid != null) {
            values.put("linked_notebook_guid", linkedNotebookGuid);
        }
        try {
            // A null Uri from insert is read as the shortcut already existing.
            boolean result = (account.provider().insert(
                    ProviderContract.ShortcutUris.SHORTCUTS_URI,
                    values) != null);

            // On success every row except the new one, matched by identifier and type, goes
            // through the increment URI, while the new row was stored with order 1.
            if (result) {
                // update every shortcut other than the one just added
                account.provider().update(
                        ProviderContract.ShortcutUris.SHORTCUTS_INCREMENT_URI, null,
                        "not (identifier= ? AND shortcut_type= ?)"
                        , new String[]{values.getAsString("identifier"), type.getValue()});

                account.info().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                account.info().setAddedShortcut();
                // The cached count grows by one per insert; it is not re-read from the provider.
                account.info().setShortcutCount(account.info().getShortcutCount()+1);
                // Passing false leaves the shortcut refresh to the caller; doInBackground passes
                // true.
                if(independently){
                    account.shortcuts().refresh(true);
                }
            } else {
                alreadyExists = true;
            }
            succeeded = true;
        } catch (Exception e) {
            LOG.error("error adding shortcut",e);
            succeeded = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A failed insert shows no message; only the listener is notified.
        if (alreadyExists) {
            // alreadyExists is checked first because succeeded is also true in that case.
            ToastUtils.showMessageWithGravity(R.string.shortcut_already_exists, Toast.LENGTH_LONG,
                    0);
        } else if (succeeded) {
            ShortcutUtils.notifyShortcutsUpdated(context,"Shortcuts addition task");
            ToastUtils.showMessageWithGravity(R.string.shortcut_added, Toast.LENGTH_LONG,
                    0);
        }
        if(this.listener != null) {
            this.listener.onAccountChanged();
        }
    }

    /**
     * True after an insert or an already-existing row; false after an exception or when there was
     * no context.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return succeeded;
    }
}

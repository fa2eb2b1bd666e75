/*
 * Loads the account's tags on a worker thread into two parallel lists, names and guids, whose
 * entries share an index. Once the worker has filled them, it posts to the UI thread to show a
 * single-choice dialog. The dialog turns the tapped position back into a name and guid for the
 * result. The linked flag, set in onCreate, picks which tags are read and is echoed in the result.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.client.BaseAccount;

import java.util.ArrayList;
import java.util.List;

import app.tags.TagCursor;
import logging.Logger2;

/**
 * Picks one tag for a smart notebook sticker (SmartNotebookSettingsActivity): a list of the
 * account's tags — the linked notebook's tags with "LINKED_NOTEBOOK_GUID", the business tags with
 * "BUSINESS_ID" — with "SELECTED_TAG" checked. Picking answers RESULT_OK with "TAG_NAME",
 * "TAG_GUID" and "TAG_IS_LINKED"; cancelling closes the screen.
 */
public class SimpleTagSelectionActivity extends BetterFragmentActivity {

    protected static final Logger2 LOGGER = new Logger2(SimpleTagSelectionActivity.class.getSimpleName(), null);

    static final int DIALOG_TAGS = 1;

    final List<String> names = new ArrayList<>();
    final List<String> guids = new ArrayList<>();
    /**
     * True when either extra is present, so business and linked-notebook requests both read the
     * business linked tags.
     */
    boolean linked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final BaseAccount account = getAccount();
        linked = getIntent().hasExtra("LINKED_NOTEBOOK_GUID") || getIntent().hasExtra("BUSINESS_ID");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs before the UI post, so the lists are fully written by the time the dialog
                // reads them; with a null account they stay empty and the dialog still opens.
                loadTags(account);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            betterShowDialog(DIALOG_TAGS);
                        }
                    }
                });
            }
        }, "SimpleTagSelection").start();
    }

    void loadTags(BaseAccount account) {
        if (account == null) {
            return;
        }
        TagCursor cursor = null;
        try {
            cursor = linked ? account.tagHelper().getBusinessLinkedTags(0) : account.tagHelper().getAllTags(0);
            if (cursor != null) {
                for (int i = 0, n = cursor.getCount(); i < n; i++) {
                    // Adding name and guid in the same step keeps both lists the same length,
                    // which the click handler relies on when indexing guids.
                    if (cursor.moveTo(i)) {
                        names.add(cursor.getName());
                        guids.add(cursor.getGuid());
                    }
                }
            }
        } catch (Exception e) {
            // A failure part way through keeps the tags read so far, and the dialog still shows
            // those.
            LOGGER.error("can't read the tags", e);
        } finally {
            // Closed in finally so the cursor is released whether reading succeeds or throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id != DIALOG_TAGS) {
            return super.buildDialog(id);
        }
        String selected = getIntent().getStringExtra("SELECTED_TAG");
        // indexOf returns -1 when the selected name is missing, and -1 leaves no item checked;
        // with names [work, home] and "home" selected it checks 1. With duplicate names, the first
        // one is checked.
        int checked = TextUtils.isEmpty(selected) ? -1 : names.indexOf(selected);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setSingleChoiceItems(names.toArray(new CharSequence[0]), checked, (d, which) -> {
                    Intent result = new Intent();
                    result.putExtra("TAG_NAME", names.get(which));
                    result.putExtra("TAG_GUID", guids.get(which));
                    result.putExtra("TAG_IS_LINKED", linked);
                    setResult(RESULT_OK, result);
                    // The dialog is removed through the same helper that showed it before the
                    // activity finishes.
                    betterRemoveDialog(DIALOG_TAGS);
                    finish();
                })
                .create();
        dialog.setOnCancelListener(new SimpleTagSelectionCancelListener(this));
        return dialog;
    }
}

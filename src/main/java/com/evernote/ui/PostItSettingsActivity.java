/*
 * Lets the user choose, for each colour in COLORS, the notebook that captures of that colour are
 * filed into. Tapping a row records the colour in pickingColor and opens NotebookPickerActivity.
 * The picker's result is written to the account's own preferences under a guid key and a name key
 * for that colour, and the rows are then rebuilt from those preferences. pickingColor is kept in
 * the saved instance state, so a result that arrives after the activity is recreated still goes to
 * the right colour.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Settings of the Post-it camera mode: for each Post-it colour the notebook its captures are
 * filed into (picked with {@link NotebookPickerActivity}), and a "getting started" guide link.
 * The choices live in the account's own Post-it preferences ({@link #getPostItPreferences}).
 */
public class PostItSettingsActivity extends BetterActivity {

    public static final Logger2 LOGGER = Logger2.create(PostItSettingsActivity.class);

    /** The Post-it colours, in display order; each has a "postit_notebook_<colour>" guid key. */
    public static final String[] COLORS = {"yellow", "blue", "green", "pink"};

    private static final int REQUEST_PICK_NOTEBOOK = 1;
    /**
     * Dialog id that onCreateDialog turns into the cancelable loading dialog.
     */
    private static final int DIALOG_LOADING = 3;

    private LinearLayout rows;
    /**
     * Colour whose picker is open; it is null when no pick is pending.
     */
    private String pickingColor;

    /** The Post-it preferences of the account (one file per user). */
    public static SharedPreferences getPostItPreferences(@NonNull BaseAccount account) {
        Context context = Evernote.getEvernoteApplicationContext();
        // One file per user: user id 42 gives the file "postit_42", so accounts never see each
        // other's choices.
        return context.getSharedPreferences("postit_" + account.getUserId(), Context.MODE_PRIVATE);
    }

    public static String notebookGuidKey(String color) {
        // For example, "blue" gives "postit_notebook_blue".
        return "postit_notebook_" + color;
    }

    public static String notebookNameKey(String color) {
        // The title is stored next to the guid so the rows can show it without looking the
        // notebook up.
        return "postit_notebook_name_" + color;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending colour, because the activity may be recreated while the picker
            // is in front.
            pickingColor = savedInstanceState.getString("SI_PICKING_COLOR");
        }
        // Converts 16 dp to pixels; at density 2.0 that is 32 px, and the cast truncates any
        // fraction.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText(R.string.post_it);
        title.setTextSize(20);
        root.addView(title);

        rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);

        TextView guide = new TextView(this);
        guide.setPadding(0, pad, 0, pad);
        guide.setText("Getting started");
        guide.setOnClickListener(new GettingStartedClickListener(this));
        root.addView(guide);

        setContentView(root);
        refreshRows();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SI_PICKING_COLOR", pickingColor);
    }

    private void refreshRows() {
        // Clears the old rows first, so each refresh leaves exactly one row per colour and none
        // are repeated.
        rows.removeAllViews();
        SharedPreferences prefs = getPostItPreferences(getAccount());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (final String color : COLORS) {
            TextView row = new TextView(this);
            row.setPadding(0, pad, 0, pad);
            String name = prefs.getString(notebookNameKey(color), null);
            // A colour with no stored title shows a dash, as in "pink: -".
            row.setText(color + ": " + (name != null ? name : "-"));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickNotebook(color);
                }
            });
            rows.addView(row);
        }
    }

    private void pickNotebook(String color) {
        // Recorded before launching, because the result carries no colour and onActivityResult
        // reads it from here.
        pickingColor = color;
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        AppComponents.accountManager().addAccountExtraToIntent(intent, getAccount());
        // Passes the current guid, or null when none is stored, so the picker can preselect it.
        intent.putExtra("EXTRA_NB_GUID", getPostItPreferences(getAccount()).getString(notebookGuidKey(color), null));
        startActivityForResult(intent, REQUEST_PICK_NOTEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no pending colour is dropped, so it cannot be written under a null key.
        if (requestCode == REQUEST_PICK_NOTEBOOK && resultCode == RESULT_OK && data != null && pickingColor != null) {
            // Guid and title are written in one edit; apply updates the in-memory values at once,
            // so the refreshRows call below already reads the new title.
            getPostItPreferences(getAccount()).edit()
                    .putString(notebookGuidKey(pickingColor), data.getStringExtra("EXTRA_NB_GUID"))
                    .putString(notebookNameKey(pickingColor), data.getStringExtra("EXTRA_NB_TITLE"))
                    .apply();
            LOGGER.info("postit: notebook set for " + pickingColor, null);
            // Cleared so a later stray result is not filed under this colour.
            pickingColor = null;
            refreshRows();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.loading));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new PostItSettingsCancelListener(this));
            return dialog;
        }
        // Any other dialog id goes to the base class.
        return super.onCreateDialog(id);
    }
}

/*
 * The activity keeps one working list, `tags`, which the list view shows through an ArrayAdapter,
 * so every change to it is followed by notifyDataSetChanged. `originalTags` comes only from the
 * intent and never from saved state, so the later update still compares against the names the
 * activity was started with, even after recreation. Done first merges any text left in the field,
 * then starts a background write when a note is named, and answers at once without waiting for
 * that write.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evernote.client.BaseAccount;
import com.obnevio.evertask.R;

import java.util.ArrayList;

import logging.Logger2;

/**
 * Edits the tag names of a note (or of a note being composed). Started with "TAG_LIST" (the current
 * names), optional "GUID" (the note), "LINKED_NOTEBOOK_GUID" and "UPDATE_TAGS" (default true: the
 * note's tags are written when done). Names are added in the text field (comma separated) and
 * removed by tapping them. Done answers RESULT_OK with the names under "TAGS".
 */
public class TagEditActivity extends BetterFragmentActivity {

    protected static final Logger2 LOGGER = new Logger2(TagEditActivity.class.getSimpleName(), null);

    private final ArrayList<String> tags = new ArrayList<>();
    private ArrayList<String> originalTags;
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved list wins over the intent extra, so removals and additions
        // survive a rotation; onSaveInstanceState writes it under the same "TAG_LIST" key.
        ArrayList<String> given = savedInstanceState != null
                ? savedInstanceState.getStringArrayList("TAG_LIST")
                : getIntent().getStringArrayListExtra("TAG_LIST");
        // Always read from the intent, so the old side of the update stays the names the note had
        // when this screen opened.
        originalTags = getIntent().getStringArrayListExtra("TAG_LIST");
        if (originalTags == null) {
            originalTags = new ArrayList<>();
        }
        if (given != null) {
            tags.addAll(given);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(this);
        input.setHint(R.string.tags);
        input.setSingleLine(true);
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ListView list = new ListView(this);
        // The adapter wraps `tags` itself, not a copy, so edits to the list appear only after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, tags);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows, so this removes exactly
                // the tapped name.
                tags.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button done = new Button(this);
        done.setText(R.string.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTags();
            }
        });
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Any editor action, such as Enter on the keyboard, commits the typed names; returning
        // true consumes the action.
        input.setOnEditorActionListener((v, actionId, event) -> {
            addTypedTags();
            return true;
        });
        setContentView(root);
    }

    /** The names typed in the field (comma separated) join the list, each once. */
    void addTypedTags() {
        String text = input.getText().toString();
        // Example: "a, b,,a" splits into "a", " b", "", "a"; trimming adds a and b once, skips the
        // empty part and ignores the repeated a. Matching is exact, so "A" and "a" both stay.
        for (String part : text.split(",")) {
            String name = part.trim();
            if (!name.isEmpty() && !tags.contains(name)) {
                tags.add(name);
            }
        }
        // Clearing the field keeps the call from Done from adding the same text a second time.
        input.setText(null);
        adapter.notifyDataSetChanged();
    }

    void finishWithTags() {
        // Text still in the field when Done is tapped counts as added.
        addTypedTags();
        final Intent intent = getIntent();
        final String noteGuid = intent.getStringExtra("GUID");
        // The write happens only when UPDATE_TAGS is not false and a note GUID was given; for a
        // note being composed, the caller only gets the result.
        if (intent.getBooleanExtra("UPDATE_TAGS", true) && !TextUtils.isEmpty(noteGuid)) {
            final BaseAccount account = getAccount();
            // Snapshots taken on the main thread, so the background write works on fixed lists.
            final ArrayList<String> oldTags = new ArrayList<>(originalTags);
            final ArrayList<String> newTags = new ArrayList<>(tags);
            final String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            // The thread is not tied to the activity, and finish() runs without waiting for it; a
            // failed write is only logged, while the caller still sees RESULT_OK.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        account.tagHelper().updateNoteTags(getApplicationContext(), noteGuid, oldTags, newTags,
                                linkedNotebookGuid);
                    } catch (Exception e) {
                        LOGGER.error("can't update the note's tags", e);
                    }
                }
            }, "TagEditActivity").start();
        }
        Intent result = new Intent();
        result.putStringArrayListExtra("TAGS", new ArrayList<>(tags));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("TAG_LIST", new ArrayList<>(tags));
    }
}

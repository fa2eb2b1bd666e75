package com.evernote.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.client.BaseAccount;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

import app.auth.NotebookRestrictions;
import app.contract.GenericMarker;
import app.tags.TagCursor;
import logging.Logger2;

/**
 * Edits the tags of a note in a dialog: the chosen tags as chips (a tap removes one), a field that
 * adds tags (Enter or a comma; suggestions from the account's tags), and the list of all tags of
 * the note's scope (the linked notebook named by "LINKED_NOTEBOOK_GUID", else the user's own) with
 * the chosen ones checked. At most {@link #MAX_TAGS} tags. Done hands the tags to the host when it
 * is a {@link TagsListener}.
 */
public class TagEditDialogFragment extends EnDialogFragment<BetterFragmentActivity> {

    static final Logger2 LOG = new Logger2(TagEditDialogFragment.class.getSimpleName(), null);

    /** The most tags a note may carry. */
    static final int MAX_TAGS = 100;

    /** Told the tags chosen in the dialog. */
    public interface TagsListener {
        void onTagsEdited(ArrayList<String> tags);
    }

    /** Marks the tags of the list that are chosen (for the list's check marks). */
    static class TagSelector implements GenericMarker<String> {
        final TagEditDialogFragment dialog;

        TagSelector(TagEditDialogFragment dialog) {
            this.dialog = dialog;
        }

        public boolean mark(String tag) {
            return dialog.tagList.contains(tag);
        }
    }

    /** The chips of the chosen tags. */
    static class TagContainer extends LinearLayout {
        final TagEditDialogFragment fragment;

        TagContainer(Context context, TagEditDialogFragment fragment) {
            super(context);
            setOrientation(VERTICAL);
            this.fragment = fragment;
        }

        /** A new chip (not yet added). */
        TextView createTagView() {
            TextView chip = new TextView(getContext());
            int pad = Math.round(4 * getResources().getDisplayMetrics().density);
            chip.setPadding(pad * 2, pad, pad * 2, pad);
            return chip;
        }
    }

    /** The linked notebook whose tags are edited (null: the user's own tags). */
    String guid;
    String linkedNotebookName;
    /** The linked notebook's restrictions (from its stored permissions). */
    NotebookRestrictions permissions;
    /** The host activity (its account and strings are used while loading). */
    BetterFragmentActivity toolbar;
    final Handler handler = new Handler(Looper.getMainLooper());

    final ArrayList<String> tagList = new ArrayList<>();
    List<String> tags = new ArrayList<>();
    final TagSelector selector = new TagSelector(this);
    TagSelectAdapter tagAdapter;

    TextView header;
    View footer;
    AutoCompleteTextView tagInput;
    /** The field whose suggestion list offers the account's tags (the tag input). */
    AutoCompleteTextView listView;
    ListView tagListView;
    TagContainer tagContainer;
    boolean inputShown;

    public static TagEditDialogFragment newInstance(ArrayList<String> tags, String linkedNotebookGuid) {
        TagEditDialogFragment fragment = new TagEditDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("TAG_LIST", tags);
        args.putString("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        toolbar = activity;
    }

    boolean isAttachedToActivity() {
        return isAdded() && getActivity() != null && !getActivity().isFinishing();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        guid = args.getString("LINKED_NOTEBOOK_GUID");
        ArrayList<String> given = savedInstanceState != null ? savedInstanceState.getStringArrayList("TAG_LIST")
                : args.getStringArrayList("TAG_LIST");
        if (given != null) {
            tagList.addAll(given);
        }
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new TextView(context);
        header.setText(R.string.edit_tags);
        header.setOnClickListener(new TagEditShowClickListener(this));
        root.addView(header);
        tagContainer = new TagContainer(context, this);
        root.addView(tagContainer);
        tagInput = new AutoCompleteTextView(context);
        tagInput.setSingleLine(true);
        tagInput.setHint(R.string.tags);
        tagInput.addTextChangedListener(new TagEditCommaWatcher(this));
        tagInput.setOnKeyListener(new TagEditKeyListener(this));
        tagInput.setOnItemClickListener(new TagSelectItemListener(this));
        listView = tagInput;
        root.addView(tagInput);
        tagListView = new ListView(context);
        tagListView.setOnItemClickListener(new TagItemClickListener(this));
        root.addView(tagListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(240 * context.getResources().getDisplayMetrics().density)));
        footer = tagListView;
        updateTagViews();
        new Thread(new TagLoadTask(this), "TagLoadTask").start();
        return new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(R.string.done, (dialog, which) -> deliverTags())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("TAG_LIST", new ArrayList<>(tagList));
    }

    /** The tags of the scope (linked/business tags or the user's own), by name. */
    List<String> loadAllTags(boolean isBusiness) throws Exception {
        List<String> names = new ArrayList<>();
        BaseAccount account = getAccount();
        TagCursor cursor = (isBusiness || guid != null) ? account.tagHelper().getBusinessLinkedTags(0)
                : account.tagHelper().getAllTags(0);
        try {
            if (cursor != null) {
                for (int i = 0, n = cursor.getCount(); i < n; i++) {
                    if (cursor.moveTo(i)) {
                        names.add(cursor.getName());
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    boolean hasTagCapacity() {
        return tagList.size() < MAX_TAGS;
    }

    boolean canAddTag() {
        return hasTagCapacity();
    }

    /** A tag can be added when there is room and the note does not have it yet. */
    boolean canAddTag(String tag) {
        return hasTagCapacity() && !TextUtils.isEmpty(tag) && !tagList.contains(tag.trim());
    }

    /** Whether the tag is chosen already (then a tap on it un-chooses it). */
    boolean canSelectTag(String tag) {
        return tagList.contains(tag);
    }

    void addTag(String tag) {
        String name = tag == null ? "" : tag.trim();
        if (!name.isEmpty() && !tagList.contains(name) && hasTagCapacity()) {
            tagList.add(name);
        }
        updateTagViews();
    }

    /** Un-chooses a chosen tag. */
    void selectTag(String tag) {
        tagList.remove(tag);
        updateTagViews();
    }

    /** Adds the tag written in the chip and clears the field. */
    void commitTagView(TextView view) {
        addTag(view.getText().toString());
        tagInput.setText("");
    }

    void refreshTagList() {
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    /** Shows the chosen tags as chips and the list's check marks again. */
    void updateTagViews() {
        if (tagContainer == null) {
            return;
        }
        tagContainer.removeAllViews();
        for (final String tag : tagList) {
            TextView chip = tagContainer.createTagView();
            chip.setText(tag);
            chip.setOnClickListener(v -> selectTag(tag));
            tagContainer.addView(chip);
        }
        refreshTagList();
    }

    /** Hides the keyboard after a pick from the list. */
    void dismissInput() {
        updateTagViews();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && tagInput != null) {
            imm.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
        }
    }

    void deliverTags() {
        String typed = tagInput.getText().toString();
        if (canAddTag(typed)) {
            addTag(typed);
        }
        if (getActivity() instanceof TagsListener) {
            ((TagsListener) getActivity()).onTagsEdited(new ArrayList<>(tagList));
        }
    }
}

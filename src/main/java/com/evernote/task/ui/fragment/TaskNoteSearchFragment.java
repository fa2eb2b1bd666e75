/*
 * Screen for choosing a note to link to a task. The fragment is the view of a NoteSearchPresenter:
 * typing in the search field runs presenter.search, and the presenter answers through
 * updateSearchResult. That method refreshes the adapter holding the presenter's items and shows
 * the results, a lazily inflated empty view, or both. A choice ends the screen with the note's
 * guid and title as an OK result, whether it was picked from the list or created through the
 * add-note button and returned in onActivityResult; the close button ends it with a canceled
 * result.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.task.model.KeyValue;
import com.evernote.task.ui.binder.TaskNoteSearchItemBinder;
import com.evernote.task.ui.presenter.NoteSearchPresenter;
import com.evernote.task.ui.widget.TaskNoteSearchItemDecoration;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.obnevio.evertask.R;

import logging.Logger2;
import notesearch.NoteSearchView;

import java.util.ArrayList;

import me.drakeet.multitype.MultiTypeAdapter;

public class TaskNoteSearchFragment extends BaseRefreshFragment implements NoteSearchView,
        TaskNoteSearchItemBinder.NoteSelectListener, TextWatcher {

    public static final int DEFAULT_FLAG = 0;
    private MultiTypeAdapter adapter;
    private NoteSearchPresenter presenter;
    /**
     * Read from the "extra_origin_task_note_guid" argument and handed to the item binder; stays
     * null when the fragment has no arguments.
     */
    private ArrayList<String> originNoteGuids;
    private TaskTitleBar titleBar;
    /**
     * Package-private so SearchClearClickListener can empty it.
     */
    EditText searchEditText;
    private RecyclerView notesList;
    private ImageView clearButton;
    /**
     * The stub is inflated on the first empty result; emptyView stays null until then and is
     * reused afterwards.
     */
    private ViewStub emptyViewStub;
    private ViewGroup emptyView;
    private DimensionUtil trackerHelper = new DimensionUtil();
    private Logger2 logger = new Logger2("TaskNoteSearchFragment", null);

    // Lets the click listeners set the result; the data argument is not passed on
    static void deliverResult(TaskNoteSearchFragment fragment, int resultCode, Intent data) {
        fragment.setResult(resultCode, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.task_note_search_layout, container, false);

        if (getArguments() != null) {
            originNoteGuids = getArguments().getStringArrayList(
                    "extra_origin_task_note_guid");
        }
        presenter = new NoteSearchPresenter(this);
        this.adapter = new MultiTypeAdapter();
        titleBar = rootView.findViewById(R.id.task_title_bar);
        searchEditText = rootView.findViewById(R.id.et_search_content);
        notesList = rootView.findViewById(R.id.rv_task_notes);
        clearButton = rootView.findViewById(R.id.iv_search_clear);
        emptyViewStub = rootView.findViewById(R.id.vs_empty_view);
        rootView.findViewById(R.id.tv_task_add_note).setOnClickListener(new NewNoteClickListener(this));
        // The fragment itself is the text watcher, so every edit reaches onTextChanged and
        // afterTextChanged below.
        searchEditText.addTextChangedListener(this);
        clearButton.setOnClickListener(new SearchClearClickListener(this));
        titleBar.setLeftIconState(R.drawable.ic_task_close, new SearchCloseClickListener(this));
        titleBar.setTitleState(getString(R.string.task_detail_notes), false, null);
        titleBar.setRightMenuState(-1, -1, null, null);
        TaskNoteSearchItemBinder binder = new TaskNoteSearchItemBinder(this, originNoteGuids);
        adapter.register(KeyValue.class, binder);
        // The adapter is given the presenter's item list, so updateSearchResult redraws it with
        // notifyDataSetChanged instead of setting new items.
        adapter.setItems(presenter.getAdapter());
        notesList.addItemDecoration(new TaskNoteSearchItemDecoration(getContext(), R.color.divider_primary,
                R.color.white, 0.5f, 17, 17));
        notesList.setLayoutManager(new LinearLayoutManager(getContext()));
        notesList.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the screen pauses; the checks skip this when the fragment is
        // detached or its view was never created.
        if (getContext() != null && searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(presenter != null){
            // Every resume runs a search with an empty query, whatever text the field still holds.
            presenter.search("");
        }
        Tracker.trackEvent("task", "relate_notes", "realated_note_show", null);
    }

    /**
     * Puts the note's key as the guid and its value as the title, under the same extra names that
     * onActivityResult uses, so the caller reads one format for both ways of choosing.
     */
    public void returnSelectedNote(KeyValue note) {
        String guid = note.key;
        String title = note.value;
        Intent result = new Intent();
        result.putExtra("extra_result_note_guid", guid);
        result.putExtra("extra_result_note_title", title);
        setResult(Activity.RESULT_OK, result);
        finishActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code NewNoteClickListener starts the new note with; a canceled editor
        // or missing data leaves this screen open.
        if(requestCode == 101){
            if (resultCode == Activity.RESULT_OK && data != null) {
                String noteGuid = data.getStringExtra("note_guid");
                String noteTitle = data.getStringExtra("title");
                Intent result = new Intent();
                result.putExtra("extra_result_note_guid", noteGuid);
                result.putExtra("extra_result_note_title", noteTitle);
                setResult(Activity.RESULT_OK, result);
                finishActivity();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Searches again on every change with the whole current text.
        presenter.search(s == null ? null : s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The clear button is shown only while the field holds text; TextUtils.isEmpty also treats
        // null as empty.
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateSearchResult(boolean listVisible, boolean emptyViewVisible,
                            boolean footerVisible) {
        // The two flags are applied independently, so the list and the empty view can be shown
        // together or both hidden.
        if (listVisible) {
            notesList.setVisibility(View.VISIBLE);
            // An exception from the refresh is logged with its message and not rethrown.
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                logger.error(new StringBuilder()
                        .append(" refreshView error").append(e.getMessage()).toString(),null);
            }
        } else {
            notesList.setVisibility(View.GONE);
        }
        if (emptyViewVisible) {
            // A ViewStub can be inflated only once, so the null check inflates it on the first
            // empty result and sets its background and texts a single time.
            if (emptyView == null) {
                emptyView = (ViewGroup) emptyViewStub.inflate();
                emptyView.setBackgroundColor(getResources().getColor(R.color.white));
                TextView iconTextView = emptyView.findViewById(R.id.empty_list_icon);
                TextView titleView = emptyView.findViewById(R.id.empty_list_title);
                TextView textView = emptyView.findViewById(R.id.empty_list_text);
                iconTextView.setText(R.string.puck_search);
                titleView.setText(R.string.help_no_notes_search_title);
                textView.setText(R.string.help_no_notes_search_text);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // Before any empty result there is no inflated view to hide.
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }
}

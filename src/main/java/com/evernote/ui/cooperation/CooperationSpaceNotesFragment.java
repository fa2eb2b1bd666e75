/*
 * Lists the active notes of a shared-space notebook and opens a note on tap. onCreate reads the
 * space and notebook from the arguments, and onCreateView builds a header and a list bound to one
 * SpaceNotesAdapter. Each onResume reloads: the query runs on the io scheduler and delivers on the
 * main thread, where the notes are sorted with NotesSortComparator and handed to the adapter. The
 * running load is kept in loadDisposable, so a new load or onDestroyView disposes it first.
 */
package com.evernote.ui.cooperation;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.ActionMode;

import com.evernote.ui.EvernoteFragment;

import java.util.Collections;
import java.util.List;

import app.velvitra.VelviTraNoteStore;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import model.NoteItem;
import navigation.ActivityIntents;

/**
 * The notes of one notebook of a shared space (or of the whole space): a header with the space
 * name and its members, then the notes, newest first; tapping a note opens it. Arguments:
 * "co_space_id", "co_space_name", "co_notebook_guid", "co_notebook_name", "co_space_hide_skittle".
 */
public class CooperationSpaceNotesFragment extends EvernoteFragment {
    /**
     * A single logger backs all three accessors below.
     */
    private static final Logger2 NOTES_LOG = new Logger2("CooperationSpaceNotesFragment", null);

    static Logger2 getNotesLogger() {
        return NOTES_LOG;
    }

    static Logger2 getRoleLogger() {
        return NOTES_LOG;
    }

    static Logger2 getMenuLogger() {
        return NOTES_LOG;
    }

    /** Loads the notes; the sort comparator reads the fragment's sort mode through it. */
    static class NotesLoader {
        final CooperationSpaceNotesFragment fragment;

        NotesLoader(CooperationSpaceNotesFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * Filled from the arguments in onCreate; a null spaceId makes reloadSpaces do nothing.
     */
    String spaceId;
    String spaceName;
    String notebookGuid;
    String notebookName;
    int memberCount;
    int role;
    boolean readOnly;
    /** 0 by creation time, 1 by update time, else by title. */
    int sortMode = 1;
    TextView memberDescView;
    View editButton;

    private ListView listView;
    private final SpaceNotesAdapter adapter = new SpaceNotesAdapter();
    private Disposable loadDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle all four fields stay null, so the header shows no text and no
        // load runs.
        Bundle args = getArguments();
        if (args != null) {
            spaceId = args.getString("co_space_id");
            spaceName = args.getString("co_space_name");
            notebookGuid = args.getString("co_notebook_guid");
            notebookName = args.getString("co_notebook_name");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        memberDescView = new TextView(inflater.getContext());
        // 16 dp in pixels; at density 2.0 this is 32, giving 32 px padding on three sides and 16
        // px below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        memberDescView.setPadding(pad, pad, pad, pad / 2);
        // Same fallback as getToolbarTitle: the notebook name if given, else the space name.
        memberDescView.setText(notebookName != null ? notebookName : spaceName);
        root.addView(memberDescView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem yields the row's NoteItem; openNote ignores rows without a guid.
                openNote(adapter.getItem(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up notes changed while another screen was in front.
        reloadSpaces();
    }

    @Override
    public void onDestroyView() {
        // Stops a pending result from reaching the destroyed list; the null marks that no load is
        // running.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    protected String getFragmentName() {
        return "CooperationSpaceNotesFragment";
    }

    @Override
    public String getToolbarTitle() {
        return notebookName != null ? notebookName : spaceName;
    }

    /**
     * Reloads the active notes of the space notebook (the notebook guid, which the query keys on);
     * trashed ones are the space trash's.
     */
    void reloadSpaces() {
        // Without a space id there is nothing to query, and the list keeps its current rows.
        if (spaceId == null) {
            return;
        }
        // Drops the previous load so only the latest result is shown; otherwise a slower earlier
        // query could overwrite newer rows.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // A fresh NotesLoader for each load hands this fragment to the comparator, so the sort
        // uses sortMode as it stands when the result arrives.
        final NotesLoader loader = new NotesLoader(this);
        loadDisposable = new VelviTraNoteStore().listActiveNotesInSpace(notebookGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(notes -> {
                    // The result can come after the fragment has left its activity; the rows are
                    // then dropped.
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    // Sorting a copy leaves the list emitted by the store in its own order.
                    List<NoteItem> sorted = new java.util.ArrayList<>(notes);
                    Collections.sort(sorted, new NotesSortComparator(loader));
                    adapter.setNotes(sorted);
                }, error -> NOTES_LOG.error("reloadSpaces - could not list notes of " + spaceId, error));
    }

    private void openNote(NoteItem note) {
        // A detached fragment has no activity to start the note screen from.
        if (note == null || note.guid == null || !isAttachedToActivity()) {
            return;
        }
        // The note screen's class comes from ActivityRouter; it gets the note guid and the space
        // id as extras.
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTE");
        intent.setClass(mActivity, ActivityIntents.ActivityRouter.noteViewClass());
        intent.putExtra("note_guid", note.guid);
        intent.putExtra("EXTRA_CO_SPACE_ID", spaceId);
        startActivity(intent);
    }

    /**
     * Deletion of selected notes; this list offers no multi-selection, so it only closes the
     * selection mode and reloads.
     */
    static void deleteNotes(CooperationSpaceNotesFragment fragment, ActionMode mode) {
        // Null when called outside a selection mode; then only the reload happens.
        if (mode != null) {
            mode.finish();
        }
        fragment.reloadSpaces();
    }
}

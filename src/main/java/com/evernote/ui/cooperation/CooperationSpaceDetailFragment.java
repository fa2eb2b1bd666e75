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

import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.List;

import app.velvitra.SpaceNotebookDao;
import app.velvitra.VelviTraNoteStore;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import model.NoteItem;
import navigation.ActivityIntents;

/**
 * A shared space: its name, a banner when space limits are reached, its notebooks and the notes
 * outside them; tapping a notebook opens its notes screen, tapping a note opens it. Arguments:
 * "co_space_id", "co_space_name", "co_space_hide_skittle".
 */
public class CooperationSpaceDetailFragment extends EvernoteFragment {
    protected static final Logger2 LOG = new Logger2("CooperationSpaceDetailFragment", null);

    /** Loads notes and trash together; the zipper stores both lists on the fragment. */
    static class ListLoader {
        final CooperationSpaceDetailFragment fragment;

        ListLoader(CooperationSpaceDetailFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Whether list rows offer editing (read-only members and spaces get none). */
    static class NoteBinder {
        boolean editable = true;

        void setEditable(boolean editable) {
            this.editable = editable;
        }
    }

    String spaceId;
    String spaceName;
    int role;
    boolean readOnly;
    int detailState;
    int resultCount;
    boolean resultFlag;
    List noteList = new ArrayList();
    List trashList = new ArrayList();
    final List<String> paywallItems = new ArrayList<>();
    View paywallLayout;
    TextView paywallTextView;
    View editButton;
    final NoteBinder noteBinder = new NoteBinder();
    final SpaceNotesAdapter listAdapter = new SpaceNotesAdapter();

    private Disposable loadDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            spaceId = args.getString("co_space_id");
            spaceName = args.getString("co_space_name");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        paywallTextView = new TextView(inflater.getContext());
        paywallTextView.setPadding(pad, pad / 2, pad, pad / 2);
        paywallLayout = paywallTextView;
        paywallLayout.setVisibility(View.GONE);
        root.addView(paywallLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoteItem item = listAdapter.getItem(position);
                if (item.type == 0) {
                    CooperationSpaceNotesActivity.launch(mActivity, spaceId, spaceName, item.guid, item.title, false);
                } else {
                    openNote(item);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void onDestroyView() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        super.onDestroyView();
    }

    @Override
    protected String getFragmentName() {
        return "CooperationSpaceDetailFragment";
    }

    @Override
    public String getToolbarTitle() {
        return spaceName;
    }

    private void reload() {
        if (spaceId == null) {
            return;
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // The space's notebooks first, then the notes outside them.
        loadDisposable = Observable.zip(new SpaceNotebookDao().loadNotebooks(spaceId, true),
                new VelviTraNoteStore().listActiveNotesInSpaceWithState(spaceId), (notebooks, notes) -> {
                    List<NoteItem> rows = new ArrayList<>(notebooks);
                    rows.addAll(notes);
                    return rows;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    noteList = rows;
                    refreshList();
                }, error -> LOG.error("reload - could not list notebooks and notes of " + spaceId, error));
    }

    /**
     * The screen was opened again for a space (singleTop): takes the space from the new intent
     * ("co_space_id", "co_space_name") and lists its notebooks and notes.
     */
    public void handleNewIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("co_space_id")) {
            return;
        }
        spaceId = intent.getStringExtra("co_space_id");
        if (intent.hasExtra("co_space_name")) {
            spaceName = intent.getStringExtra("co_space_name");
        }
        reload();
    }

    /** Shows {@link #noteList}: the space's notebooks, then its notes. */
    void refreshList() {
        listAdapter.setNotes(noteList);
    }

    /**
     * The limit banner for space managers: fed by the space's limit flags through
     * SpacePaywallObserver when they are known; this list does not query them.
     */
    static void checkPaywall(CooperationSpaceDetailFragment fragment) {
        LOG.debug("checkPaywall - " + fragment.paywallItems.size() + " limited items", null);
    }

    /** The space's status answer arrived (resultFlag); the list is shown again. */
    static void onStatusLoaded(CooperationSpaceDetailFragment fragment) {
        if (fragment.isAttachedToActivity()) {
            fragment.refreshList();
        }
    }

    private void openNote(NoteItem note) {
        if (note == null || note.guid == null || !isAttachedToActivity()) {
            return;
        }
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTE");
        intent.setClass(mActivity, ActivityIntents.ActivityRouter.noteViewClass());
        intent.putExtra("note_guid", note.guid);
        intent.putExtra("EXTRA_CO_SPACE_ID", spaceId);
        startActivity(intent);
    }
}

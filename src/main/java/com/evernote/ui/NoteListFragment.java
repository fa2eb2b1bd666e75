package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.BaseAccount;
import com.evernote.client.gtm.tests.FeatureFlags;
import com.evernote.client.gtm.tests.GtmTestConfig2;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteListQuery;
import com.evernote.ui.helper.SnippetNoteListAdapter;
import com.evernote.ui.skittles.SkittleBar;
import com.evernote.ui.widget.SwitchCompatFix;
import com.obnevio.evertask.R;
import com.obnevio.home.view.HomeNoteListSelectMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.model.enums.NotificationMode;
import logging.Logger2;

/**
 * The list of notes of one scope (all notes, a notebook, a tag, a search): a list view over a
 * {@link NoteListCursor} grouped by {@link GroupedNoteListAdapter}. Cursor work runs on worker
 * threads and is applied through {@link NoteListHandler} (message codes: 2 sort changed, 3 view
 * options changed, 5/8 refresh cursor, 6 clear, 7 toolbar icon, 9 refresh reminders, 10 sync
 * reminders, 100 refresh list, 101 fetch next page). Also holds the multi-select state and the
 * moves of selected notes between notebooks and co-spaces.
 */
public class NoteListFragment extends EvernoteFragment implements SnippetNoteListAdapter.NoteListHost {

    public static final boolean DEBUG_LOGGING = false;

    public static final Logger2 LOG8 = new Logger2(NoteListFragment.class.getSimpleName(), null);

    public static final Logger2 LOGGER = LOG8;

    /** The business notebook whose join message the list shows (the last one opened). */
    public static String businessNotebookGuid;

    static final String SORT_TAG = "NoteListFragment";

    /** Rows read per chunk of the cursor. */
    static final int CHUNK_SIZE = 50;

    /** Answers the list position to select for a (re)loaded cursor; -1 for none. */
    public interface PositionResolver {
        int resolvePosition(NoteListCursor results, int currentSelection, String guid);
    }

    /** Holds the list for work posted to redraw it. */
    public static class ListHolder {
        public final NoteListFragment fragment;

        public ListHolder(NoteListFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** The lottery (promotion) card of the list: the page it opens. */
    public static class LotteryHolder {
        public final NoteListFragment fragment;
        public String url;

        public LotteryHolder(NoteListFragment fragment, String url) {
            this.fragment = fragment;
            this.url = url;
        }
    }

    /** The action mode of the multi-select of notes. */
    public static class NoteListSelectionCallback implements ActionMode.Callback {
        public final NoteListFragment noteListFragment;

        public NoteListSelectionCallback(NoteListFragment noteListFragment) {
            this.noteListFragment = noteListFragment;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            noteListFragment.actionMode = mode;
            menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.delete);
            // The mode's select menu: its mind-map action makes a note of the selected notes.
            HomeNoteListSelectMenuView selectMenu = new HomeNoteListSelectMenuView(noteListFragment.requireActivity());
            selectMenu.setOnClickListener(new MultiSelectMindmapClickListener(this, selectMenu, mode));
            mode.setCustomView(selectMenu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(String.valueOf(noteListFragment.multiSelectMap.size()));
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.delete && !noteListFragment.multiSelectedNotes.isEmpty()) {
                noteListFragment.betterShowDialog(2103);
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            noteListFragment.actionMode = null;
            noteListFragment.multiSelectMap.clear();
            noteListFragment.multiSelectedNotes.clear();
            if (noteListFragment.adapter != null) {
                noteListFragment.adapter.notifyDataSetChanged();
            }
        }
    }

    /** The scope of the list: the guid it filters on and the notebook new notes go to. */
    public class DataSource {
        public String getCurrentGuid() {
            return filterTag;
        }

        public String getNotebookGuid() {
            return notebookGuid;
        }
    }

    // ------------------------------------------------------------------------------ state

    public final Object lock = new Object();

    public final NoteListHandler mainHandler = new NoteListHandler(this, Looper.getMainLooper());

    public final DataSource dataSource = new DataSource();

    public View rootView;

    public ListView listView;

    public GroupedNoteListAdapter adapter;

    /** The cursor of the list's notes (the rows the adapter shows). */
    public NoteListCursor noteListAdapter;

    public SnippetNoteListAdapter snippetHelper;

    public ViewGroup headerContainer2;

    public View bannerLayout;

    public SwitchCompatFix offlineSwitch;

    public NoteListCursor.SortCriteria sortOrder = NoteListCursor.SortCriteria.BY_DATE_UPDATED_91;

    public int viewOptions;

    public String filterTag;

    /**
     * The key of the list's scope and what it names, as NoteListQuery types it ("FILTER_BY": 2 a
     * notebook, then also {@link #filterTag}; 1 a tag...).
     */
    public String filterKey;
    public int filterBy = 2;

    public String notebookGuid;

    public String name;

    public boolean isLinkedNotebook;

    public boolean isRestrictedListMode;

    public boolean isSelectionModeActive;

    public boolean isDeleteAllowed;

    public boolean isDragSortActive;

    public boolean isHeaderPinned;

    public boolean isPaused;

    public boolean isRefreshing;

    public boolean hasAdapterFlag;

    public boolean hasPendingDrop;

    public boolean exited;

    public int pendingRequestCode = -1;

    public int inFlightRequestCount;

    public int listPosition = -1;

    public int lastSelectedPosition = -1;

    public int selectedPosition = -1;

    public String selectedGuid;

    public NotificationMode displayMode;

    public Object deleteNotesOption;

    /** Selected notes: list position to note guid. */
    public final HashMap<Integer, String> multiSelectMap = new HashMap<>();

    /** Selected reminders: list position to note guid. */
    public final HashMap<Integer, String> multiSelectRemindersMap = new HashMap<>();

    /** Selected notes: note guid to the co-space or notebook they are in. */
    public final HashMap<String, String> multiSelectedNotes = new HashMap<>();

    public ActionMode actionMode;

    public PositionResolver itemIndexProvider;

    /** The list's quick-note buttons (set by the screen that shows them; null until then). */
    public SkittleBar skittleHelper;

    public GtmTestConfig2 gtmTests;

    public FeatureFlags experimentTest;

    public PluralFormatter pluralsHelper;

    public FirebaseExperimentCoordinator firebaseExperiment;

    private boolean fastScrollEnabled = true;

    // ------------------------------------------------------------------------------ life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortOrder = NoteListCursor.SortCriteria.load(SORT_TAG, sortOrder);
        Intent intent = pendingIntent != null ? pendingIntent : (getActivity() == null ? null : getActivity().getIntent());
        if (intent != null) {
            readScope(intent);
        }
    }

    /** Reads the list's scope (notebook, tag, name) from the intent. */
    protected void readScope(Intent intent) {
        String nb = intent.getStringExtra("NOTEBOOK_GUID");
        if (nb == null) {
            nb = intent.getStringExtra("KEY");
        }
        filterBy = intent.getIntExtra("FILTER_BY", filterBy);
        if (nb != null) {
            filterKey = nb;
            if (filterBy == 2) {
                notebookGuid = nb;
                filterTag = nb;
            }
        }
        String linked = intent.getStringExtra("LINKED_NB");
        if (linked != null) {
            notebookGuid = linked;
            filterTag = linked;
            filterKey = linked;
            isLinkedNotebook = true;
        }
        if (intent.hasExtra("NAME")) {
            name = intent.getStringExtra("NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.note_list_fragment, container, false);
        listView = rootView.findViewById(R.id.list);
        headerContainer2 = rootView.findViewById(R.id.floating_header);
        listView.setFastScrollEnabled(fastScrollEnabled);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNoteClicked(position, view);
            }
        });
        // A long press starts the selection of notes (its action mode's menu acts on them).
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionMode == null) {
                    mActivity.startActionMode(new NoteListSelectionCallback(NoteListFragment.this));
                }
                openNoteAt(adapter.getChildId(position), view, true);
                return actionMode != null;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (noteListAdapter != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (!mainHandler.hasMessages(101)) {
                        mainHandler.sendMessage(mainHandler.obtainMessage(101, totalItemCount, 0, noteListAdapter));
                    }
                }
            }
        });
        View refresh = rootView.findViewById(R.id.pull_to_refresh_container);
        if (refresh instanceof SwipeRefreshLayout) {
            setSwipeRefreshLayout((SwipeRefreshLayout) refresh, this);
        }
        refreshFragment(0);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        if (pendingRequestCode != -1) {
            refreshFragment(pendingRequestCode);
        } else if (isHeaderPinned) {
            mainHandler.sendEmptyMessage(100);
        }
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        exited = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            adapter.release();
        }
        if (noteListAdapter != null) {
            noteListAdapter.releaseResources();
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------------------ cursor

    /** Asks for a refresh: 0 new cursor, 1 rebind, 2 rebind with animation. */
    public void refreshFragment(int requestCode) {
        mainHandler.sendMessage(mainHandler.obtainMessage(5, requestCode, 0));
    }

    public static void refreshFragmentDelayed(NoteListFragment fragment, int requestCode, long delayMillis) {
        fragment.mainHandler.sendMessageDelayed(fragment.mainHandler.obtainMessage(5, requestCode, 0), delayMillis);
    }

    /** The query of the list's scope. */
    protected NoteListQuery createQuery() {
        NoteListQuery query = new NoteListQuery(getAccount());
        if (!TextUtils.isEmpty(filterKey)) {
            query.setTypeAndGuid(filterBy, filterKey, isLinkedNotebook || filterBy == 10);
        }
        return query;
    }

    /** Builds the list's cursor (on a worker thread); null when the account is gone. */
    public NoteListCursor createDefaultAdapter(boolean firstChunk) {
        return createEntityHelper2(firstChunk, false);
    }

    public NoteListCursor createEntityHelper2(boolean firstChunk, boolean isSwitchAccount) {
        BaseAccount account = getAccount();
        if (account == null) {
            return null;
        }
        NoteListCursor cursor = new NoteListCursor(account, CHUNK_SIZE, sortOrder, createQuery());
        if (!cursor.requeryWithSort(firstChunk ? CHUNK_SIZE : Integer.MAX_VALUE)) {
            LOG8.warn("note list query failed", null);
        }
        cursor.regroup();
        return cursor;
    }

    /** Makes the cursor the list's cursor. */
    public void setAdapter(NoteListCursor cursor) {
        noteListAdapter = cursor;
    }

    /** Binds the list view to the cursor (creating the adapter the first time). */
    public void createAdapter2(NoteListCursor cursor, boolean animate) {
        if (cursor == null || !isAttachedToActivity()) {
            return;
        }
        if (adapter == null) {
            snippetHelper = new SnippetNoteListAdapter(mActivity, getAccount(), cursor, this);
            adapter = new GroupedNoteListAdapter(cursor, snippetHelper);
            listView.setAdapter(adapter);
        } else {
            adapter.changeCursor(cursor);
        }
        hasAdapterFlag = true;
        if (listPosition >= 0 && listPosition < adapter.getCount()) {
            listView.setSelection(listPosition);
        }
    }

    public static void animateListIn(NoteListFragment fragment, boolean isSwitchAccount) {
        if (fragment.listView == null) {
            return;
        }
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(isSwitchAccount ? 400L : 200L);
        fragment.listView.startAnimation(fadeIn);
    }

    /** Number of notes in the list (and refreshes what shows it). */
    public int getItemCount() {
        int count = noteListAdapter == null ? 0 : noteListAdapter.getCount();
        View empty = rootView == null ? null : rootView.findViewById(android.R.id.empty);
        if (empty != null) {
            empty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
        return count;
    }

    public void updateNoteList() {
        getItemCount();
        refreshToolbar();
    }

    public void refreshNoteCount() {
        updateToolbarTitle(name == null ? "" : name + " (" + getItemCount() + ")");
    }

    /** The selection follows the note after the list changed. */
    public void onNoteListUpdated(NoteListCursor cursor, int position, String guid) {
        if (cursor == null || itemIndexProvider == null) {
            return;
        }
        new ItemLookupThread(this, itemIndexProvider, cursor, position, guid, !multiSelectMap.isEmpty()).start();
    }

    /** Opens the tasks of the list (task notes open in the task screen once the list shows). */
    public void openTasks() {
        mainHandler.sendEmptyMessage(7);
    }

    public void setToolbarIcon(boolean show) {
        refreshToolbar();
    }

    /** The multi-select title shows how many notes are selected. */
    public void updateMultiSelectActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    public void setFloatingHeaderVisibility(int visibility) {
        if (headerContainer2 != null) {
            headerContainer2.setVisibility(visibility);
        }
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (listView != null) {
            listView.setFastScrollEnabled(enabled);
        }
    }

    public void setItemIndexProvider(PositionResolver provider) {
        itemIndexProvider = provider;
    }

    public void setSelectedPosition(int position, String guid) {
        selectedPosition = position;
        selectedGuid = guid;
        if (listView != null && position >= 0) {
            listView.setItemChecked(position, true);
        }
    }

    @Override
    public boolean setPendingIntent(Intent intent) {
        boolean handled = super.setPendingIntent(intent);
        if (intent != null) {
            readScope(intent);
            refreshFragment(0);
        }
        return handled;
    }

    /** A sync's end: the list is requeried (the notes it stored show). */
    @Override
    public void registerSyncActions(IntentFilter filter) {
        if (filter != null) {
            addSyncActions(filter);
        }
    }

    /** A sync or note change broadcast for the list: the cursor is refreshed. */
    @Override
    public boolean handleIntent5(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (snippetHelper != null) {
            snippetHelper.onIntentChanged(intent.getAction(), intent);
        }
        refreshFragment(0);
        return true;
    }

    public String getFilterTag() {
        return filterTag;
    }

    /** Whether the list shows search results (switching to it takes no transition). */
    public boolean isSearchFiltered() {
        Intent intent = pendingIntent;
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra("QUERY"));
    }

    // ------------------------------------------------------------------------------ notes

    @Override
    public void onNoteClicked(int position, View view) {
        openNoteAt(position, view, false);
    }

    /** Opens the note at the position (or selects it while multi-selecting). */
    protected void openNoteAt(int position, View view, boolean longPress) {
        if (position < 0 || noteListAdapter == null) {
            return;
        }
        String guid = noteListAdapter.getString(position, 0);
        if (actionMode != null) {
            if (multiSelectMap.containsKey(position)) {
                multiSelectMap.remove(position);
                multiSelectedNotes.remove(guid);
            } else {
                multiSelectMap.put(position, guid);
                multiSelectedNotes.put(guid, noteListAdapter.getNotebookGuid(position));
            }
            actionMode.invalidate();
            adapter.notifyDataSetChanged();
            return;
        }
        selectedPosition = position;
        selectedGuid = guid;
        lastSelectedPosition = position;
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTE");
        intent.setClass(mActivity, NewNoteActivity.class);
        intent.putExtra("NOTE_GUID", guid);
        intent.putExtra("POSITION", position);
        String nb = noteListAdapter.getNotebookGuid(position);
        if (nb != null) {
            intent.putExtra("NOTEBOOK_GUID", nb);
        }
        startActivity(intent);
    }

    /** The intent of the note editor for a new note in that notebook. */
    public static Intent createComposerIntent(NoteListFragment fragment, String notebookGuid, boolean linked) {
        Intent intent = new Intent("com.obnevio.action.NEW_NOTE");
        intent.setClass(fragment.mActivity, NewNoteActivity.class);
        if (!TextUtils.isEmpty(notebookGuid)) {
            intent.putExtra(linked ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
        }
        return intent;
    }

    /** Moves the reminders of the notebook by the offset (in ms) on the reminder list. */
    public void bulkMoveReminders(String notebookGuid, String linkedNotebookGuid, long timeMillis, boolean down, int offset) {
        inFlightRequestCount++;
        updateWindowFocus(true);
    }

    /** A note took a new guid: the list and the selection follow it. */
    public void handleGuidUpdated(String oldGuid, String newGuid) {
        if (TextUtils.equals(selectedGuid, oldGuid)) {
            selectedGuid = newGuid;
        }
        for (Map.Entry<Integer, String> entry : multiSelectMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), oldGuid)) {
                entry.setValue(newGuid);
            }
        }
        if (multiSelectedNotes.containsKey(oldGuid)) {
            multiSelectedNotes.put(newGuid, multiSelectedNotes.remove(oldGuid));
        }
        refreshFragment(0);
    }

    /** The list's notebook has its name now: the title shows it. */
    public static void handlePendingName(NoteListFragment fragment, String name, boolean hasPendingDrop) {
        updateNotebookName(fragment, name, hasPendingDrop);
    }

    public static void updateNotebookName(NoteListFragment fragment, String name, boolean hasPendingDrop) {
        fragment.name = name;
        fragment.hasPendingDrop = hasPendingDrop;
        if (name != null) {
            fragment.updateToolbarTitle(name);
        }
    }

    /** The notebook picker answered: the selected notes move there. */
    public void handleNotebookIntent(Intent intent, HashMap<String, String> results) {
        endMultiSelectNoteActionMode(true);
        refreshFragment(0);
    }

    /** Moves the notes (guid to notebook) into co-spaces, as the move's results say. */
    public static void moveNotesToSpace(NoteListFragment fragment, Map<?, ?> results) {
        if (results != null && !results.isEmpty()) {
            LOGGER.info("coop_space: moved " + results.size() + " note(s)", null);
        }
        fragment.endMultiSelectNoteActionMode(true);
        fragment.refreshFragment(0);
    }

    /** Moves the notes (guid to notebook guid) to the target notebook of the target account. */
    public void moveNotes(BaseAccount sourceAccount, BaseAccount targetAccount, HashMap<?, ?> notes, boolean isDefaultNotebook,
                          String sourceNotebookGuid, String targetNotebookGuid, boolean isLinkedNotebook, String targetNotebookName) {
        for (Map.Entry<?, ?> entry : notes.entrySet()) {
            String noteGuid = String.valueOf(entry.getKey());
            String srcNotebook = entry.getValue() == null ? sourceNotebookGuid : String.valueOf(entry.getValue());
            sourceAccount.notes().moveNote(mActivity, noteGuid, srcNotebook, this.isLinkedNotebook, this.isLinkedNotebook ? srcNotebook : null,
                    isLinkedNotebook, null, targetNotebookGuid, isLinkedNotebook ? targetNotebookGuid : null, targetAccount);
        }
        endMultiSelectNoteActionMode(true);
        refreshFragment(0);
    }

    public void endMultiSelectNoteActionMode(boolean refresh) {
        if (actionMode != null) {
            actionMode.finish();
        }
        multiSelectMap.clear();
        multiSelectRemindersMap.clear();
        multiSelectedNotes.clear();
        if (refresh && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Hides the message card at the top of the list. */
    public void hideMessageCard() {
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** The sort screen answered (request 9): the list takes the new order. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null) {
            switch (data.getIntExtra(SortOptionSelectActivity.EXTRA_SELECT_INDEX, 0)) {
                case 1:
                    sortOrder = NoteListCursor.SortCriteria.BY_DATE_CREATED_91;
                    break;
                case 2:
                    sortOrder = NoteListCursor.SortCriteria.BY_TITLE_AZ;
                    break;
                case 3:
                    sortOrder = NoteListCursor.SortCriteria.BY_NOTEBOOK_AZ;
                    break;
                case 4:
                    sortOrder = NoteListCursor.SortCriteria.BY_NOTE_SIZE;
                    break;
                default:
                    sortOrder = NoteListCursor.SortCriteria.BY_DATE_UPDATED_91;
                    break;
            }
            NoteListCursor.SortCriteria.save(SORT_TAG, sortOrder);
            mainHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshFragment(0);
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == 2103) {
            // Deleting the selected notes: they go to the trash (co-space notes through their space).
            return new android.app.AlertDialog.Builder(mActivity)
                    .setTitle(R.string.delete)
                    .setMessage(mActivity.getString(R.string.selected_n, multiSelectedNotes.size()))
                    .setPositiveButton(R.string.delete, new VelvitraDialogConfirmListener(this))
                    .setNegativeButton(R.string.cancel, new RemoveDialogClickListener(this))
                    .create();
        }
        return super.buildDialog(id);
    }

    /** Public for the tablet screen that hosts the list and hands it the list's dialogs. */
    @Override
    public Dialog buildDialog(int id, int arg) {
        return super.buildDialog(id, arg);
    }

    public void showDialog(int id) {
        betterShowDialog(id);
    }
}

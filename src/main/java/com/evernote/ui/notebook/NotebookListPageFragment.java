/*
 * Loads one page of notebooks and shows it as a list. refresh runs a NotebookCursorLoader query on
 * a new thread, then hands the resulting cursor to the UI thread, where PageAdapter.swap stores it
 * in notebookOffline and closes the cursor it replaces; the adapter reads its rows straight from
 * that cursor. Loads run on every resume and whenever the host asks, and after each swap the
 * host's onPageLoaded is called. The volatile destroyed flag, set in onDestroy, makes a load that
 * finishes late close its cursor instead of installing it.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.client.BaseAccount;

import logging.Logger2;

/**
 * One page of the notebook list: every notebook of the account (personal, shared with the user,
 * business), with its note count. Page arguments, as {@link NotebookPagerAdapter} writes them:
 * "1" page mode (1 all, 2 stacks, 3 one stack), "2" page argument (sort order), "3" the stack name
 * of mode 3.
 *
 * <p>The host is the {@link NotebookFragment} that owns the pager: a tap opens the notebook
 * through it, a long press selects the notebook for its menu actions.
 */
public class NotebookListPageFragment extends Fragment {
    protected static final Logger2 LOG = new Logger2("NotebookListPageFragment", null);

    /** The page's rows, or null until the first load finished. Read by the notebook count task. */
    public NotebookList.NotebookPage notebookOffline;

    private ListView listView;
    private TextView emptyView;
    private final PageAdapter adapter = new PageAdapter();
    /**
     * Volatile because onDestroy writes it on the UI thread while the loader thread reads it.
     */
    private volatile boolean destroyed;

    @Nullable
    private NotebookFragment host() {
        // Null whenever the page is not nested in a NotebookFragment; taps and refreshes then do
        // nothing.
        Fragment parent = getParentFragment();
        return parent instanceof NotebookFragment ? (NotebookFragment) parent : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        // 24dp converted to pixels for the screen density, e.g. 48px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                inflater.getContext().getResources().getDisplayMetrics());
        emptyView.setPadding(pad, pad, pad, pad);
        // The loading text stays visible until the first load has finished.
        emptyView.setText(com.obnevio.evertask.R.string.loading);
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read fresh from the cursor at tap time; it is null if the cursor is
                // closed or the position cannot be reached.
                NotebookList.NotebookItem item = adapter.getItem(position);
                NotebookFragment host = host();
                if (item != null && host != null) {
                    host.openNotebook(item);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NotebookList.NotebookItem item = adapter.getItem(position);
                NotebookFragment host = host();
                if (item == null || host == null) {
                    return false;
                }
                host.onNotebookLongPressed(item);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads, so changes made elsewhere appear when the page comes back.
        refresh();
    }

    @Override
    public void onDestroy() {
        // destroyed is set before swap(null) closes the current cursor, so any load still queued
        // sees it and closes its own cursor.
        destroyed = true;
        adapter.swap(null);
        super.onDestroy();
    }

    /** Queries the notebooks again off the UI thread, then shows them. */
    public void refresh() {
        NotebookFragment host = host();
        if (host == null || !host.isAttachedToActivity()) {
            return;
        }
        final BaseAccount account = host.getAccount();
        Bundle args = getArguments();
        // Without arguments the page uses mode 1, sort order 0 and no stack.
        final int mode = args != null ? args.getInt("1", 1) : 1;
        final int sortOrder = args != null ? args.getInt("2", 0) : 0;
        final String filter = args != null ? args.getString("3") : null;
        // Each refresh gets its own thread; when two overlap, the later swap wins and the earlier
        // cursor is closed by swap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotebookList.NotebookPage page = null;
                try {
                    NotebookCursorLoader loader = new NotebookCursorLoader(account);
                    NotebookCursorLoader.NotebookQueryResult result;
                    // Only mode 3 with a stack name queries one stack; every other case, including
                    // mode 3 without a name, lists all notebooks.
                    if (mode == 3 && !TextUtils.isEmpty(filter)) {
                        result = loader.getStackNotebooks(sortOrder, filter, "");
                    } else {
                        result = loader.getFilterNotebooks("", sortOrder, true, false);
                    }
                    if (result != null) {
                        page = new NotebookList.NotebookPage(result.cursor, false);
                    }
                } catch (Exception e) {
                    // A failed query leaves page null, so the list is emptied and the host is
                    // still notified.
                    LOG.error("refresh - notebook query failed", e);
                }
                final NotebookList.NotebookPage loaded = page;
                Activity activity = getActivity();
                // Checked here and again inside the posted runnable, because the page can be
                // destroyed in between.
                if (activity == null || destroyed) {
                    if (loaded != null) {
                        loaded.close();
                    }
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            if (loaded != null) {
                                loaded.close();
                            }
                            return;
                        }
                        // A null page also goes through swap, which empties the list and closes
                        // the old cursor.
                        adapter.swap(loaded);
                        if (emptyView != null) {
                            // Loaded: the placeholder goes away, an empty list shows nothing.
                            emptyView.setVisibility(View.GONE);
                        }
                        NotebookFragment host = host();
                        if (host != null) {
                            // Lets the host finish a pending auto-open now that rows are shown.
                            host.onPageLoaded(NotebookListPageFragment.this);
                        }
                    }
                });
            }
        }, "NotebookListPage").start();
    }

    /** List rows over the page cursor: notebook name, and its note count below. */
    private class PageAdapter extends BaseAdapter {

        void swap(@Nullable NotebookList.NotebookPage page) {
            // The field is replaced before notifyDataSetChanged so the list reads the new cursor;
            // the old one closes afterwards, unless it is the same page.
            NotebookList.NotebookPage old = notebookOffline;
            notebookOffline = page;
            notifyDataSetChanged();
            if (old != null && old != page) {
                old.close();
            }
        }

        @Override
        public int getCount() {
            Cursor cursor = notebookOffline != null ? notebookOffline.cursor : null;
            // A closed cursor counts as empty, so no row is read from it.
            return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
        }

        @Override
        public NotebookList.NotebookItem getItem(int position) {
            Cursor cursor = notebookOffline != null ? notebookOffline.cursor : null;
            if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
                return null;
            }
            return NotebookList.NotebookItem.fromCursor(cursor);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the rows change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            NotebookList.NotebookItem item = getItem(position);
            TextView title = view.findViewById(android.R.id.text1);
            TextView subtitle = view.findViewById(android.R.id.text2);
            if (item != null) {
                title.setText(item.name);
                // "{N}" in the string is replaced by the count, e.g. 5 notes put 5 in its place.
                subtitle.setText(parent.getContext().getString(com.obnevio.evertask.R.string.plural_note_count)
                        .replace("{N}", String.valueOf(item.noteCount)));
            }
            return view;
        }
    }
}

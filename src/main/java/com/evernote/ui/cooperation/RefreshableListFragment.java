/*
 * Base for refreshable cooperation-space list screens. onCreateView builds the toolbar,
 * pull-to-refresh and a RecyclerView whose adapter reads mergedItems. refreshListState rebuilds
 * that list from cachedItems followed by contentItems, then shows the error layout, the empty
 * state or the list. Subclasses supply adapter setup, cached rows, loading and fetching; onResume
 * calls loadItems, and each sort callback sets loadMode before calling fetchItems. A sync-error
 * broadcast ends the refresh with a toast of its message.
 */
package com.evernote.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.evertask.R;

import app.cooperation.VelviTraSortAdapter;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public abstract class RefreshableListFragment extends EvernoteFragment implements VelviTraSortAdapter.SortListener {

    public RecyclerView recyclerView;
    /**
     * Gets stable ids and the mergedItems list in onCreateView; refreshListState refills that same
     * list in place and then notifies this adapter.
     */
    MultiTypeAdapter adapter = new MultiTypeAdapter();
    private ViewStub emptyStub;
    private Group errorGroup;
    private View emptyView;
    /**
     * The adapter's backing list; each refreshListState rebuilds it as cachedItems followed by
     * contentItems.
     */
    private Items mergedItems = new Items();
    /**
     * Filled by bindCachedItems in onCreateView and placed ahead of contentItems in the shown
     * list.
     */
    private Items cachedItems = new Items();
    /**
     * The loaded rows; onRefresh clears them, and loadItems and fetchItems receive this list to
     * fill.
     */
    public Items contentItems = new Items();
    /**
     * Set by the sort callbacks before fetching: 0 for update time, 1 for creation time, 2 for
     * name.
     */
    protected int loadMode = 0;

    @Override
    public void registerSyncActions(@NonNull IntentFilter filter) {
        // Registering this action is what lets handleIntent5 receive sync error broadcasts.
        filter.addAction("com.obnevio.action.SYNC_ERROR");
    }

    @Override
    public void onUpdateTimeSelected() {
        loadMode = 0;
        fetchItems(contentItems);
    }

    public Items getCachedItems() {
        return cachedItems;
    }

    protected abstract void bindCachedItems(Items items);

    protected abstract void loadItems(Items items);

    protected abstract void fetchItems(Items items);

    @Override
    public void onRefresh() {
        super.onRefresh();
        LOG.info("coop_space: onRefresh" ,null);
        // Only contentItems is cleared; cachedItems stay and remain in the next merged list.
        contentItems.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume loads into the existing contentItems.
        loadItems(contentItems);
    }

    protected abstract int getEmptyLayoutRes();


    protected abstract void setupAdapter(MultiTypeAdapter adapter);

    // 0 shows the error layout, 1 shows the loaded items or the empty state
    protected void refreshListState(int fetchMode) {
        // mergedItems is rebuilt before the switch, so even an unknown mode changes the list
        // content, though only modes 0 and 1 notify the adapter.
        mergedItems.clear();
        mergedItems.addAll(cachedItems);
        mergedItems.addAll(contentItems);
        switch (fetchMode) {
            case 0: {
                // On error the list stays visible beside the error group, so rows already merged
                // remain on screen.
                errorGroup.setVisibility(View.VISIBLE);
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                recyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                break;
            }
            case 1: {
                errorGroup.setVisibility(View.GONE);
                // Only contentItems decides emptiness, so cached rows are hidden along with the
                // list when no content was loaded.
                if (contentItems.isEmpty()) {
                    if (emptyView == null) {
                        // The stub is inflated only the first time, and onEmptyViewInflated then
                        // gets the new view; later calls just show it again. If the stub was not
                        // found, no empty view appears.
                        if (emptyStub != null) {
                            emptyStub.setLayoutResource(getEmptyLayoutRes());
                            emptyView = emptyStub.inflate();
                            onEmptyViewInflated(emptyView);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    recyclerView.setVisibility(View.GONE);
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                }
                // Modes 0 and 1 both notify the adapter after mergedItems is refilled.
                adapter.notifyDataSetChanged();
                break;
            }
            default: break;
        }
    }

    protected abstract void onEmptyViewInflated(View emptyView);

    @Override
    public boolean handleIntent5(Context context, Intent intent) {
        if ("com.obnevio.action.SYNC_ERROR".equals(intent.getAction())) {
            String message = intent.getStringExtra("message");
            finishRefreshWithToast(message);
        }
        // Returns true for every intent, not only for the sync error.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a themed context applies the fragment's theme to the layout.
        LayoutInflater themeInflater = (LayoutInflater) createThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) themeInflater.inflate(R.layout.cooperation_space_layout, container, false);
        setToolbar((Toolbar) v.findViewById(R.id.toolbar));
        getToolbar().setOverflowIcon(getResources().getDrawable(R.drawable.ic_more_green, null));
        setSwipeRefreshLayout((SwipeRefreshLayout) v.findViewById(R.id.pull_to_refresh_container), this);
        // Stable ids are set before setAdapter attaches the adapter, because RecyclerView rejects
        // this change once the adapter has observers.
        adapter.setHasStableIds(true);
        setupAdapter(adapter);
        // Cached rows are bound here, before the adapter receives its list.
        bindCachedItems(cachedItems);
        emptyStub = v.findViewById(R.id.empty_state_view_stub);
        adapter.setItems(mergedItems);
        recyclerView = v.findViewById(R.id.cooperate_space_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        //错误页面
        errorGroup = v.findViewById(R.id.error_layout);
        TextView refreshView = v.findViewById(R.id.refresh);
        if (refreshView != null) {
            // The refresh text belongs to the error layout and may be absent; when it is present,
            // clicking it reloads the list.
            refreshView.setOnClickListener(new RefreshClickListener(this));
        }

        return v;
    }

    @Override
    public void onCreateTimeSelected() {
        loadMode = 1;
        fetchItems(contentItems);
    }

    @Override
    public void onNameSelected() {
        loadMode = 2;
        fetchItems(contentItems);
    }

}

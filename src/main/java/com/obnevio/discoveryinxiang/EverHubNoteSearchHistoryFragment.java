package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchHistoryAdapter;
import com.obnevio.discoveryinxiang.util.SearchHistory;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent searches of the EverHub note search (SearchHistory, newest first). Tapping an entry
 * hands it to the listener (the search screen searches it again); the clear icon removes it.
 */
public class EverHubNoteSearchHistoryFragment extends Fragment {

    /** Told which history entry was tapped. */
    public interface OnHistoryClickListener {
        void onHistoryClick(String history);
    }

    /** The entries shown, read by EverhubSearchHistoryAdapter. */
    public List<String> historyList = new ArrayList<>();

    private EverhubSearchHistoryAdapter adapter;
    private OnHistoryClickListener listener;

    public void setOnHistoryClickListener(OnHistoryClickListener listener) {
        this.listener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_everhub_search_history, container, false);
        RecyclerView list = root.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EverhubSearchHistoryAdapter(this).setListener(listener);
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshHistory();
    }

    /** Reads the stored history again and redraws the list. */
    public void refreshHistory() {
        if (getContext() == null) {
            return;
        }
        historyList = new ArrayList<>(SearchHistory.getRecent(getContext()));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Removes one entry from the stored history and from the list. */
    public void removeHistory(int position) {
        if (position < 0 || position >= historyList.size()) {
            return;
        }
        String history = historyList.remove(position);
        if (getContext() != null) {
            SearchHistory.removeSearch(getContext(), history);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

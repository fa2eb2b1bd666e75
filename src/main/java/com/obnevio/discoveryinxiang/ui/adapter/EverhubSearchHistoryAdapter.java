/*
 * Shows the search history strings held by the fragment passed to the constructor. The adapter
 * keeps no copy, so both the row count and the row text come straight from the fragment's
 * historyList. Each bound row gets two click listeners, one on the clear icon and one on the whole
 * row, and each is given this adapter and the row position.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.discoveryinxiang.EverHubNoteSearchHistoryFragment;
import com.obnevio.evertask.R;

public class EverhubSearchHistoryAdapter extends RecyclerView.Adapter {
    EverHubNoteSearchHistoryFragment fragment;
    EverHubNoteSearchHistoryFragment.OnHistoryClickListener listener;

    public EverhubSearchHistoryAdapter(EverHubNoteSearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return fragment.historyList.size();
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public EverhubSearchHistoryAdapter setListener(EverHubNoteSearchHistoryFragment.OnHistoryClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
        // Rows whose entry is empty return before any text or listener is set on the holder.
        if (fragment == null || fragment.historyList == null || TextUtils.isEmpty(fragment.historyList.get(position))) {
            return;
        }
        historyViewHolder.titleView.setText(fragment.historyList.get(position));
        historyViewHolder.clearView.setOnClickListener(new HistoryClearClickListener(this, position));
        historyViewHolder.itemView.setOnClickListener(new HistoryItemClickListener(this, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(android.support.v4.media.b_2.m(parent, R.layout.layout_everhub_search_history_item, parent, false));
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView clearView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            // Resolves the title and clear views once per holder, so binding only has to set text
            // and listeners.
            ImageView iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_history);
            clearView = itemView.findViewById(R.id.iv_clear);
        }
    }
}

package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.View;

/** A search-history row: hands its text to the history listener (the search runs it again). */
class HistoryItemClickListener implements View.OnClickListener {
    private final EverhubSearchHistoryAdapter adapter;
    private final int position;

    HistoryItemClickListener(EverhubSearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener == null || adapter.fragment == null || position >= adapter.fragment.historyList.size()) {
            return;
        }
        adapter.listener.onHistoryClick(adapter.fragment.historyList.get(position));
    }
}

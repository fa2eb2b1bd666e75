/*
 * Removes one search-history entry when its row's clear icon is tapped, by passing the row
 * position to the adapter's fragment.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.View;

/** The clear icon of a search-history row: removes that entry. */
class HistoryClearClickListener implements View.OnClickListener {
    private final EverhubSearchHistoryAdapter adapter;
    private final int position;

    HistoryClearClickListener(EverhubSearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Without a fragment the tap is ignored.
        if (adapter.fragment != null) {
            adapter.fragment.removeHistory(position);
        }
    }
}

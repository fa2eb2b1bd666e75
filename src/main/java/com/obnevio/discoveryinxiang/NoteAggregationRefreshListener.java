/*
 * Pull-to-refresh handler that restarts the note list from the beginning by clearing the
 * activity's cursor and then calling loadData.
 */
package com.obnevio.discoveryinxiang;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// 下拉刷新的事件
class NoteAggregationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final EverHubNoteAggregationActivity activity;

    NoteAggregationRefreshListener(EverHubNoteAggregationActivity everHubNoteAggregationActivity) {
        this.activity = everHubNoteAggregationActivity;
    }

    @Override
    public void onRefresh() {
        // The cursor is emptied before loadData runs, so the load sees the reset value.
        this.activity.cursor = "";
        this.activity.loadData();
    }
}

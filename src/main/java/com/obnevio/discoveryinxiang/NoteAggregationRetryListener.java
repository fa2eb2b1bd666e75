/*
 * Retry handler that calls the activity's loadData again with the current cursor, leaving it
 * unchanged, unlike the refresh listener.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

// 点击后加载数据
class NoteAggregationRetryListener implements View.OnClickListener {
    final EverHubNoteAggregationActivity activity;

    NoteAggregationRetryListener(EverHubNoteAggregationActivity everHubNoteAggregationActivity) {
        this.activity = everHubNoteAggregationActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.loadData();
    }
}

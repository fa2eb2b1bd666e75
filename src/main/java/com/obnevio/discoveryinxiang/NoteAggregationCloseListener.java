/*
 * Handles clicks on the aggregation page's close button by finishing the owning
 * EverHubNoteAggregationActivity, which ends that screen.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

// 聚合页关闭按钮点击事件
class NoteAggregationCloseListener implements View.OnClickListener {
    final EverHubNoteAggregationActivity activity;

    NoteAggregationCloseListener(EverHubNoteAggregationActivity everHubNoteAggregationActivity) {
        this.activity = everHubNoteAggregationActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}

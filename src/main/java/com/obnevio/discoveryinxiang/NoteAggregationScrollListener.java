/*
 * Handles scrolling in the aggregation list. It asks the activity to load the next page when the
 * last item is fully visible. It also tells the adapter which item has just come into view. It
 * reads and writes the activity's layoutManager and adapter, plus the lastFirstVisiblePosition and
 * lastLastVisiblePosition pair, which persist between scroll events.
 */
package com.obnevio.discoveryinxiang;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// 滑动列表，加载更多笔记
class NoteAggregationScrollListener extends RecyclerView.OnScrollListener {
    final EverHubNoteAggregationActivity activity;

    NoteAggregationScrollListener(EverHubNoteAggregationActivity everHubNoteAggregationActivity) {
        this.activity = everHubNoteAggregationActivity;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 当RecyclerView滑到了底部，就加载下一页的数据
        if (this.activity.layoutManager.findLastCompletelyVisibleItemPosition() == this.activity.adapter.getItemCount() - 1) {
            // Runs on any scroll-state change, not only on idle, whenever the last adapter
            // position is fully visible; with 10 items that is position 9.
            this.activity.loadData();
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The adapter hears about every scroll offset change, before any visible-range check.
        this.activity.adapter.onScrollChanged();

        int findFirstVisibleItemPosition = this.activity.layoutManager.findFirstVisibleItemPosition();
        int findLastVisibleItemPosition = this.activity.layoutManager.findLastVisibleItemPosition();
        // -1 means no item is visible; the update runs only when the first or last visible
        // position differs from the stored pair.
        if (findFirstVisibleItemPosition != -1 && findLastVisibleItemPosition != -1 && (
                findFirstVisibleItemPosition != this.activity.lastFirstVisiblePosition || findLastVisibleItemPosition != this.activity.lastLastVisiblePosition)) {
            // Scrolling down moves the first position past the stored one, for example from 3 to
            // 5, so item 5 is updated; otherwise the current last visible item is updated.
            if (this.activity.lastFirstVisiblePosition < findFirstVisibleItemPosition) {
                this.activity.adapter.updateItemState(findFirstVisibleItemPosition, false);
            } else {
                this.activity.adapter.updateItemState(findLastVisibleItemPosition, false);
            }
            // Stored so the next scroll event compares against this range.
            this.activity.lastFirstVisiblePosition = findFirstVisibleItemPosition;
            this.activity.lastLastVisiblePosition = findLastVisibleItemPosition;
        }
    }
}

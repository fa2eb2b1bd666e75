/*
 * Base adapter that reports notes as viewed through a NoteFeedsListener. Subclasses supply the
 * view type that counts and the mapping from a position to an item. trackItemView either reports
 * an item right away or queues its position until the layout manager shows that row completely.
 * markDisplayCompletely sets displayCompletely to true and nothing here clears it; subclasses read
 * the flag to decide whether binding still tracks.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger2;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.feeds.NoteFeedsListener;

public abstract class NoteAdapterWithDisplayCompletelyTracer extends RecyclerView.Adapter {

    protected static final Logger2 LOG = Logger2.getLogger(NoteAdapterWithDisplayCompletelyTracer.class);

    protected boolean displayCompletely;
    private int trackedViewType = -1;
    private Set<Integer> trackedPositions = new HashSet<>();
    private LinearLayoutManager layoutManager;
    private NoteFeedsListener listener;

    public NoteAdapterWithDisplayCompletelyTracer(LinearLayoutManager layoutManager, NoteFeedsListener listener) {
        // getTrackedViewType runs inside the constructor, before subclass fields are initialized,
        // so it must return a value that doesn't depend on them.
        this.trackedViewType = this.getTrackedViewType();
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    protected abstract int getTrackedViewType();

    protected abstract NoteFeedsItem getFeedItem(int position);


    public void markDisplayCompletely() {
        this.displayCompletely = true;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void trackItemView(int position, boolean clicked) {
        LOG.log("------------start 追踪everhub浏览埋点----------------", null);
        LOG.log("追踪everhub浏览埋点:  浏览到了第 " + position + "  个", null);
        // Negative positions, positions without an item, a missing layout manager, and rows of
        // another view type are all ignored.
        if (position < 0) return;
        NoteFeedsItem item = getFeedItem(position);
        if (item == null) {
            return;
        }
        if (layoutManager != null && trackedViewType == getItemViewType(position)) {
            // A clicked call reports the item at once and does not queue its position.
            if (clicked) {
                LOG.log("追踪everhub浏览埋点: " + position + "  打上埋点  --->   " + item.title, null);
                if (listener != null) {
                    listener.onNoteFeedsItem(item);
                }
                return;
            }
            LOG.log("追踪everhub浏览埋点: " + "第 " + position + "  个，可添加", null);
            // Positions are kept in a set, so queuing the same row twice has no effect.
            trackedPositions.add(position);
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            int last = layoutManager.findLastCompletelyVisibleItemPosition();
            // No check while the layout reports no completely visible row; pending
            // positions wait for a later call.
            if (last < 0) return;
            LOG.log("追踪everhub浏览埋点:  " + " 顶部 --- " + first + "  底部 --- " + last, null);
            Iterator<Integer> iterator = trackedPositions.iterator();
            while (iterator.hasNext()){
                int trackedPosition = iterator.next();
                // Each queued position inside the completely visible range is reported once and
                // removed, and the others stay queued. For example, queued {3, 5, 9} with first 2
                // and last 6 reports 3 and 5 and keeps 9.
                if (first <= trackedPosition && trackedPosition <= last) {
                    LOG.log("追踪everhub浏览埋点: " + trackedPosition + "  打上埋点！！！！！！！  --->   " + getFeedItem(trackedPosition), null);
                    if (listener != null) {
                        listener.onNoteFeedsItem(getFeedItem(trackedPosition));
                    }
                    iterator.remove();
                }

            }
            LOG.log("---------------追踪everhub浏览埋点 end-------------", null);
        }
    }
}

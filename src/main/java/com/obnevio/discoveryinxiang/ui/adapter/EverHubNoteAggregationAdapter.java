/*
 * Lists the notes of one aggregation model, with an optional image header at row 0 and a loading
 * footer as the last row. The header exists only when the model has a non-empty imgUrlMobile, and
 * every mapping from row position to note index subtracts one for it. setAggregationModel must
 * store a model before appendNotes is called, because appendNotes adds to that model's list and
 * inserts only the new rows. Until markDisplayCompletely is called, each bind forwards a position
 * to the base class tracker, which may report the note through the listener built in the
 * constructor.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import util.ApiHelpers;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.NoteAggregatioHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.evertask.R;

import java.util.HashMap;

import app.feeds.NoteFeedsListener;
import noteclick.NoteItemClickListener;

public class EverHubNoteAggregationAdapter extends NoteAdapterWithDisplayCompletelyTracer {
    private NoteAggregationModel aggregationModel;
    private boolean hasMore;

    public EverHubNoteAggregationAdapter(LinearLayoutManager layoutManager) {
        // The listener sends a share-tracking show_note event under discover/topic. Its label
        // joins the note guid and the current account's user id as noteId=...,userId=....
        super(layoutManager, new NoteFeedsListener() {

            @Override
            public void onNoteFeedsItem(NoteFeedsItem noteFeedsItem) {
                ShareDialogFragment.trackShare("discover", "topic", "show_note",
                        ApiHelpers.newBuilderWith("noteId=").append(noteFeedsItem.noteGuid).append(",userId=")
                                .append(AppComponents.accountManager().getAccount().getInfo().getUserId()).toString());
            }
        });
    }

    private boolean hasHeader() {
        return aggregationModel != null && !NullSafeStrings.isEmptyText(aggregationModel.imgUrlMobile);
    }

    @Override
    protected NoteFeedsItem getFeedItem(int position) {
        if (hasHeader()) {
            // Turns a row position into a note index, so with a header row 1 is note 0. An index
            // outside the list, or a missing model or list, gives null instead of throwing.
            position--;
        }
        return aggregationModel != null &&
                aggregationModel.categoryNoteSnapshotReply != null &&
                position >= 0 && aggregationModel.categoryNoteSnapshotReply.size() - 1 >= position ?
                aggregationModel.categoryNoteSnapshotReply.get(position) : null;
    }

    @Override
    public int getItemCount() {
        int count = aggregationModel != null && aggregationModel.categoryNoteSnapshotReply != null ? aggregationModel.categoryNoteSnapshotReply.size() : 0;
        // For example, a header and 3 notes give 5 rows, no header and 3 notes give 4, and a
        // header with no notes gives 2. No header and no notes give 0, so the footer is never
        // shown alone.
        return hasHeader() || count > 0 ? count + (hasHeader() ? 1 : 0) + 1 : 0; // 普通笔记 + 底部描述项
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header when there is one, otherwise the first note, or the footer if there
        // are no notes. Later rows are notes up to the note count plus the header offset. With no
        // header and 3 notes, for example, notes sit at rows 0 to 2 and the footer at row 3.
        if (position == 0) return hasHeader() ? 0 : aggregationModel != null && aggregationModel.categoryNoteSnapshotReply != null && aggregationModel.categoryNoteSnapshotReply.size() != 0 ? 1 : 2;

        if (position > 0 && position < aggregationModel.categoryNoteSnapshotReply.size() + (hasHeader() ? 1 : 0)) {
            return 1; //笔记 view
        } else {
            return 2; //底部描述view
        }
    }

    public void appendNotes(NoteAggregationModel data) {
        if (data.categoryNoteSnapshotReply != null && data.categoryNoteSnapshotReply.size() > 0) {
            aggregationModel.categoryNoteSnapshotReply.addAll(data.categoryNoteSnapshotReply);
            // The list already holds the new notes here, so the first inserted row is the new size
            // plus the header offset minus the added count. With 10 old notes, a header and 5 new
            // notes, that is 15 + 1 - 5 = 11, the row right after the old last note at 10.
            int start = aggregationModel.categoryNoteSnapshotReply.size() + (hasHeader() ? 1 : 0) - data.categoryNoteSnapshotReply.size();
            notifyItemRangeInserted(start, data.categoryNoteSnapshotReply.size());
        }
    }

    public void updateNoteCount(EverhubNoteCountEvent event) {
        // Events without a guid or tag are ignored. Only the first note with a matching guid is
        // updated: a saved tag sets savedCounter, a liked tag sets likedCounter, and any other tag
        // changes nothing but still refreshes that row, shifted by one for the header.
        if (event != null && !TextUtils.isEmpty(event.noteGuid) && !TextUtils.isEmpty(event.mTag)) {
            if (aggregationModel != null && aggregationModel.categoryNoteSnapshotReply != null && aggregationModel.categoryNoteSnapshotReply.size() > 0) {
                int size = aggregationModel.categoryNoteSnapshotReply.size();
                for (int i = 0; i < size; i++) {
                    NoteFeedsItem item = aggregationModel.categoryNoteSnapshotReply.get(i);
                    if (item.noteGuid.equals(event.noteGuid)) {
                        if (event.mTag.equals("saved")) {
                            item.savedCounter = event.mCount;
                        } else if (event.mTag.equals("liked")) {
                            item.likedCounter = event.mCount;
                        }
                        notifyItemChanged(i + (hasHeader() ? 1 : 0));
                        break;
                    }
                }
            }
        }
    }

    public void setAggregationModel(NoteAggregationModel aggregationModel) {
        // A model with a null or empty note list is dropped and the previous model stays. The
        // argument itself must not be null, since it is dereferenced.
        if (aggregationModel.categoryNoteSnapshotReply != null && aggregationModel.categoryNoteSnapshotReply.size() > 0) {
            this.aggregationModel = aggregationModel;
            notifyDataSetChanged();
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // The footer is always the last row, so only it is rebound to show the new loading state.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    protected int getTrackedViewType() {
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!displayCompletely) {
            // Passes the row position minus one, so row 0 is never tracked because trackItemView
            // returns early on negative positions. Clicked is true, so a qualifying item is
            // reported at once instead of waiting for the visibility check.
            trackItemView(position - 1, true);
        }
        if (holder instanceof NoteAggregatioHeaderHolder) {
            String imgUrl = !NullSafeStrings.isEmptyText(aggregationModel.imgUrlMobile) ? aggregationModel.imgUrlMobile : "";
            ((NoteAggregatioHeaderHolder) holder).setImageUrl(imgUrl);
        } else if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder noteHolder = (PublicNoteViewHolder) holder;
            // Reads the note with the header offset removed, and the click listener below keeps
            // this item to pick the detail intent.
            final NoteFeedsItem item = aggregationModel.categoryNoteSnapshotReply.get(position - (hasHeader() ? 1 : 0));
            noteHolder.bind(item, false, null, null);
            noteHolder.setActionListener(new NoteItemClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    if (item.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.newClipperIntent(view.getContext(), noteGuid, item.clipperSourceUrl, 4));
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.newNoteIntent(view.getContext(), noteGuid, 4));
                    }

                    // 点击卡片行为
                    HashMap<String, String> map = new HashMap<>();
                    map.put("note_id", noteGuid);
                    map.put("user_id", ApiHelpers.newBuilderWith("").append(AppComponents.accountManager().getAccount().getInfo().getUserId()).toString());
                    Tracker.trackEvent("discover", "topic", "click_note", null, map);
                }

                @Override
                public void onUserClick(View view, int userId, String userName) {

                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder)holder).setLoading(hasMore);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View types match getItemViewType: 0 is the header, 1 is a note with its discovery part
        // hidden, and 2 is the footer. Any other type leaves the holder null.
        if (viewType == 0) { //header
            viewHolder = new NoteAggregatioHeaderHolder(android.support.v4.media.b_2.m(parent, R.layout.note_aggregation_header_item, parent, false));
        } else if (viewType == 1) { //笔记
            viewHolder = new PublicNoteViewHolder(android.support.v4.media.b_2.m(parent, R.layout.open_note_item, parent, false));
            ((PublicNoteViewHolder) viewHolder).hideDiscovery();
        } else if (viewType == 2) { //底部描述
            viewHolder = new NoteFeedsBtmDescHolder(android.support.v4.media.b_2.m(parent, R.layout.note_feeds_btm_desc, parent, false));
        }
        return viewHolder;
    }
}

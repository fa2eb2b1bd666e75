/*
 * Shows search result notes followed by one footer row that reflects whether more results can
 * load. updateResults either replaces the list or appends a page, depending on the offset, and
 * always rebinds the footer. updateNoteCount patches like and save counters in place. Binding a
 * note row installs a listener that opens the note detail page, using the clipper variant for
 * clipper results, and sends a click_note event with the note and user ids.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import noteclick.NoteItemClickListener;

public class EverhubSearchResultAdapter extends RecyclerView.Adapter{
    private List<SearchResultNoteInfo> results = new ArrayList<>();
    private boolean hasMore;

    public void updateResults(List<SearchResultNoteInfo> results, boolean hasMore, int offset) {
        // An offset of zero or less means a first page: the caller's list object itself is stored,
        // so later appends add to that same list. A positive offset appends and inserts only the
        // new rows; for example, 20 results plus 10 more inserts rows 20 to 29.
        if (offset <= 0) {
            this.results = results;
            notifyDataSetChanged();
        } else {
            this.results.addAll(results);
            notifyItemRangeInserted(this.results.size()-results.size(), results.size());
        }
        this.hasMore = hasMore;
        // getItemCount is always at least 1, so this index is the footer row even when there are
        // no results.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, which is present even when the list is empty.
        return results.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows below the result count are notes (type 0). The last row is the footer (type 1), and
        // for an empty list that is row 0.
        return results.size() > 0 && position < results.size() ? 0 : 1;
    }

    public List<SearchResultNoteInfo> getResults() {
        return results;
    }

    public void updateNoteCount(EverhubNoteCountEvent event) {
        // Updates only the first result whose guid matches. Saved and liked tags set their
        // counters, and any other tag only refreshes that row.
        if (event != null &&!TextUtils.isEmpty(event.noteGuid) && !TextUtils.isEmpty(event.mTag)) {
            if (results != null && results.size() > 0) {
                int size = results.size();
                for (int i = 0; i < size; i++) {
                    NoteFeedsItem item = results.get(i);
                    if (item.noteGuid.equals(event.noteGuid)) {
                        if (event.mTag.equals("saved")) {
                            item.savedCounter = event.mCount;
                        } else if (event.mTag.equals("liked")) {
                            item.likedCounter = event.mCount;
                        }
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder noteViewHolder = (PublicNoteViewHolder) holder;
            noteViewHolder.bind(results.get(position), false,null,null);
            noteViewHolder.setActionListener(new NoteItemClickListener() {

                @Override
                public void onNoteClick(View view, String noteGuid) {
                    HashMap<String, String> map = new HashMap<>();
                    // The item is looked up again at click time from the position captured at
                    // bind.
                    if (results.get(position).isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.newClipperIntent(view.getContext(), noteGuid, results.get(position).clipperSourceUrl, 6));
                        // Clipper results add articletype and articlefrom to the event map before
                        // the shared note and user ids are added.
                        map.put("articletype", "clipper");
                        map.put("articlefrom", "weixin");
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.newNoteIntent(view.getContext(), noteGuid, 6));
                    }

                    // 点击卡片行为
                    map.put("note_id", noteGuid);
                    map.put("user_id",AppComponents.accountManager().getAccount().getInfo().getUserId() + "");
                    Tracker.trackEvent("discover", "search_page", "click_note", null, map);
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
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            PublicNoteViewHolder noteHolder = new PublicNoteViewHolder(android.support.v4.media.b_2.m(parent, R.layout.open_note_item, parent, false));
            // Note holders are switched to search mode with user info hidden once, when they are
            // created, so binding does not repeat it.
            noteHolder.enableSearchMode();
            noteHolder.hideUserInfo();
            holder = noteHolder;
        } else {
            holder = new NoteFeedsBtmDescHolder(android.support.v4.media.b_2.m(parent, R.layout.note_feeds_btm_desc, parent, false));
        }
        return holder;
    }
}

/*
 * Builds the discovery feed's row list from pages of notes and queued card groups, and turns it
 * into note, card-group and footer views. addFeeds interleaves each page's notes with card groups
 * using a note counter kept across pages, then inserts the page at the top or bottom. clear resets
 * the list, the queue and the counter. The base tracer reports notes through the listener given to
 * the constructor. setHasMore only rebinds the footer, and setFullWidth takes effect for notes
 * bound afterwards.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.obnevio.discoveryinxiang.EverHubFragment;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

import app.feeds.NoteFeedsListener;
import noteclick.NoteItemClickListener;

/**
 * The discovery homepage feed: public notes, with a card group placed after every
 * {@link EverHubFragment#cardHolderInterval} notes (while the service sends card groups), and a
 * footer row that shows "loading" or "no more". Notes seen on screen are reported once
 * (show_note).
 */
public class NoteFeedsAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    /**
     * View types; any type other than note or card group is built as the footer.
     */
    static final int TYPE_NOTE = 1;
    static final int TYPE_FOOTER = 2;
    static final int TYPE_CARD_HOLDER = 3;

    /** A row: a note or a card group. */
    private static final class Row {
        /**
         * addFeeds builds each row with either a note or a card group, the other left null;
         * getItemViewType chooses by whether note is set.
         */
        final NoteFeedsItem note;
        final CardGroupInfo cardGroup;

        Row(NoteFeedsItem note, CardGroupInfo cardGroup) {
            this.note = note;
            this.cardGroup = cardGroup;
        }
    }

    private final List<Row> rows = new ArrayList<>();
    /** Card groups received but not placed yet (they wait for enough notes). */
    private final Deque<CardGroupInfo> pendingCardGroups = new ArrayDeque<>();
    /**
     * Notes added since the last clear, counting every page whether it went to the top or the
     * bottom; card groups are placed by this running count.
     */
    private int noteCount;
    /**
     * Drives the footer: true shows loading, false shows no more.
     */
    private boolean hasMore = true;
    private boolean fullWidth;

    /**
     * The listener builds the show_note event from the note id and the signed-in account's user
     * id.
     */
    public NoteFeedsAdapter(LinearLayoutManager layoutManager) {
        super(layoutManager, new NoteFeedsListener() {
            @Override
            public void onNoteFeedsItem(NoteFeedsItem item) {
                HashMap<String, String> map = new HashMap<>();
                map.put("note_id", item.noteGuid);
                map.put("user_id", String.valueOf(AppComponents.accountManager().getAccount().getInfo().getUserId()));
                Tracker.trackEvent("discover", "shitang", "show_note", null, map);
            }
        });
    }

    /**
     * Adds a page. toTop places the page's rows above the current ones (pull-to-refresh in
     * "load more on pull" mode); otherwise they are appended before the footer.
     */
    public void addFeeds(boolean toTop, NoteFeedsModel model) {
        if (model == null) {
            return;
        }
        if (model.cardHolder != null) {
            // Queued first, so groups from this page can already be placed among this page's
            // notes.
            pendingCardGroups.addAll(model.cardHolder);
        }
        List<Row> page = new ArrayList<>();
        // Clamped to at least 1 so a zero or negative interval cannot reach the modulo. With
        // interval 5, a first page of 3 notes adds no card; a second page of 4 brings noteCount to
        // 5 on its second note, and one queued group follows that note. If the queue is empty at a
        // multiple, that slot is skipped and later groups wait for the next multiple.
        int interval = Math.max(1, EverHubFragment.cardHolderInterval);
        if (model.quateLin != null) {
            for (NoteFeedsItem note : model.quateLin) {
                page.add(new Row(note, null));
                noteCount++;
                if (noteCount % interval == 0 && !pendingCardGroups.isEmpty()) {
                    page.add(new Row(null, pendingCardGroups.poll()));
                }
            }
        }
        // A page with no notes inserts nothing, but any card groups it brought stay queued.
        if (page.isEmpty()) {
            return;
        }
        if (toTop) {
            // Prepended rows shift every existing row down by page.size(), which the insert notice
            // at 0 reports.
            rows.addAll(0, page);
            notifyItemRangeInserted(0, page.size());
        } else {
            // The footer's index equals rows.size(), so the new rows are inserted there and the
            // footer moves down after them.
            int start = rows.size();
            rows.addAll(page);
            notifyItemRangeInserted(start, page.size());
        }
    }

    public void clear() {
        rows.clear();
        pendingCardGroups.clear();
        noteCount = 0;
        // The next page starts a fresh count, so card groups are placed as if from the first note.
        hasMore = true;
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // The footer is the last item; with no rows there is no footer to refresh.
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /** Full-width cards (landscape phones, or fewer than two notes) have no side margins. */
    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    /** The number of notes in the feed. */
    public int getDataSize() {
        // Counts notes only, not card-group or footer rows.
        return noteCount;
    }

    /** The user scrolled: from now on only rows seen completely on screen are reported. */
    public void onListScrolled() {
        markDisplayCompletely();
    }

    /** Reports the row at position as seen (at once when clicked, else once fully visible). */
    public void handleVisibleItem(int position, boolean clicked) {
        trackItemView(position, clicked);
    }

    @Override
    protected int getTrackedViewType() {
        // Note rows are the view type given to the base tracer.
        return TYPE_NOTE;
    }

    @Override
    protected NoteFeedsItem getFeedItem(int position) {
        // Card-group rows yield null, and so does the footer position, which lies past the end of
        // rows.
        return position >= 0 && position < rows.size() ? rows.get(position).note : null;
    }

    @Override
    public int getItemCount() {
        // The footer follows the rows once there is at least one row.
        return rows.isEmpty() ? 0 : rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The single position past the rows is the footer.
        if (position >= rows.size()) {
            return TYPE_FOOTER;
        }
        return rows.get(position).note != null ? TYPE_NOTE : TYPE_CARD_HOLDER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_NOTE:
                return new PublicNoteViewHolder(inflater.inflate(R.layout.open_note_item, parent, false));
            case TYPE_CARD_HOLDER:
                return new CardHolderViewHolder(inflater.inflate(R.layout.everhub_card_holder_item, parent, false));
            default:
                return new NoteFeedsBtmDescHolder(inflater.inflate(R.layout.note_feeds_btm_desc, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Until displayCompletely is set, each bound row is reported as soon as it is bound,
        // through the clicked path of trackItemView.
        if (!displayCompletely) {
            trackItemView(position, true);
        }
        if (holder instanceof PublicNoteViewHolder) {
            final NoteFeedsItem item = rows.get(position).note;
            PublicNoteViewHolder noteHolder = (PublicNoteViewHolder) holder;
            // Margins are set on every bind, since a recycled view keeps those of its last mode.
            applyWidth(noteHolder.itemView);
            noteHolder.bind(item, false, null, null);
            noteHolder.setActionListener(new NoteItemClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    Context context = view.getContext();
                    // Clipped WeChat articles open with their source URL; other notes open by
                    // guid. Each click is also reported as click_note.
                    if (item.isWechatClipperType()) {
                        context.startActivity(EverHubNoteDetailWebActivity.newClipperIntent(context, noteGuid, item.clipperSourceUrl, 1));
                    } else {
                        context.startActivity(EverHubNoteDetailWebActivity.newNoteIntent(context, noteGuid, 1));
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("note_id", noteGuid);
                    map.put("user_id", String.valueOf(AppComponents.accountManager().getAccount().getInfo().getUserId()));
                    Tracker.trackEvent("discover", "shitang", "click_note", null, map);
                }

                @Override
                public void onUserClick(View view, int userId, String userName) {
                    // The author's page is not part of the feed screen.
                }
            });
        } else if (holder instanceof CardHolderViewHolder) {
            ((CardHolderViewHolder) holder).bind(rows.get(position).cardGroup);
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).setLoading(hasMore);
        }
    }

    /**
     * Sets 8dp left and right margins, or 0 when fullWidth; views whose layout params carry no
     * margins are left as they are. The params are set back so the new margins are applied.
     */
    private void applyWidth(View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            int margin = fullWidth ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    itemView.getResources().getDisplayMetrics());
            ((ViewGroup.MarginLayoutParams) lp).leftMargin = margin;
            ((ViewGroup.MarginLayoutParams) lp).rightMargin = margin;
            itemView.setLayoutParams(lp);
        }
    }

    /** A card group row: title and a horizontal list of its cards. */
    static final class CardHolderViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final RecyclerView cards;
        /**
         * Each card-group row has its own card adapter, reused with the holder and refilled by
         * bind.
         */
        private final CardGroupAdapter adapter = new CardGroupAdapter();

        CardHolderViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.card_holder_title);
            cards = itemView.findViewById(R.id.card_holder_cards);
            cards.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            cards.setAdapter(adapter);
        }

        void bind(CardGroupInfo group) {
            // An empty or missing title hides the title view; a null group is still passed to the
            // card adapter.
            title.setText(group == null || TextUtils.isEmpty(group.title) ? "" : group.title);
            title.setVisibility(group == null || TextUtils.isEmpty(group.title) ? View.GONE : View.VISIBLE);
            adapter.setCardGroupInfo(group);
            adapter.notifyDataSetChanged();
        }
    }
}

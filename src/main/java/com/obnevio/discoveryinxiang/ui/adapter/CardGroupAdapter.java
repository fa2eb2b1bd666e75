/*
 * Shows each card of one card group in a list and sends two kinds of tracking events for it.
 * getItemCount and onBindViewHolder both read the card list of the group passed to
 * setCardGroupInfo. Binding sends a one-time show event per card, hands the group type and card to
 * the holder, and installs a click listener. A click on a course card (cardType 2) only sends an
 * event, while other cards open a screen chosen by the group type and then send a keyed click
 * event.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import app.tracking.TrackingParamKey;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.ui.item.CardItemHolder;
import com.obnevio.evertask.R;

import java.util.HashMap;

public class CardGroupAdapter extends RecyclerView.Adapter {
    private CardGroupInfo cardGroupInfo;

    public CardGroupInfo getCardGroupInfo() {
        return cardGroupInfo;
    }

    @Override
    public int getItemCount() {
        // A missing group and a null card list both count as zero rows, so the list stays empty
        // until a group with cards is set.
        return cardGroupInfo != null && cardGroupInfo.card != null ? cardGroupInfo.card.size() : 0;
    }

    /**
     * Only stores the reference and calls no notify method, so the caller has to refresh the list
     * after replacing the group.
     */
    public void setCardGroupInfo(CardGroupInfo cardGroupInfo) {
        this.cardGroupInfo = cardGroupInfo;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CardItemHolder cardItemHolder = (CardItemHolder) holder;
        final EverhubCardItem cardItem = cardGroupInfo.card.get(position);
        // hadTrack is kept on the card object itself, so the show event fires once per card object
        // however often its row is rebound. Course cards report jumpId and every other card
        // reports cardId.
        if (!cardItem.hadTrack) {
            HashMap<String, String> params = new HashMap<>();
            if (cardItem.cardType == 2) {
                params.put("type", "courses");
                params.put("coursesid", String.valueOf(cardItem.jumpId));
            } else {
                params.put("noteid", String.valueOf(cardItem.cardId));
            }
            Tracker.trackEvent("discover", "shitang", "show_cardgroup_card", null, params);
            cardItem.hadTrack = true;
        }
        cardItemHolder.bind(cardGroupInfo.type,cardItem);
        cardItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardItem.cardType == 2) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("coursesid", String.valueOf(cardItem.jumpId));
                    params.put("type", "courses");
                    Tracker.trackEvent("discover", "shitang", "click_cardgroup_note", null, params);
                } else {
                    // Group type 2 opens the topic list for jumpId and type 1 opens the note
                    // detail page for the card url. Any other type opens nothing but still sends
                    // the event below, which is named click_cardgroup_note for type 1 and
                    // click_subject otherwise.
                    if (cardGroupInfo.type == 2) {
                        v.getContext().startActivity(EverhubTopicListActivity.newIntent(v.getContext(), cardItem.jumpId));
                    } else if (cardGroupInfo.type == 1) {
                        Context context = v.getContext();
                        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
                        intent.putExtra("extra_data_type", 1);
                        intent.putExtra("extra_url", cardItem.url);
                        context.startActivity(intent);
                    }
                    HashMap<TrackingParamKey, String> map = new HashMap<>();
                    map.put(TrackingParamKey.NOTE_ID, String.valueOf(cardItem.cardId));
                    Tracker.trackKeyedEvent("discover", "shitang", cardGroupInfo.type == 1 ? "click_cardgroup_note" : "click_subject", map);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardItemHolder(android.support.v4.media.b_2.m(parent, R.layout.card_item_layout, parent, false));
    }
}

/*
 * RecyclerView adapter for a list of message card views. Each card builds its own view for the
 * account when its holder is created.
 */
package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AppAccountInfo;

import java.util.List;

public class MessageCardAdapter extends RecyclerView.Adapter {
    private Context context;
    private AppAccountInfo account;
    private List<MessageCardView> cards;

    public MessageCardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the RecyclerView queries the adapter, because getItemCount and
     * onCreateViewHolder read the cards list.
     */
    public void setAccountAndCards(AppAccountInfo account, List<MessageCardView> cards) {
        this.account = account;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Nothing is bound here; the view is complete once onCreateViewHolder has built it.
        CardViewHolder viewHolder = (CardViewHolder) holder;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type equals the position (see getItemViewType), so the card at that position
        // creates the view, and one card's view is never reused for another position.
        MessageCardView card = cards.get(viewType);
        View view = card.createView(context, account, null);

        return new CardViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        public CardViewHolder(@NonNull View view) {
            super(view);
        }
    }
}

/*
 * Shows a scrolling list of the user's stored notices. onCreateView uses a bare RecyclerView as
 * the whole view and attaches the nested adapter. Each onResume asks MyMessagesLoader to load, and
 * setMessages replaces the fragment's messages list. The adapter reads that same list for both its
 * count and its rows, so whatever list the fragment holds is exactly what is shown. Each row shows
 * the title, content and time, plus an unread dot. A row with details shows a view-detail link
 * that opens them; any other row only marks the notice read when tapped.
 */
package com.evernote.sharing.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.evertask.R;
import com.obnevio.websocket.bean.WebSocketReceiveBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notices (share invitations, replies and other messages the real-time channel
 * stored): newest as stored, unread ones marked. A tap marks a notice read; a notice with details
 * opens its link as well (ProfileMessageClickHandler).
 */
public class ProfileMyMessageListFragment extends EvernoteFragment {

    /**
     * Starts empty, so the count is 0 until the first load arrives. setMessages replaces the list
     * as a whole rather than changing it in place.
     */
    List<WebSocketReceiveBean> messages = new ArrayList<>();
    private ProfileMyMessagesAdapter adapter;

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileMyMessageListFragment";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new ProfileMyMessagesAdapter(this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made elsewhere (such as notices marked read) show
        // when the user comes back.
        new MyMessagesLoader(this).loadMessages();
    }

    /** Shows these notices (the loader calls it, possibly off the main thread). */
    public void setMessages(final ArrayList<WebSocketReceiveBean> beans) {
        View view = getView();
        // Without a view (before onCreateView or after the view is destroyed), the loaded notices
        // are dropped and not retried.
        if (view == null) {
            return;
        }
        // The swap and the notify run together in one main-thread task, so the adapter never sees
        // a new count without being told the data changed.
        view.post(() -> {
            // A null result becomes an empty list, so getItemCount returns 0 instead of failing.
            messages = beans != null ? beans : new ArrayList<>();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final View unread;
        final TextView title;
        final TextView time;
        final TextView content;
        final TextView viewDetail;

        MessageHolder(View itemView) {
            super(itemView);
            unread = itemView.findViewById(R.id.my_message_unread);
            title = itemView.findViewById(R.id.my_message_title);
            time = itemView.findViewById(R.id.my_message_time);
            content = itemView.findViewById(R.id.my_message_content);
            viewDetail = itemView.findViewById(R.id.my_message_view_detail);
        }
    }

    public static class ProfileMyMessagesAdapter extends RecyclerView.Adapter<MessageHolder> {
        final ProfileMyMessageListFragment fragment;

        ProfileMyMessagesAdapter(ProfileMyMessageListFragment fragment) {
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_my_message_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            WebSocketReceiveBean message = fragment.messages.get(position);
            WebSocketReceiveBean.Data data = message.getData();
            holder.title.setText(data.getTitle());
            holder.content.setText(data.getContent());
            holder.time.setText(data.getTime());
            // INVISIBLE keeps the dot's space, so read and unread rows line up the same way.
            holder.unread.setVisibility(data.isRead() ? View.INVISIBLE : View.VISIBLE);
            if (data.showViewDetail()) {
                holder.viewDetail.setVisibility(View.VISIBLE);
                // One listener serves both the link and the whole row, so a tap anywhere opens the
                // details. It keeps the position the row had when it was bound.
                View.OnClickListener open = new ViewDetailClickListener(this, message, position);
                holder.viewDetail.setOnClickListener(open);
                holder.itemView.setOnClickListener(open);
            } else {
                holder.viewDetail.setVisibility(View.GONE);
                // Setting the row's listener here replaces any open-details listener left from an
                // earlier binding when a row view is reused.
                holder.itemView.setOnClickListener(new MarkReadClickListener(this, message, position));
            }
        }

        @Override
        public int getItemCount() {
            return fragment.messages.size();
        }
    }
}

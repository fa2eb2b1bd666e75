package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.evernote.client.BaseAccount;

import java.util.List;
import java.util.Map;

/**
 * Rows of the "block contacts" dialog (id 3832) of {@link MessageThreadChatFragment}: one checkable
 * row per participant, checked when the contact is (or is about to be) blocked. Tapping a row
 * records the wanted blocked state in {@code changes} (participant position to blocked); the
 * dialog's positive button applies the entries that differ from the current state.
 */
public class ThreadParticipantsAdapter extends BaseAdapter {

    private final Context context;
    private final BaseAccount account;
    private final List<ThreadRecipient> participants;
    private final Map<Integer, Boolean> changes;

    public ThreadParticipantsAdapter(Context context, BaseAccount account, List<ThreadRecipient> participants,
                                     Map<Integer, Boolean> changes) {
        this.context = context;
        this.account = account;
        this.participants = participants;
        this.changes = changes;
    }

    @Override
    public int getCount() {
        return participants == null ? 0 : participants.size();
    }

    @Override
    public ThreadRecipient getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The wanted blocked state: the recorded change, else the contact's current state. */
    private boolean isBlocked(int position) {
        Boolean changed = changes.get(position);
        if (changed != null) {
            return changed;
        }
        return account.contacts().isBlocked(getItem(position).userId);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckedTextView row;
        if (convertView instanceof CheckedTextView) {
            row = (CheckedTextView) convertView;
        } else {
            row = (CheckedTextView) LayoutInflater.from(context)
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }

        ThreadRecipient recipient = getItem(position);
        String name = recipient.user == null ? null : recipient.user.getName();
        if (name == null || name.isEmpty()) {
            name = recipient.user == null ? String.valueOf(recipient.userId) : recipient.user.getId();
        }
        row.setText(name);
        row.setChecked(isBlocked(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean blocked = !isBlocked(position);
                changes.put(position, blocked);
                row.setChecked(blocked);
            }
        });
        return row;
    }
}

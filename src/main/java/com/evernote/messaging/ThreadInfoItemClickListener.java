package com.evernote.messaging;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row clicks of {@link MessageThreadInfoFragment}'s list (also forwarded from a row's "remove"
 * button by {@link ListItemClickListener}). On the remove screen ({@link RemoveParticipantActivity})
 * a participant row selects or deselects that person for removal; the selection is removed after
 * the confirmation shown when the screen is closed. Other rows have no click action here.
 */
public class ThreadInfoItemClickListener implements AdapterView.OnItemClickListener {

    private final MessageThreadInfoFragment fragment;

    public ThreadInfoItemClickListener(MessageThreadInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!(fragment.getActivity() instanceof RemoveParticipantActivity)) {
            return;
        }
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof ThreadRecipient)) {
            return;
        }
        ThreadRecipient recipient = (ThreadRecipient) item;
        String name = recipient.user == null ? null : recipient.user.getName();
        if (fragment.participants.remove(recipient)) {
            if (name != null) {
                fragment.participantNames.remove(name);
            }
        } else {
            fragment.participants.add(recipient);
            if (name != null) {
                fragment.participantNames.add(name);
            }
        }
        if (view != null) {
            view.setSelected(fragment.participants.contains(recipient));
        }
        if (fragment.listAdapter != null) {
            fragment.listAdapter.notifyDataSetChanged();
        }
    }
}

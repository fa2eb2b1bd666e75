package com.evernote.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.BaseAccount;
import com.evernote.ui.avatar.Avatar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The viewers of a note above the chat recipients list: a row of avatars and a label under it
 * that appears once the row is tapped.
 */
public class LabeledViewPresenceLayout extends LinearLayout {

    final ViewPresenceLayout presenceLayout;
    final TextView label;
    private final BaseAccount account;
    private List<Avatar> avatars = Collections.emptyList();

    public LabeledViewPresenceLayout(Context context, BaseAccount account) {
        super(context);
        this.account = account;
        setOrientation(VERTICAL);
        presenceLayout = new ViewPresenceLayout(context);
        addView(presenceLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        label.setVisibility(GONE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        presenceLayout.setOnClickListener(new LabeledPresenceClickListener(this));
    }

    /** Shows the viewers; a tap on an avatar goes to {@code avatarClickListener}. */
    public void setViewers(Collection<Avatar> viewers, View.OnClickListener avatarClickListener) {
        avatars = viewers == null ? Collections.<Avatar>emptyList() : new ArrayList<>(viewers);
        presenceLayout.setViewers(avatars);
        if (avatarClickListener != null) {
            final View.OnClickListener labelListener = new LabeledPresenceClickListener(this);
            final View.OnClickListener avatarListener = avatarClickListener;
            presenceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labelListener.onClick(v);
                    avatarListener.onClick(v);
                }
            });
        }
        setVisibility(avatars.isEmpty() ? GONE : VISIBLE);
    }

    /** The viewers shown, in display order. */
    public List<Avatar> getAvatars() {
        return avatars;
    }
}

/*
 * Feeds a list widget from a list of Avatar objects. getCount and getItem read the list directly,
 * getItemId uses each avatar's userId, and getView inflates or reuses a row and fills its picture,
 * name and email. The list is kept by reference, not copied, so the caller's later changes show
 * once the adapter is notified.
 */
package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The people viewing a note (a presence list): picture, name and email per row, in the order
 * given, so a row's position is its index in the list.
 */
public class ViewerListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Avatar> viewers;

    public ViewerListAdapter(Context context, List<Avatar> viewers) {
        this.context = context;
        // A null list becomes an empty one, so getCount answers 0 instead of throwing.
        this.viewers = viewers != null ? viewers : new ArrayList<Avatar>();
    }

    @Override
    public int getCount() {
        return viewers.size();
    }

    @Override
    public Avatar getItem(int position) {
        return viewers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the viewer's userId, so two entries for one user share an id.
        return viewers.get(position).userId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.viewer_list_item, parent, false);
        Avatar viewer = viewers.get(position);
        ((AvatarImageView) row.findViewById(R.id.viewer_avatar)).bindAvatar(viewer);
        ((TextView) row.findViewById(R.id.viewer_name)).setText(viewer.name);
        TextView email = row.findViewById(R.id.viewer_email);
        email.setText(viewer.email);
        // Setting VISIBLE in the other case matters because a recycled row may have had its email
        // hidden before.
        email.setVisibility(TextUtils.isEmpty(viewer.email) ? View.GONE : View.VISIBLE);
        return row;
    }
}

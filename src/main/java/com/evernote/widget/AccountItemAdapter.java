/*
 * List item adapter that shows an account as an avatar and a title. createViewHolder finds the two
 * views in a row and stamps the holder with this adapter's view type, canRecycle accepts only rows
 * whose tag holder carries that same type, and bindViewHolder copies an AccountItemData into the
 * holder.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import com.evernote.client.BaseAccount;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.evertask.R;

/**
 * Implements the Adapter interface for list items representing Accounts
 */
public class AccountItemAdapter extends adapters.ListItemAdapter {
    public static class AccountItemData {
        public String title;
        public BaseAccount account;
    }
    public static class AccountItemViews {
        public AvatarImageView avatarView;
        public TextView nameView;
        /**
         * Set to the adapter's view type in createViewHolder, not to an account value; canRecycle
         * compares it to keep rows of different view types apart.
         */
        public int accountId;
    }

    int viewType;

    public AccountItemAdapter(int vType) {
        viewType = vType;
    }

    @Override
    protected Object createViewHolder(View view) {
        AccountItemViews holder = new AccountItemViews();
        holder.avatarView = (AvatarImageView) view.findViewById(R.id.avatar);
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.accountId = viewType;
        return holder;
    }

    @Override
    public boolean canRecycle(View view) {
        return view != null && view.getTag() instanceof AccountItemViews && ((AccountItemViews) view.getTag()).accountId == viewType;
    }

    @Override
    protected void bindViewHolder(Object view, Object data) {
        AccountItemViews ui = (AccountItemViews) view;
        AccountItemData bi = (AccountItemData) data;
        // Either view may be absent from the layout, so each is set only when found.
        if (ui.avatarView != null) {
            ui.avatarView.setAccount(bi.account);
        }
        if (ui.nameView != null) {
            ui.nameView.setText(bi.title);
        }
    }

    @Override
    protected int getViewType() {
        return viewType;
    }
}

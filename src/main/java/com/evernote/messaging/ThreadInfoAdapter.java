/*
 * Backs one titled section of a thread info list. Position 0 is a header showing the title, and
 * each later position maps to items shifted down by one. ThreadRecipient items render as
 * participant rows with avatar, name, block icon and optional remove button. Every other item is
 * cast to ThreadInfoItem and rendered as an attachment row. Views are recycled through holder
 * objects kept in each view's tag, and getView adds bottom padding to the last row and side
 * padding chosen for tablet or phone.
 */
package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.messaging.ui.ThreadUserInfoView;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.DisplayUtil;
import com.obnevio.evertask.R;

import java.util.Collections;
import java.util.List;

import logging.Logger2;
import types.ThreadItemType;

public class ThreadInfoAdapter extends BaseAdapter {

    private static final Logger2 LOGGER = Logger2.forClass(ThreadInfoAdapter.class);

    /**
     * Read from the application context when the class loads, so that context must exist before
     * this adapter is first used.
     */
    private static final int TABLET_PADDING_SIDE = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.message_thread_info_list_padding_side_tablet);
    private static final int PHONE_PADDING_SIDE = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.message_thread_info_list_padding_side_phone);
    /**
     * 16dp converted to pixels once, at class load.
     */
    private static final int LAST_ITEM_BOTTOM_PADDING = DisplayUtils.dipToPixels(16.0f);

    /**
     * May mix ThreadRecipient and ThreadInfoItem elements; any other type reaches the attachment
     * branch and fails its cast.
     */
    private List<?> items;
    private LayoutInflater inflater;

    private boolean hideLastDivider;

    protected Context context;
    protected final BaseAccount account;
    private String title;
    /**
     * Toggled through setShowRemoveButtons; it only affects rows bound after the change.
     */
    private boolean showRemoveButtons = false;

    public ThreadInfoAdapter(Context context, BaseAccount account, String title, List<?> items) {
        this.context = context;
        this.account = account;
        this.title = title;
        this.items = items;

        this.inflater = LayoutInflater.from(context);
    }

    public void setHideLastDivider(boolean hideLastDivider) {
        this.hideLastDivider = hideLastDivider;
    }

    public void setShowRemoveButtons(boolean showRemoveButtons) {
        this.showRemoveButtons = showRemoveButtons;
    }

    /**
     * An empty item list still yields a count of 1, the header alone.
     */
    @Override
    public int getCount() {
        // +1 to include header for titled list
        return items.size() + 1;
    }

    /**
     * Example: position 3 returns items.get(2).
     */
    @Override
    public Object getItem(int position) {
        // return null for header position, adjust index for remaining list
        return (position == 0) ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list contents shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned values 0, 1 and 2 must stay below getViewTypeCount, which returns 3.
        if (position == 0) {
            // header
            return 0;
        }

        if (getItem(position) instanceof ThreadRecipient) {
            return 1;
        }

        return 2;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case 0:
                HeaderViewHolder headerViewHolder;

                // Inflates a fresh view when none is offered or when the offered view carries a
                // different holder, so a holder is only reused by its own row kind.
                if (convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {

                    convertView = inflater.inflate(R.layout.message_thread_info_list_header, null);

                    headerViewHolder = new HeaderViewHolder();
                    headerViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(headerViewHolder);

                } else {

                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                }

                headerViewHolder.nameView.setText(title);

                break;

            case 1:
                final ParticipantViewHolder participantViewHolder;

                if (convertView == null || !(convertView.getTag() instanceof ParticipantViewHolder)) {

                    convertView = inflater.inflate(R.layout.message_thread_info_list_item_participant, null);

                    participantViewHolder = new ParticipantViewHolder();
                    participantViewHolder.photoView = (AvatarImageView) convertView.findViewById(R.id.participant_photo);
                    participantViewHolder.participantNameView = (ThreadUserInfoView) convertView.findViewById(R.id.participant_name);
                    participantViewHolder.blockIconView = (TextView) convertView.findViewById(R.id.participant_block_icon);
                    participantViewHolder.removeView = (TextView) convertView.findViewById(R.id.remove_user);
                    participantViewHolder.dividerView = convertView.findViewById(R.id.divider);

                    convertView.setTag(participantViewHolder);

                } else {

                    participantViewHolder = (ParticipantViewHolder) convertView.getTag();
                }

                final ThreadRecipient recipient = (ThreadRecipient) getItem(position);
                // The avatar is set only when a URL exists; otherwise the image view is left as it
                // was.
                String photoUrl = (recipient != null) ? recipient.user.getPhotoUrl() : null;
                if (photoUrl != null) {
                    participantViewHolder.photoView.setAvatarUrl(photoUrl);
                }

                participantViewHolder.participantNameView.setMessageContacts(Collections.singletonList(recipient), ContactNameUtil.NameType.FULL);

                Boolean isBlocked = account.getContactNameUtil().isBlocked(recipient.userId);
                participantViewHolder.blockIconView.setVisibility((isBlocked) ? View.VISIBLE :
                        View.GONE);

                // The unblock listener is attached even while the block icon is hidden.
                participantViewHolder.blockIconView.setOnClickListener(new UnblockClickListener(this, recipient));

                final TextView removeView = participantViewHolder.removeView;

                // The parent view must hold an Integer under this tag key; that value, not the row
                // position, is passed to the remove listener.
                final int adapterPosition = (Integer) parent.getTag(R.id.tag_merge_adapter_position);

                if (showRemoveButtons) {
                    removeView.setVisibility(View.VISIBLE);

                    removeView.setOnClickListener(new ListItemClickListener(this, parent, adapterPosition));
                } else {
                    removeView.setVisibility(View.GONE);
                }

                // Only the last row can show a divider. Example: with three items, getCount is 4,
                // so position 3 shows it unless hideLastDivider is set, and positions 1 and 2 hide
                // it.
                if (position == getCount() - 1 && !hideLastDivider) {
                    participantViewHolder.dividerView.setVisibility(View.VISIBLE);
                } else {
                    participantViewHolder.dividerView.setVisibility(View.GONE);
                }

                break;

            case 2:
                final AttachmentViewHolder attachmentViewHolder;

                if (convertView == null || !(convertView.getTag() instanceof AttachmentViewHolder)) {

                    convertView = inflater.inflate(R.layout.message_thread_info_list_item_attachment, null);

                    attachmentViewHolder = new AttachmentViewHolder();
                    attachmentViewHolder.nameView = (TextView) convertView.findViewById(R.id.attachment_name);
                    attachmentViewHolder.ownerView = (TextView) convertView.findViewById(R.id.attachment_owner);
                    attachmentViewHolder.iconView = (TextView) convertView.findViewById(R.id.attachment_icon);
                    attachmentViewHolder.dividerView = convertView.findViewById(R.id.divider);

                    convertView.setTag(attachmentViewHolder);

                } else {

                    attachmentViewHolder = (AttachmentViewHolder) convertView.getTag();
                }

                ThreadInfoItem item = (ThreadInfoItem) getItem(position);

                attachmentViewHolder.nameView.setText(item.name);

                // An empty or null owner hides the owner line; note items built by the note
                // constructor never set owner.
                if (TextUtils.isEmpty(item.owner)) {
                    attachmentViewHolder.ownerView.setVisibility(View.GONE);
                } else {
                    attachmentViewHolder.ownerView.setText(item.owner);
                    attachmentViewHolder.ownerView.setVisibility(View.VISIBLE);
                }

                // Types other than NOTEBOOK and NOTE leave the icon text unchanged from the
                // recycled view.
                if (item.type == ThreadItemType.NOTEBOOK) {
                    if (item.isBusiness) {
                        attachmentViewHolder.iconView.setText(context.getString(R.string.puck_business));
                    } else {
                        attachmentViewHolder.iconView.setText(context.getString(R.string.puck_notebook));
                    }
                } else if (item.type == ThreadItemType.NOTE) {
                    attachmentViewHolder.iconView.setText(context.getString(R.string.puck_note));
                }

                if (position == getCount() - 1) {
                    if (hideLastDivider) {
                        attachmentViewHolder.dividerView.setVisibility(View.GONE);
                    } else {
                        attachmentViewHolder.dividerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    attachmentViewHolder.dividerView.setVisibility(View.GONE);
                }

                break;

            default:

                throw new IllegalArgumentException("Missing view type");
        }

        // Non-last rows are reset to zero bottom padding because a recycled view may still carry
        // the last row's extra padding; the header is not touched here.
        if (itemViewType == 1 || itemViewType == 2) {
            if (position == getCount() - 1) {
                convertView.setPadding(0, 0, 0, LAST_ITEM_BOTTOM_PADDING);
            } else {
                convertView.setPadding(0, 0, 0, 0);
            }
        }

        // Runs after the bottom padding step and keeps its top and bottom values, overwriting only
        // the sides; this applies to the header as well.
        if (DisplayUtil.isTablet2()) {
            convertView.setPadding(
                    TABLET_PADDING_SIDE,
                    convertView.getPaddingTop(),
                    TABLET_PADDING_SIDE,
                    convertView.getPaddingBottom());
        } else {
            convertView.setPadding(
                    PHONE_PADDING_SIDE,
                    convertView.getPaddingTop(),
                    PHONE_PADDING_SIDE,
                    convertView.getPaddingBottom());
        }

        return convertView;
    }

    private static class HeaderViewHolder {

        TextView nameView;
    }

    private static class ParticipantViewHolder {

        AvatarImageView photoView;
        ThreadUserInfoView participantNameView;
        TextView blockIconView;
        TextView removeView;
        View dividerView;
    }

    private static class AttachmentViewHolder {

        TextView nameView;
        TextView ownerView;
        TextView iconView;
        View dividerView;
    }

    /**
     * Display model for an attachment row. The notebook constructor fills owner, business flag and
     * guid. The note constructor sets only name, type and id, leaving the rest null or false.
     */
    static class ThreadInfoItem {
        final ThreadItemType type;
        String name;
        String owner;
        String description;
        String subtitle;
        boolean isBusiness;
        int id;
        String guid;

        ThreadInfoItem(BaseAccount account, MessageThreadNotebook record) {
            this.name = record.getTitle();
            this.type = ThreadItemType.NOTEBOOK;
            // Owner name comes from the contact name util by owner user id, with the record's
            // owner name passed as the default.
            this.owner = account.getContactNameUtil().getNameOrDefault(record.getOwnerUserId(), record.getOwnerName());

            this.isBusiness = record.isBusiness();
            this.id = record.getOwnerUserId();
            // guid takes the record's shard id as it stands.
            this.guid = record.getShardId();
        }

        ThreadInfoItem(MessageThreadNote record) {
            this.name = record.getTitle();
            this.type = ThreadItemType.NOTE;

            this.id = record.getOwnerUserId();
        }
    }
}

/*
 * Binds one published-note card in a recycler list: author, title, description, category chip,
 * counters, snapshot image, swipe-to-unpublish and a comment on/off switch. bind() resets every
 * view it touches, including the bottom margins saved at construction, and installs fresh click
 * listeners that capture the current item, so it must run on each reuse. The flags set by
 * hideDiscovery, hideUserInfo and enableSearchMode change how later binds lay out the card, and
 * search mode uses highlighted text from SearchResultNoteInfo. Taps go to the optional
 * NoteItemClickListener, while unpublish and comment-switch taps use their own listener classes,
 * which send network requests.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.LocaleUtils;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.SearchResultNoteInfo;
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest;
import com.obnevio.discoveryinxiang.ui.SwipeView;
import com.obnevio.evertask.R;

import app.config2.ConfigManager;

import app.broadcast.ContextDeviceKt;

import noteclick.NoteItemClickListener;

import logging.Logger2;
public class PublicNoteViewHolder extends RecyclerView.ViewHolder {
    public SwipeView swipeView;
    public ImageView clipperLogo;
    public AvatarImageView avatar;
    public TextView nickName;
    public TextView titleView;
    public ImageView imageView;
    public ImageView recommendLogo;
    public TextView recommendDesc;
    public TextView categoryView;
    public TextView savedTimesView;
    public TextView likedTimesView;
    public TextView descriptionView;
    public View auditPendingLayout;
    public View unpublishButton;
    /**
     * Package-visible so that ReplyPermissionCallback can change its icon after a toggle succeeds.
     */
    ImageView commentSwitch;
    /**
     * Screen width minus 32dp, used as the text width when estimating how many lines a title takes
     * on an item with no snapshot image.
     */
    private int contentWidth;
    /**
     * contentWidth minus a further 148dp, used when a snapshot image takes room beside the title.
     * Example: a 1080px screen at density 3 gives 1080 - 96 = 984, then 984 - 444 = 540 pixels.
     */
    private int titleWidth;
    /**
     * Category items change the bottom margins of these four views. defaultBottomMargins holds
     * each view's layout value at the same index, so restoreBottomMargins can undo the change on
     * the next bind.
     */
    private final View[] bottomMarginViews;
    private final int[] defaultBottomMargins = new int[4];

    private boolean userInfoHidden;
    private boolean discoveryHidden;
    private NoteItemClickListener actionListener;

    public PublicNoteViewHolder(@NonNull View itemView) {
        super(itemView);
        swipeView = itemView.findViewById(R.id.swipe_view);
        clipperLogo = itemView.findViewById(R.id.from_wechat_clipper_logo);
        avatar = itemView.findViewById(R.id.avatar);
        nickName = itemView.findViewById(R.id.nick_name);
        titleView = itemView.findViewById(R.id.title);
        imageView = itemView.findViewById(R.id.img);
        recommendLogo = itemView.findViewById(R.id.recommend_logo);
        recommendDesc = itemView.findViewById(R.id.recommend_desc);
        categoryView = itemView.findViewById(R.id.cate);
        savedTimesView = itemView.findViewById(R.id.saved_times);
        likedTimesView = itemView.findViewById(R.id.liked_times);
        descriptionView = itemView.findViewById(R.id.desc);
        auditPendingLayout = itemView.findViewById(R.id.audit_pending_layout);
        unpublishButton = itemView.findViewById(R.id.unpublish_btn);
        commentSwitch =  itemView.findViewById(R.id.item_comment_switch);
        contentWidth = itemView.getResources().getDisplayMetrics().widthPixels
        -ContextDeviceKt.dpToPx(itemView.getContext(),32);
        titleWidth = contentWidth-ContextDeviceKt.dpToPx(itemView.getContext(),148);
        bottomMarginViews = new View[] {recommendLogo, recommendDesc, savedTimesView, likedTimesView};
        // A view whose params are not margin params keeps a stored default of 0.
        for (int i = 0; i < bottomMarginViews.length; i++) {
            ViewGroup.LayoutParams lp = bottomMarginViews[i].getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                defaultBottomMargins[i] = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
            }
        }
    }

    /**
     * Runs early in every bind, so margins changed for an earlier item do not carry over to a
     * recycled holder.
     */
    private void restoreBottomMargins() {
        for (int i = 0; i < bottomMarginViews.length; i++) {
            setBottomMargin(defaultBottomMargins[i], bottomMarginViews[i]);
        }
    }

    /**
     * The raw count picks the plural form, and the formatted count fills in the text.
     */
    private void setQuantityText(TextView textView, int quantityId, int quant) {
        textView.setText(textView.getResources().getQuantityString(quantityId, quant,
                EverHubNoteDetailWebActivity.formatCount(quant)));
    }

    /**
     * The cast expects ConstraintLayout params. Any exception, including a failed cast, is logged
     * at level 6 and leaves the margin unchanged.
     */
    private void setBottomMargin(int h, View view) {
        try {
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            params.bottomMargin = h;
            view.setLayoutParams(params);
        } catch (Exception e) {
            Logger2.INSTANCE.log(6, null, e, null);
        }
    }

    /**
     * A null item leaves the views as they were. A non-null perm is applied last and decides
     * whether the comment switch is enabled. unpublishRunnable is posted once an unpublish request
     * succeeds.
     */
    public void bind(NoteFeedsItem item, boolean recentUpdate, SetReplyPermissionRequest.Permission perm, Runnable unpublishRunnable) {
        if (item == null) {
            return;
        }
        // Swiping to reveal unpublish is allowed only in recent-update lists and only for items
        // not pending audit. Closing first drops a swipe that an earlier item left open.
        swipeView.setIsSlideable(recentUpdate && !item.isAuditPending());
        swipeView.close();
        clipperLogo.setVisibility(item.isWechatClipperType() ? View.VISIBLE : View.GONE);
        clipperLogo.setImageResource(LocaleUtils.isChineseMainland() ? R.drawable.everhub_clipper_logo : R.drawable.everhub_clipper_logo_en);
        auditPendingLayout.setVisibility(item.isAuditPending() ? View.VISIBLE : View.GONE);
        if (userInfoHidden) {
            avatar.setVisibility(View.GONE);
            nickName.setVisibility(View.GONE);
        } else {
            avatar.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.userAvatarUrl)) {
                Glide.with(avatar).load(item.userAvatarUrl)
                    .into(avatar);
            } else {
                // Clearing cancels any load still pending for the recycled view, so an earlier
                // avatar cannot replace the placeholder later.
                Glide.with(avatar).clear(avatar);
                avatar.setImageResource(R.drawable.ic_list_avatar);
            }
            if (!TextUtils.isEmpty(item.userNickname)) {
                nickName.setText(item.userNickname);
            } else {
                nickName.setText("");
            }
        }
        if (searchMode && item instanceof SearchResultNoteInfo) {
            SearchResultNoteInfo searchItem = (SearchResultNoteInfo) item;
            // In search mode the title and description are spanned text. The title gets two lines
            // when a description exists and three lines when it does not.
            if (!TextUtils.isEmpty(searchItem.getSpannedTitle())) {
                if (!TextUtils.isEmpty(searchItem.getSpannedDescription())) {
                    titleView.setMaxLines(2);
                } else {
                    titleView.setMaxLines(3);
                }
                titleView.setText(searchItem.getSpannedTitle());
                // The description's line limit depends on the title's real line count, which is
                // known only after layout, so DescriptionPreDrawListener sets it at that point.
                titleView.getViewTreeObserver().addOnPreDrawListener(new DescriptionPreDrawListener(this, item, searchItem));
            } else {
                titleView.setText("");
                descriptionView.setMaxLines(3);
                descriptionView.setText(TextUtils.isEmpty(item.description) ? "" : searchItem.getSpannedDescription());
            }
        } else {
            // If the title is empty, the title is cleared and the description alone gets all three
            // lines.
            if (!TextUtils.isEmpty(item.title)) {
                if (!TextUtils.isEmpty(item.description)) {
                    titleView.setMaxLines(2);
                } else {
                    titleView.setMaxLines(3);
                }
                titleView.setText(item.title);
                // Estimates the title's line count before layout by dividing its single-line pixel
                // width by the available width and rounding up. Example: 1300px of text over 540px
                // gives ceil(2.41) = 3, capped at 2 when a description exists, which leaves the
                // description 1 line.
                int titleLine = (int)Math.ceil(titleView.getPaint().measureText(item.title) / (TextUtils.isEmpty(item.snapshotUrl)?contentWidth:titleWidth ));
                if (titleLine>titleView.getMaxLines()) {
                    titleLine = titleView.getMaxLines();
                }
                descriptionView.setMaxLines(3 - titleLine);
                descriptionView.setText(item.description);
            } else {
                titleView.setText("");
                descriptionView.setMaxLines(3);
                descriptionView.setText(item.description);
            }
        }
        // The recommend badge shows only for items in the discovery feed, unless this holder has
        // hidden it.
        if (discoveryHidden || !item.isInDiscovery) {
            recommendLogo.setVisibility(View.GONE);
            recommendDesc.setVisibility(View.GONE);
        } else {
            recommendLogo.setVisibility(View.VISIBLE);
            recommendDesc.setVisibility(View.VISIBLE);
        }

        restoreBottomMargins();
        // Search results show the author's nickname as plain gray text in the category slot. Other
        // items show a padded chip with the discovery category.
        if (searchMode && item instanceof SearchResultNoteInfo) {
            if (!TextUtils.isEmpty(item.userNickname)) {
                categoryView.setText(item.userNickname);
                categoryView.setVisibility(View.VISIBLE);
                categoryView.setTextColor(categoryView.getContext().getResources().getColor(R.color.gray_a6));
                // Background and padding are reset because the holder may have shown the chip
                // style for an earlier item that was not a search result.
                categoryView.setBackgroundResource(0);
                categoryView.setPadding(0, 0, 0, 0);
            } else {
                categoryView.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(item.discoveryCategory)) {
                categoryView.setVisibility(View.VISIBLE);
                categoryView.setText(item.discoveryCategory);
                categoryView.setTextColor(categoryView.getContext().getResources().getColor(R.color.everhub_cate_click_text));
                categoryView.setBackgroundResource(R.drawable.everhub_cate_click_bg_radio_4);
                int paddingHor = ViewUtil.dpToPixels(categoryView.getContext(), 10);
                int paddingVer = ViewUtil.dpToPixels(categoryView.getContext(), 3);
                categoryView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);

                // Aligns the neighbouring row items with the chip's 3dp vertical padding. The
                // layout's own margins are restored before this on every bind.
                for (View view : bottomMarginViews) {
                    setBottomMargin(paddingVer, view);
                }

            } else {
                categoryView.setVisibility(View.GONE);
            }
        }

        // A saved count of zero hides the label; any other count shows it with the plural text.
        if (item.savedCounter == 0) {
            savedTimesView.setVisibility(View.GONE);
        } else {
            savedTimesView.setVisibility(View.VISIBLE);
            setQuantityText(savedTimesView, R.plurals.everhub_save, item.savedCounter);
        }

        // Like counts appear only on search results, and only when above zero.
        if (searchMode && item instanceof SearchResultNoteInfo) {
            if (item.likedCounter > 0) {
                likedTimesView.setVisibility(View.VISIBLE);
                setQuantityText(likedTimesView, R.plurals.everhub_like, item.likedCounter);
            } else {
                likedTimesView.setVisibility(View.GONE);
            }
        } else {
            likedTimesView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.snapshotUrl)) {
            imageView.setVisibility(View.VISIBLE);
            // A gray placeholder shows while the image loads, and the corners are rounded by 4dp
            // converted to pixels.
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.placeholder(R.drawable.default_gray_img_radius_4_dp);
            options.transform(new RoundedCorners(UIUtils.dip2px(4, imageView.getContext())));
            Glide.with(imageView).load(item.snapshotUrl)
                .apply(options)
                .into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Listeners are rebuilt on every bind so each one captures the current item and not one
        // from an earlier bind of this reused holder.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's home page by encrypted id and logs a profile-click event with
                // the note id.
                HomePageActivity.launchByEncryptedId(v.getContext(), item.encryptedUserId, "");

                Tracker.trackEvent(
                    "discover", "shitang", "click_profile",
                    "note_id=" + item.noteGuid);
            }
        };
        avatar.setOnClickListener(listener);
        nickName.setOnClickListener(listener);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on notes pending audit are ignored; other taps go to the action listener
                // when one is set.
                if (item.isAuditPending()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onNoteClick(v, item.noteGuid);
                }
            }
        });
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCategoryClick(v, item.discoveryCategoryId, item.discoveryCategory);
                }
            }
        });
        // The runnable is passed on so it can be posted to the unpublish button after the server
        // confirms.
        unpublishButton.setOnClickListener(new UnpublishClickListener(this, item, unpublishRunnable));

        // The remote config flag, default true, decides whether the switch appears at all. Its
        // icon follows isRepliable and whether the language is Chinese.
        if (ConfigManager.getInstance().getConfig("everhub_comment_enable", Boolean.TRUE)) {
            commentSwitch.setVisibility(View.VISIBLE);
            commentSwitch.setImageResource(item.isRepliable ?
                    (LocaleUtils.isChinese() ? R.drawable.everhub_item_comment_enable : R.drawable.everhub_item_comment_enable_eng) :
                    (LocaleUtils.isChinese() ? R.drawable.everhub_item_comment_disable : R.drawable.everhub_item_comment_disable_eng));
            if (ConfigManager.getInstance().getConfig("everhub_comment_enable", Boolean.TRUE)) {
                    commentSwitch.setAlpha(1.0f);
                    commentSwitch.setEnabled(true);
            } else {
                commentSwitch.setAlpha(0.3f);
                commentSwitch.setEnabled(false);
            }
            commentSwitch.setOnClickListener(new CommentSwitchClickListener(this, item));
        } else {
            commentSwitch.setVisibility(View.GONE);
        }

        // A known permission from the caller sets the switch's final state: NO_ACCESS dims it to
        // 30% and disables it, and READ_AND_WRITE restores it. Any other level keeps the state the
        // config step set.
        if (perm != null) {
            if (TextUtils.equals(perm.permissionLevel, SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString())) {
                commentSwitch.setAlpha(0.3f);
                commentSwitch.setEnabled(false);
            } else if (TextUtils.equals(perm.permissionLevel, SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString())) {
                commentSwitch.setAlpha(1.0f);
                commentSwitch.setEnabled(true);
            }
        }
    }

    /**
     * This holder can only set these flags, never clear them, so each one lasts for the holder's
     * life and affects every later bind.
     */
    public void hideDiscovery() {
        discoveryHidden = true;
    }

    private boolean searchMode;

    /**
     * Returns this so the call can be chained right after construction.
     */
    public PublicNoteViewHolder enableSearchMode() {
        searchMode = true;
        return this;
    }

    public void hideUserInfo() {
        this.userInfoHidden = true;
    }

    public void setActionListener(NoteItemClickListener actionListener) {
        this.actionListener = actionListener;
    }
}

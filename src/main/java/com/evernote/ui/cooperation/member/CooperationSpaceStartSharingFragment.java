/*
 * Drives the screen for adding members to a space on top of the profile sharing base fragment.
 * onCreateView takes spaceId from the arguments, or asks presenter2 to load it, in which case
 * ShareUrlCallback fills it in later; sendShare and requestShareChannel both use that id. Member
 * invites go through presenter2.inviteMembers under a progress dialog and finish in
 * onAddMemberResult. Share-link requests go through SpaceRequest and finish in ShareLinkCallback.
 * A limit banner, assigned in setupViews, shows subscription limits, and while it is visible the
 * share menu item stays disabled.
 */
package com.evernote.ui.cooperation.member;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.sharing.PermissionsSpinnerAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.sharing.profile.ProfileStartSharingFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.velvitra.request.SpaceRequest;
import com.obnevio.evertask.R;
import com.obnevio.profile.bean.FetchContactedUserList;
import com.obnevio.rxbus.RxBusSubscribe;

import app.garnerel.VelviTraMemberPresenter;
import app.garnerel.PermissionAdapter;
import app.garnerel.SpaceSharingInviter;
import app.garnerel.StartSharingView;
import app.share.ShareChannel;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import app.auth.ServiceLevel;

import java.util.List;

/**
 * Screen for inviting members to a space, either by picking recipients or by sending a share link
 * through a channel. The host activity must be a ProfileSharingActivity for notifySharingActivity
 * to work.
 */
public class CooperationSpaceStartSharingFragment extends ProfileStartSharingFragment implements StartSharingView {
    /**
     * Dialog id for the member invite started in sendShare; buildDialog gives this id a plural
     * progress message.
     */
    private static final int DIALOG_SHARE_PROGRESS = 5929;
    /**
     * Dialog id shown by requestShareChannel while the share link is fetched; the link callbacks
     * close it through betterRemoveAllDialogs.
     */
    private static final int DIALOG_SHARE_LINK_PROGRESS = 332;
    /**
     * Error codes that onAddMemberResult turns into a limit banner; they also serve as the
     * banner's limit type, which picks its text and analytics labels.
     */
    private static final int SUBSCRIPTION_LIMIT_SPACE_ABN = 11036;
    private static final int SUBSCRIPTION_LIMIT_SPACE_MEMBER = 11037;

    private TextView bannerView;
    /**
     * Which limit the banner currently shows; only free accounts update it in updateLimitBanner,
     * and the banner's click handler reads it to choose the paywall event.
     */
    private int limitType = SUBSCRIPTION_LIMIT_SPACE_ABN;
    /**
     * Id of the space being shared; it stays null until ShareUrlCallback stores the loaded id when
     * the arguments carry none.
     */
    String spaceId;

    /**
     * Created in onCreateView and used both to load the space id and to invite members, apart from
     * the inherited presenter that copyLinkIfNeeded checks.
     */
    SpaceSharingInviter presenter2;

    /**
     * True when the invitation goes out through the "copy link" channel (the link then lands on
     * the clipboard through the share dispatcher, and the caller confirms it with a toast). For
     * this package's callbacks: the presenter is protected in the base class.
     */
    boolean copyLinkIfNeeded(ShareChannel channel) {
        return presenter != null && presenter.isCopyLinkChannel(channel);
    }

    /** Formats this screen's plural strings (member counts); set in onCreateView. */
    PluralFormatter plurals;

    @Override
    protected boolean isEmptyRowType(int rowType) {
        return rowType == VelviTraMemberPresenter.mapMemberStatus(Integer.valueOf(8));
    }

    @Override
    protected int getDefaultPrivilegeType() {
        return 3;
    }

    /**
     * Every position of the permission spinner stays selectable here, whatever spinner position,
     * recents or removed flags are passed in.
     */
    @Override
    @NonNull
    protected PermissionsSpinnerAdapter createPermissionsAdapter(int spinnerPosition, boolean fromRecents, boolean memberRemoved) {
        return new PermissionAdapter(getHostActivity(), true) {
            @Override
            public boolean isEnabled(int i) {
                return true;
            }
        };
    }

    @Override
    protected int toPermissionType(int permission) {
        return VelviTraMemberPresenter.mapMemberRole(permission);
    }

    @Override
    protected void bindRecentRow(int position, @NonNull ProfileBaseViewHolder holder) {
        bindSpinner(position,
                VelviTraMemberPresenter.mapMemberStatus(3),
                holder, true, false, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first; the text views, presenter2 and plurals are set up only
        // after it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        presenter2 = new SpaceSharingInviter(this);
        // plurals must be set before buildDialog formats the invite progress message with it.
        plurals = services.ServiceLocator.instance
                .getComponent(inflater.getContext(), PluralFormatterProvider.class).getFormatter();
        otherText.setText(R.string.cspace_other_share);
        shareLinkSettingText.setText(R.string.cspace_share_link_setting);
        Bundle bundle = getArguments();
        spaceId = null;
        if (bundle != null) {
            spaceId = bundle.getString("EXTRA_SPACE_ID");
        }
        // Without EXTRA_SPACE_ID, the id is loaded from the ExtraAttachmentGuid argument and
        // arrives asynchronously in ShareUrlCallback.
        if (spaceId == null) {
            final String id = getArguments().getString("ExtraAttachmentGuid");
            presenter2.loadNoteContent(id, new ShareUrlCallback(this));
        }
        return view;
    }

    @Override
    protected void sendShare() {
        // The invite runs asynchronously: the progress dialog opened next is closed in
        // onAddMemberResult, and both tracking events fire now, before any result.
        List<SharingRecipient> recipients = getSelectedRecipients();
        presenter2.inviteMembers(spaceId, recipients);
        showProgressDialog(DIALOG_SHARE_PROGRESS);
        Tracker.trackEvent("SPACE", "Add_Members_page", "Send_Success", null);
        Tracker.trackEvent("SPACE" ,"Member_add_by_owner", " ", null);
    }

    @Override
    protected void updateShareMenuItem(MenuItem item) {
        // Only GONE counts as hidden, matching updateLimitBanner, which switches between VISIBLE
        // and GONE; two selected recipients with the banner visible still leave the item disabled.
        boolean isDetached = bannerView.getVisibility() == View.GONE;
        MenuItem shareMenuItem = item;
        shareMenuItem.setEnabled(!CollectionUtils.isNullOrEmpty(getSelectedRecipients()) && isDetached);
    }

    @Override
    protected void notifySharingActivity(boolean bShareToLegacyGroup) {
        // The cast needs a ProfileSharingActivity host; any other host fails with
        // ClassCastException.
        if (getHostActivity() != null) {
            ((ProfileSharingActivity) getHostActivity()).showSpaceSetting(bShareToLegacyGroup);
        }
    }

    @Override
    protected void trackShowPage() {
        Tracker.trackEvent("SPACE", "Add_Members_page", "ShowPage", null);
    }

    public void onAddMemberResult(boolean success, int err) {
        // On failure only the two limit codes show the banner; any other error just gets the
        // failure toast.
        if (success) {
            Tracker.trackEvent("SPACE", "Member_add_by_owner", "", null);
        } else if (err == SUBSCRIPTION_LIMIT_SPACE_MEMBER || err == SUBSCRIPTION_LIMIT_SPACE_ABN){
            updateLimitBanner(true, err);
        }
        ToastUtils.showShortMessage(success ? R.string.cspace_add_member_ok : R.string.cspace_add_member_fail);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterRemoveAllDialogs();
                if (success) {
                    mActivity.onBackPressed();
                }
            }
        });
    }

    @Override
    protected void trackShareChannelClick(ShareChannel channel) {
        if (channel == ShareChannel.WECHAT) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Wechat_Share_Success", null);
        } else if (channel == ShareChannel.QQ) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "QQ_Share_Success", null);
        } else if (channel == ShareChannel.WEIBO) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Weibo_Share_Success", null);
        } else if (channel == ShareChannel.CopyLink) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Click_URL", null);
        } else if (channel == ShareChannel.Email) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Email_Share_Success", null);
        } else if (channel == ShareChannel.SMS) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Phone_Share_Success", null);
        }
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // bannerView is only assigned here, so updateLimitBanner and updateShareMenuItem need
        // setupViews to have run.
        bannerView = (TextView)rootView.findViewById(R.id.cspace_subscription_limit_banner);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // limitType picks the paywall label, then the upgrade screen opens at the PRO
                // level; once updateLimitBanner clears this listener for premium or pro accounts,
                // nothing in this class sets it again.
                if (limitType == SUBSCRIPTION_LIMIT_SPACE_ABN) {
                    Tracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "Click_Upgrade_Account", null);
                } else {
                    Tracker.trackEvent("SPACE", "Space_Member_Paywall", "Click_Upgrade_Account", null);
                }
                startActivity(TierCarouselActivity.createIntent(getAccount(), getHostActivity(), true,
                        ServiceLevel.PRO, "cooperation_number_people_limit"));
            }
        });
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.cspace_add_member_page_title);
    }

    @Override
    public void onRecipientAdded(RecipientItem recipient) {
        // Adding a recipient hides the member-limit banner; onRecipientsChanged checks the
        // limit again.
        updateLimitBanner(false, SUBSCRIPTION_LIMIT_SPACE_MEMBER);
        refreshToolbar();
    }

    @Override
    public void onRecipientsChanged(List<RecipientItem> recipients) {
        super.onRecipientsChanged(recipients);
        int recipientCount;
        if (getArguments() != null) {
            recipientCount = getArguments().getInt("EXTRA_RECIPIENT_COUNT");
        } else {
            recipientCount = 0;
        }
        // at least one extra member is counted against the limit
        int extraCount = recipientCount == 0 ? 1 : recipientCount;
        getAccount();
        // Example: with EXTRA_RECIPIENT_COUNT 3 and 4 recipients in the field, 7 is checked
        // against memberCountLimit; with the count missing or 0 and 4 recipients, 5 is checked.
        updateLimitBanner(SpaceSharingInviter.isOverSharingLimit(recipientField.getRecipients().size() + extraCount, "memberCountLimit"),
                SUBSCRIPTION_LIMIT_SPACE_MEMBER);
    }

    @Override
    public Dialog buildDialog(int id) {
        final ProgressDialog progDiag = new ProgressDialog(getHostActivity());
        if (id == DIALOG_SHARE_PROGRESS) {
            int count = getSelectedRecipients().size();
            progDiag.setMessage(plurals.format(R.string.cspace_add_member,"N", Integer.toString(count)));
            progDiag.setIndeterminate(true);
            progDiag.setCancelable(true);
        }
        return super.buildDialog(id);
    }

    @Override
    @RxBusSubscribe
    @Keep
    public void onContactedUserListReturned(FetchContactedUserList event) {
        super.onContactedUserListReturned(event);
    }

    /**
     * 检查人数上限&订阅
     * @param show 是否显示
     * @param limitType 限制类型（分享次数或成员人数）
     */
    private void updateLimitBanner(boolean show, int limitType) {
        // Premium or pro accounts get the premium banner text with no click target, because
        // setOnClickListener(null) drops the upgrade handler. Other accounts record the limit in
        // the field (the parameter shadows it) and log paywall events. An unknown limitType leaves
        // the text unchanged, and only the show flag sets visibility. Example: a free account
        // failing with SUBSCRIPTION_LIMIT_SPACE_ABN gets the share-limit text and a visible
        // banner.
        if (getAccount().info().isPremiumServiceLevel() || getAccount().info().isProServiceLevel()) {
            if (limitType == SUBSCRIPTION_LIMIT_SPACE_ABN) {
                bannerView.setText(getString(R.string.cspace_space_share_limit_banner_premium));
                bannerView.setOnClickListener(null);
            } else if (limitType == SUBSCRIPTION_LIMIT_SPACE_MEMBER) {
                bannerView.setText(getString(R.string.cspace_space_member_limit_banner_premium));
                bannerView.setOnClickListener(null);
            }
        } else {
            if (limitType == SUBSCRIPTION_LIMIT_SPACE_ABN) {
                this.limitType = SUBSCRIPTION_LIMIT_SPACE_ABN;
                Tracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "ShowPage",null);
                bannerView.setText(getString(R.string.cspace_space_share_limit_banner));
            } else if (limitType == SUBSCRIPTION_LIMIT_SPACE_MEMBER) {
                this.limitType = SUBSCRIPTION_LIMIT_SPACE_MEMBER;
                Tracker.trackEvent("SPACE", "Space_Member_Paywall", "ShowPage",null);
                bannerView.setText(getString(R.string.cspace_space_member_limit_banner));
            }
            Tracker.trackEvent("SPACE", "Space_Member_Paywall", "ShowPage",null);
        }
        bannerView.setVisibility(show ? View.VISIBLE : View.GONE);
        // refreshToolbar runs after the visibility change, which updateShareMenuItem reads.
        refreshToolbar();
    }

    @Override
    public void requestShareChannel(ShareChannel channel) {
        // The progress dialog comes first, and ShareLinkCallback removes it on success or error;
        // the request uses whatever spaceId holds at this moment.
        showProgressDialog(DIALOG_SHARE_LINK_PROGRESS);
        new SpaceRequest().getShareLink(spaceId, new ShareLinkCallback(this, channel));
    }
}

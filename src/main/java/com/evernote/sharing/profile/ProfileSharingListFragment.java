/*
 * Shows the members a note is shared with and lets the user change their access. onCreateView
 * builds the sharing presenter, registers the fragment on RxBus and calls loadMembers, which puts
 * up a wait dialog. The privilege-list event then clears the dialogs, turns each membership into a
 * MemberItem, records whether the current user holds privilege 2, and hands the list to
 * ProfileSharedAdapter, which sorts owners first and adds one extra row at the end. Access changes
 * from a row go through the presenter at index 0 of the composite presenter. The options menu
 * opens member-adding and link-setting screens on the host activity.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.messaging.ContactNameUtil;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.NoteSharingPresenter;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.cooperation.member.CooperationSpaceMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNoteMemberListFragment;
import com.evernote.ui.cooperation.member.CooperationSpaceNotebookMemberListFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.util.ThreadUtils;
import com.obnevio.c2t.C2tUtils;
import com.obnevio.evertask.R;
import com.obnevio.profile.bean.EditPrivilege;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.rxbus.RxBusSubscribe;

import com.obnevio.rxbus.RxBus;
import mvp.CompositePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileSharingListFragment extends ProfileBaseFragment {
    protected RecyclerView recyclerView;
    protected View rootView;
    protected TextView shareCountText;
    /**
     * Built in initPresenter. Answers owner checks for the adapter and starts the member load.
     */
    protected ProfileSharingPresenter presenter;
    /**
     * Stays null until setupRecyclerView runs, which is why onPermissionSelected checks for null
     * first.
     */
    private ProfileSharedAdapter adapter;
    /**
     * Only serialises the attachment check in showProgressDialog4; the dialog calls after it run
     * outside the lock.
     */
    private Object lock = new Object();
    /**
     * True only when the current user's own membership has privilege 2. It is used to enable
     * add-member when note permissions cannot be read.
     */
    private boolean hasEditPrivilege;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.profile_start_sharing_title);
    }

    /**
     * One shared member: the server membership plus a display name looked up from the recipient's
     * user id.
     */
    class MemberItem {
        FetchValidSharedPrivilegeList.DataBean.MembershipsBean membership;
        String displayName;

        int getRecipientId() {
            return membership.getRecipientUserId();
        }
    }

    /**
     * Dialog 33 is the cancelable wait dialog that showProgressDialog4 shows. 5477 builds a
     * non-cancelable one with the updating-share-settings message. Any other id falls through to
     * the base class.
     */
    @Override
    public Dialog buildDialog(int dialog) {
        switch (dialog) {
            case 5477:
                ProgressDialog progressDialog1 = new ProgressDialog(mActivity);
                progressDialog1.setMessage(mActivity.getString(R.string.updating_share_settings));
                progressDialog1.setIndeterminate(true);
                progressDialog1.setCancelable(false);
                return progressDialog1;
            case 33:
                ProgressDialog progressDialog2 = new ProgressDialog(mActivity);
                progressDialog2.setMessage(mActivity.getString(R.string.please_wait));
                progressDialog2.setIndeterminate(true);
                progressDialog2.setCancelable(true);
                return progressDialog2;
            default:
                return super.buildDialog(dialog);
        }
    }

    @NonNull
    @Override
    public CompositePresenter<Object> createPresenter() {
        NoteSharingPresenter presenter1 = new NoteSharingPresenter(LOG,
                new ShareUtils(mActivity, getAccount()),
                new DisplayUtils(mActivity),
                viewModel, getAccount().getSingleNoteShareClient(), getAccount(), attachmentGuid,
                notebookGuid, notebookGuid, isLinked, isBusiness);
        ProfileSharingBase profileSharingBase = new ProfileSharingBase();
        return new CompositePresenter<>(presenter1, profileSharingBase);
    }

    @RxBusSubscribe()
    @Keep
    public void fetchValidSharedPrivilegeList(final FetchValidSharedPrivilegeList event) {
        betterRemoveAllDialogs();
        if (event.getCode() == 200) {
            List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> memberships = event.getData().getMemberships();
            List items = new ArrayList();
            for (FetchValidSharedPrivilegeList.DataBean.MembershipsBean membershipsBean : memberships) {
                MemberItem item = new MemberItem();
                item.membership = membershipsBean;
                item.displayName = getAccount().getContactNameUtil().getName(membershipsBean.getRecipientUserId());
                // Only the membership whose recipient is the signed-in user sets hasEditPrivilege.
                // The toolbar is refreshed right away so the menu is rebuilt with the new value.
                if (getAccount().getUserId() == membershipsBean.getRecipientUserId()) {
                    this.hasEditPrivilege = membershipsBean.getPrivilege().equals(2);
                    refreshToolbar();
                }
                items.add(item);
            }
            adapter.setItems(items);
            // The count is the number of members only, without the extra footer row. For three
            // memberships, "3" is passed as the value for the key "N".
            shareCountText.setText(viewModel.format(R.string.profile_shared_count, "N", String.valueOf(items.size())));
        }
    }

    @Override
    protected void onPermissionSelected(int position, int permission) {
        // A selection can arrive before setupRecyclerView has created the adapter; in that case it
        // is ignored.
        if (adapter == null)
            return;
        getSharingPresenter();
        NewSharingPresenter.AccessLevel priv = NewSharingPresenter.toAccessLevel(permission);
        // position must index a member row, below the member count; the empty-state and footer
        // rows have no item, and getItem would throw for them.
        MemberItem item = adapter.getItem(position);
        SharingMessageFactory messageFactory = new SharingMessageFactory(this, item);
        getSharingPresenter().setAccessLevel(messageFactory, priv);
    }

    /**
     * Kept as a separate hook so subclasses can change what a reload does; here it simply reloads
     * the members.
     */
    protected void reloadAfterDelay() {
        loadMembers();
    }

    @Override
    public void onMembersLoaded(List<NewSharingPresenter.SharingMember> results) {
        // The results are not read. For every fragment except the two cooperation-space member
        // lists, the member list is reloaded 200 ms later on a Handler bound to the calling
        // thread's looper.
        if (!(this instanceof CooperationSpaceNotebookMemberListFragment) && !(this instanceof CooperationSpaceMemberListFragment)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadAfterDelay();
                }
            }, 200);
        }
    }

    public NewSharingPresenter getSharingPresenter() {
        // Casts element 0 of the composite built in createPresenter. It fails if getPresenter
        // returns anything other than that composite.
        return (NewSharingPresenter) ((CompositePresenter) getPresenter()).getPresenters().get(0);
    }

    protected int getMemberCount() {
        // Uses the adapter's row count, which includes the footer row. For example, three members
        // give 4, and an empty or unset list gives 2.
        return adapter.getItemCount();
    }

    protected String getMemberIds() {
        List<MemberItem> items = adapter.getItems();
        // Returns null both when no list has been set yet and when it is empty.
        if (items == null || items.size() == 0)
            return null;
        StringBuffer recipientIds = new StringBuffer();
        // Each id is followed by a comma, so ids 7 and 9 give "7,9," with a trailing comma.
        for (MemberItem item : items) {
            recipientIds.append(item.getRecipientId()).append(",");
        }
        return recipientIds.toString();
    }

    protected void loadMembers() {
        // The wait dialog stays until betterRemoveAllDialogs runs, as it does at the start of
        // fetchValidSharedPrivilegeList.
        showProgressDialog4();
        presenter.unshareNote();
    }

    protected void setupRecyclerView() {
        // The divider is inset by 69 dp and 17 dp, converted to pixels for the activity's screen
        // density.
        recyclerView.addItemDecoration(new ProfileDividerItemDecoration(mActivity,
                DividerItemDecoration.VERTICAL, R.drawable.simple_line,
                DimensionUtil.dpToPx(mActivity, 69f), DimensionUtil.dpToPx(mActivity, 17f)));

        adapter = new ProfileSharedAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Tracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "ShowPage", null);

        rootView = inflater.inflate(R.layout.profile_sharing_list_fragment, container, false);

        setToolbar2((Toolbar) rootView.findViewById(R.id.toolbar));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.profile_shared_list);

        // The fragment stays registered until onDestroy unregisters it.
        RxBus.getInstance().register(this);
        // initPresenter must run before loadMembers, because loadMembers calls through presenter.
        initPresenter();
        loadMembers();
        // Holds the permission map the base fragment works with for this screen.
        dataHolder = new ProfileBaseFragment.PermissionMap();

        shareCountText = (TextView) rootView.findViewById(R.id.profile_share_count);

        recyclerView.setLayoutManager(new LinearLayoutManager(getHostContext()));
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile_add_contact) {
            // Only the analytics event differs between the two cases. Both open the start-sharing
            // screen with the member count and the comma-joined ids from getMemberIds.
            if (this instanceof CooperationSpaceNoteMemberListFragment) {
                Tracker.trackEvent("SPACE", "Share_Note_Page", "Click_Sharing", null);
            } else {
                Tracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "Click_Add_Members", null);
            }
            ((ProfileSharingActivity) mActivity).showStartSharing(this instanceof CooperationSpaceMemberListFragment, getMemberCount(), getMemberIds());
            return true;
        }
        if (item.getItemId() == R.id.profile_config_link) {
            Tracker.trackEvent("SHARING_NOTE", "Shared_Member_page", "Click_Setting", null);
            ((ProfileSharingActivity) mActivity).showShareLinkSetting(true, true, EditPrivilege.EDIT_ONLY.ordinal());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initPresenter() {
        this.presenter = new ProfileSharingPresenter(this, getAccount(), attachmentGuid, attachmentTitle);
    }


    public void showProgressDialog4() {
        synchronized (lock) {
            // Skips the dialog when the fragment is detached or the activity is finishing, so
            // nothing is shown on a window that is going away.
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }
        LOG.debug("showProgressDialog(): activity is attached", null);
        // Existing dialogs are cleared first, so only the wait dialog (id 33) remains, and it is
        // shown on the UI thread.
        betterRemoveAllDialogs();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(33);
            }
        });
    }

    @Override
    protected void onPrepareMenu(Menu menu) {
        super.onPrepareMenu(menu);
        updateMenu(menu);
    }

    /** Enables add-member and link settings by the note's permissions; hides the other items. */
    public void updateMenu(Menu menu) {
        NotePermissions perimission = null;
        // A failed permission lookup is only printed. permission then stays null and the menu
        // falls back to hasEditPrivilege.
        try {
            perimission = NotePermissionHelper.getPermissions2(getAccount(), attachmentGuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isPrivilegeValid = ProfileSharingPresenter.isPrivilegeValid(attachmentGuid, getAccount());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.profile_add_contact) {
                // With permissions, add-member needs both noShare and noSharePublicly false;
                // without them, it needs hasEditPrivilege. Either way isPrivilegeValid must also
                // hold. For example, null permissions, hasEditPrivilege true and a valid privilege
                // enable it.
                item.setEnabled((perimission == null ? hasEditPrivilege : !perimission.noShare && !perimission.noSharePublicly) && isPrivilegeValid);
            } else if (item.getItemId() == R.id.profile_config_link) {
                item.setEnabled(true);
            } else {
                // Every item other than add-member and link settings is hidden, whatever the menu
                // resource declares.
                item.setVisible(false);
            }
        }
    }

    @Override
    public int getDialogId() {
        return R.layout.profile_sharing_list_fragment;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileStartSharingFragment";
    }

    /**
     * Rows are the members followed by one extra footer row. With no members, two empty-state rows
     * are shown instead. For example, three members give positions 0 to 2 as type 1 and position 3
     * as type 2; zero members give two rows of type 3.
     */
    public class ProfileSharedAdapter extends RecyclerView.Adapter {
        private List<MemberItem> items;

        public List<MemberItem> getItems() {
            return items;
        }

        public MemberItem getItem(final int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            if (items == null || items.size() == 0) {
                return 1 + 1;
            }
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (items == null || items.size() == 0) {
                return 3;
            }
            if(position == items.size()) {
                return 2;
            }
            return 1;
        }

        /**
         * The given list is kept by reference and sorted in place, so the caller's list is
         * reordered too. Owner checks go through presenter, which must already exist.
         */
        public void setItems(List<MemberItem> items) {
            this.items = items;
            // The owner sorts to the front. Members with the same owner status keep their
            // relative order.
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    MemberItem a = (MemberItem) o;
                    MemberItem b = (MemberItem) t1;

                    boolean ownerA = presenter.isOwnerUser(a.getRecipientId());
                    boolean ownerB = presenter.isOwnerUser(b.getRecipientId());
                    // Returns 0 for two owners or two non-owners, so only the owner flag decides
                    // the order.
                    return ownerA == ownerB ? 0 : (ownerA ? -1 : 1);
                }
            });
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,final int position) {
            ProfileBaseViewHolder baseHolder = (ProfileBaseViewHolder) holder;
            // With an empty or unset list, both rows are empty-state rows and nothing is bound to
            // them.
            if (items != null && items.size() != 0) {
                MemberItem item = null;
                if (position < items.size()) {
                    item = items.get(position);
                }
                if (position < items.size() && getItemViewType(position) == 1) {
                    NewSharingPresenter sharingPresenter = getSharingPresenter();
                    MemberItem memberItem = items.get(position);
                    SharingMessageFactory sharingMessageFactory = new SharingMessageFactory(ProfileSharingListFragment.this, memberItem);
                    boolean isEditable = sharingPresenter.canEdit(sharingMessageFactory);
                    final boolean isOwner = presenter.isOwnerUser(item.getRecipientId());
                    final boolean isCurrentUserOwner = presenter.isOwnerUser(getAccount().getUserId());
                    MemberViewHolder viewHolder = (MemberViewHolder) baseHolder;
                    // The membership carries no picture URL, so the default picture is shown.
                    viewHolder.avatar.loadAvatar(null);
                    viewHolder.nameText.setText(ContactNameUtil.formatName(item.membership.getDisplayName(), ContactNameUtil.NameType.FULL));
                    LinearLayout.LayoutParams ownerTypeLayoutParams = (LinearLayout.LayoutParams) viewHolder.nameLayout.getLayoutParams();
                    // An owner row shows the owner label instead of the permission spinner, and
                    // its name area wraps its content. Other rows get a fixed-width name area
                    // beside the spinner.
                    if (isOwner) {
                        ownerTypeLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        viewHolder.permissionSpinner.setVisibility(View.GONE);
                        viewHolder.ownerTypeText.setVisibility(View.VISIBLE);
                    } else {
                        ownerTypeLayoutParams.width = getHostContext().getResources().getDimensionPixelSize(R.dimen.share_member_name_layout);
                        viewHolder.permissionSpinner.setVisibility(View.VISIBLE);
                        viewHolder.ownerTypeText.setVisibility(View.GONE);
                    }
                    // The layout params are written back in both branches because a recycled
                    // holder may carry the other row's width.
                    viewHolder.nameLayout.setLayoutParams(ownerTypeLayoutParams);
                    // The server privilege is mapped to the presenter's level before bindRow uses
                    // it to set up the spinner for this row.
                    int privilege = getSharingPresenter().mapPrivilegeLevel(item.membership.getPrivilege());
                    bindRow(baseHolder, position, false, isEditable, privilege, isOwner, isCurrentUserOwner);
                } else if (getItemViewType(position) == 2) {
                    MemberViewHolder viewHolder = (MemberViewHolder) baseHolder;
                    C2tUtils.INSTANCE.bindView("shareNotePage", viewHolder.c2tText, mActivity);
                    // The footer height is adjusted only when the footer text is visible after
                    // binding; the top and bottom padding dimensions are passed in for that
                    // calculation.
                    if (viewHolder.c2tText.getVisibility() == View.VISIBLE) {
                        int topPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.profile_shared_list_padding_top);
                        int bottomPadding = mActivity.getResources().getDimensionPixelSize(R.dimen.profile_shared_list_padding_bottom);
                        C2tUtils.INSTANCE.adjustLayoutHeight(mActivity, recyclerView, viewHolder.c2tContainer, viewHolder.c2tText, topPadding, bottomPadding);
                    }
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,final int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 1 gets a member-row holder and type 2 a footer holder. Any other type, in
            // practice 3, gets the empty-row holder.
            if (viewType == 1) {
                View rootView = LayoutInflater.from(getHostContext()).inflate(R.layout.profile_shared_row, parent, false);
                holder = new ProfileSharedHeaderHolder(this, rootView, viewType);
            } else if (viewType == 2) {
                View rootView = LayoutInflater.from(getHostContext()).inflate(R.layout.layout_c2t, parent, false);
                holder = new ProfileSharedFooterHolder(this, rootView, viewType);
            } else {
                View rootView = LayoutInflater.from(getHostContext()).inflate(R.layout.profile_empty_row, parent, false);
                holder = new ProfileSharedEmptyHolder(this, rootView, viewType);
            }
            return holder;
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewRecycled((ProfileBaseViewHolder) holder);
        }

        /**
         * Looks up the member-row views for type 1 and the footer views for type 2. The fields of
         * the other type stay null, so binding must match the view type.
         */
        class MemberViewHolder extends ProfileBaseViewHolder {
            AvatarImageView avatar;
            LinearLayout nameLayout;
            TextView nameText;
            TextView ownerTypeText;
            TextView c2tText;
            RelativeLayout c2tContainer;

            public MemberViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == 1) {
                    avatar = (AvatarImageView) itemView.findViewById(R.id.profile_recipient_portrait);
                    nameLayout = (LinearLayout) itemView.findViewById(R.id.profile_account_name_layout);
                    nameText = (TextView) itemView.findViewById(R.id.profile_account_name);
                    ownerTypeText = (TextView) itemView.findViewById(R.id.profile_account_name_owner_type);
                    TextView emailText = (TextView) itemView.findViewById(R.id.profile_account_email);
                    permissionSpinner = (Spinner) itemView.findViewById(R.id.profile_permission_dropdown);
                } else if (viewType == 2) {
                    c2tContainer = itemView.findViewById(R.id.c2t_container);
                    c2tText = itemView.findViewById(R.id.tv_c2t_text);
                }
            }
        }
    }
}

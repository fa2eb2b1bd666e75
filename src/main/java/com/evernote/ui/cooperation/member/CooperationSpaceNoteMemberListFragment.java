/*
 * Shows who a cooperation-space note is shared with, in two collapsible groups: internal space
 * members and external recipients. loadMembers reads the attachment guid from the arguments. It
 * asks the presenter for the share count and for the note content, and that callback's space id
 * drives loadSpaceMembers and isSpaceMember. showMembers rebuilds the adapter's items from
 * internal members. The RxBus event then appends the external memberships whose recipient ids are
 * not already internal. Permission picks go to the sharing presenter with a
 * NoteMemberSharingCallback, and an unshare is remembered until reloadAfterDelay shrinks the row
 * count.
 */
package com.evernote.ui.cooperation.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ApiCallback;
import app.garnerel.VelviTraMemberPresenter;
import app.garnerel.MemberListView;
import app.share3.VelviTraMember;

import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.messaging.ContactNameUtil;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.PermissionsSpinnerAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileDividerItemDecoration;
import com.evernote.sharing.profile.ProfileSharingListFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.SystemServices;
import com.obnevio.evertask.R;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.retrofit.error.ErrorHandler;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.ApiHelpers;

public class CooperationSpaceNoteMemberListFragment extends ProfileSharingListFragment implements MemberListView {
    public static final int DEFAULT_REQUEST_CODE = 0;
    /**
     * Created in setupRecyclerView; most methods below read it without a null check, so they rely
     * on that having run first.
     */
    private CooperationSpaceNoteMemberListAdapter adapter3;
    private VelviTraMemberPresenter presenter;
    /**
     * Holds the filtered external list, the same list that is handed to the adapter.
     */
    private List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> memberships;
    /**
     * Set in loadMembers from the "ExtraAttachmentGuid" argument; refreshSharing reuses it, so it
     * stays null until loadMembers has run.
     */
    private String attachmentGuid2;
    /**
     * -1 means no unshare is pending; otherwise it is the memberItems index whose access was set
     * to UNSHARE.
     */
    int pendingUnshareIndex = -1;

    @Override
    public String getToolbarTitle() {
        return getString(R.string.cspace_note_member_page_title);
    }

    @Override
    @NonNull
    protected PermissionsSpinnerAdapter createPermissionsAdapter(int array, boolean restricted, boolean showAll) {
        // The anonymous adapter makes every row's look and enablement depend on unrestricted &&
        // !disabled, instead of the parent's logic.
        return new PermissionsSpinnerAdapter(getHostActivity(), restricted, showAll) {

            @Override
            protected void initPermissions(boolean isElite) {
                // Here showAll holds a permission set, not a flag: full when the adapter is
                // unrestricted and not disabled, limited otherwise.
                this.showAll = this.unrestricted && !this.disabled ? NewSharingPresenter.PermissionSet.full() : NewSharingPresenter.PermissionSet.limited();
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                boolean enabled = false;
                // A recycled row is reused. Only a fresh row is inflated, from dropDownLayout or,
                // when that is 0, from the default dropdown row layout.
                if (convertView == null) {
                    int layoutId = this.dropDownLayout;
                    if (layoutId == 0) {
                        layoutId = R.layout.new_sharing_permissions_dropdown_row;
                    }
                    convertView = SystemServices.getLayoutInflater(CooperationSpaceNoteMemberListFragment.this.getContext()).inflate(layoutId, parent, false);
                }
                TextView textAction = (TextView) convertView.findViewById(R.id.permissions_text);
                textAction.setText(this.permissionNames[position]);
                TextView textDesc = (TextView) convertView.findViewById(R.id.permissions_description);
                // Only positions 0 to 2 show a description; position 3 and any later one hide it.
                if (textDesc != null && position < 3) {
                    textDesc.setVisibility(View.VISIBLE);
                    textDesc.setText(this.permissionDescriptions[position]);
                } else if (textDesc != null) {
                    textDesc.setVisibility(View.GONE);
                }
                textAction.setEnabled(this.unrestricted && !this.disabled);
                if (this.unrestricted && !this.disabled) {
                    enabled = true;
                }
                if (textDesc != null) {
                    textDesc.setEnabled(enabled);
                }
                ImageView imageActionIcon = (ImageView) convertView.findViewById(R.id.permissions_icon);
                imageActionIcon.setImageResource(this.permissionIcons[position]);
                // The icon is fully opaque (255) when editing is allowed and dimmed to 30 out of
                // 255 otherwise.
                if (this.unrestricted && !this.disabled) {
                    imageActionIcon.setAlpha(255);
                } else {
                    imageActionIcon.setAlpha(30);
                }
                // Rows 0 to 3 follow the permissions array (as in PermissionsSpinnerAdapter): full
                // access, modify, read, remove, each enabled by its flag in the permission set.
                if (position == 0) {
                    convertView.setEnabled(this.showAll.canSetFullAccess);
                } else if (position == 1) {
                    convertView.setEnabled(this.showAll.canSetModify);
                } else if (position == 2) {
                    convertView.setEnabled(this.showAll.canSetReadNote);
                } else if (position == 3) {
                    convertView.setEnabled(this.showAll.canRemove);
                }
                return convertView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every position reports the same answer, so the dropdown allows either all of its
                // rows or none of them.
                return this.unrestricted && !this.disabled;
            }
        };
    }

    @Override
    public void showMembers(List<VelviTraMember> members) {
        // Replacing the internal members also clears any external items the adapter held, so the
        // external list has to be applied again after this.
        this.adapter3.setInternalMembers(members);
        betterRemoveAllDialogs();
    }

    @Override
    @RxBusSubscribe
    @Keep
    public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList fetchValidSharedPrivilegeList) {
        // Dialogs are removed before the code check, so a non-200 reply still closes the progress
        // dialog and leaves the lists unchanged.
        betterRemoveAllDialogs();
        if (fetchValidSharedPrivilegeList.getCode() == 200) {
            List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> memberships2 = fetchValidSharedPrivilegeList.getData().getMemberships();
            ArrayList<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> builders = new ArrayList<>();
            Iterator<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> it = memberships2.iterator();
            while (it.hasNext()) {
                FetchValidSharedPrivilegeList.DataBean.MembershipsBean bean = it.next();
                // The recipient id is turned into a string so it can be compared with
                // getUserId.
                String userId = ApiHelpers.newBuilderWith("").append(bean.getRecipientUserId()).toString();
                // A membership is kept only if no internal member has the same user id. For
                // example, recipient 42 is dropped when an internal member's id is "42".
                boolean isAdd = true;
                // The comparison uses whatever internal members the adapter holds when the event
                // arrives.
                Iterator<VelviTraMember> it2 = this.adapter3.internalMembers.iterator();
                while (true) {
                    if (it2.hasNext()) {
                        if (userId.equals(it2.next().getUserId())) {
                            isAdd = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (isAdd) {
                    builders.add(bean);
                }
            }
            // The filtered list is appended to memberItems after the internal items, which is the
            // order the adapter's index math expects.
            this.memberships = builders;
            this.adapter3.setExternalMemberships(builders);
        }
    }

    @Override
    protected void refreshSharing() {
        // Repeats the note-content chain of loadMembers but shows no progress dialog and does not
        // refresh the share count.
        this.presenter.loadNoteContent(this.attachmentGuid2, new ApiCallback() {

            @Override
            public void onEvent(Object... args) {
                // The first callback argument is the space id, cast to String; it feeds both the
                // member load and the membership check.
                String space2 = (String) args[0];
                CooperationSpaceNoteMemberListFragment.this.presenter.loadSpaceMembers(space2);
                CooperationSpaceNoteMemberListFragment.this.presenter.isSpaceMember(space2, new ApiCallback() {

                    @Override
                    public void onEvent(Object... args) {
                        boolean b = ((Boolean) args[0]).booleanValue();
                    }

                    @Override
                    public void onError(ErrorHandler.ApiException error) {
                    }
                });
            }

            @Override
            public void onError(ErrorHandler.ApiException error) {
            }
        });
    }

    @Override
    protected void onPermissionSelected(int index, int which) {
        // index is a position in the adapter's memberItems, and which is the chosen dropdown row
        // turned into an access level.
        if (this.adapter3 != null) {
            NewSharingPresenter.AccessLevel mLevel = NewSharingPresenter.toAccessLevel(which);
            NoteMemberSharingCallback callback = new NoteMemberSharingCallback(this, this.adapter3.getMemberItem(index));
            getSharingPresenter().setAccessLevel(callback, mLevel);
            // Only an UNSHARE choice is remembered; any other choice clears a pending unshare.
            if (mLevel == NewSharingPresenter.AccessLevel.UNSHARE) {
                this.pendingUnshareIndex = index;
            } else {
                this.pendingUnshareIndex = -1;
            }
        }
    }

    @Override
    public void reloadAfterDelay() {
        // When an unshare is pending, each call removes one row from the count. The index is not
        // reset here, only by the next permission choice.
        if (this.pendingUnshareIndex != -1) {
            CooperationSpaceNoteMemberListAdapter adapter = this.adapter3;
            adapter.itemCount--;
        }
    }

    @Override
    protected int getMemberCount() {
        // Counts external memberships only; internal members are not included.
        return this.adapter3.externalMemberships.size();
    }

    @Override
    protected String getMemberIds() {
        List<MemberItem> items = this.adapter3.memberItems;
        // Returns null, not an empty string, when there are no items.
        if (items == null || items.size() == 0) {
            return null;
        }
        // Each id is followed by a comma, so ids 7 and 9 give "7,9,".
        StringBuffer info = new StringBuffer();
        for (MemberItem item : items) {
            info.append(item.getUserId());
            info.append(",");
        }
        return info.toString();
    }

    @Override
    protected void loadMembers() {
        // The progress dialog closes through showMembers, the privilege-list event or the
        // note-content error path below.
        showProgressDialog4();
        this.attachmentGuid2 = getArguments().getString("ExtraAttachmentGuid");
        this.presenter.loadNoteCount(this.attachmentGuid2, new ApiCallback() {

            @Override
            public void onEvent(Object... args) {
                // The count is passed as text with the key "N" to the share-count string.
                int count = ((Integer) args[0]).intValue();
                CooperationSpaceNoteMemberListFragment.this.shareCountText.setText(CooperationSpaceNoteMemberListFragment.this.viewModel.format(R.string.cspace_note_share_count, "N", String.valueOf(count)));
            }

            @Override
            public void onError(ErrorHandler.ApiException error) {
            }
        });
        // The space id from this callback drives both the space-member load and the membership
        // check.
        this.presenter.loadNoteContent(this.attachmentGuid2, new ApiCallback() {

            @Override
            public void onEvent(Object... args) {
                String space2 = (String) args[0];
                CooperationSpaceNoteMemberListFragment.this.presenter.loadSpaceMembers(space2);
                CooperationSpaceNoteMemberListFragment.this.presenter.isSpaceMember(space2, new ApiCallback() {

                    @Override
                    public void onEvent(Object... args) {
                        boolean b = ((Boolean) args[0]).booleanValue();
                    }

                    @Override
                    public void onError(ErrorHandler.ApiException error) {
                    }
                });
            }

            @Override
            public void onError(ErrorHandler.ApiException error) {
                // Only a note-content failure closes the dialog here; a share-count failure is
                // ignored.
                CooperationSpaceNoteMemberListFragment.this.betterRemoveAllDialogs();
            }
        });
    }

    @Override
    protected void setupRecyclerView() {
        // The divider drawable is given two offsets of 69 dp and 17 dp, converted to pixels for
        // the device density.
        this.recyclerView.addItemDecoration(new ProfileDividerItemDecoration(this.mActivity, 1, R.drawable.simple_line, DimensionUtil.dpToPx(this.mActivity, 69.0f), DimensionUtil.dpToPx(this.mActivity, 17.0f)));
        CooperationSpaceNoteMemberListAdapter adapter = new CooperationSpaceNoteMemberListAdapter();
        // The field must be set here, because later calls such as showMembers and getMemberCount
        // use it without a null check.
        this.adapter3 = adapter;
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records a page-view event each time the view is created, before the parent builds it.
        Tracker.trackEvent("SPACE", "Share_Note_Page", "ShowPage", null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initPresenter() {
        // The parent's setup runs first, then a member presenter is built with this fragment as
        // its MemberListView.
        super.initPresenter();
        this.presenter = new VelviTraMemberPresenter(this);
    }

    @Override
    public void updateMenu(Menu menu) {
        super.updateMenu(menu);
        int i = 0;
        // The parent's menu is adjusted: add-contact is shown, stop-share-space is hidden, and
        // other items keep the parent's state.
        while (i < menu.size()) {
            MenuItem mi = menu.getItem(i);
            if (mi.getItemId() == R.id.profile_add_contact) {
                mi.setVisible(true);
            } else if (mi.getItemId() == R.id.velvitra_stop_share_space) {
                mi.setVisible(false);
            }
            i++;
        }
    }

    /**
     * The rows are: position 0 is the internal header, then expanded internal members, a divider
     * at externalHeaderPosition - 1, the external header at externalHeaderPosition, then expanded
     * external members.
     */
    public class CooperationSpaceNoteMemberListAdapter extends RecyclerView.Adapter {
        /** The fragment this adapter belongs to (the row holders are inner classes of it). */
        final CooperationSpaceNoteMemberListFragment fragment = CooperationSpaceNoteMemberListFragment.this;

        boolean externalExpanded;
        /**
         * Starts at 2 with both groups collapsed: internal header at 0, divider at 1, external
         * header at 2.
         */
        int externalHeaderPosition = 2;
        private List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> externalMemberships = new ArrayList<>();
        boolean internalExpanded;
        private List<VelviTraMember> internalMembers = new ArrayList<>();
        /**
         * The three fixed rows; each toggle adds or removes the size of its group.
         */
        int itemCount = 3;
        private List<MemberItem> memberItems = new ArrayList<>();

        @Override
        public int getItemCount() {
            List<MemberItem> list = this.memberItems;
            // With no member items, only the three fixed rows show, whatever itemCount holds.
            if (list == null || list.size() == 0) {
                return 3;
            }
            return this.itemCount;
        }

        @Override
        public int getItemViewType(int position) {
            // View types are 3 for the internal header, 4 for the divider, 5 for the external
            // header and 1 for member rows. For example, with 4 internal members expanded the
            // header sits at 6, the divider at 5, and rows 1 to 4 are members.
            if (position == 0) {
                return 3;
            }
            if (position == this.externalHeaderPosition - 1) {
                return 4;
            }
            if (position == this.externalHeaderPosition) {
                return 5;
            }
            return 1;
        }

        public MemberItem getMemberItem(int index) {
            return this.memberItems.get(index);
        }

        /**
         * Appends to memberItems without clearing it, so setInternalMembers must run first or the
         * internal items come after the external ones.
         */
        public void setExternalMemberships(List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> externalMemberships2) {
            this.externalMemberships = externalMemberships2;
            for (FetchValidSharedPrivilegeList.DataBean.MembershipsBean bean : externalMemberships2) {
                MemberItem item = new MemberItem(bean, false);
                // The avatar URL comes from the account's avatar fetcher, keyed by the recipient's
                // user id.
                item.contact.setAvatarUrl(CooperationSpaceNoteMemberListFragment.this.getAccount().getAvatarImageFetcher().getAvatarUrl(bean.getRecipientUserId()));
                this.memberItems.add(item);
            }
            notifyDataSetChanged();
        }

        public void setInternalMembers(List<VelviTraMember> internalMembers2) {
            this.internalMembers = internalMembers2;
            // Clearing here drops external items as well; the adapter is not notified in this
            // method.
            this.memberItems.clear();
            Iterator<VelviTraMember> it = internalMembers2.iterator();
            while (it.hasNext()) {
                this.memberItems.add(new MemberItem(it.next(), true));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int index;
            MemberViewHolder vHolder = (MemberViewHolder) holder;
            List<MemberItem> list = this.memberItems;
            // Maps a row position to a memberItems index. With 4 internal and 2 external members,
            // all expanded, the header sits at 6: position 1 maps to 0, position 4 to 3, and
            // position 7 to (7 - 6) + 4 - 1 = 4, the first external item. Header and divider rows
            // keep their position, which is not used.
            if (list != null && list.size() != 0) {
                if (position == 0) {
                    index = position;
                } else if (position < this.externalHeaderPosition - 1) {
                    index = position - 1;
                } else if (position > this.externalHeaderPosition) {
                    index = (position - this.externalHeaderPosition) + this.internalMembers.size() + -1;
                } else {
                    index = position;
                }
                if (getItemViewType(position) == 1) {
                    MemberItem memberItem = this.memberItems.get(index);
                    // Only external members get a delete button, and role 1 marks the owner.
                    boolean showDeleteButton = !memberItem.isInternal;
                    boolean isOwner = memberItem.contact.getRole() != null && memberItem.contact.getRole().intValue() == 1;
                    vHolder.avatar.setAvatarUrl(memberItem.contact.getAvatarUrl());
                    vHolder.ownerTypeText.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                    vHolder.nameText.setText(ContactNameUtil.formatName(memberItem.contact.getUserName(), ContactNameUtil.NameType.FULL));
                    CooperationSpaceNoteMemberListFragment cooperationSpaceNoteMemberListFragment = CooperationSpaceNoteMemberListFragment.this;
                    // The stored privilege, an AccessLevel ordinal or a raw server value, is
                    // turned into a dropdown position by the sharing presenter.
                    int privilegeIndex = cooperationSpaceNoteMemberListFragment.getSharingPresenter().mapPrivilegeLevel(memberItem.privilege);
                    CooperationSpaceNoteMemberListFragment cooperationSpaceNoteMemberListFragment2 = CooperationSpaceNoteMemberListFragment.this;
                    // Whether the current user may manage is worked out again for every member row
                    // that is bound.
                    cooperationSpaceNoteMemberListFragment.bindRow(vHolder, index, false, showDeleteButton, privilegeIndex, isOwner, CooperationSpaceNoteMemberListFragment.hasManagePrivilege(cooperationSpaceNoteMemberListFragment2));
                } else if (getItemViewType(position) == 3) {
                    // The internal header shows the internal member count, whether or not the
                    // group is expanded.
                    vHolder.emailText.setText(CooperationSpaceNoteMemberListFragment.this.viewModel.format(R.string.cspace_note_share_count, "N", ApiHelpers.newBuilderWith("").append(this.internalMembers.size()).toString()));
                } else if (getItemViewType(position) == 5) {
                    // The external header shows the size of the filtered external list.
                    vHolder.emailText.setText(CooperationSpaceNoteMemberListFragment.this.viewModel.format(R.string.cspace_note_share_count, "N", ApiHelpers.newBuilderWith("").append(this.externalMemberships.size()).toString()));
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Only the two header types get click listeners: type 3 gets the edit listener and
            // type 5 the delete listener.
            if (viewType == 1) {
                return new NoteMemberItemViewHolder(this, LayoutInflater.from(CooperationSpaceNoteMemberListFragment.this.getHostActivity()).inflate(R.layout.profile_shared_row, parent, false), viewType);
            }
            if (viewType == 3) {
                NoteMemberRowViewHolder rHolder = new NoteMemberRowViewHolder(this, LayoutInflater.from(CooperationSpaceNoteMemberListFragment.this.getHostActivity()).inflate(R.layout.cspace_internal_member_header, parent, false), viewType);
                rHolder.itemView.setOnClickListener(new NoteMemberEditClickListener(this));
                return rHolder;
            } else if (viewType == 5) {
                NoteMemberCardViewHolder cHolder = new NoteMemberCardViewHolder(this, LayoutInflater.from(CooperationSpaceNoteMemberListFragment.this.getHostActivity()).inflate(R.layout.cspace_external_member_header, parent, false), viewType);
                cHolder.itemView.setOnClickListener(new NoteMemberDeleteClickListener(this));
                return cHolder;
            } else if (viewType == 4) {
                return new NoteMemberExtraViewHolder(this, LayoutInflater.from(CooperationSpaceNoteMemberListFragment.this.getHostActivity()).inflate(R.layout.cspace_divider_between_group, parent, false), viewType);
            } else {
                // Any other view type, which getItemViewType never returns, gets an empty row.
                return new NoteMemberGroupViewHolder(this, LayoutInflater.from(CooperationSpaceNoteMemberListFragment.this.getHostActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // The cast makes recycling fail at once if a holder is not a MemberViewHolder.
            super.onViewRecycled((MemberViewHolder) holder);
        }

        // Expands or collapses the internal members group and shifts the external header.
        static void toggleInternalGroup(CooperationSpaceNoteMemberListAdapter adapter, View view) {
            int i;
            // Expanding with 4 internal members turns itemCount 3 into 7 and moves the external
            // header from 2 to 6; collapsing subtracts the same amounts. This relies on the
            // internal list size not changing between the two toggles.
            adapter.internalExpanded = !adapter.internalExpanded;
            view.findViewById(R.id.cspace_member_group_right).setSelected(adapter.internalExpanded);
            if (adapter.internalExpanded) {
                i = adapter.itemCount + adapter.internalMembers.size();
            } else {
                i = adapter.itemCount - adapter.internalMembers.size();
            }
            adapter.itemCount = i;
            if (adapter.internalExpanded) {
                adapter.externalHeaderPosition += adapter.internalMembers.size();
            } else {
                adapter.externalHeaderPosition -= adapter.internalMembers.size();
            }
            adapter.notifyDataSetChanged();
        }

        // Expands or collapses the external members group.
        static void toggleExternalGroup(CooperationSpaceNoteMemberListAdapter adapter, View view) {
            int i;
            // The external rows come after their header, so only the count changes and
            // externalHeaderPosition stays where it is.
            adapter.externalExpanded = !adapter.externalExpanded;
            view.findViewById(R.id.cspace_member_group_right).setSelected(adapter.externalExpanded);
            if (adapter.externalExpanded) {
                i = adapter.itemCount + adapter.externalMemberships.size();
            } else {
                i = adapter.itemCount - adapter.externalMemberships.size();
            }
            adapter.itemCount = i;
            adapter.notifyDataSetChanged();
        }
    }

    class MemberItem {
        VelviTraMember contact;
        boolean isInternal;
        int privilege;

        public MemberItem(VelviTraMember contact, boolean isInternal) {
            this.contact = contact;
            // A missing role counts as 0 and so maps to read. For example, role 2 gives full
            // access and role 4 gives modify.
            int i = contact.getRole() != null ? contact.getRole().intValue() : 0;
            // Server privileges 1, 2 and 3 map to full access and 4 maps to modify. Every other
            // value, and a missing one, maps to read.
            if (i == 1 || i == 2 || i == 3) {
                this.privilege = NewSharingPresenter.AccessLevel.FULL_ACCESS.ordinal();
            } else if (i != 4) {
                this.privilege = NewSharingPresenter.AccessLevel.READ_NOTE.ordinal();
            } else {
                this.privilege = NewSharingPresenter.AccessLevel.MODIFY_NOTE.ordinal();
            }
            this.isInternal = isInternal;
        }

        public MemberItem(FetchValidSharedPrivilegeList.DataBean.MembershipsBean membershipsBean, boolean isInternal) {
            // External entries get a member built from the recipient id as text and the display
            // name. The privilege is copied raw from the membership, not mapped as for internal
            // members.
            this.contact = new VelviTraMember(ApiHelpers.newBuilderWith("").append(membershipsBean.getRecipientUserId()).toString(), "", "", membershipsBean.getDisplayName(), 0, 0L, true, false);
            this.privilege = membershipsBean.getPrivilege();
            this.isInternal = isInternal;
        }

        String getUserId() {
            return this.contact.getUserId();
        }
    }

    class MemberViewHolder extends ProfileBaseViewHolder {
        public MemberViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            // Only types 1, 3 and 5 look up views; the divider and empty rows bind no fields.
            if (viewType == 1) {
                this.avatar = (AvatarImageView) itemView.findViewById(R.id.profile_recipient_portrait);
                this.nameText = (TextView) itemView.findViewById(R.id.profile_account_name);
                this.ownerTypeText = (TextView) itemView.findViewById(R.id.profile_account_name_owner_type);
                this.emailText = (TextView) itemView.findViewById(R.id.profile_account_email);
                this.permissionSpinner = (Spinner) itemView.findViewById(R.id.profile_permission_dropdown);
            } else if (viewType == 5) {
                this.nameText = (TextView) itemView.findViewById(R.id.cspace_group_title);
                this.emailText = (TextView) itemView.findViewById(R.id.cspace_group_desc);
                // The arrow view is looked up but not stored; the toggle methods look it up again
                // from the clicked view.
                ImageView ivItemRight = (ImageView) itemView.findViewById(R.id.cspace_member_group_right);
            } else if (viewType == 3) {
                this.nameText = (TextView) itemView.findViewById(R.id.cspace_group_title);
                this.emailText = (TextView) itemView.findViewById(R.id.cspace_group_desc);
                ImageView ivItemRight2 = (ImageView) itemView.findViewById(R.id.cspace_member_group_right);
            }
        }
    }

    // True when the current user's entry carries a managing privilege (1, 2 or 3).
    static boolean hasManagePrivilege(CooperationSpaceNoteMemberListFragment cooperationSpaceNoteMemberListFragment) {
        boolean hasManagePrivilege = false;
        // The account's user id is turned into text and compared with each item's id. The first
        // match decides, and no match gives false.
        String oneUserID = "" + cooperationSpaceNoteMemberListFragment.getAccount().getUserId();
        Iterator<MemberItem> it = cooperationSpaceNoteMemberListFragment.adapter3.memberItems.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            MemberItem item = it.next();
            if (item.getUserId().equals(oneUserID)) {
                // This uses the member's role, not the mapped privilege field, so an external
                // entry, whose role is set at construction, is judged by that value.
                if (item.contact.getRole() != null && (item.contact.getRole().intValue() == 1 || item.contact.getRole().intValue() == 2 || item.contact.getRole().intValue() == 3)) {
                    hasManagePrivilege = true;
                } else {
                    hasManagePrivilege = false;
                }
                break;
            }
        }
        return hasManagePrivilege;
    }
}

/*
 * Lists the members of a cooperation space in a sharing-profile screen whose permission dropdowns
 * are display-only. onCreateView stores the space id from the arguments before the base fragment
 * builds the view. initPresenter wires a presenter to this fragment, loadMembers asks it for that
 * space's members, and showMembers, the MemberListView callback, hands them to the adapter and
 * updates the count label. The adapter shows a collapsible internal-members header at position 0,
 * and toggling it grows or shrinks the visible rows by the size of the last delivered list, with
 * owners (role 1) sorted first and flagged.
 */
package com.evernote.ui.cooperation.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.garnerel.VelviTraMemberPresenter;
import app.garnerel.MemberListView;
import app.share3.VelviTraMember;
import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.ContactNameUtil;
import com.evernote.sharing.PermissionsSpinnerAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingListFragment;
import com.evernote.util.SystemServices;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CooperationSpaceNotebookMemberListFragment extends ProfileSharingListFragment implements MemberListView {
    /**
     * Read from the arguments in onCreateView and used by loadMembers, so it stays null until
     * onCreateView has run.
     */
    private String spaceId;


    /**
     * Created in initPresenter; loadMembers dereferences it, so initPresenter must run first.
     */
    private VelviTraMemberPresenter presenter;

    /**
     * Created in setupRecyclerView; showMembers dereferences it, so the recycler must be set up
     * before members arrive.
     */
    private CooperationSpaceNoteMemberListAdapter memberListAdapter;

    public CooperationSpaceNotebookMemberListFragment() {
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.cspace_note_member_page_title);
    }

    @Override
    @NonNull
    protected PermissionsSpinnerAdapter createPermissionsAdapter(
            final int dropDownLayout, boolean addRemoveOption, boolean hasSingleItemSelectableText) {
        // The anonymous adapter keeps the base dropdown data but draws every row dimmed and
        // refuses selection, so the spinner only shows what each level would allow.
        return new PermissionsSpinnerAdapter(getHostActivity(), false, hasSingleItemSelectableText) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    int id = R.layout.new_sharing_permissions_dropdown_row;
                    // A nonzero dropDownLayout from the base adapter replaces the default row
                    // layout.
                    if(dropDownLayout != 0) {
                        id = dropDownLayout;
                    }
                    LayoutInflater inflater = SystemServices.getLayoutInflater(CooperationSpaceNotebookMemberListFragment.this.getContext());
                    row = inflater.inflate(id, parent, false);
                }
                TextView text = (TextView) row.findViewById(R.id.permissions_text);
                text.setText(permissionNames[position]);
                TextView description = (TextView) row.findViewById(R.id.permissions_description);
                // Positions 0 to 2 show a description; position 3, the row gated by canRemove,
                // hides it. The name, description and icon arrays must have an entry at every
                // position asked for.
                if(description != null && position < 3) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(permissionDescriptions[position]);
                } else if(description != null) {
                    description.setVisibility(View.GONE);
                }
                text.setEnabled(false);
                if(description != null) {
                    description.setEnabled(false);
                }

                ImageView icon = (ImageView) row.findViewById(R.id.permissions_icon);
                icon.setImageResource(permissionIcons[position]);
                // An alpha of 30 out of 255 fades the icon to match the disabled text.
                icon.setAlpha(30);
                // A reused row keeps its earlier enabled state for any position above 3, since no
                // case resets it.
                switch(position) {
                    case 0:
                        row.setEnabled(showAll.canSetFullAccess);
                        break;
                    case 1:
                        row.setEnabled(showAll.canSetModify);
                        break;
                    case 2:
                        row.setEnabled(showAll.canSetReadNote);
                        break;
                    case 3:
                        row.setEnabled(showAll.canRemove);
                        break;
                }
                return row;
            }

            @Override
            public boolean isEnabled(int position) {
                // Returning false for every position blocks selection whatever enabled state the
                // row view got above.
                return false; //Position in spinner cannot be selected
            }
        };
    }

    @Override
    public void showMembers(List<VelviTraMember> VelviTraMembers) {
        memberListAdapter.addMembers(VelviTraMembers, null);
        // The label counts only the list just received, while the adapter keeps all members
        // delivered so far.
        shareCountText.setText(viewModel.format(R.string.cspace_space_member_count, "N", String.valueOf(VelviTraMembers.size())));
    }


    @Override
    protected void loadMembers() {
        presenter.loadSpaceMembers(spaceId);
    }


    @Override
    protected void setupRecyclerView() {
        // A new adapter on each call discards members held by an earlier one.
        memberListAdapter = new CooperationSpaceNoteMemberListAdapter();
        recyclerView.setAdapter(memberListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments must not be null; a missing key leaves spaceId null for loadMembers.
        spaceId = getArguments().getString("EXTRA_SPACE_ID");
        Tracker.recordEvent("SPACE", "Share_NoteBook_Page", "ShowPage", null);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected void initPresenter() {
        // The base setup runs before this fragment's presenter is created.
        super.initPresenter();
        presenter = new VelviTraMemberPresenter(this);
    }

    @Override
    public void updateMenu(Menu menu) {
        // The base fragment adds its items first, so the loop can hide all of them.
        super.updateMenu(menu);
        // Hide every menu item provided by the base fragment.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * Fills the base holder's view fields from the inflated layout by view type: content rows get
     * avatar, name, owner badge, email and permission dropdown, while both group headers reuse
     * nameText and emailText for their title and description and leave the other fields unset.
     */
    class MemberViewHolder extends ProfileBaseViewHolder {


        public MemberViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            if(viewType == CooperationSpaceNoteMemberListAdapter.TYPE_CONTENT) {
                avatar = itemView.findViewById(R.id.profile_recipient_portrait);
                nameText = itemView.findViewById(R.id.profile_account_name);
                ownerTypeText = itemView.findViewById(R.id.profile_account_name_owner_type);
                emailText = itemView.findViewById(R.id.profile_account_email);
                permissionSpinner = itemView.findViewById(R.id.profile_permission_dropdown);
            } else if(viewType == CooperationSpaceNoteMemberListAdapter.TYPE_EXTERNAL) {
                nameText = itemView.findViewById(R.id.cspace_group_title);
                emailText = itemView.findViewById(R.id.cspace_group_desc);
                ImageView groupRight = itemView.findViewById(R.id.cspace_member_group_right);

            } else if(viewType == CooperationSpaceNoteMemberListAdapter.TYPE_INTERNAL) {
                nameText = itemView.findViewById(R.id.cspace_group_title);
                emailText = itemView.findViewById(R.id.cspace_group_desc);
                ImageView groupRight = itemView.findViewById(R.id.cspace_member_group_right);
            }

        }
    }



    public class CooperationSpaceNoteMemberListAdapter extends RecyclerView.Adapter {
        /** The fragment this adapter belongs to (the row holders are inner classes of it). */
        final CooperationSpaceNotebookMemberListFragment fragment = CooperationSpaceNotebookMemberListFragment.this;

        public static final int TYPE_CONTENT = 1;
        public static final int TYPE_INTERNAL = 3;
        public static final int TYPE_EXTERNAL = 5;
        public static final int TYPE_EXTRA = 4;

        /**
         * members grows with each addMembers call; temp is the last list received, and its size is
         * the length of the internal group.
         */
        private List<VelviTraMember> members = new ArrayList<>();
        private List<VelviTraMember> temp = new ArrayList<>();
        private List<VelviTraMember> pending = new ArrayList<>();

        /**
         * Both counters start at 1 (the header alone) and move together by temp.size() when the
         * internal group opens or closes, e.g. 3 members give 4 and 4 when expanded.
         */
        int internalSectionOffset = 1;
        int visibleItemCount = 1;
        boolean internalExpanded = false;
        boolean externalExpanded = false;
        @Override
        public int getItemCount() {
            // With no members one row still shows, the position 0 header, which onBindViewHolder
            // then leaves unbound.
            if(members == null || members.size() == 0) {
                return 1;
            }
            return visibleItemCount;
        }

        public void addMembers(List<VelviTraMember> VelviTraMembers, List<VelviTraMember> pending) {
            // temp shares the caller's list, so the sort below reorders that list in place.
            temp = VelviTraMembers;
            Collections.sort(temp, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    VelviTraMember member1 = (VelviTraMember) o1;
                    VelviTraMember member2 = (VelviTraMember) o2;
                    boolean owner1 = member1.getRole() != null && member1.getRole() == 1;
                    boolean owner2 = member2.getRole() != null && member2.getRole() == 1;
                    // Owners sort before everyone else; Collections.sort is stable, so roles [3,
                    // 1, 5, 1] become [1, 1, 3, 5] with the two owners in their incoming order.
                    return owner1 == owner2 ? 0 : (owner1 ? -1 : 1);
                }
            });
            this.pending = null;
            // Members are appended, not replaced, so a second delivery adds to the first.
            members.addAll(temp);
            // The row count still comes from visibleItemCount, so new members appear only once the
            // internal group is expanded.
            notifyDataSetChanged();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every holder made by onCreateViewHolder must be a MemberViewHolder or this cast
            // throws.
            final MemberViewHolder memberHolder = (MemberViewHolder) holder;
            if(members == null || members.size() == 0) {
                // Nothing to bind while the member list is empty.

            } else {
                // Maps a row position to a members index; with 3 members expanded the offset is 4,
                // so positions 1 to 3 map to indexes 0 to 2, and positions after the offset map to
                // position - offset + temp.size() - 1.
                int index = position;
                if(position != 0) {
                    if(position <= internalSectionOffset - 1) {
                        index = position - 1;
                    } else if(position > internalSectionOffset) {
                        index = position - internalSectionOffset + temp.size() - 1;
                    }
                }

                if(getItemViewType(position) == TYPE_CONTENT) {
                    VelviTraMember member = members.get(index);
                    memberHolder.avatar.setAvatarUrl(member.getAvatarUrl());
                    // Role 1 marks the owner, who gets the visible owner badge.
                    if(member.getRole() != null && member.getRole() == 1) {
                        memberHolder.ownerTypeText.setVisibility(View.VISIBLE);
                    } else {
                        memberHolder.ownerTypeText.setVisibility(View.GONE);
                    }

                    memberHolder.nameText.setText(ContactNameUtil.formatName(member.getUserName(), ContactNameUtil.NameType.FULL));
                    // Map the member role to the index of its permission level.
                    int perm = 3;
                    switch(member.getRole() != null ? member.getRole() : 0) {
                        case 1:
                        case 2:
                            perm = 0;
                            break;
                        case 3:
                        case 4:
                            perm = 1;
                            break;
                        case 5:
                            perm = 2;
                            break;
                    }
                    // Hands the row to the base class with the member index, the derived
                    // permission level and whether the member is the owner.
                    bindRow(memberHolder, index, false,
                            false, perm, member.getRole() != null && member.getRole() == 1, false);
                } else if(getItemViewType(position) == TYPE_INTERNAL) {
                    // The internal header's description shows the size of the last delivered list.
                    memberHolder.emailText.setText(viewModel.format(R.string.cspace_space_member_count, "N",
                            new StringBuilder().append(temp.size()).toString()));
                } else if(getItemViewType(position) == TYPE_EXTERNAL) {
                    memberHolder.emailText.setText(viewModel.format(R.string.cspace_space_member_count, "N", new StringBuilder().append(pending.size()).toString()));
                }

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Each view type gets its own layout; any type not listed falls back to the empty-row
            // layout.
            if(viewType == TYPE_CONTENT) {
                holder = new NotebookMemberItemViewHolder(this, LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_shared_row, parent, false), viewType);
            } else if(viewType == TYPE_INTERNAL) {
                holder = new NotebookMemberRowViewHolder(this, LayoutInflater.from(getHostActivity()).inflate(R.layout.cspace_internal_member_header, parent, false), viewType);
                holder.itemView.setOnClickListener(new NotebookMemberAddClickListener(this));
            } else if(viewType == TYPE_EXTERNAL) {
                holder = new NotebookMemberCardViewHolder(this, LayoutInflater.from(getHostActivity()).inflate(R.layout.cspace_external_member_header, parent, false), viewType);
                holder.itemView.setOnClickListener(new NotebookMemberRemoveClickListener(this));
            }else if(viewType == TYPE_EXTRA){
                holder = new NotebookMemberExtraViewHolder(this, LayoutInflater.from(getHostActivity()).inflate(R.layout.cspace_divider_between_group, parent, false), viewType);
            } else {
                holder = new NotebookMemberGroupViewHolder(this, LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType);
            }
            return holder;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // The cast runs before the base call, so a holder of any other type throws here.
            super.onViewRecycled((MemberViewHolder) holder);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always the internal header, even when the member list is empty, and
            // every later position is a member row.
            if(position == 0) {
                return TYPE_INTERNAL;
            }
            return TYPE_CONTENT;
        }

        /**
         * Lets the static toggle methods reach the fragment's root view through an adapter
         * instance.
         */
        private CooperationSpaceNotebookMemberListFragment getOuter() {
            return CooperationSpaceNotebookMemberListFragment.this;
        }



        /**
         * Flips the internal group and moves the row count and section offset by temp.size(); for
         * 3 members, collapsed 1 and 1 become 4 and 4. temp must keep its size between opening and
         * closing, or the counters drift.
         */
        static void toggleInternalGroup(CooperationSpaceNoteMemberListAdapter adapter) {
            adapter.internalExpanded = !adapter.internalExpanded;
            // Marks the first cspace_member_group_right view in the fragment's view tree as
            // selected while the group is open.
            adapter.getOuter().rootView.findViewById(R.id.cspace_member_group_right).setSelected(adapter.internalExpanded);

            if(adapter.internalExpanded) {
                adapter.visibleItemCount += adapter.temp.size();
            } else {
                adapter.visibleItemCount -= adapter.temp.size();
            }
            if(adapter.internalExpanded) {
                adapter.internalSectionOffset += adapter.temp.size();
            } else {
                adapter.internalSectionOffset -= adapter.temp.size();
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Moves only the visible row count by pending.size() and leaves internalSectionOffset as
         * it was, so member index mapping for the internal group is unaffected.
         */
        static void toggleExternalGroup(CooperationSpaceNoteMemberListAdapter adapter) {
            adapter.externalExpanded = !adapter.externalExpanded;
            if(adapter.externalExpanded) {
                adapter.visibleItemCount += adapter.pending.size();
            } else {
                adapter.visibleItemCount -= adapter.pending.size();
            }
            adapter.notifyDataSetChanged();
        }





    }

}

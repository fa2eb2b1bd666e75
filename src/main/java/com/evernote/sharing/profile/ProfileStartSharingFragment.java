/*
 * Drives the screen where a note is shared with people or through outside channels. It lists
 * recent contacts page by page, merges them with the addresses typed into the recipient field, and
 * sends the combined list with a permission for each recipient. Presenter requests are answered
 * through RxBus events, which arrive in the @RxBusSubscribe methods. Those methods update the
 * adapter, close progress dialogs and show toasts. A channel share is a chain of three steps:
 * requestShareChannel, then the link-permission reply, then the public-link reply, which hands the
 * link to the chosen channel.
 */
package com.evernote.sharing.profile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.rxbus.RxBus;
import app.config2.ConfigManager;
import app.auth.ContactType;
import mvp.CompositePresenter;
import activation.ActivationResult;
import app.share.ShareChannel;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.messaging.ThreadInfo2;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.NewShareRecipientField;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.sharing.NoteSharingPresenter;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.widget.BackspaceEditText;
import com.evernote.ui.widget.EditPrivilegePopup;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;
import com.obnevio.profile.bean.FetchContactedUserList;
import com.obnevio.profile.bean.FetchSharedEditPrivilege;
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege;
import com.obnevio.profile.bean.GetPublicLink;
import com.obnevio.profile.bean.SaveSharedPrivilege;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起共享
 */
public class ProfileStartSharingFragment extends ProfileBaseFragment implements RecipientField.ActivityInterface, View.OnClickListener {
    protected TextView shareLinkSettingText;
    /**
     * Both are filled from the last successful link-permission reply and passed as strings to
     * presenter.shareNote.
     */
    private int sharePrivilege = 0;
    private int sharePermission = 0;
    /**
     * Guards only the attach and finishing check in showProgressDialog; the dialog removal and
     * display run outside it.
     */
    private Object lock = new Object();

    protected NewShareRecipientField recipientField;
    protected ProfileSharingPresenter presenter;

    protected View rootView;
    private RecyclerView recentList;
    private ProfileRecentAdapter recentAdapter;
    /**
     * True while the server total is larger than contactOffset; in the expanded list it adds one
     * footer row that loads the next page.
     */
    private boolean hasMoreContacts;
    private int totalContactCount;
    private View shareLinkSettingView;
    private ImageView editPrivilegeIcon;
    /**
     * Number of contacts received so far, counted before the existing-id filter. It is sent as the
     * offset of the next page request and starts at 0, like the first request.
     */
    int contactOffset;
    /**
     * Set when the footer row asks for another page and cleared by any contact-list reply.
     * Rebinding the footer while a request is pending therefore sends no second request.
     */
    private boolean loadingContacts;
    /**
     * 当前编辑权限
     */
    private int editPrivilegeType = getDefaultPrivilegeType();
    /**
     * Switches the adapter between the collapsed view (at most 4 rows) and the full list with an
     * optional footer; it also selects the page name used in tracking.
     */
    private boolean showingAllRecent;
    protected TextView otherText;
    /**
     * Kept by requestShareChannel so that the later link-permission reply knows which channel to
     * share to.
     */
    ShareChannel pendingShareChannel;

    /**
     * Tracks the page view before inflating. The presenter is created before the bus registration
     * and the first page request, because both the request and its replies use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        trackShowPage();
        rootView = inflater.inflate(R.layout.profile_sharing_fragment, container, false);
        setToolbar2((Toolbar) rootView.findViewById(R.id.toolbar));
        recentList = (RecyclerView) rootView.findViewById(R.id.profile_recent_contact);
        otherText = (TextView) rootView.findViewById(R.id.profile_other_text);
        shareLinkSettingText = (TextView) rootView.findViewById(R.id.profile_share_link_setting_text);
        presenter = new ProfileSharingPresenter(this, getAccount(), attachmentGuid, attachmentTitle);
        // 注册eventBus
        RxBus.getInstance().register(this);
        recentAdapter = new ProfileRecentAdapter();
        recentList.setAdapter(recentAdapter);
        // 请求最近联系人接口
        presenter.addContact("0", "20");
        recentAdapter.clearContacts();
        setupViews();
        ConfigManager.getInstance().forceRefresh();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The adapter and presenter are dropped before the bus unregisters. onPermissionSelected
        // checks the adapter for null for this reason.
        super.onDestroy();
        recentAdapter = null;
        presenter = null;
        RxBus.getInstance().unregister(this);
    }

    protected void setupViews() {
        // A fresh map, so no recent-list selection survives from an earlier setup; keys are
        // adapter positions and values are row permission types.
        dataHolder = new PermissionMap();

        rootView.findViewById(R.id.profile_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.profile_qq).setOnClickListener(this);
        rootView.findViewById(R.id.profile_weibo).setOnClickListener(this);
        rootView.findViewById(R.id.profile_contact).setOnClickListener(this);
        rootView.findViewById(R.id.profile_email).setOnClickListener(this);
        rootView.findViewById(R.id.profile_link).setOnClickListener(this);
        editPrivilegeIcon = (ImageView) rootView.findViewById(R.id.ivShowEditPrivilege);
        ImageView editPrivilegeIconDrown = (ImageView) rootView.findViewById(R.id.ivShowEditPrivilegeDrown);
        // The cooperation-space subclass gets no edit-privilege icon and no click listener. The
        // ivShowEditPrivilege branch of onClick can only run on this class or other subclasses.
        if (this instanceof CooperationSpaceStartSharingFragment) {
            editPrivilegeIcon.setVisibility(View.GONE);
            editPrivilegeIconDrown.setVisibility(View.GONE);
        } else {
            editPrivilegeIcon.setVisibility(View.VISIBLE);
            editPrivilegeIconDrown.setVisibility(View.VISIBLE);
            editPrivilegeIcon.setOnClickListener(this);
        }

        recipientField = (NewShareRecipientField) rootView.findViewById(R.id.profile_recipient_input);
        final BackspaceEditText textView = (BackspaceEditText) recipientField.findViewById(R.id.bubble_field_edit_text);
        // Posted so the hint is measured after layout, when getWidth returns the real width of the
        // input.
        textView.post(() -> updateHintForWidth(ProfileStartSharingFragment.this, textView));
        recipientField.setActivityInterface(this);
        shareLinkSettingView = rootView.findViewById(R.id.profile_share_link_setting);
        shareLinkSettingView.setOnClickListener(null);
        // Built with false here; onSharingFailed replaces it with one built with true.
        shareLinkSettingView.setOnClickListener(new StartSharingClickListener(this, false));
        // Expanding the list hides the content above and below it. The back key collapses it again
        // through isBackHandled.
        rootView.findViewById(R.id.profile_contact_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProfileStartSharingFragment.this instanceof CooperationSpaceStartSharingFragment) {
                    Tracker.track("SPACE", "Add_Members_page", "Click_Recent_All", null);
                } else {
                    Tracker.track("SHARING_NOTE", "Add_Members_page", "Click_Recent_All", null);
                    Tracker.track("SHARING_NOTE", "Recent_All_page", "ShowPage", null);
                }
                setRecentListExpanded(true);
            }
        });
        recentList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The divider is drawn with insets of 60dp and 14dp, converted to pixels for this
        // activity.
        recentList.addItemDecoration(new ProfileDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL, R.drawable.simple_line, DimensionUtil.dpToPixels(mActivity, 60f), DimensionUtil.dpToPixels(mActivity, 14f)));
        // Moves the starting focus off the recipient input and onto the layout below the list.
        recipientField.clearFocus();
        rootView.findViewById(R.id.layout_below_list).requestFocus();
    }

    /**
     * The adapter is notified because getItemCount depends on showingAllRecent. For example, with
     * 12 contacts the collapsed view shows 4 rows and the expanded view shows 12, or 13 with a
     * footer.
     */
    private void setRecentListExpanded(boolean expanded) {
        showingAllRecent = expanded;
        rootView.findViewById(R.id.layout_above_list).setVisibility(expanded ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.layout_below_list).setVisibility(expanded ? View.GONE : View.VISIBLE);
        recentAdapter.notifyDataSetChanged();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.profile_start_sharing_title);
    }

    /**
     * Supplies the two progress dialogs shown by showProgressDialog: 326 from sendShare and 332
     * from requestShareChannel. Any other id, or a missing host, gives null.
     */
    @Override
    public Dialog buildDialog(int id) {
        if (getHostActivity() == null) {
            return null;
        }
        ProgressDialog progressDialog = new ProgressDialog(getHostActivity());
        switch (id) {
            case 326:
                int size = getSelectedRecipients().size();
                // The message shows how many recipients are being sent, passed to the string under
                // the key "N". It counts both recent-list picks and typed addresses.
                progressDialog.setMessage(viewModel.format(R.string.profile_share_to, "N", Integer.toString(size)));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                break;
            case 332:
                progressDialog.setMessage(getHostActivity().getString(R.string.cspace_get_link_process));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                break;
            default:
                return null;
        }
        return progressDialog;
    }

    @Override
    @NonNull
    public CompositePresenter<Object> createPresenter() {
        // As in ProfileSharingListFragment: the note's sharing presenter first, then the profile
        // sharing part, both driving this screen.
        NoteSharingPresenter sharingPresenter = new NoteSharingPresenter(EvernoteFragment.LOG,
                new ShareUtils(mActivity, getAccount()), new DisplayUtils(mActivity), viewModel,
                getAccount().getSingleNoteShareClient(), getAccount(), attachmentGuid, notebookGuid, notebookGuid,
                isLinked, isBusiness);
        return new CompositePresenter<>(sharingPresenter, new ProfileSharingBase());
    }

    /**
     * The share item is enabled only while at least one recent contact is selected or one address
     * is typed.
     */
    protected void updateShareMenuItem(MenuItem shareItem) {
        shareItem.setEnabled(!CollectionUtils.isNullOrEmpty(getSelectedRecipients()));
    }

    /**
     * Every menu item except share is hidden; the share item stays visible and only has its
     * enabled state updated.
     */
    @Override
    public void onPrepareMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.share) {
                updateShareMenuItem(item);
            } else {
                item.setVisible(false);
            }
        }
    }

    protected void sendShare() {
        presenter.sendRecipientList(getAccount(), attachmentGuid, attachmentTitle, getSelectedRecipients());
        showProgressDialog(326);
    }

    /**
     * Returns false even when the share item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            sendShare();
        }
        return false;
    }

    /**
     * While the full recent list is open, back collapses it instead of leaving the screen.
     */
    @Override
    public boolean isBackHandled() {
        if (showingAllRecent) {
            setRecentListExpanded(false);
            return true;
        } else {
            return super.isBackHandled();
        }
    }

    /**
     * Row type 3 is the value that clears a row's selection in onPermissionSelected; subclasses
     * may choose a different value.
     */
    protected boolean isEmptyRowType(int rowType) {
        return rowType == 3;
    }

    /**
     * The row value is mapped through NewSharingPresenter.toAccessLevel and sent as that enum's
     * ordinal.
     */
    protected int toPermissionType(int rowType) {
        return NewSharingPresenter.toAccessLevel(rowType).ordinal();
    }


    /**
     * Returns early when the fragment has no context, such as after detaching, so the toolbar is
     * not refreshed.
     */
    @Override
    public void onRecipientsChanged(List<RecipientItem> recipients) {
        if (getContext() == null) {
            return;
        }
        refreshToolbar();
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onThreadInfoUpdated(ThreadInfo2 threadInfo) {
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            if (this instanceof CooperationSpaceStartSharingFragment) {
                Tracker.track("SPACE", "Add_Members_page", "Click_Inputbox", null);
            } else {
                Tracker.track("SHARING_NOTE", "Add_Members_page", "Click_Inputbox", null);
            }
        }
    }


    @Override
    public void onRecipientAdded(RecipientItem recipient) {
        refreshToolbar();
    }

    /**
     * The selection is stored first and removed again if the chosen type is the empty one.
     * Choosing it therefore deselects the row, and the adapter is redrawn so the row shows no
     * selection.
     */
    @Override
    protected void onPermissionSelected(int position, int permissionType) {
        dataHolder.selectedPermissions.put(position, permissionType);
        if (isEmptyRowType(permissionType)) {
            dataHolder.selectedPermissions.remove(position);
            if (recentAdapter != null) {
                recentAdapter.notifyDataSetChanged();
            }
        }
        refreshToolbar();
    }


    /**
     * Pairs a recipient with the permission value to send. Recent rows carry toPermissionType of
     * their row type; typed recipients carry editPrivilegeType.
     */
    public class SharingRecipient {
        public RecipientItem recipient;
        public int permission;

        public SharingRecipient() {

        }

        public SharingRecipient(RecipientItem recipient, int permission) {
            this.recipient = recipient;
            this.permission = permission;
        }
    }

    /**
     * Recent-list picks come first and typed addresses follow. All typed addresses share the
     * single current editPrivilegeType.
     */
    protected List<SharingRecipient> getSelectedRecipients() {
        final List<SharingRecipient> sharingRecipientList = recentAdapter.buildSelectedRecipients();
        if (recipientField != null) {
            for (RecipientItem item : recipientField.getRecipientItems()) {
                sharingRecipientList.add(new SharingRecipient(item, editPrivilegeType));
            }
        }
        return sharingRecipientList;
    }

    /**
     * A failed share rebinds the link-setting click handler with its flag set to true.
     */
    @Override
    public void onSharingFailed() {
        shareLinkSettingView.setOnClickListener(null);
        shareLinkSettingView.setOnClickListener(new StartSharingClickListener(this, true));
    }

    /**
     * Called from the field initialiser of editPrivilegeType while the object is being built, so
     * an override sets the starting level.
     */
    protected int getDefaultPrivilegeType() {
        return NewSharingPresenter.AccessLevel.MODIFY_NOTE.ordinal();
    }

    /** A recent contact was picked or dropped: the share button follows the selection. */
    void onSelectionChanged() {
        refreshToolbar();
    }

    protected void bindRecentRow(int i, @NonNull ProfileBaseViewHolder holder) {
        bindSpinner(i, 1, holder, true, false, true);
    }

    /**
     * Requires the host activity to be a ProfileSharingActivity; the false argument is passed
     * through unchanged.
     */
    protected void notifySharingActivity(boolean z) {
        ((ProfileSharingActivity) getHostActivity()).updateSharingState(z, false, editPrivilegeType);
    }

    /**
     * Rows 0 to size-1 are contacts. In the expanded view, one extra row after them is the paging
     * footer.
     */
    public class ProfileRecentAdapter extends RecyclerView.Adapter {
        private ArrayList<FetchContactedUserList.DataBean.ContactUserListBean> contacts = new ArrayList<>();

        private void clearContacts() {
            contacts = new ArrayList<>();
        }

        /**
         * Each selected position is turned back into a recipient from the contact at that index.
         * The positions must still match the contents of contacts.
         */
        private List buildSelectedRecipients() {
            List sharingRecipientList = new ArrayList<>();
            for (int row : outerFragment().dataHolder.selectedPermissions.keySet()) {
                SharingRecipient sharingRecipient = new SharingRecipient();
                RecipientItem recipientItem = new RecipientItem();
                String userId = contacts.get(row).getUserId();
                String email = contacts.get(row).getEmail();
                String phone = contacts.get(row).getPhone();
                // A null id or the id "0" leaves mUserId unset.
                if (userId != null && !userId.equals("0")) {
                    recipientItem.mUserId = Integer.parseInt(userId);
                }
                recipientItem.mContactType = ContactType.EVERNOTE;
                if (!TextUtils.isEmpty(email)) {
                    recipientItem.mContactId = email;
                    recipientItem.mContactType = ContactType.EMAIL;
                }

                // Checked after email, so a contact with both a phone and an email is sent as SMS
                // with the phone number as contact id.
                if (!TextUtils.isEmpty(phone)) {
                    recipientItem.mContactId = phone;
                    recipientItem.mContactType = ContactType.SMS;
                }
                sharingRecipient.recipient = recipientItem;
                // The stored row type goes through toPermissionType, so the sent value is an
                // AccessLevel ordinal, not the raw spinner value.
                sharingRecipient.permission = outerFragment().toPermissionType(
                        outerFragment().dataHolder.selectedPermissions.get(row));
                sharingRecipientList.add(sharingRecipient);
            }
            return sharingRecipientList;
        }

        @Override
        public int getItemCount() {
            if (showingAllRecent) {
                if (hasMoreContacts) {
                    return contacts.size() + 1;
                } else {
                    return contacts.size();
                }
            } else {
                // The collapsed view caps the list at 4. Example: 2 contacts give 2 rows and 9
                // contacts give 4 rows.
                return contacts.size() <= 4 ? contacts.size() : 4;
            }
        }

        /**
         * 1 is a contact row, 2 is the footer past the last contact, and 3 is returned for every
         * position when there are no contacts.
         */
        @Override
        public int getItemViewType(int position) {
            if (contacts == null || contacts.size() == 0) {
                return 3;
            } else {
                if (position <= contacts.size() - 1) {
                    return 1;
                } else {
                    return 2;
                }
            }
        }

        /**
         * Appends after any contacts already held, so positions of earlier pages and their
         * selections stay the same.
         */
        protected void appendContacts(FetchContactedUserList data) {
            contacts.addAll(data.getData().getContactedUsers());
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProfileBaseViewHolder realHolder = (ProfileBaseViewHolder) holder;
            int rowType = getItemViewType(position);
            if (rowType == 1) {
                String email;
                if (TextUtils.isEmpty(contacts.get(position).getEmail())) {
                    ((ContactViewHolder) realHolder).emailText.setText(contacts.get(position).getPhone());
                } else {
                    ((ContactViewHolder) realHolder).emailText.setText(contacts.get(position).getEmail());
                }
                ((ContactViewHolder) realHolder).nameText.setText(contacts.get(position).getNickName());
                // The text finally shown is the email, or the phone when the email is empty. It is
                // blanked when the value contains "@cellphone.example", which replaces the two
                // setText calls above.
                email = contacts.get(position).getEmail();
                if (TextUtils.isEmpty(email)) {
                    email = contacts.get(position).getPhone();
                }
                if (email != null && !TextUtils.isEmpty(email) && email.contains("@cellphone.example")) {
                    email = "";
                }
                ((ContactViewHolder) realHolder).emailText.setText(email);
                ((ContactViewHolder) realHolder).avatar.setAvatarUrl(contacts.get(position).getIconUrl());
                // -1 means the row has no stored selection.
                Integer permission = dataHolder.selectedPermissions.get(position);
                int permissionType = permission == null ? -1 : permission;
                bindRow(realHolder, position, true, true, permissionType, false, true);
                ((ContactViewHolder) realHolder).addIcon.setOnClickListener(new RecentAddClickListener(this, realHolder, position));
            } else if (rowType == 2) {
                // Binding the footer loads the next page. Example: total 45, with 20 contacts held
                // and no request pending, sends offset 20 and size 20. The guard flag stops
                // repeats until the reply arrives.
                if (contacts.size() != totalContactCount && !loadingContacts) {
                    ((ContactViewHolder) realHolder).recentFooter.setText("请稍等");
                    loadingContacts = true;
                    presenter.addContact(String.valueOf(contactOffset), "20");
                }
            }
        }

        /**
         * Types 1 and 2 get the contact row and footer layouts; any other type falls back to the
         * empty-row layout.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new ProfileRecentItemHolder(this, LayoutInflater
                        .from(getHostActivity()).inflate(R.layout.profile_recent_contact_row, parent, false), viewType);
            } else if (viewType == 2) {
                return new ProfileRecentSuggestionHolder(this, LayoutInflater
                        .from(getHostActivity()).inflate(R.layout.profile_recent_footer, parent, false), viewType);
            } else {
                return new ProfileRecentContactHolder(this, LayoutInflater
                        .from(getHostActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled((ProfileBaseViewHolder) holder);
        }

        /**
         * Only the views of its own type are looked up: contact rows fill the name, email,
         * spinner, add icon and avatar, and footers fill only recentFooter.
         */
        class ContactViewHolder extends ProfileBaseViewHolder {
            ImageView addIcon;

            public ContactViewHolder(@NonNull View itemView, int viewType) {
                super(itemView);
                if (viewType == 1) {
                    nameText = (TextView) itemView.findViewById(R.id.profile_account_name);
                    emailText = (TextView) itemView.findViewById(R.id.profile_account_email);
                    permissionSpinner = (Spinner) itemView.findViewById(R.id.profile_permission_dropdown);
                    addIcon = (ImageView) itemView.findViewById(R.id.profile_add_icon);
                    avatar = (AvatarImageView) itemView.findViewById(R.id.profile_recent_photo);
                } else if (viewType == 2) {
                    recentFooter = (TextView) itemView.findViewById(R.id.profile_recent_footer);
                }
            }
        }

        /**
         * Lets the adapter's helpers reach the fragment's dataHolder and toPermissionType.
         */
        ProfileStartSharingFragment outerFragment() {
            return ProfileStartSharingFragment.this;
        }
    }

    /**
     * 加载dialog
     */
    public void showProgressDialog(final int id) {
        // The lock makes only this check exclusive. A detached or finishing activity shows
        // nothing.
        synchronized (lock) {
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }

        EvernoteFragment.LOG.log("showProgressDialog(): activity is attached", null);
        // Existing dialogs are removed first, so only the new one is on screen; it is then shown
        // on the main thread.
        betterRemoveAllDialogs();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                betterShowDialog(id);
            }
        });
    }

    /**
     * Subclasses override this to report their own page.
     */
    protected void trackShowPage() {
        Tracker.track("SHARING_NOTE", "Add_Members_page", "ShowPage", null);
    }

    /**
     * 最近联系人
     */
    @RxBusSubscribe
    @Keep
    public void onContactedUserListReturned(@NonNull FetchContactedUserList getContactedUserList) {
        // Comma-separated user ids read from the arguments; contacts with these ids are left out
        // of the list.
        String existingIds = getArguments().getString("EXTRA_EXISTING_USER_ID");
        loadingContacts = false;
        // A page counts only when both data and its user list are present. Otherwise the paging
        // state above stays as it was.
        boolean hasPage = getContactedUserList.getData() != null && getContactedUserList.getData().getContactedUsers() != null;
        if (hasPage) {
            totalContactCount = getContactedUserList.getData().getTotalCount();
            // contactOffset, the offset sent with the next page request, grows by the rows of this
            // page counted before the existing-id filter below, so filtered rows are not asked for
            // again; hasMoreContacts compares it with the server total.
            contactOffset += getContactedUserList.getData().getContactedUsers().size();
            hasMoreContacts = totalContactCount > contactOffset;
        }
        // Changes the event's own list. Example: ids "12,34" and a page with users 12 and 56 leave
        // only 56, while contactOffset still advanced by 2.
        if (hasPage && existingIds != null && !TextUtils.isEmpty(existingIds)) {
            //过滤协作空间信息
            List<String> idList = new ArrayList<>();
            String[] ids = existingIds.split(",");
            for (String i : ids) {
                idList.add(i);
            }
            ArrayList<FetchContactedUserList.DataBean.ContactUserListBean> newContactedUsers = new ArrayList<>();
            for (FetchContactedUserList.DataBean.ContactUserListBean contactUser : getContactedUserList.getData().getContactedUsers()) {
                if (!idList.contains(contactUser.getUserId())) {
                    newContactedUsers.add(contactUser);
                }
            }
            getContactedUserList.getData().setContactedUsers(newContactedUsers);
        }
        // A non-200 code, or a page left empty after filtering, hides the whole recent section,
        // but only when the adapter shows no rows yet. Later empty pages leave the shown rows
        // alone.
        if (getContactedUserList.getCode() != 200 || (getContactedUserList.getData() == null || getContactedUserList.getData().getContactedUsers() == null || getContactedUserList.getData().getContactedUsers().size() == 0)) {
            if (recentAdapter.getItemCount() == 0) {
                rootView.findViewById(R.id.line_above_recent_list).setVisibility(View.GONE);
                rootView.findViewById(R.id.profile_recent_title).setVisibility(View.GONE);
                rootView.findViewById(R.id.profile_recent_contact).setVisibility(View.GONE);
            }
            return;
        }

        // A full redraw, because the count of the expanded view and whether it has a footer can
        // both change.
        recentAdapter.appendContacts(getContactedUserList);
        recentAdapter.notifyDataSetChanged();
    }

    @Override
    public int getDialogId() {
        return R.layout.profile_sharing_fragment;
    }

    @Override
    protected String getFragmentName() {
        return "ProfileStartSharingFragment";
    }

    /**
     * Starts the channel share: a progress dialog, a presenter.removeShare call, and the channel
     * stored for onGetShareLinkPermissionBack.
     */
    public void requestShareChannel(@NonNull ShareChannel shareChannel) {
        EvernoteFragment.LOG.log("######## share.....getShareLinkPermission", null);
        showProgressDialog(332);
        presenter.removeShare();
        pendingShareChannel = shareChannel;
    }

    /**
     * 获取链接权限，之后创建链接或分享
     */
    @RxBusSubscribe
    @Keep
    public void onGetShareLinkPermissionBack(@NonNull FetchSharedPublicLinkPrivilege permission) {
        EvernoteFragment.LOG.log("######## ProfileStartSharingFragment onGetShareLinkPermissionBack === " + lifecycleState, null);
        // On 200 the privilege and permission are kept and sent on for the stored channel. Any
        // other code only closes the dialogs.
        if (permission.getCode() == 200) {
            sharePrivilege = permission.getData().getPrivilege();
            sharePermission = permission.getData().getPermission();
            presenter.shareNote(pendingShareChannel, String.valueOf(sharePrivilege), String.valueOf(sharePermission));
        } else {
            EvernoteFragment.LOG.log("######## ProfileStartSharingFragment " + permission.getCode(), null);
            betterRemoveAllDialogs();
        }
    }

    @RxBusSubscribe
    @Keep
    public void onGetPublicLinkReturned(@NonNull GetPublicLink getPublicLink) {
        EvernoteFragment.LOG.log("######## ProfileStartSharingFragment onGetPublicLinkReturned", null);
        // On 200 the link is passed to the channel. Each of the other codes shows its own toast.
        // The dialogs are closed on every path, including success.
        if (getPublicLink.getCode() == 200) {
            presenter.shareToChannel(getPublicLink, attachmentTitle);
        } else if (getPublicLink.getCode() == 4002) {
            ToastUtils.showShortMessage(R.string.profile_get_link_failed_old_version);
            betterRemoveAllDialogs();
        } else if (getPublicLink.getCode() == 4013) {
            ToastUtils.showShortMessage(R.string.profile_link_create_blocked);
            betterRemoveAllDialogs();
        } else {
            ToastUtils.showShortMessage(R.string.profile_get_link_failed);
            betterRemoveAllDialogs();
        }
        betterRemoveAllDialogs();
    }


    /**
     * Stores the new privilege, which then applies to typed recipients and to
     * notifySharingActivity. The icon has three states: one for each of the two named values and a
     * third for anything else.
     */
    @RxBusSubscribe
    @Keep
    public void onChangeEditPrivilege(FetchSharedEditPrivilege editPrivilege) {
        editPrivilegeType = editPrivilege.getPrivilege();
        if (editPrivilegeType == ActivationResult.getPrivilegeValue(1)) {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_read_only);
        } else if (editPrivilegeType == ActivationResult.getPrivilegeValue(2)) {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_editable);
        } else {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_invitation);
        }
    }


    /**
     * On success the page name depends on whether the full list was open, and the screen is left
     * through the host's back handling. Each known failure code shows its own toast; every failure
     * closes the dialogs and stays on the screen.
     */
    @RxBusSubscribe
    @Keep
    public void onSaveSharingRecipientsReturned(@NonNull SaveSharedPrivilege savePermission) {
        if (savePermission.getCode() == 200) {
            betterRemoveAllDialogs();
            Tracker.track("SHARING_NOTE", showingAllRecent ? "Recent_All_page" : "Add_Members_page", "Send_Success", null);
            ToastUtils.showShortMessage(R.string.profile_share_success);
            getHostActivity().onBackPressed();
        } else if (savePermission.getCode() == 4011) {
            ToastUtils.showShortMessage(R.string.profile_share_failed_exceed);
            betterRemoveAllDialogs();
        } else if (savePermission.getCode() == 4013) {
            ToastUtils.showShortMessage(R.string.profile_link_create_blocked);
            betterRemoveAllDialogs();
        } else {
            ToastUtils.showShortMessage(R.string.profile_share_failed);
            betterRemoveAllDialogs();
        }
    }


    /**
     * Each channel button starts requestShareChannel first and tracks the click after it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_wechat:
                requestShareChannel(ShareChannel.WECHAT);
                trackShareChannelClick(ShareChannel.WECHAT);
                break;
            case R.id.profile_qq:
                requestShareChannel(ShareChannel.QQ);
                trackShareChannelClick(ShareChannel.QQ);
                break;
            case R.id.profile_weibo:
                requestShareChannel(ShareChannel.WEIBO);
                trackShareChannelClick(ShareChannel.WEIBO);
                break;
            case R.id.profile_contact:
                requestShareChannel(ShareChannel.SMS);
                trackShareChannelClick(ShareChannel.SMS);
                break;
            case R.id.profile_email:
                requestShareChannel(ShareChannel.Email);
                trackShareChannelClick(ShareChannel.Email);
                break;
            case R.id.profile_link:
                requestShareChannel(ShareChannel.CopyLink);
                trackShareChannelClick(ShareChannel.CopyLink);
                break;
            case R.id.ivShowEditPrivilege:
                // The popup starts with the current privilege and drops below the recipient
                // field's top layout, raised by 30 pixels.
                final LinearLayout layout = (LinearLayout) recipientField.findViewById(R.id.top_layout);
                final EditPrivilegePopup editPrivilegePop = new EditPrivilegePopup(getHostActivity(), editPrivilegeType);
                //显示popup
                editPrivilegePop.showAsDropDown(layout, 0, -30);
                break;
            default:
                break;
        }

    }

    /**
     * Every channel is tracked under SHARING_NOTE and Add_Members_page; any other channel is not
     * tracked.
     */
    protected void trackShareChannelClick(ShareChannel shareChannel) {
        if (shareChannel == ShareChannel.WECHAT) {
            Tracker.track("SHARING_NOTE", "Add_Members_page", "Click_Wechat", null);
        } else if (shareChannel == ShareChannel.QQ) {
            Tracker.track("SHARING_NOTE", "Add_Members_page", "Click_QQ", null);
        } else if (shareChannel == ShareChannel.WEIBO) {
            Tracker.track("SHARING_NOTE", "Add_Members_page", "Click_Weibo", null);

        } else if (shareChannel == ShareChannel.CopyLink) {
            Tracker.track("SHARING_NOTE", "Add_Members_page", "Click_URL", null);

        } else if (shareChannel == ShareChannel.Email) {
            Tracker.track("SHARING_NOTE", "Add_Members_page", "Click_Email", null);

        } else if (shareChannel == ShareChannel.SMS) {
            Tracker.track("SHARING_NOTE", "Add_Members_page", "Click_Phone", null);

        }
    }

    /**
     * Chooses between the one-line and two-line hint by measuring the one-line text at 16sp.
     */
    public static void updateHintForWidth(ProfileStartSharingFragment fragment, final BackspaceEditText defaultSubViewAccessibility) {
        int viewWidth = defaultSubViewAccessibility.getWidth();
        Paint textPaint = new Paint();
        //文本
        String hintText = fragment.getString(R.string.profile_input_account);
        //文字的大小
        textPaint.setTextSize(DisplayUtils.spToPixels(16));
        float strWidth = textPaint.measureText(hintText);
        EvernoteFragment.LOG.log("####### strWidth = " + strWidth + ",,,viewWidth = " + viewWidth, null);
        // Example: a 600px input with a 420px hint gets the one-line hint; at 420px or narrower it
        // gets the two-line hint. Before layout the width is 0, so the two-line hint would be
        // chosen.
        if (viewWidth > strWidth) {
            defaultSubViewAccessibility.setHint(R.string.profile_input_account);
        } else {
            defaultSubViewAccessibility.setHint(R.string.profile_input_account_two_line);
        }
    }
}

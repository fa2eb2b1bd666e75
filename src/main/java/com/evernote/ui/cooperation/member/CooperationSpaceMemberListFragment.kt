/*
 * Lists the members of a cooperation space and lets the user manage them. initPresenter creates
 * the presenter and asks it, asynchronously, for the owner flag. That flag decides which menu
 * items appear, whether the menu action stops the space (dialog 5927) or leaves it (dialog 5926),
 * and is passed to each row binding. loadMembers shows a progress dialog and asks the presenter
 * for members; the presenter answers through showMembers, which dismisses dialogs and passes a
 * sorted copy to the inner adapter. Choosing a permission in a row's spinner sends a role change
 * and reloads the list when it succeeds.
 */
package com.evernote.ui.cooperation.member

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import app.callback.ApiCallback
import app.callback.FailureCallback
import app.garnerel.VelviTraMemberPresenter
import app.garnerel.MemberListView
import app.garnerel.PermissionAdapter
import app.share3.VelviTraMember
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.NewSharingPresenter
import com.evernote.sharing.PermissionsSpinnerAdapter
import com.evernote.sharing.profile.ProfileBaseViewHolder
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.sharing.profile.ProfileSharingListFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.SystemServices
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.retrofit.error.ErrorHandler
import util.ApiHelpers
import java.util.Collections

class CooperationSpaceMemberListFragment:ProfileSharingListFragment(), MemberListView {

    /**
     * Assigned in initPresenter; the dialogs, loads and permission changes all call it, so they
     * require initPresenter to have run first.
     */
    private lateinit var memberPresenter: VelviTraMemberPresenter

    /**
     * Created in setupRecyclerView; several methods dereference it with !!, so they require that
     * setup to have run.
     */
    private var adapter: CooperationSpaceMemberListAdapter?=null
    /**
     * Read from the "EXTRA_SPACE_ID" argument in onCreateView; when it is null, loadMembers
     * returns without sending a request.
     */
    private var spaceId:String?=null
    // 是否是创建者（管理员）
    private var isSpaceOwner=false

    override fun getToolbarTitle(): String {
        return getString(R.string.cspace_member_page_title)
    }

    /**
     * Maps the ids passed to betterShowDialog to dialogs: 33 is an indeterminate, cancelable
     * progress dialog, 5926 confirms leaving the space, 5927 confirms stopping it, and any other
     * id gives null.
     */
    override fun buildDialog(dialogId: Int): Dialog? {
        return when(dialogId){
            33 -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.please_wait))
                dialog.isIndeterminate = true
                dialog.setCancelable(true)
                dialog
            }
            5927,5926 -> {
                if (dialogId == 5926){
                    // Leaving is done by updating the current user's role in the space; onCancel
                    // is the branch treated as success, and it sets result 931 and finishes the
                    // activity.
                    ENAlertDialogBuilder(hostActivity).setTitle(R.string.cspace_confirm_quit_sharing)
                            .setMessage(R.string.cspace_confirm_quit_sharing_desc)
                            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                                memberPresenter.updateMemberRole(spaceId, account.info().userId, object :
                                        FailureCallback {
                                    override fun onCancel() {
                                        ToastUtils.showShortMessage(R.string.cspace_quit_share_space_ok)
                                        Tracker.trackEvent("SPACE", "Space_Member_Page", "Exit_Sharing_success", null)
                                        mActivity.setResult(931)
                                        mActivity.finish()
                                    }

                                    override fun onError(a: ErrorHandler.ApiException) {
                                        ToastUtils.showShortMessage(R.string.cspace_quit_share_space_fail)
                                    }
                                })
                            }
                            .setNegativeButton(getString(R.string.cancel), null).setCancelable(true).create()
                }else {
                    // Stopping deletes the whole space; on success the back press is posted with
                    // runOnUiThread, while the leave branch finishes the activity directly.
                    ENAlertDialogBuilder(hostActivity).setTitle(R.string.cspace_confirm_stop_sharing)
                            .setMessage(R.string.cspace_confirm_stop_sharing_desc)
                            .setPositiveButton(getString(R.string.cspace_confirm_stop_sharing_confirm)) { _, _ ->
                                memberPresenter.deleteSpace(spaceId, object : FailureCallback {
                                    override fun onCancel() {
                                        ToastUtils.showShortMessage(R.string.cspace_stop_share_space_succss)
                                        Tracker.trackEvent("SPACE", "Space_Member_Page", "Stop_Sharing_success", null)
                                        mActivity.runOnUiThread {
                                            mActivity.onBackPressed()
                                        }
                                    }

                                    override fun onError(a: ErrorHandler.ApiException) {
                                        ToastUtils.showShortMessage(R.string.cspace_stop_share_space_fail)
                                    }

                                })
                            }
                            .setNegativeButton(getString(R.string.cancel), null).setCancelable(true).create()
                }
            }
            else -> null
        }
    }

    @NonNull
    override fun createPermissionsAdapter(permissionLevel: Int,enabled: Boolean,showRemove: Boolean): PermissionsSpinnerAdapter {
        // Overrides only the dropdown rendering and enabling of the base permission adapter; a
        // recycled row is reused, and a dropDownLayout of 0 falls back to the default row layout.
        return object : PermissionAdapter(hostActivity, enabled) {
            override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View? {
                var row = view
                if (row == null) {
                    val inflater = SystemServices.getLayoutInflater(this@CooperationSpaceMemberListFragment.context)
                    row = inflater.inflate(
                        if (dropDownLayout == 0) R.layout.new_sharing_permissions_dropdown_row else dropDownLayout,
                        parent,
                        false
                    )
                }
                val text = row!!.findViewById<View>(R.id.permissions_text) as TextView
                text.text = permissionNames[position]
                var description = row.findViewById<View>(R.id.permissions_description) as TextView?

                if (description != null && position < 3) {
                    description.visibility = View.VISIBLE
                    description.text = permissionDescriptions[position]
                } else if (description != null) {
                    description.visibility = View.GONE
                }
                text.isEnabled = enabled
                description?.isEnabled = enabled
                val icon = row.findViewById<View>(R.id.permissions_icon) as ImageView
                icon.setImageResource(permissionIcons[position])
                // Alpha 30 out of 255 dims the icon when the control is disabled; 0xFF restores
                // full opacity, which a reused row needs.
                if (!enabled) icon.setAlpha(30) else icon.setAlpha(0XFF)
                // Enables each row view from the showAll flags: 0 full access, 1 modify, 2 read, 3
                // remove; positions above 3 keep the row's previous enabled state.
                when (position) {
                    0 -> row.isEnabled = showAll.canSetFullAccess
                    1 -> row.isEnabled = showAll.canSetModify
                    2 -> row.isEnabled = showAll.canSetReadNote
                    3 -> row.isEnabled = showAll.canRemove
                }
                return row
            }

            /**
             * Every position reports the same adapter-wide flag, whatever the showAll checks in
             * getDropDownView decided for that row.
             */
            override fun isEnabled(position: Int): Boolean {
                return enabled
            }
        }
    }

    /**
     * Dismissing all dialogs here closes the progress dialog opened by loadMembers; the adapter
     * receives a copy, which its setter then sorts in place.
     */
    override fun showMembers(list: List<VelviTraMember>) {
        betterRemoveAllDialogs()
        adapter!!.members = memberPresenter.copyMembers(list).toMutableList()
        shareCountText.text = viewModel.format(R.string.cspace_space_member_count,"N",list.size.toString())
    }

    /**
     * Ignores the list it receives and reloads the space members by id instead; with a null
     * spaceId nothing is reloaded, but the event is still tracked.
     */
    override fun onMembersLoaded(list: MutableList<NewSharingPresenter.SharingMember>?) {
        spaceId?.let { memberPresenter.loadSpaceMembers(it) }
        Tracker.trackEvent("SPACE", "Share_Note_Page", "Remove_Member_Success", null)
    }
    /**
     * A request is sent only when the mapped role status differs from the chosen permission, so
     * picking the current entry again sends nothing. userId must parse as an Int, or parseInt
     * throws.
     */
    override fun onPermissionSelected(position: Int, newPermission: Int) {
        val role = VelviTraMemberPresenter.mapMemberRole(newPermission)
        val member = adapter!!.members!![position]
        if (VelviTraMemberPresenter.mapMemberStatus(member.role) != newPermission){
            memberPresenter.modifyMember(spaceId,java.lang.Integer.parseInt(member.userId),role,object :
                FailureCallback{
                override fun onCancel() {
                    // Role 8 is handled as removal; for tracking, role 3 is logged as content
                    // manager and every other role as view-only.
                    ToastUtils.showShortMessage(if (role == 8) R.string.cspace_remove_member_success else R.string.cspace_update_role_success)
                    Tracker.trackEvent("SPACE", "Space_Member_Page", if (role == 8) "Remove_Member_success" else if (role == 3) "Permission_Content_Manager" else "Permission_Member_View_Only" , null)
                    // Reloads from the presenter so that the rows and the count show the server's
                    // result.
                    loadMembers()
                }

                override fun onError(a: ErrorHandler.ApiException) {
                    ToastUtils.showShortMessage(if (role == 8) R.string.cspace_remove_member_fail else R.string.cspace_update_role_fail)
                }
            })
        }
    }

    /**
     * Includes the placeholder row, so an empty member list gives 1 rather than 0.
     */
    override fun getMemberCount(): Int {
        return if(adapter==null)0 else adapter!!.itemCount
    }
    override fun loadMembers() {
        // Shows a progress dialog that showMembers dismisses when the list comes back.
        val id = spaceId ?: return
        showProgressDialog4()
        memberPresenter.loadSpaceMembers(id)
    }

    override fun setupRecyclerView() {
        adapter= CooperationSpaceMemberListAdapter()
        recyclerView.adapter=adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // arguments!! throws if the fragment was created without a bundle.
        spaceId = arguments!!.getString("EXTRA_SPACE_ID")
        Tracker.trackEvent("SPACE", "Space_Member_Page", "ShowPage", null)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Owners get the stop dialog (5927) and other users get the leave dialog (5926); returns
        // false after showing the dialog.
        if(item?.itemId==R.id.velvitra_stop_share_space){
            if (isSpaceOwner){
                Tracker.trackEvent("SPACE", "Space_Member_Page", "Click_Stop_Sharing", null)
                betterShowDialog(5927)
            }else{
                Tracker.trackEvent("SPACE", "Space_Member_Page", "Click_Exit_Sharing", null)
                betterShowDialog(5926)
            }
            return false
        }else if(item!!.itemId == R.id.profile_add_contact){
            Tracker.trackEvent("SPACE", "Space_Member_Page", "Click_Add_Members", null)
            val activity=mActivity as ProfileSharingActivity
            val count = if(adapter!=null)adapter?.itemCount else 0
            val list = adapter!!.members

            var details: String? = null
            if(list != null && list.isNotEmpty()) {
                val sb =  StringBuffer()
                for (item in list) {
                    sb.append("${item.userId},")
                }
                details = sb.toString()
            }

            activity.showStartSharing(true, count!!.toInt(), details)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * isSpaceOwner changes only when onEvent arrives, from results[0]; until then, and on error,
     * it stays false, so the menu and rows built earlier use the non-owner options.
     */
    override fun initPresenter() {
        memberPresenter = VelviTraMemberPresenter(this)
        memberPresenter.isSpaceMember(spaceId,object :ApiCallback{
            override fun onEvent(vararg results: Any?) {
                isSpaceOwner=results[0] as Boolean
            }
            override fun onError(a: ErrorHandler.ApiException?) {

            }
        })
    }

    /**
     * Hides every item except two: add contact, which only the owner sees, and stop/leave, which
     * is always visible and whose title depends on ownership.
     */
    override fun updateMenu(menu: Menu) {
        super.updateMenu(menu)
        // hide or show menu items based on status
        var addContactItem:MenuItem
        var stopShareItem:MenuItem
        for(i in 0 until menu.size()){
            val item=menu.getItem(i)
            if(item.itemId == R.id.profile_add_contact){
                addContactItem=item
                addContactItem.isVisible=isSpaceOwner
            }else if (item.itemId == R.id.velvitra_stop_share_space){
                stopShareItem=item
                stopShareItem.isVisible=true
                stopShareItem.setTitle(if(isSpaceOwner)R.string.cspace_stop_share_space else R.string.cspace_quit_share_space)
            }else{
                item.isVisible=false
            }
        }
    }

    /**
     * An empty or null member list is shown as one placeholder row of type 2; otherwise every
     * member gets a row of type 1.
     */
    inner class CooperationSpaceMemberListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        /** The fragment this adapter belongs to (the row holders are inner classes of it). */
        @JvmField
        val fragment: CooperationSpaceMemberListFragment = this@CooperationSpaceMemberListFragment

        /**
         * The setter sorts in place with role 1 first; Collections.sort is stable, so other
         * members keep their order, e.g. roles [2,1,3,1] become [1,1,2,3].
         */
        var members:MutableList<VelviTraMember>?=null
            set(value){
                field=value
                Collections.sort(field, object : Comparator<VelviTraMember> {
                    override fun compare(
                        o1: VelviTraMember,
                        o2: VelviTraMember
                    ): Int {
                        val a = if (o1.role == 1) 0 else 1
                        val b = if (o2.role == 1) 0 else 1
                        return a.compareTo(b)
                    }
                })
                notifyDataSetChanged()
            }

        // For simplicity, we use an alternate row to show when the list of
        // sharers is empty
        override fun getItemCount(): Int {
            return if (members == null || members!!.size == 0) 1 else members!!.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (members == null || members!!.size == 0) 2 else 1
        }

        /**
         * The placeholder row returns before touching any view, which matters because its holder
         * never finds those views.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val memberHolder = holder as MemberViewHolder

            // early out if the list is empty
            if (members == null || members!!.size == 0) {
                return
            }
            val currentItem = members!![position]

            var isRemovable=false
            // The view type is always 1 here, since the empty case returned above.
            val viewType=getItemViewType(position)
            if(viewType==1){
                // The account id is turned into a string here so it can be matched against each
                // member's userId.
                val myUserId =ApiHelpers.newBuilderWith("").append(account.userId).toString()
                // Matches the account id string against each member's userId; if that member has
                // role 1 or 2, every row is bound as removable, e.g. a role of 2 gives true, and
                // no match gives false.
                isRemovable=members!!.firstOrNull{it.userId.equals(myUserId)}?.let{it.role==1||it.role==2}?:false
            }

            // set data
            memberHolder.avatar.loadAvatar(currentItem.avatarUrl)

            //set the owner area
            if (currentItem == null || currentItem.role == null) {
                memberHolder.ownerTypeText.visibility = View.GONE
            } else {
                // The owner label is shown only for members with role 1.
                if (currentItem.role == 1) memberHolder.ownerTypeText.visibility = View.VISIBLE else memberHolder.ownerTypeText.visibility =
                    View.GONE
            }
            val permissionLevel=VelviTraMemberPresenter.mapMemberStatus(currentItem?.role)
            // Passes the fragment's owner flag, the member's mapped permission level and whether
            // this member has role 1 on to the base class's bindRow.
            bindRow(
                memberHolder,
                position,
                false,
                isSpaceOwner,
                permissionLevel,
                currentItem != null && currentItem.role == 1,
                isRemovable
            )


            memberHolder.nameText.text =
                currentItem.userName
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 1 inflates the full member row; any other type inflates the empty-row layout.
            return if (viewType == 1) {
                SpaceMemberItemViewHolder(LayoutInflater.from(hostActivity).inflate(R.layout.profile_shared_row, parent, false),viewType)
            }else {
                SpaceMemberHeaderViewHolder(LayoutInflater.from(hostActivity).inflate(R.layout.profile_empty_row, parent, false),viewType)
            }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            // The cast holds because this adapter creates only MemberViewHolder subclasses.
            super.onViewRecycled(holder as MemberViewHolder)
        }
    }

    open inner class MemberViewHolder(@NonNull itemView: View, viewType: Int) :
        ProfileBaseViewHolder(itemView) {
        init {
            // Only type 1 looks up the row views; the placeholder holder leaves the base fields
            // unset, which onBindViewHolder allows for by returning early.
            if(viewType==1){
                avatar = itemView.findViewById<View>(R.id.profile_recipient_portrait) as AvatarImageView
                nameText = itemView.findViewById<View>(R.id.profile_account_name) as TextView
                ownerTypeText = itemView.findViewById<View>(R.id.profile_account_name_owner_type) as TextView
                emailText = itemView.findViewById<View>(R.id.profile_account_email) as TextView
                permissionSpinner = itemView.findViewById<View>(R.id.profile_permission_dropdown) as Spinner
            }
        }
    }

    /**
     * Both subclasses add nothing of their own; they differ only in the layout that
     * onCreateViewHolder inflates for them.
     */
    inner class SpaceMemberHeaderViewHolder(@NonNull view: View, viewType: Int):MemberViewHolder(view,viewType)
    inner class SpaceMemberItemViewHolder(@NonNull view: View, viewType: Int):MemberViewHolder(view,viewType)
}

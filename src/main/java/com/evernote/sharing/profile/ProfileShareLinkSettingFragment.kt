/*
 * Lets the user choose who can open a note's public share link (public, request or private) and,
 * through a child EditPrivilegeFragment, what link holders may edit. It also offers stopping or
 * quitting the share. onCreateDialog reads the note and notebook arguments, builds a
 * ProfileSharingPresenter and a NoteSharingPresenter, and registers on the event bus. onCreateView
 * then draws the options and starts a fetch behind a progress dialog. Server answers arrive as bus
 * events in the @RxBusSubscribe methods, which update the radios, the edit fragment,
 * currentPrivilege and editPrivilege; isEditingPrivilege records which kind of update the next
 * answer belongs to.
 */
package com.evernote.sharing.profile

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.evernote.ExtraData
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.NewSharingPresenter
import com.evernote.sharing.NewSharingView
import com.evernote.sharing.NoteSharingPresenter
import com.evernote.ui.EvernoteDialogFragment
import com.evernote.ui.cooperation.member.CooperationSpaceSettingFragment
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.ThreadUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.c2t.C2tUtils
import com.obnevio.evertask.R
import com.obnevio.profile.bean.EditPrivilege
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.QuitSharing
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege
import com.obnevio.rxbus.RxBusSubscribe
import app.sharing.SharedNoteManager as ProfileApi
import app.velvitra.VelviTraMemberRepository
import app.velvitra.VelviTraNoteStore
import services.ServiceLocator
import com.obnevio.rxbus.RxBus as EventBus

/**
 * Full-screen dialog fragment that is both the click listener for its own rows and for the child
 * edit fragment, and the host passed to ProfileSharingPresenter.
 */
open class ProfileShareLinkSettingFragment : EvernoteDialogFragment(),
    View.OnClickListener,
    ProfileSharingHost {

    /**
     * Inflated in onCreateView; every findViewById in updateLinkViews and bindStopShareButton goes
     * through it.
     */
    protected lateinit var rootView: View
    /**
     * Set in onCreateDialog; updateLinkViews and fetchLinkSettings use it from onCreateView, so
     * onCreateDialog must have run first.
     */
    private lateinit var presenter: ProfileSharingPresenter
    private lateinit var sharingPresenter: NewSharingPresenter

    /**
     * Link level as used by selectPrivilegeRadio and onClick: 2 public, 1 request, anything else
     * private.
     */
    private var currentPrivilege: Int = 0

    /**
     * Ordinal of EditPrivilege for link holders; comes from the arguments first, then from the
     * server and from user clicks.
     */
    private var editPrivilege = 0

    private var attachmentGuid: String? = null
    private var attachmentTitle: String? = null
    private var notebookGuid: String? = null
    /**
     * Holds notebookGuid only when the note is in a linked notebook, otherwise stays null for
     * NoteSharingPresenter.
     */
    private var linkedNotebookGuid: String? = null
    private var isLinked = false
    private var isBusiness = false

    /**
     * Assigned in updateLinkViews; selectPrivilegeRadio needs them, so server answers must not
     * arrive before the view is built.
     */
    protected lateinit var publicRadio: RadioButton
    protected lateinit var requestRadio: RadioButton
    protected lateinit var privateRadio: RadioButton

    /**
     * Read from arguments; the private row is clickable and drawn in normal colors only when this
     * is true and editing is allowed.
     */
    protected var disablePrivate = false

    /**
     * Set by changeEditPrivilege and cleared by changeSharePrivilege so onUpdatePermissionReturned
     * knows whether the answer is for the edit level or the link level.
     */
    private var isEditingPrivilege = false

    /**
     * Starts from the arguments but canModifyEditPrivilege overwrites it for notes in a co-space.
     */
    protected var canUnshare = true

    /**
     * Plural formatter handed to NoteSharingPresenter; set in onCreateDialog.
     */
    private lateinit var viewModel: PluralFormatter

    /**
     * Created in updateLinkViews unless this is a CooperationSpaceSettingFragment, so it can stay
     * null.
     */
    protected var editPrivilegeFragment: EditPrivilegeFragment? = null

    protected lateinit var stopShareButton: Button

    /**
     * Guards the attachment check in showProgressDialog3.
     */
    private val lock = Object()

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }

    /**
     * Builds the view, then paints the options before fetching so the radios exist when the fetch
     * answers come back.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(
                R.layout.profile_sharing_link_setting, container, false)
        setupToolbar(rootView.findViewById(R.id.profile_toolbar))

        // Must run before fetchLinkSettings: it assigns the lateinit radios that the answer
        // handlers check.
        updateLinkViews()
        fetchLinkSettings()

        return rootView
    }

    /**
     * Sets up a white, title-less, full-screen dialog, then loads the arguments and presenters and
     * joins the event bus.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        Tracker.track("SHARING_NOTE",
                "Sharing_Setting_page", "ShowPage", null)

        val dialog = super.onCreateDialog(savedInstanceState)
        // The dialog content is an empty RelativeLayout; the visible UI comes from onCreateView.
        val relativeLayout = RelativeLayout(mActivity)
        relativeLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(relativeLayout)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Plural formatter obtained through ServiceLocator for this fragment.
        viewModel = ServiceLocator.getViewModel(this, PluralFormatterProvider::class.java).getFormatter()
        // arguments is forced non-null here; attachmentGuid and attachmentTitle are also forced
        // non-null at presenter creation, so both extras are required.
        attachmentGuid = arguments!!.getString("ExtraAttachmentGuid")
        attachmentTitle = arguments!!.getString("ExtraAttachmentTitle")
        canUnshare = arguments!!.getBoolean("EXTRA_UNSHARE_FLAG")
        disablePrivate = arguments!!
                .getBoolean("EXTRA_DISABLE_PRIVATE_FLAG")

        // Without the extra, the edit level defaults to EditPrivilege.EDIT_ONLY.ordinal.
        editPrivilege = arguments!!.getInt("EXTRA_EDIT_PRIVILEGE_FLAG", EditPrivilege.EDIT_ONLY.ordinal)
        notebookGuid = arguments!!.getString("EXTRA_NOTEBOOK_GUID")
        isLinked = arguments!!.getBoolean("EXTRA_IS_LINKED", false)
        isBusiness = arguments!!.getBoolean("EXTRA_IS_BUSINESS", false)
        if (isLinked) {
            linkedNotebookGuid = notebookGuid
        }

        // ProfileSharingPresenter gets this fragment as its host plus the note guid and title.
        presenter = ProfileSharingPresenter(this, account, attachmentGuid!!, attachmentTitle!!)
        sharingPresenter = NoteSharingPresenter(EvernoteDialogFragment.logger, ShareUtils(mActivity, account),
                DisplayUtils(mActivity), viewModel,
                account.singleNoteShareClient, account, attachmentGuid, notebookGuid,
                linkedNotebookGuid, isLinked, isBusiness)
        sharingPresenter.fetchData2()
        // Only showMessage reacts (as a short toast); every other callback of this view is a
        // no-op.
        sharingPresenter.setView(object : NewSharingView {
            override fun showMessage(msgId: Int) {
                ToastUtils.showShortMessage(msgId)
            }

            override fun onUpdateEnabled(enabled: Boolean) {
            }

            override fun onLinkStateChanged(isLinked: Boolean) {
            }

            override fun onShareVisibilityChanged(isVisibleShare: Boolean) {
            }

            override fun onPrivateLinkClicked() {
            }

            override fun onAttachmentChanged(attachmentInfo: ExtraData?) {
            }

            override fun onNoteInfoUpdated(attachmentGuid: String?, attachmentTitle: String?, hasOfflineTag: Boolean, visibleRange: String?) {
            }

            override fun onStatusChanged(newStatus: Int) {
            }

            override fun onPrivilegeUpdated(privilege: String?) {
            }

            override fun onSharingCancelled() {
            }

            override fun finishActivity() {
            }

            override fun onMembersLoaded(members: MutableList<NewSharingPresenter.SharingMember>?) {
            }

            override fun onRefreshRequested() {
            }

            override fun onErrorCode(code: Int) {
            }

            override fun onMessage(message: String?) {
            }

            override fun onDataChanged() {
            }

        })

        // Registration makes the @RxBusSubscribe methods receive events; onDestroy undoes it.
        EventBus.getDefault().register(this)

        return dialog
    }

    /**
     * Host callback that closes every dialog this fragment shows, progress dialogs included.
     */
    override fun hideProgress() {
        betterRemoveAllDialogs()
    }

    /**
     * Toolbar is forced non-null; its navigation click dismisses the dialog, and the empty title
     * is replaced right after by titleResId.
     */
    private fun setupToolbar(toolbar: Toolbar?) {
        ToolbarUtils.setToolbarTitle(mActivity, toolbar!!, "",
                View.OnClickListener {
                    this@ProfileShareLinkSettingFragment.dismiss()
                })
        toolbar!!.setTitle(titleResId)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
    }

    /**
     * Subclasses override this to show a different toolbar title.
     */
    protected open val titleResId: Int
        get() = R.string.profile_share_link_setting

    /**
     * Shows the fetching progress dialog and calls presenter.removeShare(); the dialog stays up
     * until an answer handler removes it.
     */
    protected open fun fetchLinkSettings() {
        showProgressDialog3(DIALOG_PROFILE_FETCHING_LINK_SETTING)
        presenter.removeShare()
    }

    /**
     * Labels the button stop when the user can edit and quit otherwise, and shows it only when
     * canUnshare allows.
     */
    protected open fun bindStopShareButton(canEdit: Boolean) {
        stopShareButton = rootView.findViewById(R.id.profile_stop_share)
        stopShareButton.setText(if (canEdit) R.string.profile_stop_share else R.string.profile_quit_share)

        if (canUnshare) {
            stopShareButton.visibility = View.VISIBLE
            // Tapping shows the stop or quit confirmation built in buildDialog.
            stopShareButton.setOnClickListener { v -> showStopSharingDialog(canEdit) }
        } else {
            stopShareButton.visibility = View.GONE
            stopShareButton.setOnClickListener(null)
        }

        // The C2t tip is bound only when disablePrivate is false.
        if (!disablePrivate) {
            val tvTip = rootView.findViewById<TextView>(R.id.tv_c2t_text)
            C2tUtils.bindView("publicLinkPrivilegePage", tvTip, mActivity)
        }
    }

    /**
     * Enables or greys out the link options based on canModifyEditPrivilege, then binds the stop
     * button and the child edit fragment. When canEdit is false every row loses its listener, the
     * radios are disabled and all texts use the light color.
     */
    protected open fun updateLinkViews() {
        // canModifyEditPrivilege may also change canUnshare, which bindStopShareButton reads later
        // in this method.
        val canEdit = canModifyEditPrivilege()
        val colorBlack = ContextCompat.getColor(context!!, R.color.yxcommon_day_ff212121_1)

        val colorLightBlack = ContextCompat.getColor(context!!, R.color.gray_8c)

        val colorLight = ContextCompat.getColor(context!!, R.color.yxcommon_day_b8b8b8_1)
        val titleColor = if (canEdit) colorBlack else colorLight
        val descriptionColor = if (canEdit) colorLightBlack else colorLight

        publicRadio = rootView.findViewById(R.id.profile_share_link_public_radio)
        requestRadio = rootView.findViewById(R.id.profile_share_link_request_radio)
        privateRadio = rootView.findViewById(R.id.profile_share_link_private_radio)

        // Both each row and its radio get this fragment as listener, so onClick handles either id.
        rootView.findViewById<View>(R.id.profile_share_link_public)
                .setOnClickListener(if (canEdit) this else null)
        publicRadio.setOnClickListener(if (canEdit) this else null)
        rootView.findViewById<View>(R.id.profile_share_link_request)
                .setOnClickListener(if (canEdit) this else null)
        requestRadio.setOnClickListener(if (canEdit) this else null)
        // Example: disablePrivate true and canEdit true makes private clickable; disablePrivate
        // false leaves it inert and light grey even when canEdit is true.
        rootView.findViewById<View>(R.id.profile_share_link_private)
                .setOnClickListener(if (disablePrivate && canEdit) this else null)
        privateRadio.setOnClickListener(if (disablePrivate && canEdit) this else null)

        rootView.findViewById<TextView>(R.id.profile_share_link_public_title).setTextColor(titleColor)
        rootView.findViewById<TextView>(R.id.profile_share_link_public_desc).setTextColor(descriptionColor)
        rootView.findViewById<TextView>(R.id.profile_share_link_request_title).setTextColor(titleColor)
        rootView.findViewById<TextView>(R.id.profile_share_link_request_desc).setTextColor(descriptionColor)
        rootView.findViewById<TextView>(R.id.profile_share_link_private_title)
                .setTextColor(if (disablePrivate) titleColor else colorLight)
        rootView.findViewById<TextView>(R.id.profile_share_link_private_desc)
                .setTextColor(if (disablePrivate) descriptionColor else colorLight)

        publicRadio.isEnabled = canEdit
        requestRadio.isEnabled = canEdit
        privateRadio.isEnabled = disablePrivate && canEdit

        // Both branches depend only on canEdit: dark texts and the normal link icon when true,
        // light texts and the disabled icon when false.
        if (canEdit || disablePrivate && canEdit) {
            rootView.findViewById<TextView>(R.id.profile_share_link_title).setTextColor(colorBlack)
            rootView.findViewById<TextView>(R.id.profile_share_link_description).setTextColor(colorLightBlack)
            rootView.findViewById<ImageView>(R.id.profile_share_logo).setImageResource(R.drawable.cspecific_link)
        } else {
            rootView.findViewById<TextView>(R.id.profile_share_link_title).setTextColor(colorLight)
            rootView.findViewById<TextView>(R.id.profile_share_link_description).setTextColor(colorLight)
            rootView.findViewById<ImageView>(R.id.profile_share_logo).setImageResource(R.drawable.ic_lianjie_disable)
        }

        bindStopShareButton(canEdit)

        // Co-space settings skip the edit fragment, so editPrivilegeFragment stays null there and
        // updateEditFragment returns early.
        if (this !is CooperationSpaceSettingFragment) {
            val canChangePermission = canModifyEditPrivilege()
            val editPrivilege = this.editPrivilege
            val args = Bundle()
            args.putBoolean("IS_CAN_MODIFY_EDIT", canChangePermission)
            args.putInt("EDIT_PRIVILEGE_FLAG", editPrivilege)
            val fragment = EditPrivilegeFragment()
            fragment.arguments = args
            editPrivilegeFragment = fragment
            editPrivilegeFragment!!.setClickListener(this)
            // The transaction is committed without waiting, so the child may not be added yet when
            // updateEditFragment runs.
            childFragmentManager.beginTransaction()
                    .replace(R.id.editContainer, fragment)
                    .commitAllowingStateLoss()
        }
    }

    /**
     * Notes with no space id use the presenter's rule alone. Otherwise the member role decides
     * too: role 3 gives true and canUnshare true, while role 5 sets canUnshare false and returns
     * whatever the presenter says.
     */
    protected open fun canModifyEditPrivilege(): Boolean {
        // Both lookups block the calling thread until the store emits its first value.
        val spaceId = VelviTraNoteStore().getSpaceIdByNote(attachmentGuid).blockingFirst()
        if (TextUtils.isEmpty(spaceId)) {
            return presenter.canModifyPrivilege()
        }
        // for a note in a co-space, a member role below 5 also allows editing and unsharing
        val role = VelviTraNoteStore().getRoleInSpaceByNote(attachmentGuid).blockingFirst()
        canUnshare = role < 5
        return role < 5 || presenter.canModifyPrivilege()
    }

    /**
     * 修改直接邀请好友编辑权限
     *
     * @param privilege 编辑权限
     */
    protected open fun changeEditPrivilege(privilege: Int) {

        // Stored before the request so onUpdatePermissionReturned can post and show the new edit
        // level.
        editPrivilege = privilege
        // Marks the coming UpdatePublicLinkPrivilege answer as an edit-level change.
        isEditingPrivilege = true
        // Both the old and new link-level arguments get the current link level, so only the edit
        // level changes.
        val privilegeText = "" + currentPrivilege
        // Creates the shared ProfileApi instance if none is registered yet.
        if (ProfileApi.getInstance() == null) {
            synchronized(ProfileApi::class.java) {
                ProfileApi.putInstance(ProfileApi())
            }
        }
        // The answer comes back as an UpdatePublicLinkPrivilege event handled in
        // onUpdatePermissionReturned.
        ProfileApi.getInstance()!!.updatePublicLinkPrivilege(presenter.noteInfo.guid,
                privilegeText, privilegeText, "" + privilege)
    }

    /**
     * Sends the old link level, the new one and the current edit level, then records the new level
     * locally.
     */
    protected open fun changeSharePrivilege(privilege: Int) {
        isEditingPrivilege = false
        val oldPrivilegeText = "" + currentPrivilege
        if (ProfileApi.getInstance() == null) {
            synchronized(ProfileApi::class.java) {
                ProfileApi.putInstance(ProfileApi())
            }
        }
        ProfileApi.getInstance()!!.updatePublicLinkPrivilege(presenter.noteInfo.guid,
                oldPrivilegeText, "" + privilege, "" + editPrivilege)
        // Set before the answer arrives so the success branch of onUpdatePermissionReturned checks
        // the matching radio.
        currentPrivilege = privilege
    }

    /**
     * Does nothing when there is no child fragment or it is not yet attached, such as right after
     * the asynchronous commit in updateLinkViews.
     */
    protected open fun updateEditFragment(privilege: Int) {
        if (editPrivilegeFragment == null ||
                !editPrivilegeFragment!!.isAdded) {
            return
        }
        editPrivilegeFragment!!.selectPrivilege(privilege)
    }

    /**
     * Checks exactly one radio: 2 checks public, 1 checks request, and 0 or any other value checks
     * private.
     */
    protected open fun selectPrivilegeRadio(privilege: Int) {
        if (privilege == 2) {
            publicRadio.isChecked = true
            requestRadio.isChecked = false
            privateRadio.isChecked = false
        } else if (privilege == 1) {
            publicRadio.isChecked = false
            requestRadio.isChecked = true
            privateRadio.isChecked = false
        } else {
            publicRadio.isChecked = false
            requestRadio.isChecked = false
            privateRadio.isChecked = true
        }
    }

    /**
     * Stop-sharing success: logs, tracks it and leaves the screen through the activity's back
     * handling.
     */
    @RxBusSubscribe
    @Keep
    fun onSendNotificationReceived(notification: SendNotification) {
        Log.d("profile", "profile onSendNotificationBack")
        Tracker.track("SHARING_NOTE",
                "Sharing_Setting_page", "Stop_Sharing_sucess", null)
        mActivity.onBackPressed()
    }

    /**
     * Returns quietly when the fragment is detached or the activity is finishing; otherwise clears
     * open dialogs and shows the requested one on the main thread.
     */
    fun showProgressDialog3(dialogId: Int) {
        // Only the attachment check runs under the lock; showing the dialog happens after it is
        // released.
        synchronized(lock) {
            if (!isAttachedToActivity || mActivity.isFinishing) {
                return
            }
        }
        EvernoteDialogFragment.logger.debug("showProgressDialog(): activity is attached", null)
        // Existing dialogs are removed first so at most one progress dialog is stacked by this
        // call.
        betterRemoveAllDialogs()
        ThreadUtils.runOnMain(Runnable { betterShowDialog(dialogId) })
    }

    /**
     * Quit-sharing success: toasts, dismisses this dialog and finishes the activity with result
     * code 8.
     */
    @RxBusSubscribe
    @Keep
    fun onReceivedQuitSharingResult(pResult: QuitSharing) {
        Tracker.track("SHARING_NOTE",
                "Sharing_Setting_page", "Exit_Sharing_sucess", null)
        ToastUtils.showShortMessage(R.string.profile_quit_share_success)
        dismiss()
        // The dismiss, result and finish are repeated on the UI thread because bus events may
        // arrive on another thread.
        mActivity.runOnUiThread(Runnable {
            dismiss()
            mActivity.setResult(8)
            mActivity.finish()
        })

    }

    @RxBusSubscribe
    @Keep
    fun onReceivedShareLinkPermission(pPublicLinkPrivilege: FetchSharedPublicLinkPrivilege) {
        // 200 means the server's level is applied. 4001 (no link yet) creates the link with the
        // returned values and shows private while the progress dialog stays up. Any other code
        // falls back to the cached level.
        val oldPrivilege = pPublicLinkPrivilege.code
        val privilege: Int
        if (200 == oldPrivilege) {
            betterRemoveAllDialogs()
            privilege = pPublicLinkPrivilege.data.privilege
        } else if (oldPrivilege == 4001) { //add contact
            // The created link's answer arrives as a GetPublicLink event in
            // onGetPublicLinkReturned.
            presenter.createPublicLink(null, "" + pPublicLinkPrivilege.data.privilege, "" + pPublicLinkPrivilege.data.permission)
            privilege = 0
        } else {
            betterRemoveAllDialogs()
            privilege = currentPrivilege
        }
        // Example: code 4001 checks private regardless of the server's values until a later fetch
        // answer.
        selectPrivilegeRadio(privilege)
    }

    /**
     * Takes the same event type as onReceivedShareLinkPermission; on code 200 this one stores the
     * link and edit levels while the other checks the radio.
     */
    @RxBusSubscribe
    @Keep
    fun onGetShareLinkPermissionBack(pPublicLinkPrivilege: FetchSharedPublicLinkPrivilege) {
        EvernoteDialogFragment.logger.debug("######## ProfileShareLinkSettingFragment onGetShareLinkPermissionBack.....getPublicLink ====", null)
        // Only a 200 answer changes the stored levels and the child fragment; other codes just
        // close dialogs.
        if (200 == pPublicLinkPrivilege.code) {
            currentPrivilege = pPublicLinkPrivilege.data.privilege
            editPrivilege = pPublicLinkPrivilege.data.permission
            updateEditFragment(editPrivilege)
        } else {
            betterRemoveAllDialogs()
        }

    }

    /**
     * Answer to createPublicLink: 4013 shows the blocked message, any other non-200 code shows a
     * failure, each closing the dialogs.
     */
    @RxBusSubscribe
    @Keep
    fun onGetPublicLinkReturned(pPublicLinkPrivilege: GetPublicLink) {
        EvernoteDialogFragment.logger.debug("######## ProfileShareLinkSettingFragment onGetPublicLinkReturned", null)
        if (4013 == pPublicLinkPrivilege.code) {
            ToastUtils.showShortMessage(R.string.profile_link_create_blocked)
            betterRemoveAllDialogs()
        } else if (200 != pPublicLinkPrivilege.code) {
            ToastUtils.showShortMessage(R.string.profile_link_create_fail)
            betterRemoveAllDialogs()
        } else {
            // On success repeats the call fetchLinkSettings makes, and the progress dialog from
            // the 4001 path is still showing.
            presenter.removeShare()
        }
    }

    /**
     * Answer to changeEditPrivilege or changeSharePrivilege; isEditingPrivilege selects the
     * branch, and the event is tracked before the code is checked.
     */
    @RxBusSubscribe
    @Keep
    fun onUpdatePermissionReturned(pUpdatePrivilege: UpdatePublicLinkPrivilege) {
        EvernoteDialogFragment.logger.debug("######## ProfileShareLinkSettingFragment onUpdatePermissionReturned", null)
        Tracker.track("SHARING_NOTE",
                "Sharing_Setting_page", "Edit_Setting_success", null)
        if (200 == pUpdatePrivilege.code) {
            if (isEditingPrivilege) {
                // Posts the new edit level as a FetchSharedEditPrivilege event for other
                // subscribers.
                EventBus.getDefault().post(FetchSharedEditPrivilege(editPrivilege))
                updateEditFragment(editPrivilege)
            } else {
                selectPrivilegeRadio(currentPrivilege)
            }
            ToastUtils.showShortMessage(R.string.profile_link_set_success)
        } else {
            // On failure neither the radios nor the edit fragment are changed back.
            ToastUtils.showShortMessage(R.string.profile_link_set_fail)
        }
    }

    /**
     * Edit rows map to EditPrivilege ordinals (private NOT_EDIT, public NEED_AGREE, request
     * EDIT_ONLY); link rows map to link levels (private 0, request 1, public 2) as in
     * selectPrivilegeRadio.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.profile_edit_link_private, R.id.profile_edit_link_private_radio -> changeEditPrivilege(EditPrivilege.NOT_EDIT.ordinal)
            R.id.profile_edit_link_public, R.id.profile_edit_link_public_radio -> changeEditPrivilege(EditPrivilege.NEED_AGREE.ordinal)
            R.id.profile_edit_link_request, R.id.profile_edit_link_request_radio -> changeEditPrivilege(EditPrivilege.EDIT_ONLY.ordinal)
            R.id.profile_share_link_private, R.id.profile_share_link_private_radio -> changeSharePrivilege(0)
            R.id.profile_share_link_public, R.id.profile_share_link_public_radio -> changeSharePrivilege(2)
            R.id.profile_share_link_request, R.id.profile_share_link_request_radio -> changeSharePrivilege(1)
            else -> {
            }
        }
    }

    /**
     * Tracks which button was tapped, then shows the stop confirmation when the user can edit and
     * the quit confirmation otherwise.
     */
    protected open fun showStopSharingDialog(canEdit: Boolean) {
        Tracker.track("SHARING_NOTE",
                "Sharing_Setting_page", if (canEdit) "Click_Stop_Sharing" else "Click_Exit_Sharing", null)
        betterShowDialog(if (canEdit) DIALOG_PROFILE_STOP_SHARING else DIALOG_PROFILE_QUIT_SHARING)

    }

    /**
     * Builds the dialog for each id: confirmations for stop and quit, cancelable indeterminate
     * progress dialogs for the fetch and quit states, and null for any other id.
     */
    override fun buildDialog(id: Int): Dialog? {
        var dialog: ProgressDialog? = null
        if (id != DIALOG_PROFILE_STOP_SHARING) {
            when (id) {
                DIALOG_PROFILE_QUIT_SHARING -> {
                    return ENAlertDialogBuilder(mActivity).setTitle(R.string.profile_confirm_quit_sharing).setMessage(R.string.profile_confirm_quit_sharing_description).setPositiveButton(getString(R.string.profile_quit_share_ok),
                            object : DialogInterface.OnClickListener {

                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    if (ProfileApi.getInstance() == null) {
                                        synchronized(ProfileApi::class.java) {
                                            ProfileApi.putInstance(ProfileApi())
                                        }
                                    }
                                    // Sends the quit request for the note's guid and shard, then
                                    // shows a progress dialog until onReceivedQuitSharingResult
                                    // runs.
                                    ProfileApi.getInstance()!!.quitSharing(presenter.noteInfo.guid, presenter.noteInfo.shardId)
                                    showProgressDialog3(DIALOG_PROFILE_QUITING_SHARING_CONFIRMED)
                                }
                            }).setNegativeButton(getString(R.string.cancel), null).setCancelable(true).create()
                }

                // Shown by fetchLinkSettings; cancelable, so the user can close it before the
                // fetch answers.
                DIALOG_PROFILE_FETCHING_LINK_SETTING -> {
                    dialog = ProgressDialog(mActivity)
                    dialog.setMessage(getString(R.string.profile_fetching_link_setting))
                    dialog.isIndeterminate = true
                    dialog.setCancelable(true)
                }

                DIALOG_PROFILE_QUITING_SHARING -> {
                    dialog = ProgressDialog(mActivity)
                    dialog.setMessage(getString(R.string.profile_quiting_sharing))
                    dialog.isIndeterminate = true
                    dialog.setCancelable(true)
                }

                // Builds the same dialog as DIALOG_PROFILE_QUITING_SHARING under its own id; it is
                // the one shown after confirming a quit.
                DIALOG_PROFILE_QUITING_SHARING_CONFIRMED -> {
                    dialog = ProgressDialog(mActivity)
                    dialog.setMessage(getString(R.string.profile_quiting_sharing))
                    dialog.isIndeterminate = true
                    dialog.setCancelable(true)
                }
            }
            return dialog
        } else {
            // Confirming stop calls unshareAll2 on the NoteSharingPresenter with the note title.
            return ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.profile_confirm_stop_sharing)
                    .setMessage(R.string.profile_confirm_stop_sharing_description)
                    .setPositiveButton(R.string.confirm) { dialog, which ->
                        sharingPresenter.unshareAll2(attachmentTitle)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
        }
    }

    /**
     * Unregisters from the event bus joined in onCreateDialog so no more results reach this
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Dialog ids passed to betterShowDialog and resolved in buildDialog; each must be distinct.
     */
    companion object {

        internal const val DIALOG_PROFILE_QUIT_SHARING = 328

        internal const val DIALOG_PROFILE_FETCHING_LINK_SETTING = 329

        internal const val DIALOG_PROFILE_QUITING_SHARING = 330

        internal const val DIALOG_PROFILE_QUITING_SHARING_CONFIRMED = 331

        internal const val DIALOG_PROFILE_STOP_SHARING = 5486
    }
}

/*
 * Shows the settings page for a cooperation space by reusing the profile share-link settings
 * screen with space-specific labels and actions. fetchLinkSettings asks the presenter for the link
 * permission and whether the user owns the space. The permission result checks a radio, and the
 * owner result sets canRemoveSpace and re-renders through updateLinkViews. canRemoveSpace then
 * decides whether the name is editable, which stop-share label and dialog appear, and whether edit
 * privileges can change. Tapping a link row updates the radios and sends the new join permission.
 * While resumed, the view tracks the stored space name, and the subscription is disposed on pause.
 */
package com.evernote.ui.cooperation.member

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.callback.ApiCallback
import app.callback.FailureCallback
import com.evernote.client.tracker.Tracker
import com.evernote.sharing.profile.ProfileShareLinkSettingFragment
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.ui.EvernoteDialogFragment
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.ToastUtils
import com.obnevio.velvitra.request.SpaceRequest
import com.obnevio.evertask.R
import com.obnevio.retrofit.error.ErrorHandler
import app.velvitra.VelviTraStore
import app.garnerel.VelviTraMemberPresenter
import privilege.PrivilegeLevel

class CooperationSpaceSettingFragment : ProfileShareLinkSettingFragment() {

    private var velviTraManager: VelviTraMemberPresenter? = null
    private var spaceId: String? = null
    private var spaceName: String? = null
    private var spaceNameView: TextView? = null
    /**
     * Stays false until checkSpaceOwner reports true, so the page acts as for a non-owner until
     * then.
     */
    private var canRemoveSpace = false
    /**
     * Holds the same value as disablePrivate as set in updateLinkViews. When false, it hides both
     * the space section and the stop-share button.
     */
    private var showAllSettings = false
    /**
     * Holds the single live name subscription, so onResume and onPause can cancel it.
     */
    private var spaceNameDisposable: io.reactivex.disposables.Disposable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        velviTraManager = VelviTraMemberPresenter(null)
        Tracker.trackEvent("SPACE", "Space_Setting_Page", "ShowPage", null)
        val dialog = super.onCreateDialog(savedInstanceState)
        // disablePrivate is overwritten from "EXTRA_SPACE_SETTING_SHOW_ALL" each time
        // updateLinkViews runs.
        disablePrivate = arguments!!.getBoolean("EXTRA_IS_SHARED")

        return dialog
    }


    override fun onResume() {
        super.onResume()
        // Any earlier subscription is cancelled first, so repeated resumes never leave two
        // updating the view.
        spaceNameDisposable?.dispose()
        // spaceId is assigned only in updateLinkViews, so this query uses whatever id that call
        // last read. onErrorReturnItem("") turns a failed lookup into an empty name, which the
        // consumer ignores, so the shown name stays as it was.
        spaceNameDisposable = VelviTraStore().getSpaceNameBySpaceId(spaceId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
                .subscribe(io.reactivex.functions.Consumer<String> { name ->
                    if (spaceNameView != null && name.isNotEmpty()){
                        spaceName = name
                        spaceNameView!!.text = name
                    }
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    override fun onPause() {
        spaceNameDisposable?.dispose()
        spaceNameDisposable = null
        super.onPause()
    }


    override val titleResId: Int
        get() = R.string.cspace_setting

    override fun fetchLinkSettings() {

        // Both requests are sent at once and may complete in either order. The first event
        // argument is the privilege code that selectPrivilegeRadio expects.
        velviTraManager!!.getLinkPermission(spaceId, object : ApiCallback {
            override fun onError(error: ErrorHandler.ApiException?) {
                ToastUtils.showShortMessage(R.string.cspace_get_link_permission_failed)
            }

            override fun onEvent(vararg args: Any?) {
                val action = args[0] as Int
                selectPrivilegeRadio(action)
            }
        })

        velviTraManager!!.checkSpaceOwner(spaceId, object : ApiCallback {
            // On failure canRemoveSpace stays false, so the user gets the quit flow and no rename.
            override fun onError(error: ErrorHandler.ApiException?) {
            }

            override fun onEvent(vararg args: Any?) {
                canRemoveSpace = args[0] as Boolean
                // The views are rebuilt here because the name's enabled state, its click target,
                // and the button label all depend on canRemoveSpace.
                updateLinkViews()
            }
        })
    }

    override fun bindStopShareButton(isStopShare: Boolean) {
        stopShareButton = rootView.findViewById<Button>(R.id.profile_stop_share)
        stopShareButton.setText(if (isStopShare) R.string.profile_stop_share else R.string.profile_quit_share)
        stopShareButton.visibility = View.VISIBLE
        stopShareButton.setOnClickListener {
            EvernoteDialogFragment.logger.log("CooperationSpaceSettingFragment 执行点击事件", null)
            // canRemoveSpace is read when the button is clicked, not when it is bound, so a later
            // owner result still takes effect.
            showStopSharingDialog(canRemoveSpace)
        }
    }

    /**
     * The arguments are read again on every call. super.updateLinkViews runs first, so the
     * space-specific texts set below replace the ones it sets.
     */
    override fun updateLinkViews() {
        spaceId = arguments!!.getString("EXTRA_SPACE_ID")
        spaceName = arguments!!.getString("EXTRA_SPACE_NAME")
        disablePrivate = arguments!!.getBoolean("EXTRA_SPACE_SETTING_SHOW_ALL")
        showAllSettings = disablePrivate
        super.updateLinkViews()
        rootView.findViewById<View>(R.id.cspace_specific).visibility = View.VISIBLE
        spaceNameView = rootView.findViewById<TextView>(R.id.cspace_specific_space_name)
        spaceNameView!!.text = spaceName
        // Only owners get an enabled, clickable name. For others the listener is set to null.
        spaceNameView!!.setEnabled(canRemoveSpace)
        spaceNameView!!.setOnClickListener(if (canRemoveSpace) object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The rename dialog is opened by the hosting activity. Any host other than
                // CooperationSpaceDetailActivity is cast to ProfileSharingActivity.
                if (mActivity is CooperationSpaceDetailActivity) {
                    (mActivity as CooperationSpaceDetailActivity).showRenameDialog()
                } else {
                    (mActivity as ProfileSharingActivity).showRenameDialog()

                }
            }
        } else null)
        rootView.findViewById<TextView>(R.id.profile_share_link_title).setText(R.string.cspace_link_permission_title)
        rootView.findViewById<TextView>(R.id.profile_share_link_description).visibility = View.GONE
        rootView.findViewById<TextView>(R.id.profile_share_link_public_title).setText(R.string.cspace_setting_public_title)
        rootView.findViewById<TextView>(R.id.profile_share_link_public_desc).setText(R.string.cspace_setting_public_desc)
        rootView.findViewById<TextView>(R.id.profile_share_link_request_title).setText(R.string.cspace_setting_request_title)
        rootView.findViewById<TextView>(R.id.profile_share_link_request_desc).setText(R.string.cspace_setting_request_desc)
        rootView.findViewById<TextView>(R.id.profile_share_link_private_title).setText(R.string.cspace_setting_private_title)
        rootView.findViewById<TextView>(R.id.profile_share_link_private_desc).setText(R.string.profile_share_link_private_close)
        rootView.findViewById<TextView>(R.id.profile_share_link_private_desc).visibility = View.VISIBLE

        rootView.findViewById<Button>(R.id.profile_stop_share).setText(if (canRemoveSpace) R.string.cspace_remove_space else R.string.cspace_quit_space)
        // This can hide again the section made visible above when showAllSettings is false.
        rootView.findViewById<View>(R.id.cspace_specific).setVisibility(if (showAllSettings) View.VISIBLE else View.GONE)
        rootView.findViewById<View>(R.id.profile_stop_share).setVisibility(if (showAllSettings) View.VISIBLE else View.GONE)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.profile_edit_link_private, R.id.profile_edit_link_private_radio -> {
                // Edit rows pass PrivilegeLevel values 1, 3 and 2 for private, public and request.
                updateEditFragment(PrivilegeLevel.fromValue(1).value)
            }
            R.id.profile_edit_link_public, R.id.profile_edit_link_public_radio -> {
                updateEditFragment(PrivilegeLevel.fromValue(3).value)
            }
            R.id.profile_edit_link_request, R.id.profile_edit_link_request_radio -> {
                updateEditFragment(PrivilegeLevel.fromValue(2).value)
            }
            R.id.profile_share_link_private, R.id.profile_share_link_private_radio -> {
                // Share rows send the codes selectPrivilegeRadio understands: private 2, public 0,
                // request 1. For example, tapping the public row sends 0 and checks the public
                // radio.
                changeSharePrivilege(2)
            }
            R.id.profile_share_link_public, R.id.profile_share_link_public_radio -> {
                changeSharePrivilege(0)
            }
            R.id.profile_share_link_request, R.id.profile_share_link_request_radio -> {
                changeSharePrivilege(1)
            }
        }
    }

    override fun changeSharePrivilege(privilege: Int) {
        // The radio changes before the request is sent and is not reset by either callback. The
        // outcome is shown only as a toast.
        selectPrivilegeRadio(privilege)
        SpaceRequest.getInstance()!!.updateJoinPermission(spaceId!!, privilege, object : FailureCallback {
            override fun onError(error: ErrorHandler.ApiException) {
                ToastUtils.showShortMessage(R.string.cspace_set_link_permission_failed)
            }

            override fun onCancel() {
                ToastUtils.showShortMessage(R.string.cspace_set_link_permission_success)
            }
        })


    }

    // 0: public link, 1: join on request, anything else: private
    override fun selectPrivilegeRadio(privilege: Int) {
        // Exactly one radio ends up checked on each call. For example, code 5 falls to the else
        // branch and checks private.
        when (privilege) {
            0 -> {
                publicRadio.isChecked = true
                requestRadio.isChecked = false
                privateRadio.isChecked = false
            }
            1 -> {
                publicRadio.isChecked = false
                requestRadio.isChecked = true
                privateRadio.isChecked = false
            }
            else -> {
                publicRadio.isChecked = false
                requestRadio.isChecked = false
                privateRadio.isChecked = true
            }
        }
    }


    override fun showStopSharingDialog(isRemoveSpace: Boolean) {
        // The click is tracked before any dialog is built.
        Tracker.trackEvent("SPACE", "Space_Setting_Page",
                if (isRemoveSpace) "Click_Dlete_Space" else "Click_Exit_Sharing",
                null)
        // dialog ids: 5926 quits the space, 5928 removes it
        val id =
                if (isRemoveSpace)
                    5928
                else
                    5926

        // The id runs through the same numbers buildDialog maps, so both paths build the same
        // dialogs.
        when (id) {
            5928 -> buildRemoveDialog().show()
            5926 -> buildQuitDialog().show()
        }
    }


    /**
     * Quitting calls updateMemberRole for the current account's user. On success the dialog toasts
     * and dismisses, then the detail activity resets its state with 0 and finishes, or any other
     * host goes back.
     */
    private fun buildQuitDialog(): Dialog {
        return ENAlertDialogBuilder(mActivity)
                .setTitle(R.string.cspace_confirm_quit_sharing)
                .setMessage(R.string.cspace_confirm_quit_sharing_desc)
                .setPositiveButton(getString(R.string.cspace_confirm_quit_sharing_continue), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        velviTraManager!!.updateMemberRole(spaceId, account.userId, object : FailureCallback {
                            override fun onError(error: ErrorHandler.ApiException) {
                                ToastUtils.showShortMessage(R.string.cspace_quit_space_fail)
                            }

                            override fun onCancel() {
                                ToastUtils.showShortMessage(R.string.cspace_quit_space_success)
                                dismiss()
                                if (mActivity is CooperationSpaceDetailActivity) {
                                    (mActivity as CooperationSpaceDetailActivity).setDetailState(0)
                                    mActivity.finish()
                                } else {
                                    mActivity.onBackPressed()
                                }
                            }
                        })
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .setCancelable(true)
                .create()
    }


    /**
     * Removal deletes the whole space. On success the dialog tracks the event, toasts and
     * dismisses, then runs the same navigation as quitting, posted through runOnUiThread.
     */
    private fun buildRemoveDialog(): Dialog {
        return ENAlertDialogBuilder(mActivity)
                .setTitle(R.string.cspace_confirm_remove_space)
                .setMessage(R.string.cspace_confirm_remove_space_desc)
                .setPositiveButton(R.string.confirm, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        SpaceRequest.getInstance()!!.deleteSpace(spaceId!!, object : FailureCallback {
                            override fun onError(error: ErrorHandler.ApiException) {
                                ToastUtils.showShortMessage(R.string.cspace_remove_space_fail)
                            }

                            override fun onCancel() {
                                Tracker.trackEvent("SPACE", "Space_Setting_Page", "Dlete_Space_sucess", null)
                                ToastUtils.showShortMessage(R.string.cspace_remove_space_success)
                                dismiss()

                                mActivity.runOnUiThread(object : Runnable{
                                    override fun run() {
                                        if (mActivity is CooperationSpaceDetailActivity) {
                                            (mActivity as CooperationSpaceDetailActivity).setDetailState(0)
                                            mActivity.finish()
                                        } else {
                                            mActivity.onBackPressed()
                                        }
                                    }
                                })

                            }
                        })
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
    }

    /**
     * The same two ids as showStopSharingDialog. Any other id yields null.
     */
    override fun buildDialog(id: Int): Dialog? {
        return when (id) {
            5926 -> {
                buildQuitDialog()
            }
            5928 -> {
                buildRemoveDialog()
            }
            else -> {
                null
            }
        }
    }

    /**
     * Only the space owner, as reported by checkSpaceOwner, may change edit privileges.
     */
    override fun canModifyEditPrivilege(): Boolean {
        return canRemoveSpace
    }
}

/*
 * Runs the export of a note or material to a remote business service. startExportFlow checks the
 * activity, guid, network and service level, then shows an upsell or passes a connection check to
 * UnboundPromptCallback. Once the confirm dialog is accepted, startExport shows a progress dialog
 * and enqueues the sync-import request. SyncImportCallback then dismisses that dialog and hands
 * the body to handleExportResponse, which turns the status into a toast, a dialog or a
 * notification. The only shared state is currentDialog, set by startExport and cleared by both
 * dismiss methods.
 */
package com.obnevio.c2t

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import androidx.annotation.StringRes
import app.attachments.SyncStatus
import app.auth.ServiceLevel
import httpcallback.JsonCallback
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.payment.CommonTypeConverters
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.c2t.bean.C2tCheckConnectionResponseBean
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import httpclient.HttpClient
import org.jetbrains.anko.alert

object ExportManager {

    /**
     * Holds the exporting progress dialog so the hide button or the import callback can dismiss
     * it; there is one slot, so a second export overwrites the reference.
     */
    private var currentDialog: DialogInterface? = null

    /**
     * Uses the application context, so it works without an activity, for example when building
     * notifications.
     */
    fun resolveString(@StringRes resId: Int): String = Evernote.getAppContext().getString(resId)

    /**
     * The callback gets null on HTTP failure, a null body or a missing field, and otherwise the
     * inverse of hasConnection, so true means no connection.
     */
    fun checkConnection(callback: (Boolean?) -> Unit) {
        val builder = HttpClient.getInstance().newRequest()
        builder.url("${AppComponents.accountManager().active.info.serviceUrl}/third/businessService/business/getConnection")
        builder.addParam("type", "2")
        builder.addParam("source", "1")
        builder.addParam("personalAuthToken", AppComponents.accountManager().active.authenticationToken)

        builder.enqueue(object : JsonCallback() {
            override fun onFailure(code: Int, body: String?) {
                callback(null)
            }

            override fun onSuccess(code: Int, body: String?) {
                if (body != null) {
                    val result = Gson().fromJson(body, C2tCheckConnectionResponseBean::class.java)
                    // Example: a response with hasConnection = true yields false, and one with
                    // hasConnection = false yields true.
                    callback(result?.data?.hasConnection?.let { !it } ?: null)
                } else {
                    callback(null)
                }
            }
        })
    }

    /**
     * Any type other than 3 is treated as a note for tracking names and string choices.
     */
    private fun isMaterialType(type: Int) = type == 3

    fun handleExportResponse(body: String?, type: Int) {
        // A null or empty body is reported as a generic failure, the same as the else branch
        // below.
        if (body?.isNotEmpty() == true) {
            val response = Gson().fromJson(body, CommonResponseBean::class.java)
            // 13015: account not bound to EverTeam, 13019: EverTeam upgrade required
            when (response.commonResponse.status) {
                13015 -> {
                    // UnboundPromptDialog shows the same bind reminder that the notification
                    // fallback uses when no activity is visible.
                    showFailureDialogOrNotification(type, titleRes = R.string.export_failed,
                            messageRes = R.string.before_export_bind_et_reminder, showDialog = UnboundPromptDialog)
                }
                13019 -> {
                    showFailureDialogOrNotification(type,
                            titleRes = R.string.export_failed,
                            messageRes = R.string.export_failed_upgrade_et) {
                        it.alert(ErrorDialog(R.string.export_failed, R.string.export_failed_upgrade_et)).show()
                        C2tUtils.trackAction(if (isMaterialType(type)) "material_export_failed_et_paywall" else "note_export_failed_et_paywall",
                                "show")
                    }
                }
                0 -> {
                    C2tUtils.trackAction(if (isMaterialType(type)) "material_export_success" else "note_export_success",
                            "show")
                    ToastUtils.showShortMessage(R.string.export_success)
                    // On success the notification is posted whether or not an activity is visible,
                    // in addition to the toast.
                    showExportNotification(type = type, success = true)
                }
                else -> showFailureDialogOrNotification(type, titleRes = null, messageRes = R.string.export_failed, showDialog = ExportFailedDialog)
            }
        } else {
            showFailureDialogOrNotification(type, titleRes = null, messageRes = R.string.export_failed, showDialog = ExportFailedDialog)
        }
    }

    fun showExportFailed(type: Int) {
        showFailureDialogOrNotification(type, titleRes = null, messageRes = R.string.export_failed, showDialog = ExportFailedDialog)
    }

    /**
     * Always tracks a failure event first, then shows the dialog only if a current activity exists
     * and is not finishing, and otherwise falls back to a notification.
     */
    private fun showFailureDialogOrNotification(type: Int,
                                                @StringRes titleRes: Int?,
                                                @StringRes messageRes: Int,
                                                showDialog: (Activity) -> Unit) {
        C2tUtils.trackAction(
                if (isMaterialType(type)) "material_export_failed" else "note_export_failed",
                "show")
        val activity = AppComponents.visibility().currentActivity()
        if (activity != null && !activity.isFinishing) {
            showDialog(activity)
        } else {
            // A null titleRes is passed explicitly here and overrides the default, so the fallback
            // notification has no title.
            showExportNotification(type = type, titleRes = titleRes, messageRes = messageRes)
        }
    }

    /**
     * The defaults are evaluated in order and can read type and success. For example, type 3 with
     * success = true gives the title export_material_to_et and the message
     * export_material_to_et_success. Every call posts with the fixed id 81.
     */
    private fun showExportNotification(context: Context = Evernote.getAppContext(),
                               type: Int,
                               success: Boolean = false,
                               titleRes: Int? = if (isMaterialType(type)) R.string.export_material_to_et else R.string.export_note_to_et,
                               messageRes: Int = if (success) {
                                   if (isMaterialType(type)) R.string.export_material_to_et_success else R.string.export_note_to_et_success
                               } else {
                                   R.string.export_failed
                               }) {
        val builder = ENNotificationsBuilder(context)
                .apply { applyDefaults() }
                .setContentText(resolveString(messageRes))
        titleRes?.let { builder.setContentTitle(resolveString(it)) }
        NotificationUtil.postNotification(context, AppComponents.accountManager().active, 81, builder.build())
    }

    /**
     * Used only for upsell events, labelled with getTrackingAction; other events go through
     * C2tUtils.trackAction.
     */
    private fun trackEvent(type: Int, action: String) {
        Tracker.trackEvent(
                Tracker.getCategory(),
                action,
                getTrackingAction(type),
                null)
    }

    /**
     * One action name is tracked with three labels: show, click_ok and click_cancel. The positive
     * button starts the export before tracking the click.
     */
    fun showConfirmDialog(activity: Activity, type: Int, guid: String?) {
        val isMaterial = isMaterialType(type)
        val action = if (isMaterial) "material_confirm_export_prompt" else "note_confirm_export_prompt"
        C2tUtils.trackAction(action,
                "show")
        activity.alert {
            isCancelable = false
            titleResource = if (isMaterial) R.string.confirm_sure_export_material_to_et else R.string.confirm_sure_export_note_to_et
            positiveButton(R.string.apply) {
                startExport(activity, type, guid)
                C2tUtils.trackAction(action,
                        "click_ok")
            }
            negativeButton(R.string.cancel) {
                C2tUtils.trackAction(action,
                        "click_cancel")
            }
        }.show()
    }

    fun startExport(activity: Activity, type: Int, guid: String?) {
        val action = if (isMaterialType(type)) "material_exporting_prompt" else "note_exporting_prompt"
        C2tUtils.trackAction(action,
                "show")
        // The dialog is stored before the request is enqueued, so the callback always finds it to
        // dismiss.
        this.currentDialog = activity.alert {
            isCancelable = false
            val view = activity.layoutInflater.inflate(R.layout.dialog_c2t_exporting, null)
            // Hide only dismisses the dialog; the request keeps running and its result is still
            // handled by SyncImportCallback.
            view.findViewById<TextView>(R.id.tv_hide).setOnClickListener {
                dismissDialog()
                C2tUtils.trackAction(action,
                        "click_hide")
            }
            view.findViewById<TextView>(R.id.tv_content).setText(Evernote.getAppContext().getString(R.string.exporting_to_et))
            view.findViewById<TextView>(R.id.tv_num).setText(Evernote.getAppContext().getString(R.string.one_in_total))
            customView = view
        }.show()
        HttpClient.getInstance().newRequest().run {
            url("${AppComponents.accountManager().active.info.serviceUrl}/third/businessService/syncImport")
            addParam("type", type.toString())
            addParam("guid", guid)
            // Here the token is sent as the auth header, whereas checkConnection sends it as a
            // parameter.
            addHeader("auth", AppComponents.accountManager().active.authenticationToken)
            enqueue(SyncImportCallback(type))
        }
    }

    fun startExportFlow(activity: Activity?,
                        type: Int,
                        guid: String?) {
        // Returns silently for a null or finishing activity or a null or empty guid.
        if (activity != null && !activity.isFinishing &&
            guid.isNullOrEmpty().not()) {
            if (DisplayUtils.isOffline(activity)) {
                ToastUtils.showShortMessage(R.string.generic_communications_error)
                return
            }

            // Any service level other than PRO or PREMIUM sees the upsell instead of exporting.
            val needToShowUpsell = AppComponents.accountManager().active.info.syncedUser != ServiceLevel.PRO
                            && AppComponents.accountManager().active.info.syncedUser != ServiceLevel.PREMIUM

            if (needToShowUpsell) {
                trackEvent(type, "saw_upsell")

                activity.alert {
                    isCancelable = false
                    titleResource = R.string.upgrade_unlock_export_data_to_et
                    messageResource = R.string.upgrade_professional_export_data_to_et
                    positiveButton(R.string.upgrade) {
                        trackEvent(type,
                                "accepted_upsell")
                        // getTrackingAction(type) is also passed as the carousel's argument, so it
                        // serves as more than a tracking label.
                        activity.startActivity(com.evernote.ui.TierCarouselActivity.createIntent(
                                AppComponents.accountManager().active, activity, false, ServiceLevel.PRO, getTrackingAction(type)))
                    }
                    negativeButton(R.string.not_now) {
                        trackEvent(type, "dismissed_upsell")
                    }
                }.show()
            } else {
                // BasicTierClickListener runs only for an EvernoteFragmentActivity, but the
                // connection check below runs in either case.
                if (activity is EvernoteFragmentActivity && !activity.isFinishing) {
                    BasicTierClickListener(activity)
                }
                // Check the account's binding before exporting
                checkConnection(UnboundPromptCallback(activity, type, guid))
            }
        }
    }

    private fun getTrackingAction(type: Int) = if (isMaterialType(type)) "ctxt_c2t_dialog_exportMaterialToEverTeam" else "ctxt_c2t_dialog_exportNoteToEverTeam"

    // Exportable only when C2T is allowed, the material is synced and its extension is not excluded
    fun canExport(material: Material?): Boolean {
        val isC2tOpen = C2tUtils.isC2tAllowed()
        // Anything whose syncState is not SyncStatus.SUCCESS.id is rejected before the extension
        // is inspected.
        if (!isC2tOpen || material == null || material.syncState != SyncStatus.SUCCESS.id) return false

        val extension = material.extension ?: ""
        if (CommonTypeConverters.isUnsupportedExtension(extension) || CommonTypeConverters.isRestrictedExtension(extension)) return false
        return true
    }

    /**
     * Used by the hide button. Nulling the field makes repeated calls no-ops.
     */
    fun dismissDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }

    /**
     * Same body as dismissDialog; this is the one SyncImportCallback calls.
     */
    fun dismissCurrentDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }
}

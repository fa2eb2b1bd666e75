/*
 * Builds and shows a QR-code dialog when the official-account entry is clicked. The copy button is
 * wired to CopyOfficialAccountClickListener and a long press on the QR image to
 * QrLongClickListener, both bound to the same activity. The image is filled from the activity's
 * getQrBitmap inside a coroutine on the activity's lifecycle scope.
 */
package com.obnevio.task.mine

import android.app.Dialog
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.obnevio.evertask.R
import kotlinx.coroutines.launch

internal class OfficialAccountDialogClickListener(
    activity: WeChatIdentifyActivity
) : View.OnClickListener {

    private val activity = activity

    override fun onClick(v: View?) {
        Tracker.trackEvent("recognition_wechat", "OfficialAccounts_click", "", null)
        val dialog = Dialog(activity, R.style.event_operation_dialog)
        dialog.setContentView(R.layout.dialog_wechat_official_account_qr)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.let {
            val lp = it.attributes
            // The dialog is fixed at 320dp wide, converted to pixels for this context, while its
            // height follows the content.
            lp.width = DimensionUtil.dpToPixels(it.context, 320F)
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        dialog.findViewById<TextView>(R.id.btn_copy)
            .setOnClickListener(CopyOfficialAccountClickListener(activity))

        val ivQr = dialog.findViewById<ImageView>(R.id.iv_qr)
        ivQr.setOnLongClickListener(QrLongClickListener(activity))
        activity.lifecycleScope.run {
            launch {
                // A failed load or a null bitmap leaves the image empty without any error, and the
                // dialog is shown either way.
                runCatching {
                    activity.getQrBitmap()?.let { bitmap ->
                        ivQr.setImageBitmap(bitmap)
                    }
                }
            }
        }
        dialog.show()
    }
}

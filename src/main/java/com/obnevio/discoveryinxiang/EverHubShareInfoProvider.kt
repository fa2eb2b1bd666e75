/*
 * Builds the share payload for a chosen channel while a saving dialog is shown. It logs the finish
 * with msg2 and captures the constraint_share_content layout. When a bitmap comes back, it stores
 * a scaled copy and thumbnail bytes on the activity's ShareInfo. The returned value is whatever
 * getShareInfo yields, which may be null, or lack a new bitmap if the capture gave null.
 */
package com.obnevio.discoveryinxiang

import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.discoveryinxiang.util.CaptureHelper
import com.obnevio.evertask.R
import logging.Logger2 as Logger
import app.share.ShareChannel

internal class EverHubShareInfoProvider(private val activity: EverHubShareCardActivity) :
    Function3<ShareChannel, String, String, ShareInfo?> {
    override fun invoke(
        channel: ShareChannel,
        msg1: String,
        msg2: String
    ): ShareInfo? {
        CaptureHelper
            .showLoadingDialog(activity, R.string.ever_hub_saving, true, null)
        EverHubShareCardActivity.logShareFinish(activity, msg2)
        val scareBitmap = CaptureHelper.captureViewBitmap(
            activity.findViewById<ConstraintLayout>(R.id.constraint_share_content)
        )
        // The image and the thumbnail are both derived from the same unscaled capture.
        if (scareBitmap != null) {
            EverHubShareCardActivity.getShareInfo(activity)?.setBmp(
                DisplayUtils.scaleBitmap(scareBitmap, 307200))
            EverHubShareCardActivity.getShareInfo(activity)?.thumbData = DisplayUtils.toThumbBytes(scareBitmap, 307200)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                    "EverHubShareCardActivity share bitmap :" + EverHubShareCardActivity.getShareInfo(activity)?.thumbData?.size + ' ')
            }
        }
        // Runs on both branches of the null check, so the dialog opened at the start is closed
        // before returning.
        CaptureHelper.dismissLoading()
        return EverHubShareCardActivity.getShareInfo(activity)
    }
}

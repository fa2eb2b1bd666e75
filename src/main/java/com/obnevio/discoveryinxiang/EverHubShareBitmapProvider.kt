/*
 * Supplies the share card image when invoked. It logs a "save" share finish, captures the
 * constraint_share_content layout as a bitmap, and returns it passed through
 * DisplayUtils.scaleBitmap with 307200.
 */
package com.obnevio.discoveryinxiang

import android.graphics.Bitmap
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.discoveryinxiang.util.CaptureHelper
import com.obnevio.evertask.R

internal class EverHubShareBitmapProvider(private val activity: EverHubShareCardActivity) :
    () -> Bitmap {
    override fun invoke(): Bitmap {
        EverHubShareCardActivity.logShareFinish(activity, "save")
        val scareBitmap = CaptureHelper
            .captureViewBitmap(activity.findViewById<ConstraintLayout>(R.id.constraint_share_content))
        return DisplayUtils.scaleBitmap(scareBitmap, 307200)
    }
}

package com.obnevio.task.mine

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R

private const val OFFICIAL_ACCOUNT_ID = "YOUR_OFFICIAL_ACCOUNT_ID"

internal class CopyOfficialAccountClickListener(
    activity: WeChatIdentifyActivity
) : View.OnClickListener {

    private val activity = activity

    override fun onClick(v: View) {
        val clipData: ClipData =
            ClipData.newPlainText(null, OFFICIAL_ACCOUNT_ID)
        activity.clipboardManager.setPrimaryClip(clipData)
        ToastUtils.showShortMessage(R.string.wechat_copy_official_account_toast)
        // Any failure to start the activity, such as no app handling the URI, is caught by
        // runCatching and ignored.
        v.postDelayed(Runnable {
            activity.runCatching {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("weixin://")
                    )
                )
            }
        }, 1000L)
        Tracker.trackEvent("recognition_wechat", "button_click", "", null)
    }
}

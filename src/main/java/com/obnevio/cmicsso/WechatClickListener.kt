/*
 * Handles a tap on the WeChat option over the SDK's one-click auth page. It finds the privacy
 * check box by its position in the top activity's view tree. WeChat login starts through
 * QuickLoginActivity only when that box is found and ticked; otherwise the check-tip text shows as
 * a long toast. A tracking event is logged either way.
 */
package com.obnevio.cmicsso

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.Toast
import com.cmic.sso.sdk.activity.LoginAuthActivity
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils

internal class WechatClickListener(
    private val activity: QuickLoginActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        var checkBox: CheckBox? = null
        val topActivity = AppComponents.visibility().getTopActivity()
        // the privacy check box sits deep inside the SDK's auth page layout
        if (topActivity != null && topActivity is LoginAuthActivity) {
            val contentView = topActivity.findViewById<View>(android.R.id.content) as ViewGroup?
            if (contentView != null && contentView.childCount > 0) {
                val viewGroup = contentView.getChildAt(0) as RelativeLayout?
                if (viewGroup != null && viewGroup.childCount >= 4) {
                    val bottomLayout = viewGroup.getChildAt(3) as RelativeLayout?
                    if (bottomLayout != null && bottomLayout.childCount > 0) {
                        val relativeLayout = bottomLayout.getChildAt(0) as RelativeLayout?
                        if (relativeLayout != null && relativeLayout.childCount > 0) {
                            val view = relativeLayout.getChildAt(0)
                            if (view is CheckBox) {
                                checkBox = view
                            }
                        }
                    }
                }
            }
        }

        // A box that was not found counts as unticked, so the user sees the tip instead of a login
        // attempt.
        if (checkBox?.isChecked == true) {
            QuickLoginActivity.startWechatLogin(activity)
        } else {
            ToastUtils.showText(QuickLoginActivity.getCheckTipText(activity), Toast.LENGTH_LONG)
        }

        // Logged whether or not login started.
        Tracker.trackEvent("one_step", "click_wechat", " ", null)
    }
}

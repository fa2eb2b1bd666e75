/*
 * On click, sends PLUS-level accounts to the privilege screen for the more-to-do-list privilege
 * and every other account to the time-payment screen. Both routes pass "task_my" as the offer
 * code.
 */
package com.obnevio.task.mine

import android.content.Intent
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.util.AppComponents
import com.obnevio.vip.ui.PrivilegeActivity
import com.obnevio.vip.ui.TimePaymentActivity
import app.privilege.Privilege
import app.auth.ServiceLevel

internal class PrivilegeClickListener(
    private val fragment: TaskMineFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        Tracker.trackEvent("my", "click_privilege", "", null)
        val account = AppComponents.accountManager().activeAccountOrDefault.info()
        if (account.workspace == ServiceLevel.PLUS) {
            PrivilegeActivity.launch(fragment.mActivity, Privilege.MORE_TODO_LIST, "task_my")
        } else {
            // If the fragment has no activity, nothing is launched and only the tracking event has
            // fired.
            fragment.mActivity?.run {
                val intent = Intent(this, TimePaymentActivity::class.java)
                intent.putExtra("OfferCode", "task_my")
                startActivity(intent)
            }
        }
    }

}

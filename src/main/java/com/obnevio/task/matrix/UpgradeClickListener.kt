/*
 * On click, either opens TimePaymentActivity with OfferCode "task_Matrix" when showUpsell is set,
 * or asks upgradeHelper for a free trial and updates the upgrade mask from the result. Each branch
 * also sends its own Tracker event.
 */
package com.obnevio.task.matrix

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.client.tracker.Tracker
import com.obnevio.evertask.R
import com.obnevio.task.util.ToastUtils2
import com.obnevio.vip.ui.TimePaymentActivity

/**
 * 升级点击事件
 */
class UpgradeClickListener(
    taskMatrix: String,
    private val fragment: MatrixFragment,
    showTrackEvent: Boolean,
    private val showUpsell: Boolean
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (showUpsell) {
            // mActivity is nullable; when it is null no screen opens, but the upsell Tracker event
            // below is still sent.
            fragment.mActivity?.apply {
                val intent = Intent(this, TimePaymentActivity::class.java)
                intent.putExtra("OfferCode", "task_Matrix")
                startActivity(intent)
            }

            Tracker.trackEvent("paywall", "accepted_upsell", "task_Matrix", null)
        } else {
            // On success the callback hides upgrade_matrix_mask_view. On failure it keeps the mask
            // visible and shows the event_fail toast.
            fragment.upgradeHelper.requestFreeTrial { success ->
                fragment.requireView().findViewById<ConstraintLayout>(R.id.upgrade_matrix_mask_view).visibility =
                    if (success) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                if (!success) {
                    ToastUtils2.showToastById(R.string.event_fail)
                }
            }

            // This event is sent from onClick itself, whether or not the trial request later
            // succeeds.
            Tracker.trackEvent("paywall", "accepted_freetrail", "task_Matrix", null)
        }
    }
}

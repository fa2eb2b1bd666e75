/*
 * Shows an upgrade prompt whose logo, title and description are chosen by an offer code carried in
 * the launching Intent. The companion builds that Intent and packs an optional string map into a
 * Serializable holder. onCreate reads both back and wires the two buttons, onStart fills in the
 * texts, and onClick either opens TimePaymentActivity with the same offer code or just closes.
 * Showing, accepting and dismissing each send a paywall event to Tracker tagged with the offer
 * code.
 */
package com.evernote.task.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.vip.ui.TimePaymentActivity
import java.io.Serializable
import java.util.Objects
import paywall.PayWallDiscountUtils

class PayWallDialogActivity : BetterFragmentActivity(), View.OnClickListener {

    /**
     * Defaults to the task-list paywall, but onCreate overwrites it with the Intent extra, which
     * is null when the extra is absent. A null code matches no branch in onStart, so the title and
     * description stay empty.
     */
    private var offerCode: String? = "task_tasklist"

    /**
     * Optional flags from the caller. Only the tomato sound branch in onStart reads them, and it
     * only checks whether a key is present.
     */
    private var extraData: Map<String, String>? = null

    companion object {

        @JvmStatic
        fun createIntent(context: Context, offerCode: String): Intent {
            // Same as createIntentWithData with no map and no new-task flag.
            return createIntentWithData(context, offerCode, null, false)
        }

        @JvmStatic
        fun createIntentWithData(
            context: Context,
            offerCode: String,
            map: Map<String, String>?,
            newTask: Boolean
        ): Intent {
            // The offer code is stored under the key that onCreate reads back with getStringExtra.
            val intent = androidx.appcompat.app.a_2.intentWithExtra(
                context,
                PayWallDialogActivity::class.java, "pay_wall_type_offer_code", offerCode
            )
            if (map != null) {
                // The map travels through ExtraDataHolder as one Serializable extra, and onCreate
                // unwraps it under the same key.
                intent.putExtra("extra_data", ExtraDataHolder.build(map))
            }
            if (newTask) {
                // Needed when the caller starts the activity from a context that is not an
                // Activity, such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }
    }

    @SuppressLint("NonConstantResourceId")
    override fun onClick(v: View) {
        // The upgrade button leads to payment. Any other view wired to this listener, here the
        // extraOperate button, just closes the dialog.
        when (v.id) {
            R.id.upgrade -> {
                Tracker.trackEvent("paywall", "accepted_upsell", offerCode, null)

                // The discount code is looked up, but its result is not used.
                TextUtils.isEmpty(PayWallDiscountUtils.getPromotionCode("paywall_discount_task"))
                // The payment screen receives the same offer code. The dialog then finishes, which
                // also leads to onDestroy and its dismissed event.
                Intent(this, TimePaymentActivity::class.java).apply {
                    putExtra("OfferCode", offerCode)
                }.run {
                    startActivity(this)
                    finish()
                }
            }

            else -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common_paywall)

        if (intent != null) {
            // May be null when the extra is missing, and then it replaces the default code.
            offerCode = intent.getStringExtra("pay_wall_type_offer_code")
            // A value of the wrong type under extra_data makes the cast throw. The exception is
            // printed and extraData stays null, so the dialog still shows.
            try {
                (intent.getSerializableExtra("extra_data") as ExtraDataHolder?)?.run {
                    extraData = map
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<View>(R.id.upgrade).setOnClickListener(this)
        findViewById<View>(R.id.extraOperate).setOnClickListener(this)

        // Sent once per onCreate, so an activity recreated by the system reports it again.
        Tracker.trackEvent("paywall", "saw_upsell", offerCode, null)
    }

    override fun onDestroy() {
        // Runs whenever the activity is destroyed, so it follows both the upgrade path and the
        // close path.
        Tracker.trackEvent("paywall", "dismissed_upsell", offerCode, null)
        super.onDestroy()
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onStart() {
        super.onStart()

        // The dialog always shows the Plus tier limits.
        Objects.requireNonNull(TaskPayWallHelper.getInstance())
        // These limits only feed the formatted descriptions of task_tasklist and task_task. For
        // example, a list limit of 100 is inserted as 100 into the task-list text.
        val noteLimit: Long =
            AppComponents.accountManager().activeAccountOrDefault.featureLimits().plusTaskLimit.value()
        Objects.requireNonNull(TaskPayWallHelper.getInstance())
        val listLimit =
            AppComponents.accountManager().activeAccountOrDefault.featureLimits().plusTaskListLimit.value()
        val ivLogo = findViewById<ImageView>(R.id.logo)
        val tvTitle = findViewById<TextView>(R.id.title)
        val tvDesc = findViewById<TextView>(R.id.desc)

        var title = ""
        var desc: String? = ""

        // Kotlin's equals on a nullable String is null-safe, so a null code falls through every
        // branch. Codes not listed here also keep the empty defaults.
        when {
            offerCode.equals("task_tasklist") -> {
                title = getString(R.string.paywall_task_list_title)
                desc = getString(R.string.paywall_task_list_paywall_desc, listLimit)
                ivLogo.setImageResource(R.drawable.ic_task_upgrade_logo)
            }
            offerCode.equals("task_task") -> {
                title = getString(R.string.paywall_number_in_task_title)
                desc = getString(R.string.paywall_number_in_task_desc, noteLimit)
                ivLogo.setImageResource(R.drawable.ic_task_upgrade_logo)
            }
            offerCode.equals("task_unsorted") -> {
                title = getString(R.string.paywall_number_default_in_task_title)
                desc = getString(R.string.paywall_number_default_in_task_desc)
                ivLogo.setImageResource(R.drawable.ic_task_upgrade_logo)
            }
            offerCode.equals("task_repeat") -> {
                title = getString(R.string.paywall_repeat_task_title)
                desc = getString(R.string.paywall_repeat_task_desc)
                ivLogo.setImageResource(R.drawable.ic_task_upgrade_logo)
            }
            offerCode.equals("task_single_note_size") -> {
                title = getString(R.string.paywall_note_size_title)
                desc = getString(R.string.paywall_note_size_desc)
                ivLogo.setImageResource(R.drawable.ic_paywall_size_logo)
            }
            offerCode.equals("task_uploads") -> {
                title = getString(R.string.paywall_over_quota_title)
                desc = getString(R.string.paywall_over_quota_desc)
                ivLogo.setImageResource(R.drawable.ic_paywall_quota_logo)
            }
            offerCode.equals("task_calendar_repeat") -> {
                title = getString(
                    R.string.schedule_repeat_pay_wall_title
                )
                desc = getString(
                    R.string.schedule_repeat_pay_wall_desc
                )
                ivLogo.setImageResource(R.drawable.paywall_repeat_shecual)
            }
            offerCode.equals("task_linking") -> {
                title = getString(R.string.paywall_task_link_note_title)
                desc = getString(R.string.paywall_task_link_note_desc)
                ivLogo.setImageResource(R.drawable.paywall_repeat_shecual)
            }
            offerCode.equals("task_tomato_background_sound") -> {
                ivLogo.setImageResource(R.drawable.ic_tomato_bgm_paywall_top)
                title = getString(R.string.tomato_paywall_title)
                desc = getString(R.string.tomato_paywall_title_desc)
                // Only the presence of the key matters and its value is never read. Without
                // extraData the normal tomato texts remain.
                extraData?.apply {
                    if (containsKey("extra_data_vip_expired")) {
                        title = getString(R.string.tomato_expired_paywall_title)
                        desc = getString(R.string.tomato_expired_paywall_title_desc)
                    }
                }
            }
        }

        // The texts are set again on every onStart, so they use the limits read at the moment the
        // dialog becomes visible.
        tvTitle.text = title
        tvDesc.text = desc
    }

    /**
     * Wraps the map so that a whole Map<String, String> fits into a single Serializable Intent
     * extra.
     */
    private class ExtraDataHolder(var map: Map<String, String>?) : Serializable {
        companion object {
            fun build(map: Map<String, String>?): ExtraDataHolder {
                return ExtraDataHolder(map)
            }
        }
    }
}

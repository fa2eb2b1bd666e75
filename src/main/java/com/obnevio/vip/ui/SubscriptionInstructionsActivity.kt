/*
 * Shows subscription instructions whose first section appears only for recurring purchases, filled
 * from intent extras with the plan length and price.
 */
package com.obnevio.vip.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.evertask.R

class SubscriptionInstructionsActivity : EvernoteFragmentActivity() {

    override fun initToolbar() {
        super.initToolbar()
        // The close button in the toolbar finishes the screen.
        findViewById<ImageView>(R.id.toolbar_subscription_instructions_btn_close).setOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras default to false and "", so a launch without extras hides the recurring
        // section.
        val isRecurring = intent?.getBooleanExtra("extra_is_recurring", false) ?: false
        val isYearSku = intent?.getBooleanExtra("extra_is_year_sku", false) ?: false
        val price = intent?.getStringExtra("extra_price") ?: ""
        if (isRecurring) {
            // The year or month label and the price fill the two placeholders of
            // subscription_instructions_desc_0 in that order; a recurring, non-yearly purchase
            // gets the month label.
            val text = if (isYearSku) getString(R.string.yx_payment_year) else getString(R.string.yx_payment_month)
            findViewById<TextView>(R.id.ordering_instructions_desc_0).text =
                String.format(getString(R.string.subscription_instructions_desc_0), text, price)
            findViewById<TextView>(R.id.ordering_instructions_title_0).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ordering_instructions_desc_0).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.ordering_instructions_title_0).visibility = View.GONE
            findViewById<TextView>(R.id.ordering_instructions_desc_0).visibility = View.GONE
        }
    }

    override fun getLayoutId() = R.layout.activity_subscription_instructions

    override fun isPinLockable() = true

}

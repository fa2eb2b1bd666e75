/*
 * Bottom-anchored, full-width dialog that shows auto-renewal terms as HTML with clickable links.
 * The continue button runs the caller's callback and then closes, while the close button or an
 * outside tap only dismisses.
 */
package com.obnevio.vip.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import com.obnevio.evertask.R

class YXAutoRenewalDialog(context: Context, val callback: () -> Unit) :
    AlertDialog(
        context,
        R.style.public_notebook_dialog_style
    ) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_yx_auto_renewal)
        setCanceledOnTouchOutside(true)
        // Stretches the window across the screen and pins it to the bottom edge.
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes?.gravity = Gravity.BOTTOM
        val content = context.getString(R.string.yxbj_payment_auto_terms_content)
        // Legacy mode renders the terms string's HTML tags; the LinkMovementMethod set below is
        // what makes its links respond to taps.
        val spanned = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY)
        findViewById<TextView>(R.id.huawei_auto_recurring_auto_terms_content)?.let {
            it.text = spanned
        }
        findViewById<TextView>(R.id.huawei_auto_recurring_auto_terms_content)?.let {
            it.movementMethod = android.text.method.LinkMovementMethod.getInstance()
        }
        findViewById<ImageView>(R.id.huawei_auto_recurring_btn_close)?.let {
            it.setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.huawei_auto_recurring_btn_continue)?.let {
            it.setOnClickListener {
                // The callback runs before dismiss and only on continue, never on close or an
                // outside tap.
                callback()
                dismiss()
            }
        }
    }
}

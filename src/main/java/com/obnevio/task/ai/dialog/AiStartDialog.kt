/*
 * Builds the agreement dialog shown before entering the AI feature: a close icon, a disclaimer
 * checkbox, a linked agreement text and an experience button. Each control gets one of the small
 * listener classes, which read back the dialog's type tag, context, experienceButton and
 * onExperience callback. The button starts disabled and only the checkbox listener turns it on, so
 * the user must tick agreement before proceeding.
 */
package com.obnevio.task.ai.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.obnevio.evertask.R

class AiStartDialog(
    context: Context,
    type: Int,
    val onExperience: (() -> Unit)?,
) : AlertDialog(context, R.style.event_operation_dialog) {

    /**
     * Maps the constructor's Int to the tag sent with the agree click: 1 gives "task_creat", any
     * other value "list_creat"; computed once on first read.
     */
    internal val type by lazy {
        if (type == 1) {
            "task_creat"
        } else {
            "list_creat"
        }
    }

    /**
     * Set in onCreate and read by AgreeCheckListener; null before onCreate runs or if the layout
     * lacks that view.
     */
    internal var experienceButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_ai_start)

        window?.apply {
            setGravity(Gravity.CENTER)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }

        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<AppCompatImageView>(R.id.pdf_ai_close)?.setOnClickListener(
            DismissClickListener(this)
        )

        findViewById<AppCompatCheckBox>(R.id.disclaimer_cb)?.setOnCheckedChangeListener(
            AgreeCheckListener(this)
        )

        experienceButton = findViewById(R.id.pdf_ai_experience)
        experienceButton?.setOnClickListener(ExperienceClickListener(this))

        // Starts locked regardless of any earlier stored agreement; only AgreeCheckListener
        // unlocks it.
        experienceButton?.isEnabled = false
        experienceButton?.isClickable = false

        val disclaimerTextView = findViewById<TextView>(R.id.disclaimer_tv)
        val policyText = SpannableStringBuilder()

        policyText.append(
            context.resources.getString(R.string.txt_ai_experience_protocol)
        )

        val cnSubString = "《印象AI用户协议》"
        val enSubString = "印象AI Terms of Service"
        // Both titles are searched case-sensitively from the start; a -1 result means that title
        // is absent and its spans are skipped.
        val cnPos = policyText.indexOf(cnSubString, 0, false)
        val enPos = policyText.indexOf(enSubString, 0, false)

        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.c_6765fb))
        if (cnPos > 0) {
            val clickSpan = TermsLinkSpan(this)
            // Each match gets its own TermsLinkSpan, so tapping either title opens the same terms
            // page.
            policyText.setSpan(clickSpan, cnPos, cnPos + cnSubString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
            policyText.setSpan(
                colorSpan,
                cnPos,
                cnPos + cnSubString.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (enPos > 0) {
            val clickSpan = TermsLinkSpan(this)
            policyText.setSpan(clickSpan, enPos, enPos + enSubString.length, SPAN_EXCLUSIVE_EXCLUSIVE)
            policyText.setSpan(
                colorSpan,
                enPos,
                enPos + enSubString.length,
                SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        disclaimerTextView?.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.yxcommon_day_4d4d4d
            )
        )
        disclaimerTextView?.text = policyText
        // Without LinkMovementMethod, taps on the TermsLinkSpan ranges would not reach onClick.
        disclaimerTextView?.movementMethod = LinkMovementMethod.getInstance()
    }
}

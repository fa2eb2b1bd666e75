/*
 * Modal dialog that asks the user to confirm an operation and, when the options bit mask allows,
 * to choose a scope: current, after or all. OK and cancel clicks record the closing button in
 * action, and the radio listener keeps selected in step with the checked button. The dismiss
 * listener set in onCreate turns action and selected into one onResult call. The listener classes
 * write action and selected directly, so these fields carry state between them.
 */
package app.picker

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.evernote.database.dao.DimensionUtil
import com.obnevio.evertask.R

// Button that closed the dialog
internal const val BUTTON_OK = -1
/**
 * Both button values are negative, so they cannot collide with the positive scope flags passed to
 * onResult.
 */
internal const val BUTTON_CANCEL = -2

// Scope flags, combinable in the options bit mask
internal const val SCOPE_CURRENT = 1
/**
 * Each flag is a distinct bit: options 12 is SCOPE_AFTER plus SCOPE_ALL.
 */
internal const val SCOPE_AFTER = 4
internal const val SCOPE_ALL = 8

class OperationDialog(context: Context, @StringRes private val titleRes: Int, private val options: Int, private val showDescription: Boolean, private val onResult: (Int) -> Unit) : Dialog(context, R.style.event_operation_dialog) {

    /**
     * Scope flag reported on OK; onCreate sets it to the first offered scope, and
     * OperationRadioListener changes it.
     */
    internal var selected = -1
    /**
     * Stays 0 until a button is clicked; if the dialog is closed any other way, the dismiss
     * listener reports -1.
     */
    internal var action = 0

    internal fun onOptionChanged(checkedId: Int) {
        updateDescriptionVisibility(checkedId)
    }

    private fun updateDescriptionVisibility(checkedId: Int) {
        // The explanation text shows only for the after and all scopes, and only when
        // showDescription is true.
        val visible = showDescription && (checkedId == R.id.radio_button_after || checkedId == R.id.radio_button_all)
        val description = findViewById<TextView>(R.id.operation_dialog_desc)
        description.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_event_operation_layout)
        window?.let { window ->
            val attributes = window.attributes
            // Fixed 320dp width, with height fitted to content.
            attributes.width = DimensionUtil.dpToPx(window.context, 320f)
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
        }
        val title = findViewById<TextView>(R.id.operation_dialog_title)
        title.text = context.getString(this.titleRes)
        findViewById<TextView>(R.id.btn_ok).setOnClickListener(OperationOkListener(this))
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(OperationCancelListener(this))
        val checkedId: Int
        val radioGroup = findViewById<RadioGroup>(R.id.operation_dialog_radio_group)
        // Options 0 hides the whole radio group; selected then falls back to SCOPE_CURRENT below.
        radioGroup.visibility = if (this.options != 0) View.VISIBLE else View.GONE
        // Comparing with 1 works because SCOPE_CURRENT has the value 1.
        val hasCurrent = options and SCOPE_CURRENT == 1
        val hasAfter = options and SCOPE_AFTER == SCOPE_AFTER
        val hasAll = options and SCOPE_ALL == SCOPE_ALL
        findViewById<RadioButton>(R.id.radio_button_current).visibility = if (hasCurrent) View.VISIBLE else View.GONE
        findViewById<RadioButton>(R.id.radio_button_after).visibility = if (hasAfter) View.VISIBLE else View.GONE
        findViewById<RadioButton>(R.id.radio_button_all).visibility = if (hasAll) View.VISIBLE else View.GONE
        // Checks the first offered scope in the order current, after, all; for options 12 the
        // after button is checked and selected becomes 4. The change listener is attached only
        // afterwards, so selected is set here by hand.
        when {
            hasCurrent -> {
                selected = SCOPE_CURRENT
                radioGroup.check(R.id.radio_button_current)
            }
            hasAfter -> {
                selected = SCOPE_AFTER
                radioGroup.check(R.id.radio_button_after)
            }
            hasAll -> {
                selected = SCOPE_ALL
                radioGroup.check(R.id.radio_button_all)
            }
            else -> selected = SCOPE_CURRENT
        }
        checkedId = radioGroup.checkedRadioButtonId
        // Syncs the description with the initial check, because the change listener is not yet
        // attached.
        this.updateDescriptionVisibility(checkedId)
        radioGroup.setOnCheckedChangeListener(OperationRadioListener(this))
        setOnDismissListener {
            // Cancel reports -2, OK reports the chosen scope flag, and any other dismissal reports
            // -1.
            when (action) {
                BUTTON_CANCEL -> onResult(BUTTON_CANCEL)
                BUTTON_OK -> {
                    onResult(selected)
                }
                else -> onResult(-1)
            }
        }
    }
}

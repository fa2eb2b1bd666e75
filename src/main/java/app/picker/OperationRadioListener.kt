/*
 * Maps the checked radio button to its scope flag in the dialog's selected field, then refreshes
 * the description; an unknown id leaves selected unchanged but still updates the description.
 */
package app.picker

import android.widget.RadioGroup
import com.obnevio.evertask.R

internal class OperationRadioListener(private val dialog: OperationDialog) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.radio_button_current -> { this.dialog.selected = SCOPE_CURRENT }
            R.id.radio_button_after -> { this.dialog.selected = SCOPE_AFTER }
            R.id.radio_button_all -> { this.dialog.selected = SCOPE_ALL }
        }
        dialog.onOptionChanged(checkedId)
    }
}

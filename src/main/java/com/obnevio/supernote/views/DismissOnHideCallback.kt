/*
 * Closes the smart table format dialog when its bottom sheet is swiped fully hidden.
 */
package com.obnevio.supernote.views

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class DismissOnHideCallback internal constructor(private val dialog: SmartTableFormatDialog) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Other states, including collapsed, leave the dialog open.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            dialog.dismiss()
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Nop
    }
}

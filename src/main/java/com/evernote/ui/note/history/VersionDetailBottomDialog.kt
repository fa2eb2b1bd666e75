/*
 * Bottom sheet offering restore, save-as-note and cancel for a note version. The restore and save
 * clicks go to the optional listener and are skipped when it is null. Every button then dismisses
 * the sheet, with state loss allowed, so a click that arrives after state saving still closes it.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.evertask.R

/**
 * Every constructor parameter has a default, so a no-argument constructor exists. An instance that
 * the framework recreates through that constructor has a null listener, and its buttons only
 * dismiss.
 */
class VersionDetailBottomDialog(val listener: ActionListener? = null) : BottomSheetDialogFragment() {

    interface ActionListener {
        fun onRestoreToNote()

        fun onSaveToNote()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The sheet container is looked up only once the dialog is shown, when its view
            // exists. The safe call skips the step if that view is absent.
            setOnShowListener {
                // Let the rounded card layout show through the sheet container
                findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_dialog_note_version, container, false)!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are looked up through requireView, which is valid here because the view has
        // just been created.
        requireView().findViewById<TextView>(R.id.restoreToNote).setOnClickListener {
            listener?.onRestoreToNote()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.saveToNote).setOnClickListener {
            listener?.onSaveToNote()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<CardView>(R.id.cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}

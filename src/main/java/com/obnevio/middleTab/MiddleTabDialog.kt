/*
 * Dialog fragment that inflates the middle-tab layout in the ShareNoteDialog style and, when
 * started, makes its window as wide as the screen's shorter side and centers it.
 */
package com.obnevio.middleTab

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obnevio.evertask.R
import com.obnevio.utils.QuickNoteButtons
import converter.ConverterTypes
import com.evernote.ui.helper.DisplayUtils

@SuppressLint("ValidFragment")
class MiddleTabDialog() : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.ShareNoteDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.redesign_middle_tab_dialog_layout, container)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Throws if the dialog or its window is null, as for a fragment not shown as a dialog.
        val window = dialog?.window!!
        val attributes = window.attributes
        val displayMetrics = resources.displayMetrics
        // The shorter side fits either orientation; a 1080×2340 screen gives 1080 px both ways.
        attributes.width = displayMetrics.widthPixels.coerceAtMost(displayMetrics.heightPixels)
        attributes.gravity = Gravity.CENTER
        attributes.y = 0
        window.attributes = attributes
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        QuickNoteButtons.getButtons()

        val displayMetrics = resources.displayMetrics
        val minimumScreenWidth = displayMetrics.widthPixels.coerceAtMost(displayMetrics.heightPixels)
        val activity = requireActivity()
        val margin = ConverterTypes.dpToPx(activity, 20)

        // 默认下，每个button 90dp
        val maxItemSize = DisplayUtils.dpToPx(90)
        // Integer division gives how many 90dp buttons fit in the shorter side less a 20dp margin;
        // at density 3, 1080 px gives (1080 − 60) / 270 = 3.
        val spanSize = (minimumScreenWidth - margin) / maxItemSize
    }


}

package tooltip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A one-off tip shown next to a view: the given content in a popup that closes on a tap on it or
 * anywhere outside.
 */
class TooltipPopup(context: Context, contentView: View) :
        PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    init {
        // A background is what lets a PopupWindow close on outside touches.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        contentView.setOnClickListener { dismiss() }
    }
}

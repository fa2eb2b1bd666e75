/*
 * Chooses colors for the note edit bar's icons. resolveIconColor returns a fixed accent color for
 * a selected icon and the theme resource color otherwise. selectedColor is held apart and is only
 * read and written through its getter and setter. It starts at 0.
 */
package app.editbar

import android.content.Context
import android.graphics.Color
import com.evernote.Evernote
import com.obnevio.evertask.R

/**
 * SuperNote 编辑工具栏图标颜色.
 */
object EditBarColors {

    private val accentColor = Color.parseColor("#00BF66")

    private var selectedColor: Int = 0

    init {
        val app = Evernote.getAppContext()
        app.resources.getColor(R.color.supernote_edit_bar_icon)
    }

    @JvmStatic
    fun getSelectedColor(): Int = selectedColor

    @JvmStatic
    fun resolveIconColor(context: Context, isSelected: Boolean): Int {
        return if (isSelected) {
            accentColor
        } else {
            context.resources.getColor(R.color.supernote_edit_bar_icon)
        }
    }

    @JvmStatic
    fun setSelectedColor(color: Int) {
        selectedColor = color
    }
}

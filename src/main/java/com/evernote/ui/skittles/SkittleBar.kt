package com.evernote.ui.skittles

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.annotation.IdRes

/**
 * The quick-note buttons of a screen: they slide in and out with the content's scrolling, open
 * into the list of note types, and tell a listener which type was picked.
 */
interface SkittleBar : SkittlesHelper {

    /** Told which kind of new note the user picked. */
    interface NoteItemClickListener {
        fun onItemClick(v: View, type: NoteType)
    }

    /** The view that tutorials and tooltips point at. */
    @get:IdRes
    val anchorId: Int

    val isShowing: Boolean

    /** True while the list of note types is open. */
    val isOpen: Boolean

    fun setVisibility(visibility: Int)

    fun show()

    fun hide()

    fun slideIn()

    fun slideOut()

    fun slideUp()

    fun slideDown()

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean

    fun updateTip(tipVisible: Boolean, animated: Boolean)

    fun setTooltipVisible(visible: Boolean)

    fun setListener(listener: NoteItemClickListener): SkittleBar

    /** Opens the bar's note-type menu (animated or at once). */
    fun expand(animate: Boolean) {}

    fun setBusiness(isBusiness: Boolean)

    fun setEnabled(isEnabled: Boolean)

    fun onConfigurationChanged(configuration: Configuration)

    fun saveState(bundle: Bundle)

    fun restoreState(bundle: Bundle?)

    override fun onDestroy()

    fun isShown(): Boolean = isShowing

    /** In tutorial mode the bar stays still while a prompt points at it. */
    fun setTutorialMode(enabled: Boolean) {}
}

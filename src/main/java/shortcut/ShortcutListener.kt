/*
 * Receives either an empty outcome or the built list of shortcut items.
 */
package shortcut

import java.util.ArrayList

interface ShortcutListener {

    fun onEmpty()

    fun onLoaded(items: ArrayList<ShortcutItem>)
}

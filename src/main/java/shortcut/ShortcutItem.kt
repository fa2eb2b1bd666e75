/*
 * A mutable holder for one shortcut row: every field starts as null, 0 or false and is filled in
 * after construction, as ShortcutLoader does.
 */
package shortcut

import android.content.Intent
import com.evernote.android.room.types.ItemType

class ShortcutItem {
    var guid: String? = null
    var iconResId = 0
    var label: String? = null
    var subtitle: String? = null
    var linked = false
    var type: ItemType? = null
    var count = 0
    var shortcutId: String? = null
    var description: String? = null
    var intent: Intent? = null
    var selected = false
}

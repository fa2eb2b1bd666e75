/*
 * Handles a choice from the add-material dialog. Each AddMaterialType goes to one fragment method,
 * and five of the six handled types then record a "Library" tracker event named for that type.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.library.view.AddMaterialDialog
import librarytype.AddMaterialType

class AddMaterialCallback internal constructor(
    private val fragment: LibraryListFragment
) : AddMaterialDialog.OnMaterialSelectedListener {

    override fun onMaterialSelected(view: View, materialType: AddMaterialType) {
        // In every tracked branch the fragment call runs before the tracker event, so an exception
        // from the call skips the event.
        when (materialType) {
            AddMaterialType.IMPORT_WECHAT -> {
                fragment.openWeChatMiniProgram()
                Tracker.trackEvent(
                    "Library",
                    "import_wechat",
                    "",
                    null
                )
            }
            AddMaterialType.TAKE_PICTURE -> {
                fragment.callLoadMore()
                Tracker.trackEvent(
                    "Library",
                    "take_pic",
                    "",
                    null
                )
            }
            AddMaterialType.TAKE_VIDEO -> {
                fragment.callRefreshEmpty()
                Tracker.trackEvent(
                    "Library",
                    "take_video",
                    "",
                    null
                )
            }
            AddMaterialType.OPEN_ALBUM -> {
                fragment.resetSelectionState()
                Tracker.trackEvent(
                    "Library",
                    "open_album",
                    "",
                    null
                )
            }
            AddMaterialType.RECORD_AUDIO -> {
                fragment.initRecordViews()
                Tracker.trackEvent(
                    "Library",
                    "record_audio",
                    "",
                    null
                )
            }
            // FILE opens the file picker with no tracker event. Any other type reaches the empty
            // else branch and does nothing.
            AddMaterialType.FILE -> fragment.callOpenFilePicker()
            else -> {}
        }
    }
}

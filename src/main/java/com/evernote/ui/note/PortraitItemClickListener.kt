/*
 * Forwards a portrait view click to the adapter's item listener, if set, with the holder's current
 * adapter position.
 */
package com.evernote.ui.note

import android.view.View

class PortraitItemClickListener(
    private val adapter: RtePortraitAdapter,
    private val holder: RtePortraitAdapter.ViewNormalHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.itemClickListener?.run {
            onItemClick(holder.adapterPosition)
        }
    }
}

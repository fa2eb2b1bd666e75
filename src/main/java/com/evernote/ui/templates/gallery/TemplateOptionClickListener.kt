/*
 * Passes a click on an options row to the adapter's item-click lambda, reached through the view
 * holder, together with the option bound to that row.
 */
package com.evernote.ui.templates.gallery

import android.view.View
import com.evernote.android.ce.binding.OptionsPopupOption

internal class TemplateOptionClickListener(
    private val holder: TemplateOptionsBottomSheetAdapter.TemplateOptionsViewHolder,
    private val option: OptionsPopupOption
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.adapter.onItemClick.invoke(option)
    }

}

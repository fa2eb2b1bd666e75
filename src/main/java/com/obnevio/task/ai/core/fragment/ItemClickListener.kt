/*
 * Toggles one bullet row's selection, mirrors it on the row's checkbox icon, then notifies the
 * holder's check listener.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.obnevio.evertask.R

internal class ItemClickListener(private val holder: AIResultItemHolder, private val item: BulletItem) : View.OnClickListener {
    override fun onClick(view: View) {
        item.setChecked(!item.isChecked())
        val ivCheckBox = holder.findItemView(R.id.iv_check_box) as AppCompatImageView
        // Runs after the toggle, so the icon shows the new state.
        ivCheckBox.isSelected = item.isChecked()
        holder.onCheckListener?.invoke(item)
    }
}

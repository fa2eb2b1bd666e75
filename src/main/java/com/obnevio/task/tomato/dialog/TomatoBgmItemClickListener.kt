/*
 * Handles a tap on one background-music row. A row whose URL is already selected is ignored.
 * Otherwise adapter.onItemClick is asked, and only a true result moves the selection here and
 * redraws both affected rows.
 */
package com.obnevio.task.tomato.dialog

import android.view.View
import com.obnevio.task.tomato.bean.TomatoVoice

internal class TomatoBgmItemClickListener(
    private val adapter: TomatoBgmDialog.TomatoBgmAdapter,
    private val voice: TomatoVoice,
    private val position: Int
): View.OnClickListener {

    override fun onClick(v: View) {
        if (adapter.selectUrl == voice.url) return
        if (adapter.onItemClick?.invoke(voice, position) == true) {
            adapter.selectUrl = voice.url
            adapter.notifyItemChanged(adapter.selectedPosition)
            adapter.notifyItemChanged(position)
        }
    }

}

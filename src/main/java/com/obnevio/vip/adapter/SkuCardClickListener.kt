/*
 * On tap, passes the position and detail captured when the card was bound to the adapter's
 * onSkuClicked; the adapter attaches it to non-trial cards.
 */
package com.obnevio.vip.adapter

import android.view.View
import com.obnevio.vip.bean.TimeSkuDetail

internal class SkuCardClickListener(private val adapter: SkuListAdapter,
                                    private val position: Int,
                                    private val detail: TimeSkuDetail
): View.OnClickListener {
    override fun onClick(view: View) {
        adapter.onSkuClicked(position, detail)
    }
}

/*
 * On tap, hands the position and detail captured at bind time to the adapter's onSkuClicked; the
 * adapter attaches this listener to free-trial SKU cards.
 */
package com.obnevio.vip.adapter

import android.view.View
import com.obnevio.vip.bean.TimeSkuDetail

/**
 * 点击 sku 卡片的点击事件监听
 */
internal class SkuItemClickListener(private val adapter: SkuListAdapter,
                                    private val position: Int,
                                    private val detail: TimeSkuDetail
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.onSkuClicked(position, detail)
    }
}

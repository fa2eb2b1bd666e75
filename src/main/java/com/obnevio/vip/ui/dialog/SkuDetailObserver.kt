/*
 * Passes each selected SKU change to updateSkuDetail, cast to TimeSkuDetail or null.
 */
package com.obnevio.vip.ui.dialog

import androidx.lifecycle.Observer
import com.obnevio.vip.bean.TimeSkuDetail

internal class SkuDetailObserver(private val dialog: TimePaymentDialog) : Observer<Any?> {
    override fun onChanged(skuDetail: Any?) {
        dialog.updateSkuDetail(skuDetail as TimeSkuDetail?)
    }
}

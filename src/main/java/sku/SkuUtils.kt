package sku

import com.evernote.billing.InternalSKUs

object SkuUtils {
    /** Whether [sku] is one of the app's internal SKUs written with dashes instead of underscores. */
    @JvmStatic
    fun isInternalSkuFormat(sku: String?): Boolean =
        sku != null && InternalSKUs.ALL_SKUS.contains(sku.replace("-", "_"))
}

package com.obnevio.clipper

/**
 * Told by RemoteStyleSheetInliner when a page's remote style sheets have been inlined; failed is
 * true when one of the inlining scripts failed.
 */
interface RemoteStyleSheetListener : BooleanCallback {
    fun onStyleSheetsProcessed(failed: Boolean)

    override fun onResult(value: Boolean) = onStyleSheetsProcessed(value)
}

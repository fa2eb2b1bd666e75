/*
 * Applies a fixed Typeface to a span of text for both measuring and drawing. When the text being
 * overridden had a bold or italic style that the new typeface lacks, it fakes that style on the
 * paint.
 */
package com.evernote.android.font

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) {
        applyTypeface(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint)
    }

    private fun applyTypeface(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: 0
        // Styles of the current typeface that the new one lacks are faked
        val fakeStyle = oldStyle and typeface.style.inv()
        // Example: an old style of BOLD_ITALIC (3) over a new ITALIC (2) typeface gives fakeStyle
        // 1, so only fake bold is set.
        if (fakeStyle and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fakeStyle and Typeface.ITALIC != 0) {
            // A negative skew slants glyphs to the right, which imitates italic.
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }
}

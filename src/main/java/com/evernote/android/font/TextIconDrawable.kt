/*
 * Draws a string as an icon, centred in the drawable's bounds in a given font and color. The text
 * size is recomputed on every draw from the current bounds and capped by setMaxTextSize, so the
 * glyphs scale with whatever size the drawable is laid out at.
 */
package com.evernote.android.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import kotlin.math.min

class TextIconDrawable(context: Context,
                       font: FontFamily,
                       private var text: String,
                       @ColorInt color: Int) : Drawable() {

    private val paint = Paint()
    private val textBounds = Rect()
    /**
     * Int.MAX_VALUE means no cap until setMaxTextSize is called.
     */
    private var maxTextSize = Int.MAX_VALUE

    init {
        paint.isAntiAlias = true
        paint.typeface = font.getTypeface(context)
        paint.textAlign = Paint.Align.LEFT
        paint.color = color
    }

    fun setMaxTextSize(maxTextSize: Int) {
        this.maxTextSize = maxTextSize
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val width = bounds.width()
        val height = bounds.height()

        // Example: bounds of 48x32 with no cap give a text size of 32 pixels, and a cap of 20
        // would give 20.
        paint.textSize = min(min(width, height), maxTextSize).toFloat()
        paint.getTextBounds(text, 0, text.length, textBounds)

        // Centring uses the measured glyph box rather than font metrics. Subtracting
        // textBounds.left and textBounds.bottom moves the drawing origin so that the inked box
        // itself, not the advance or baseline, sits in the middle.
        val xPos = bounds.left + (width / 2f - textBounds.width() / 2f) - textBounds.left
        val yPos = bounds.top + (textBounds.height() / 2f + height / 2f) - textBounds.bottom
        canvas.drawText(text, xPos, yPos, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}

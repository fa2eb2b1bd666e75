/*
 * Builds the image matrix in setFrame, from the drawable's intrinsic size and the view's size
 * inside its padding, so the matrix is recomputed each time the view gets its bounds.
 */
package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Scales its picture to the view's full height and crops the sides equally, so banners keep their
 * height whatever the width.
 */
class FixedYCropXImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        val d = drawable
        // With no drawable or a zero intrinsic height there is nothing to scale, and dividing by
        // zero is avoided; the matrix stays as it was.
        if (d != null && d.intrinsicHeight > 0) {
            val viewWidth = (r - l - paddingLeft - paddingRight).toFloat()
            val viewHeight = (b - t - paddingTop - paddingBottom).toFloat()
            val scale = viewHeight / d.intrinsicHeight
            val m = Matrix()
            m.setScale(scale, scale)
            // For a 300 × 100 view and a 1000 × 200 picture, the scale is 0.5. The scaled width is
            // 500, so the shift is (300 − 500) / 2 = −100, which crops 100 px on each side.
            m.postTranslate((viewWidth - d.intrinsicWidth * scale) / 2f, 0f)
            imageMatrix = m
        }
        return changed
    }
}

/*
 * Span that applies a text appearance resource to the text it covers. The constructor reads size,
 * style, text colors and link colors once. updateMeasureState sets the typeface and size on the
 * paint, and updateDrawState repeats that before setting the colors, so measuring and drawing use
 * the same metrics. reduceSize can shrink the size after creation.
 */
package com.evernote.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import logging.Logger2;
import app.tortavex.StyleableAttrs;

/**
 * A span that applies a text appearance style.
 */
public class TextStyleSpan extends MetricAffectingSpan {

    protected static final Logger2 LOG = new Logger2(TextStyleSpan.class.getSimpleName(), null);

    private final ColorStateList textColors;
    private final ColorStateList linkColors;
    private final String fontFamily;
    private int textSize;
    private final int textStyle;

    /**
     * Create a new span representing the style.
     *
     * @param context - Context is needed to read styleable resource
     * @param style   - Resource containing text appearance
     */
    public TextStyleSpan(Context context, int style) {
        TypedArray ta = context.obtainStyledAttributes(style, StyleableAttrs.TEXT_APPEARANCE);
        textColors = ta.getColorStateList(2);
        linkColors = ta.getColorStateList(3);
        // Size is in pixels; -1 marks it as unset, and a size of 0 or less is never applied to the
        // paint.
        textSize = ta.getDimensionPixelSize(0, -1);
        textStyle = ta.getInt(1, Typeface.NORMAL);
        fontFamily = "sans";
        ta.recycle();
    }

    public void reduceSize(float percentage) {
        if (percentage <= 0) {
            LOG.info("reduceSize - percentageReduction is zero or negative; setting to 5.0f", null);
            percentage = 5.0f;
        }
        // Example: a size of 40 reduced by 25 gives 30, and a second call gives 22; an unset -1
        // becomes 0 and is still not applied.
        textSize = (int) ((100f - percentage) / 100f * textSize);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        updateMeasureState(ds);
        if (textColors != null) {
            ds.setColor(textColors.getColorForState(ds.drawableState, 0));
        }
        if (linkColors != null) {
            ds.linkColor = linkColors.getColorForState(ds.drawableState, 0);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void updateMeasureState(TextPaint ds) {
        // fontFamily is set in the constructor, so this branch always runs and the typeface is
        // rebuilt from that family.
        if (fontFamily != null || textStyle != 0) {
            Typeface tf = ds.getTypeface();
            // The span's style is combined with the paint's current style, so a bold paint stays
            // bold.
            int style = textStyle | (tf == null ? 0 : tf.getStyle());
            if (fontFamily != null) {
                tf = Typeface.create(fontFamily, style);
            } else {
                if (tf == null) {
                    tf = Typeface.defaultFromStyle(style);
                } else {
                    tf = Typeface.create(tf, style);
                }
            }
            // Bits that were asked for but are missing from the created typeface are faked; for
            // example, asking for bold-italic and getting only bold leaves italic, which is drawn
            // as a -0.25 skew.
            int fake = style & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                ds.setFakeBoldText(true);
            }
            if ((fake & Typeface.ITALIC) != 0) {
                ds.setTextSkewX(-0.25f);
            }
            ds.setTypeface(tf);
        }
        if (textSize > 0) {
            ds.setTextSize(textSize);
        }
    }

}

/*
 * Sorts a visited drawing element into one of five size levels by comparing its line width, arrow
 * size or font size with the reference sizes the SizeProvider gives for each level. Each execute
 * call first resets mSize to null, so getSize afterwards reports the level of the last element
 * visited. It stays null for plain nodes, bitmaps and stamps, and for arrows or text with no
 * usable size. The cut-off between two levels is the midpoint of their reference sizes, so a value
 * lands on the nearer level as long as the reference sizes rise from SMALL to XXLARGE. The
 * provider can be replaced through setResourceFactory and is read again on every visit.
 */
package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

import app.annotation.SizeLevel;
import app.annotation.SizeProvider;

public class DaltetroDomElementMeasurer implements DaltetroDomVisitor {

    private SizeProvider mResourceFactory;
    /**
     * Result of the most recent execute call, read through getSize; null until a measurable arrow,
     * text or vector is visited.
     */
    private SizeLevel mSize;

    public DaltetroDomElementMeasurer(SizeProvider resourceFactory) {
        this.mResourceFactory = resourceFactory;
    }

    @Override
    public void execute(SkitchDomNode node) {
        this.mSize = null;
    }

    public SizeLevel getSize() {
        return mSize;
    }

    public void setResourceFactory(SizeProvider resourceFactory) {
        this.mResourceFactory = resourceFactory;
    }

    @Override
    public void execute(SkitchDomVector vector) {
        this.mSize = null;

        // Strokes with an alpha of about 0.4 are measured against doubled line sizes
        float strokeMultiplier = 1f;
        if (vector.getStrokeColor() != null) {
            // Both bounds are exclusive, so an alpha of 0.4 doubles the sizes while 0.39 or 0.41
            // keeps the multiplier at 1; a null stroke color also keeps 1.
            if (vector.getStrokeColor().getAlpha() > 0.39f && vector.getStrokeColor().getAlpha() < 0.41f) {
                strokeMultiplier = 2f;
            }
        }
        if (vector.getLineWidth() == 0f) {
            this.mSize = null;
        }

        float line = vector.getLineWidth();
        float small = mResourceFactory.getLineSize(SizeLevel.SMALL) * strokeMultiplier;
        float medium = mResourceFactory.getLineSize(SizeLevel.MEDIUM) * strokeMultiplier;
        float large = mResourceFactory.getLineSize(SizeLevel.LARGE) * strokeMultiplier;
        float xLarge = mResourceFactory.getLineSize(SizeLevel.XLARGE) * strokeMultiplier;
        float xxLarge = mResourceFactory.getLineSize(SizeLevel.XXLARGE) * strokeMultiplier;
        // With line sizes 2, 4, 8, 12 and 16 the cut-offs are 3, 6, 10 and 14, so a width of 5 is
        // MEDIUM; with the multiplier of 2 every cut-off doubles, and the same width of 5 becomes
        // SMALL.
        float t1 = getMiddle(small, medium);
        float t2 = getMiddle(medium, large);
        float t3 = getMiddle(large, xLarge);
        float t4 = getMiddle(xLarge, xxLarge);

        // The comparisons are strict, so a value exactly on a cut-off goes to the larger level,
        // and anything at or above the last cut-off is XXLARGE.
        if (line < t1) {
            this.mSize = SizeLevel.SMALL;
        } else if (line < t2) {
            this.mSize = SizeLevel.MEDIUM;
        } else if (line < t3) {
            this.mSize = SizeLevel.LARGE;
        } else if (line < t4) {
            this.mSize = SizeLevel.XLARGE;
        } else {
            this.mSize = SizeLevel.XXLARGE;
        }
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        this.mSize = null;

        // A missing arrow or an arrow size of exactly zero returns early and leaves the size null.
        if (arrow == null) {
            return;
        }
        if (arrow.getToolArrowSize() == 0f) {
            return;
        }

        float size = arrow.getToolArrowSize();

        float small = mResourceFactory.getArrowSize(SizeLevel.SMALL);
        float medium = mResourceFactory.getArrowSize(SizeLevel.MEDIUM);
        float large = mResourceFactory.getArrowSize(SizeLevel.LARGE);
        float xLarge = mResourceFactory.getArrowSize(SizeLevel.XLARGE);
        float xxLarge = mResourceFactory.getArrowSize(SizeLevel.XXLARGE);
        float t1 = getMiddle(small, medium);
        float t2 = getMiddle(medium, large);
        float t3 = getMiddle(large, xLarge);
        float t4 = getMiddle(xLarge, xxLarge);

        // Same midpoint banding as for vectors, using the provider's arrow sizes without any alpha
        // multiplier.
        if (size < t1) {
            this.mSize = SizeLevel.SMALL;
        } else if (size < t2) {
            this.mSize = SizeLevel.MEDIUM;
        } else if (size < t3) {
            this.mSize = SizeLevel.LARGE;
        } else if (size < t4) {
            this.mSize = SizeLevel.XLARGE;
        } else {
            this.mSize = SizeLevel.XXLARGE;
        }
    }

    @Override
    public void execute(SkitchDomBitmap bitmap) {
        this.mSize = null;
    }

    @Override
    public void execute(SkitchDomText text) {
        this.mSize = null;

        // Text without a font, or with a font size of zero, leaves the size null.
        if (text.getFont() == null) {
            return;
        }
        float size = text.getFont().getSize();
        if (size == 0f) {
            return;
        }

        float small = mResourceFactory.getTextSize(SizeLevel.SMALL);
        float medium = mResourceFactory.getTextSize(SizeLevel.MEDIUM);
        float large = mResourceFactory.getTextSize(SizeLevel.LARGE);
        float xLarge = mResourceFactory.getTextSize(SizeLevel.XLARGE);
        float xxLarge = mResourceFactory.getTextSize(SizeLevel.XXLARGE);
        float t1 = getMiddle(small, medium);
        float t2 = getMiddle(medium, large);
        float t3 = getMiddle(large, xLarge);
        float t4 = getMiddle(xLarge, xxLarge);

        if (size < t1) {
            this.mSize = SizeLevel.SMALL;
        } else if (size < t2) {
            this.mSize = SizeLevel.MEDIUM;
        } else if (size < t3) {
            this.mSize = SizeLevel.LARGE;
        } else if (size < t4) {
            this.mSize = SizeLevel.XLARGE;
        } else {
            this.mSize = SizeLevel.XXLARGE;
        }
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        this.mSize = null;
    }

    /**
     * Midpoint of two sizes computed as a plus half the gap, so 4 and 8 give 6.
     */
    private float getMiddle(float a, float b) {
        return ((b - a) / 2f) + a;
    }
}

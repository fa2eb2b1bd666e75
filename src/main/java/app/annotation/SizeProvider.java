/*
 * Size lookups for annotation tools, keyed by SizeLevel, plus the default stamp rectangle.
 */
package app.annotation;

import com.evernote.skitchkit.models.SkitchDomRect;

public interface SizeProvider {

    float getTextSize(SizeLevel level);

    float getArrowSize(SizeLevel level);

    float getLineSize(SizeLevel level);

    SkitchDomRect getStampRect();
}

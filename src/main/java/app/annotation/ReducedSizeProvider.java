/*
 * Size provider that shrinks the resource-based text, arrow and line sizes to 66% and forces
 * stamps to a fixed 66 × 66 rectangle.
 */
package app.annotation;

import android.content.Context;

import com.evernote.skitchkit.models.SkitchDomRect;

public class ReducedSizeProvider extends ResourceSizeProvider {

  public ReducedSizeProvider(Context context) {
    super(context);
  }

  @Override
  public float getTextSize(SizeLevel level) {
    return  super.getTextSize(level) * 0.66f;
  }

  @Override
  public float getArrowSize(SizeLevel level) {
    return  super.getArrowSize(level) * 0.66f;
  }

  @Override
  public float getLineSize(SizeLevel level) {
    return  super.getLineSize(level) * 0.66f;
  }

  @Override
  public SkitchDomRect getStampRect() {

    SkitchDomRect stampRect = super.getStampRect();
    // The parent's resource size is replaced rather than scaled, so the stamp is 66 × 66 on every
    // display.
    stampRect.setWidth(66);
    stampRect.setHeight(66);

    return stampRect;
  }
}

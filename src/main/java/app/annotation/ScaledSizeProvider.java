/*
 * Size provider that multiplies every resource-based size by a factor. The factor is the attached
 * document's content scale factor when one is set, and display density otherwise. Calling
 * setDocument after a DocumentScaler has run makes the sizes follow that document.
 */
package app.annotation;

import android.content.Context;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;

public class ScaledSizeProvider extends ResourceSizeProvider {

  /**
   * This field is optional; until setDocument is called, scale falls back to density.
   */
  private SkitchDomDocument document;

  public ScaledSizeProvider(Context context) {
    super(context);
  }

  @Override
  public float getTextSize(SizeLevel level) {
    return scale(super.getTextSize(level));
  }

  @Override
  public float getArrowSize(SizeLevel level) {
    return scale(super.getArrowSize(level));
  }

  @Override
  public float getLineSize(SizeLevel level) {
    return scale(super.getLineSize(level));
  }

  @Override
  public SkitchDomRect getStampRect() {

    SkitchDomRect stampRect = super.getStampRect();
    // Only the width is scaled and then used for both sides, because the parent rectangle is
    // square.
    float dim = scale(stampRect.getWidth());
    stampRect.setWidth(dim);
    stampRect.setHeight(dim);

    return stampRect;
  }

  // Uses the document's content scale factor if set, otherwise the display density
  protected float scale(float value) {
    float scale = resources.getDisplayMetrics().density;
    if (document != null && document.getContentScaleFactor() != null) {
      scale = document.getContentScaleFactor();
    }

    // For example, a content factor of 1.5 turns a 4 px line into 6 px.
    return scale * value;
  }

  public void setDocument(SkitchDomDocument document) {
    this.document = document;
  }
}

/*
 * Resolves annotation sizes from Android dimension resources, choosing one of five resources per
 * SizeLevel for text, arrows, lines and corner radii. It also builds the default square stamp
 * rectangle and a shadow style from resources. Subclasses override the SizeProvider methods and
 * reuse these values as the base they scale.
 */
package app.annotation;

import android.content.Context;
import android.content.res.Resources;

import app.shadow.ShadowStyle;

import com.evernote.skitchkit.models.SkitchDomRect;
import com.obnevio.evertask.R;

public class ResourceSizeProvider implements SizeProvider {

  /**
   * Subclasses read this directly; ScaledSizeProvider uses it for display density.
   */
  protected Resources resources;

  public ResourceSizeProvider(Context context) {
    this.resources = context.getResources();
  }

  @Override
  public float getTextSize(SizeLevel level) {
    // getDimension returns the resource already converted to pixels for the current display. A
    // null level throws NullPointerException at the switch, and the default branch is not reached
    // by any of the five current constants.
    switch (level) {
      case SMALL:
        return resources.getDimension(R.dimen.text_small);
      case MEDIUM:
        return resources.getDimension(R.dimen.text_medium);
      case LARGE:
        return resources.getDimension(R.dimen.text_large);
      case XLARGE:
        return resources.getDimension(R.dimen.text_xlarge);
      case XXLARGE:
        return resources.getDimension(R.dimen.text_xxlarge);
      default:
        // return default size
      return resources.getDimension(R.dimen.text_medium);
    }
  }

  @Override
  public float getArrowSize(SizeLevel level) {
    switch (level) {
      case SMALL:
        return resources.getDimension(R.dimen.tool_arrow_small);
      case MEDIUM:
        return resources.getDimension(R.dimen.tool_arrow_medium);
      case LARGE:
        return resources.getDimension(R.dimen.tool_arrow_large);
      case XLARGE:
        return resources.getDimension(R.dimen.tool_arrow_xlarge);
      case XXLARGE:
        return resources.getDimension(R.dimen.tool_arrow_xxlarge);
      default:
        // return default size
        return resources.getDimension(R.dimen.tool_arrow_medium);
    }
  }

  @Override
  public float getLineSize(SizeLevel level) {
    switch (level) {
      case SMALL:
        return resources.getDimension(R.dimen.line_small);
      case MEDIUM:
        return resources.getDimension(R.dimen.line_medium);
      case LARGE:
        return resources.getDimension(R.dimen.line_large);
      case XLARGE:
        return resources.getDimension(R.dimen.line_xlarge);
      case XXLARGE:
        return resources.getDimension(R.dimen.line_xxlarge);
      default:
        // return default size
        return resources.getDimension(R.dimen.line_medium);
    }
  }

  @Override
  public SkitchDomRect getStampRect() {
    // The cast truncates toward zero, so a 48.7 px dimension becomes a 48 × 48 rectangle.
    int defaultDim = (int) resources.getDimension(R.dimen.stamp_default_size);

    // A new rectangle is built on each call, so subclasses can resize the returned object in
    // place.
    SkitchDomRect stampRect = new SkitchDomRect();
    stampRect.setHeight(defaultDim);
    stampRect.setWidth(defaultDim);

    return stampRect;
  }

  /**
   * This method is not part of SizeProvider, so callers need this concrete type to use it.
   */
  public float getCornerRadius(SizeLevel level) {
    switch (level) {
      case SMALL:
        return resources.getDimension(R.dimen.corner_radius_small);
      case MEDIUM:
        return resources.getDimension(R.dimen.corner_radius_medium);
      case LARGE:
        return resources.getDimension(R.dimen.corner_radius_large);
      case XLARGE:
        return resources.getDimension(R.dimen.corner_radius_xlarge);
      case XXLARGE:
        return resources.getDimension(R.dimen.corner_radius_xxlarge);
      default:
        // return default size
        return resources.getDimension(R.dimen.corner_radius_medium);
    }
  }

  public Resources getResources() {
    return resources;
  }

  /**
   * A new style is returned on each call; only the vertical offset is set, alongside color and
   * blur radius.
   */
  public ShadowStyle createShadowStyle() {
    ShadowStyle shadow = new ShadowStyle();
    shadow.setColor(resources.getColor(R.color.shadow_color));
    shadow.setOffsetY(resources.getDimension(R.dimen.shadow_offset));
    shadow.setRadius(resources.getDimension(R.dimen.shadow_radius));

    return shadow;
  }
}

/*
 * Annotation tools, each paired with a lowercase key. toString returns that key and fromString
 * maps it back, so for every constant fromString(t.toString()) returns t.
 */
package app.annotation;

public enum ToolType {
  PEN("pen"),
  MARKER("marker"),
  LINE("line"),
  ARROW("arrow"),
  CIRCLE("circle"),
  RECTANGLE("rectangle"),
  TEXT("text"),
  CUTTER("cutter"),
  CROP("crop"),
  PIXELATOR("pixelator"),
  ROUND_RECT("round_rect"),
  PAN("pan"),
  STAMP("stamp");

  private String mStringRepresentation;

  private ToolType(String string) {
    mStringRepresentation = string;
  }

  /**
   * Matching is exact and case-sensitive: "Pen" or any unknown key returns null. Because equals is
   * called on the argument, a null string throws NullPointerException.
   */
  public static ToolType fromString(String string) {

    if (string.equals("pen")) {
      return ToolType.PEN;
    } else if (string.equals("marker")) {
      return ToolType.MARKER;
    } else if (string.equals("line")) {
      return ToolType.LINE;
    } else if (string.equals("arrow")) {
      return ToolType.ARROW;
    } else if (string.equals("circle")) {
      return ToolType.CIRCLE;
    } else if (string.equals("rectangle")) {
      return ToolType.RECTANGLE;
    } else if (string.equals("text")) {
      return ToolType.TEXT;
    } else if (string.equals("cutter")) {
      return ToolType.CUTTER;
    } else if (string.equals("crop")) {
      return ToolType.CROP;
    } else if (string.equals("pixelator")) {
      return ToolType.PIXELATOR;
    } else if (string.equals("round_rect")) {
      return ToolType.ROUND_RECT;
    } else if (string.equals("pan")) {
      return ToolType.PAN;
    } else  if (string.equals("stamp")) {
      return ToolType.STAMP;
    } else {
      return null;
    }
  }

  /**
   * Returns the lowercase key rather than the constant name, e.g. "round_rect" for ROUND_RECT.
   */
  @Override
  public String toString() {
    return mStringRepresentation;
  }
}

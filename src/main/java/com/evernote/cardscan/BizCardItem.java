/*
 * Holds one recognised text field of a scanned card as BizCardXmlParser fills it: a type code from
 * 1 to 11 (0 when unknown), the text, its box and orientation, and the weight read from the inner
 * t element.
 */
package com.evernote.cardscan;

import app.util.CommonUtils;

public class BizCardItem {

  public int type;

  public String value;

  public int xPos;
  
  public int yPos;
  
  public int width;
  
  public int height;
  
  public int orientation;
  
  public int weight;

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(BizCardItem.class.getSimpleName());
    // Type 0 prints as null rather than a field name.
    sb.append("[type: ").append(type != 0 ? CommonUtils.getContactFieldName(type) : null);
    sb.append("; value: ").append(value);
    sb.append("; xPos: ").append(xPos);
    sb.append("; yPos: ").append(yPos);
    sb.append("; width: ").append(width);
    sb.append("; height: ").append(height);
    sb.append("; orient: ").append(orientation);
    sb.append("; weight: ");
    return android.support.v4.media.b_2.appendAndBuild(sb, weight, "]");
  }

}

/*
 * Reads card-recognition XML: a root element whose item children each carry box, orientation and
 * field-type attributes, plus a nested t element holding the text and its weight. Each item
 * becomes a BizCardItem and is appended to the public list for its type. Every orient value is
 * tallied, so once the root closes, dominantOrientation holds the most frequent one. Callers run
 * parse and then read the lists and dominantOrientation. Nothing is cleared between calls, so a
 * second parse adds to the first parse's items and counts.
 */
package com.evernote.cardscan;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import logging.Logger2;
import text.StringBuilderHelper;

public class BizCardXmlParser {

  public Collection<BizCardItem> nameItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> emailItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> faxItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> mobileItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> phoneItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> titleItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> companyItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> urlItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> webItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> addressItems = new ArrayList<BizCardItem>();

  public Collection<BizCardItem> twitterItems = new ArrayList<BizCardItem>();

  /**
   * The most frequent orient value among the parsed items, or 0 if no item had one; set at the end
   * of parse.
   */
  public int dominantOrientation;
  
  /**
   * Maps each orient value to the number of items that carried it.
   */
  @SuppressLint("UseSparseArrays")
  private Map<Integer, Integer> orientationCounts = new HashMap<Integer, Integer>();
  
  public void parse(StringReader input) throws XmlPullParserException, IOException {
    XmlPullParser parser;

    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    parser = factory.newPullParser();
    parser.setInput(input);
    int eventType = parser.getEventType();

    // Moves past the document start to the root start tag, so the require check below sees
    // START_TAG.
    if (eventType == XmlPullParser.START_DOCUMENT) {
      // skip document start
      parser.nextTag();
    }

    // Throws XmlPullParserException unless the root start tag is the current event.
    parser.require(XmlPullParser.START_TAG, null, null);
    // nextTag returns START_TAG for each child of the root and END_TAG when the root closes, which
    // ends the loop. Non-whitespace text between tags makes it throw.
    while (parser.nextTag() == XmlPullParser.START_TAG) {
      String tag = parser.getName();
      if (tag.equals("item")) {
        BizCardItem item = new BizCardItem();
        // read attributes
        int attributeCount = parser.getAttributeCount();
        for (int ii = 0; ii < attributeCount; ++ii) {
          String attrName = parser.getAttributeName(ii);
          // Integer.parseInt throws NumberFormatException on a non-numeric value, which aborts the
          // whole parse.
          if (attrName.equals("x")) {
            item.xPos = Integer.parseInt(parser.getAttributeValue(ii));
          } else if (attrName.equals("y")) {
            item.yPos = Integer.parseInt(parser.getAttributeValue(ii));
          } else if (attrName.equals("w")) {
            item.width = Integer.parseInt(parser.getAttributeValue(ii));
          } else if (attrName.equals("h")) {
            item.height = Integer.parseInt(parser.getAttributeValue(ii));
          } else if (attrName.equals("orient")) {
              item.orientation = Integer.parseInt(parser.getAttributeValue(ii));
              // Counts this orientation: the first item with orient="90" stores 1, and the next
              // one raises the count to 2.
              Integer count = orientationCounts.get(item.orientation);
              if (count == null) {
                count = 0;
              }
              orientationCounts.put(item.orientation, ++count);
          } else if (attrName.equals("fldType")) {
            String strval = parser.getAttributeValue(ii);
            // Known field names map to type codes 1 to 11. An unknown name is logged and leaves
            // the type at 0.
            if (strval.equals("name")) {
              item.type = 1;
            } else if (strval.equals("email")) {
              item.type = 2;
            } else if (strval.equals("phone")) {
              item.type = 3;
            } else if (strval.equals("fax")) {
              item.type = 4;
            } else if (strval.equals("mobile")) {
              item.type = 5;
            } else if (strval.equals("title")) {
              item.type = 6;
            } else if (strval.equals("company")) {
              item.type = 7;
            } else if (strval.equals("url")) {
              item.type = 8;
            } else if (strval.equals("web")) {
              item.type = 9;
            } else if (strval.equals("address")) {
              item.type = 10;
            } else if (strval.equals("twitter")) {
              item.type = 11;
            } else {
              Logger2.log("Unknown bizcard item type: " + strval);
            }
          } else {
            Logger2.log("Unknown bizcard attribute: " + attrName);
          }
        }

        // the content of this element should be <t> element
        if (parser.nextTag() == XmlPullParser.START_TAG) {
          // Reached only when the item has a child element. With no child, the nextTag call above
          // returned the item's END_TAG, so value stays null and weight stays 0.
          tag = parser.getName();
          if (tag.equals("t")) {
            // read attributes
            attributeCount = parser.getAttributeCount();
            for (int ii = 0; ii < attributeCount; ++ii) {
              String attrName = parser.getAttributeName(ii);
              if (attrName.equals("w")) {
                item.weight = Integer.parseInt(parser.getAttributeValue(ii));
              }
            }

            // nextText returns the text and leaves the parser on the t END_TAG. The nextTag below
            // then moves to the item's END_TAG, so the outer loop's nextTag reads the next
            // sibling.
            item.value = parser.nextText();
          }

          parser.nextTag();
        }

        // There is no case for 0, so items of unknown type are added to no list.
        switch (item.type) {
          case 1:
            nameItems.add(item);
            break;
          case 2:
            emailItems.add(item);
            break;
          case 3:
            phoneItems.add(item);
            break;
          case 4:
            faxItems.add(item);
            break;
          case 5:
            mobileItems.add(item);
            break;
          case 6:
            titleItems.add(item);
            break;
          case 7:
            companyItems.add(item);
            break;
          case 8:
            urlItems.add(item);
            break;
          case 9:
            webItems.add(item);
            break;
          case 10:
            addressItems.add(item);
            break;
          case 11:
            twitterItems.add(item);
            break;
        }
      } else {
        Logger2.log("Can't recognized tag: " + tag);

        // skip current tag
        parser.require(XmlPullParser.START_TAG, null, null);
        // Skips the unknown element and all its children by counting depth: for <a><b/></a>, depth
        // goes to 2 at <b>, back to 1 at </b> and to 0 at </a>, leaving the parser on the
        // element's END_TAG.
        int depth = 1;
        while (depth > 0) {
          switch (parser.next()) {
            case XmlPullParser.END_TAG:
              --depth;
              break;
            case XmlPullParser.START_TAG:
              ++depth;
              break;
          }
        }
      }
    }

    // Find only the most dominant orientation
    dominantOrientation = 0;
    // Picks the key with the highest count. Because the comparison is strict, a tie keeps
    // whichever key the HashMap iteration reaches first. Counts {0: 3, 90: 5} give 90; an empty
    // map leaves 0.
    if (!orientationCounts.isEmpty()) {
        int maxKey = 0;
        int maxVal = 0;
        for (int key : orientationCounts.keySet()) {
            int val = orientationCounts.get(key);
            if (maxVal < val) {
                maxVal = val;
                maxKey = key;
            }
        }
        dominantOrientation = maxKey;
    }
  }

  @Override
  public String toString() {
    // Lists the items grouped by type in this fixed order, one per line, and ends with the
    // dominant orientation.
    StringBuilder sb = new StringBuilder();
    for (BizCardItem item : nameItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : emailItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : phoneItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : mobileItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : faxItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : titleItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : companyItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : urlItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : webItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : addressItems) {
      sb.append(item.toString()).append('\n');
    }
    for (BizCardItem item : twitterItems) {
      sb.append(item.toString()).append('\n');
    }
    sb.append(StringBuilderHelper.newBuilder("orient: ").append(dominantOrientation).toString());
    return sb.toString();
  }

}

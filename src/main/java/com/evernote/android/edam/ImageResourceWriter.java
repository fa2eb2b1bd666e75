/*
 * Renders the attributes of an image resource tag during ENML rendering, looking the resource up
 * by hash through the resolver, which must be a ResourceProvider. It writes a computed class
 * first, then width and height only when the size policy allows, then each remaining source
 * attribute outside the reserved set, so no attribute is written twice.
 */
package com.evernote.android.edam;

import app.tortavex.Dimensions;
import app.tortavex.EnmlRenderer;
import app.tortavex.XmlWriter;
import logging.Logger2;

import com.evernote.database.type.Resource;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageResourceWriter extends EnmlRenderer {
  private static Set<String> baseReservedAttributes = new HashSet<String>();
  /**
   * Superset of the base set plus class, width and height; every name here is skipped by the final
   * copy loop.
   */
  private static Set<String> reservedAttributes = new HashSet<String>();

  protected final Dimensions sizePolicy;

  // Attributes that are not copied over unchanged from the source tag.
  static {
    baseReservedAttributes.add("hash");
    baseReservedAttributes.add("type");

    reservedAttributes.add("class");
    reservedAttributes.addAll(baseReservedAttributes);
    reservedAttributes.add("width");
    reservedAttributes.add("height");
  }

  public ImageResourceWriter(
      ResourceLookup resourceLookup, EnmlHandler handler, Dimensions sizePolicy) {
    super(resourceLookup, handler);
    this.sizePolicy = sizePolicy;
  }

  @Override
  protected void writeAttributes(
      Writer out, String hash,
      List<String> nodeAttributeOrder,
      Map<String, String> attributes,
      String appendToClass)
      throws IOException {
    log.debug("writeImageResourceTagAttributes()", null);
    XmlWriter w = new XmlWriter(out);
    final Set<String> resAttr = reservedAttributes;

    boolean ink = false;
    Resource r = ((ResourceProvider) resolver).getResource(hash);
    // An unknown hash returns before anything is written, so the tag gets no attributes from this
    // method.
    if (null == r) {
      // Leave image in place.
      return;
    }

    if (r.mInkSignature == null) {
      ink = false;
    } else {
      ink = true;
    }
    
    String defaultClasses;
    if (ink) {
      defaultClasses = "ink-img";
    } else {
      defaultClasses = "pretty-img long-clickable";
    }

    String img_class = "";
    // Caller-supplied classes come first with long-clickable removed; for example "foo
    // long-clickable" on a non-ink image gives "foo  pretty-img long-clickable", so ink images
    // never carry that marker.
    if ((appendToClass != null) && (appendToClass.length() > 0)) {
      img_class = (appendToClass.replace("long-clickable", "")) + " " + defaultClasses;
    } else {
      img_class = defaultClasses;
    }

    w.writeAttribute("class", img_class);

        final Dimensions dim = ((ResourceProvider)getResolver()).getImageDimensions(hash);
        // Source width and height are kept only if a size policy exists and it is at least the
        // stored dimensions; otherwise the tag has neither.
        if (sizePolicy != null && sizePolicy.isAtLeast(dim) ){
            if(attributes.containsKey("width"))
                w.writeAttribute("width", attributes.get("width"));
            if(attributes.containsKey("height"))
                w.writeAttribute("height", attributes.get("height"));
        }

    // Write remaining attributes
    Iterator<Map.Entry<String, String>> it = attributes.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      if (!resAttr.contains(entry.getKey())) {
        w.writeAttribute(entry.getKey(), entry.getValue());
      }
    }
  }

  private static final Logger2 log = Logger2.forClass(ImageResourceWriter.class);
}

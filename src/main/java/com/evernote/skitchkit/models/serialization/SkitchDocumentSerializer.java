/*
 * Turns a document model, or its pages, into a JSON string through org.json. A document is written
 * with its frame, scale values, the background layer's children under "background" and its other
 * top-level nodes under "children"; each node goes through one recursive writer that emits the
 * common fields, then the fields of the first matching kind, then its children. Null points and
 * rects become JSON null and null colours are left out, both forms the parser reads back as null.
 * JSON errors are rethrown as IOException.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomRectangle;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Writes drawing documents as JSON; {@link com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser}
 * reads them back. Bitmaps are written by uri only.
 */
public class SkitchDocumentSerializer {

    public String serialize(SkitchMultipageDomDocument doc) throws IOException {
        try {
            JSONObject json = new JSONObject();
            // The parser recognises multi-page input by the "pages" array, not by this type
            // marker.
            json.put("type", "MultipageDocument");
            JSONArray pages = new JSONArray();
            for (int i = 0; i < doc.getNumberOfPages(); i++) {
                SkitchDomDocument page = doc.getPage(i);
                // A page without a drawing stays in place as JSON null, so page indexes survive a
                // round trip.
                pages.put(page == null ? JSONObject.NULL : document(page));
            }
            json.put("pages", pages);
            return json.toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public String serialize(SkitchDomDocument doc) throws IOException {
        try {
            return document(doc).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private JSONObject document(SkitchDomDocument doc) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "Document");
        // org.json removes a key whose value is a Java null, so a null guid leaves "guid" out.
        json.put("guid", doc.getGuid());
        json.put("frame", rect(doc.getFrame()));
        if (doc.getContentScaleFactor() != null) {
            // Written only when set, so reading leaves the document's default in place when the
            // key is absent.
            json.put("contentScaleFactor", (double) doc.getContentScaleFactor());
        }
        json.put("deviceScale", (double) doc.getDeviceScale());
        JSONArray background = new JSONArray();
        // When the layer or its child list is null, an empty "background" array is written.
        if (doc.getBackgroundLayer() != null && doc.getBackgroundLayer().getChildren() != null) {
            for (SkitchDomNode node : doc.getBackgroundLayer().getChildren()) {
                background.put(node(node));
            }
        }
        json.put("background", background);
        JSONArray children = new JSONArray();
        for (SkitchDomNode node : doc.getChildren()) {
            // The background layer can appear among the document's children; it is skipped because
            // its nodes are already written under "background".
            if (node != doc.getBackgroundLayer()) {
                children.put(node(node));
            }
        }
        json.put("children", children);
        return json;
    }

    private JSONObject node(SkitchDomNode node) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", node.getType());
        json.put("guid", node.getGuid());
        // Checked apart from the chain below, so a node that is both a vector and one of the kinds
        // below gets both sets of fields.
        if (node instanceof SkitchDomVector) {
            SkitchDomVector vector = (SkitchDomVector) node;
            json.put("path", vector.getPath());
            json.put("lineWidth", (double) vector.getLineWidth());
            putColor(json, "strokeColor", vector.getStrokeColor());
            putColor(json, "fillColor", vector.getFillColor());
        }
        // Only the first matching kind in this chain is written, so the order decides for a node
        // that implements more than one; arrow is tested before line.
        if (node instanceof SkitchDomArrow) {
            SkitchDomArrow arrow = (SkitchDomArrow) node;
            json.put("startPoint", point(arrow.getStartPoint()));
            json.put("endPoint", point(arrow.getEndPoint()));
            json.put("toolArrowSize", (double) arrow.getToolArrowSize());
        } else if (node instanceof SkitchDomLine) {
            SkitchDomLine line = (SkitchDomLine) node;
            json.put("startPoint", point(line.getStartPoint()));
            json.put("endPoint", point(line.getEndPoint()));
        } else if (node instanceof SkitchDomPolygon) {
            SkitchDomPoint[] vertices = ((SkitchDomPolygon) node).getVertices();
            if (vertices != null) {
                JSONArray array = new JSONArray();
                for (SkitchDomPoint p : vertices) {
                    array.put(point(p));
                }
                json.put("vertices", array);
            }
            // Corner radius is reached only through the polygon branch, so it is written for a
            // rectangle that is also a polygon.
            if (node instanceof SkitchDomRectangle) {
                json.put("cornerRadius", (double) ((SkitchDomRectangle) node).getCornerRadius());
            }
        } else if (node instanceof SkitchDomEllipse) {
            SkitchDomEllipse ellipse = (SkitchDomEllipse) node;
            json.put("center", point(ellipse.getCenter()));
            json.put("xRadius", (double) ellipse.getXRadius());
            json.put("yRadius", (double) ellipse.getYRadius());
            json.put("theta", (double) ellipse.getTheta());
        } else if (node instanceof SkitchDomBitmap) {
            SkitchDomBitmap bitmap = (SkitchDomBitmap) node;
            // A null uri leaves the key out, which the parser reads back as null.
            json.put("uri", bitmap.getUri());
            json.put("frame", rect(bitmap.getFrame()));
            json.put("cropRect", rect(bitmap.getCropRect()));
        } else if (node instanceof SkitchDomText) {
            SkitchDomText text = (SkitchDomText) node;
            json.put("text", text.getText());
            json.put("origin", point(text.getOrigin()));
            SkitchDomFont font = text.getFont();
            if (font != null) {
                JSONObject f = new JSONObject();
                f.put("family", font.getFamily());
                f.put("size", (double) font.getSize());
                json.put("font", f);
            }
            putColor(json, "fillColor", text.getFillColor());
            putColor(json, "strokeColor", text.getStrokeColor());
            if (text.getTextStyle() != null) {
                // Stored by constant name, which the parser turns back into the enum with valueOf.
                json.put("textStyle", text.getTextStyle().name());
            }
        } else if (node instanceof SkitchDomStamp) {
            SkitchDomStamp stamp = (SkitchDomStamp) node;
            json.put("frame", rect(stamp.getFrame()));
            json.put("stampName", stamp.getStampName());
            if (stamp.getTailAngleInDegrees() != null) {
                // Written as an int, the form the parser reads with getInt; the key is left out
                // when no angle is set.
                json.put("tailAngle", stamp.getTailAngleInDegrees().intValue());
            }
            json.put("text", stamp.getText());
        }
        // A null or empty child list writes no "children" key, and the parser treats both alike.
        if (node.getChildren() != null && !node.getChildren().isEmpty()) {
            JSONArray children = new JSONArray();
            for (SkitchDomNode child : node.getChildren()) {
                children.put(node(child));
            }
            json.put("children", children);
        }
        return json;
    }

    private static void putColor(JSONObject json, String key, SkitchDomColor color) throws JSONException {
        if (color != null) {
            // The packed int from argb() is stored as a plain number and read back with optInt.
            json.put(key, color.argb());
        }
    }

    private static Object point(SkitchDomPoint point) throws JSONException {
        if (point == null) {
            // JSONObject.NULL keeps the key with an explicit null, where a Java null would remove
            // it; the parser's optJSONObject reads either as null.
            return JSONObject.NULL;
        }
        JSONObject json = new JSONObject();
        json.put("x", (double) point.getX());
        json.put("y", (double) point.getY());
        return json;
    }

    private static Object rect(SkitchDomRect rect) throws JSONException {
        if (rect == null) {
            return JSONObject.NULL;
        }
        // Same null handling as point; all four values are widened to double.
        JSONObject json = new JSONObject();
        json.put("x", (double) rect.getX());
        json.put("y", (double) rect.getY());
        json.put("width", (double) rect.getWidth());
        json.put("height", (double) rect.getHeight());
        return json;
    }
}

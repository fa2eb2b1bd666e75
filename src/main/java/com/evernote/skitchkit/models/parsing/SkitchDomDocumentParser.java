/*
 * Builds the document model from JSON text: the reader is drained into one string, parsed with
 * org.json, and turned into a single document or a set of pages. For each document the frame,
 * scale values, background nodes and top-level nodes are read, and every node object goes through
 * a recursive reader that picks a model class by its "type" value, fills that type's fields, then
 * sets its guid and reads its children. Small helpers read vector fields, colours, points and
 * rectangles, turning absent values into null or zero. JSON errors surface as IOException.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomBitmapImpl;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomDocumentImpl;
import com.evernote.skitchkit.models.SkitchDomEllipseImpl;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomLineImpl;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomPixelateBitmap;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygonImpl;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomRectangleImpl;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.models.SkitchMultiPageDomDocumentImpl;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the JSON written by {@link com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer}.
 * Unknown node types are read as plain layers with their children.
 */
public class SkitchDomDocumentParser {

    public SkitchDomDocument parse(Reader in) throws IOException {
        try {
            // The whole input is buffered first because JSONObject is built from a string.
            return document(new JSONObject(readAll(in)));
        } catch (JSONException e) {
            // Wrapping keeps IOException as the only checked exception; runtime exceptions from
            // the readers below pass through unchanged.
            throw new IOException(e);
        }
    }

    /** Reads a multi-page document; a single document is read as one page. */
    public SkitchMultipageDomDocument parserMutlipageDocument(Reader in) throws IOException {
        try {
            JSONObject json = new JSONObject(readAll(in));
            SkitchMultiPageDomDocumentImpl result = new SkitchMultiPageDomDocumentImpl();
            // No "pages" array means a single-page document, read from this same object as the
            // only page.
            JSONArray pages = json.optJSONArray("pages");
            if (pages == null) {
                result.addPage(document(json));
                return result;
            }
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                // A JSON null or non-object entry becomes a null page, matching the serializer
                // writing JSONObject.NULL for pages without a drawing.
                result.addPage(page == null ? null : document(page));
            }
            return result;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads 4096-character chunks until end of stream; the reader is not closed here.
     */
    private static String readAll(Reader in) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    private SkitchDomDocument document(JSONObject json) throws JSONException {
        SkitchDomRect frame = rect(json.optJSONObject("frame"));
        // Without a frame the default constructor is used; with one, its width and height size the
        // document, and the full rect, x and y included, is set afterwards.
        SkitchDomDocumentImpl doc = frame == null ? new SkitchDomDocumentImpl()
                : new SkitchDomDocumentImpl(frame.getWidth(), frame.getHeight());
        if (frame != null) {
            doc.setFrame(frame);
        }
        // A missing key and an explicit JSON null both leave the guid unset.
        if (json.has("guid") && !json.isNull("guid")) {
            doc.setGuid(json.getString("guid"));
        }
        // Only set when present, so the document otherwise keeps its own default; the serializer
        // writes this key only for a non-null value.
        if (json.has("contentScaleFactor")) {
            doc.setContentScaleFactor((float) json.getDouble("contentScaleFactor"));
        }
        // A missing deviceScale reads as 1.
        doc.setDeviceScale((float) json.optDouble("deviceScale", 1d));
        JSONArray background = json.optJSONArray("background");
        if (background != null) {
            for (int i = 0; i < background.length(); i++) {
                // Background nodes go straight into the background layer's child list rather than
                // through add, keeping them apart from the top-level nodes; a non-object entry
                // makes getJSONObject throw JSONException.
                doc.getBackgroundLayer().getChildren().add(node(background.getJSONObject(i)));
            }
        }
        JSONArray children = json.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                // Top-level nodes are added in array order, the order the serializer wrote them.
                doc.add(node(children.getJSONObject(i)));
            }
        }
        return doc;
    }

    private SkitchDomNode node(JSONObject json) throws JSONException {
        // A missing type falls back to the layer type name; any type that no case matches becomes
        // a plain SkitchDomNodeImpl carrying only its guid and children.
        String type = json.optString("type", SkitchDomNodeImpl.TYPE_LAYER);
        SkitchDomNodeImpl node;
        switch (type) {
            case SkitchDomArrowImpl.TYPE: {
                SkitchDomArrowImpl arrow = new SkitchDomArrowImpl();
                vector(arrow, json);
                arrow.setStartPoint(point(json.optJSONObject("startPoint")));
                arrow.setEndPoint(point(json.optJSONObject("endPoint")));
                // As with the other optDouble reads here, a missing number gives 0.
                arrow.setToolArrowSize((float) json.optDouble("toolArrowSize", 0d));
                node = arrow;
                break;
            }
            case SkitchDomLineImpl.TYPE: {
                SkitchDomLineImpl line = new SkitchDomLineImpl();
                vector(line, json);
                line.setStartPoint(point(json.optJSONObject("startPoint")));
                line.setEndPoint(point(json.optJSONObject("endPoint")));
                node = line;
                break;
            }
            case SkitchDomPolygonImpl.TYPE:
            case SkitchDomRectangleImpl.TYPE: {
                // Rectangle and polygon share one branch because the rectangle is created as a
                // polygon subclass; only the rectangle also reads a corner radius.
                SkitchDomPolygonImpl polygon = SkitchDomRectangleImpl.TYPE.equals(type)
                        ? new SkitchDomRectangleImpl() : new SkitchDomPolygonImpl();
                vector(polygon, json);
                JSONArray vertices = json.optJSONArray("vertices");
                if (vertices != null) {
                    // A null or non-object vertex becomes a null point in the same position, so
                    // the array keeps its length.
                    SkitchDomPoint[] points = new SkitchDomPoint[vertices.length()];
                    for (int i = 0; i < points.length; i++) {
                        points[i] = point(vertices.optJSONObject(i));
                    }
                    polygon.setVertices(points);
                }
                if (polygon instanceof SkitchDomRectangleImpl) {
                    ((SkitchDomRectangleImpl) polygon).setCornerRadius((float) json.optDouble("cornerRadius", 0d));
                }
                node = polygon;
                break;
            }
            case SkitchDomEllipseImpl.TYPE: {
                SkitchDomEllipseImpl ellipse = new SkitchDomEllipseImpl();
                vector(ellipse, json);
                ellipse.setCenter(point(json.optJSONObject("center")));
                ellipse.setXRadius((float) json.optDouble("xRadius", 0d));
                ellipse.setYRadius((float) json.optDouble("yRadius", 0d));
                ellipse.setTheta((float) json.optDouble("theta", 0d));
                node = ellipse;
                break;
            }
            case SkitchDomVectorImpl.TYPE: {
                SkitchDomVectorImpl vector = new SkitchDomVectorImpl();
                vector(vector, json);
                node = vector;
                break;
            }
            case SkitchDomBitmapImpl.TYPE:
            case SkitchDomPixelateBitmap.TYPE: {
                // Pixelate bitmaps are created as a bitmap subtype, so both read the same uri,
                // frame and crop rect.
                SkitchDomBitmapImpl bitmap = SkitchDomPixelateBitmap.TYPE.equals(type)
                        ? new SkitchDomPixelateBitmap() : new SkitchDomBitmapImpl();
                // isNull is true for a missing key as well as a JSON null, so both give a null
                // uri; other values go through optString.
                bitmap.setUri(json.isNull("uri") ? null : json.optString("uri", null));
                bitmap.setFrame(rect(json.optJSONObject("frame")));
                bitmap.setCropRect(rect(json.optJSONObject("cropRect")));
                node = bitmap;
                break;
            }
            case SkitchDomTextImpl.TYPE: {
                SkitchDomTextImpl text = new SkitchDomTextImpl();
                text.setText(json.isNull("text") ? null : json.optString("text", null));
                text.setOrigin(point(json.optJSONObject("origin")));
                JSONObject font = json.optJSONObject("font");
                if (font != null) {
                    // A font object without a size gets size 0, and a missing or null family stays
                    // null.
                    text.setFont(new SkitchDomFont(font.isNull("family") ? null : font.optString("family", null),
                            (float) font.optDouble("size", 0d)));
                }
                text.setFillColor(color(json, "fillColor"));
                text.setStrokeColor(color(json, "strokeColor"));
                if (json.has("textStyle")) {
                    // The stored name must equal a TextStyle constant; otherwise valueOf throws
                    // IllegalArgumentException, which is not a JSONException and so is not wrapped
                    // in IOException.
                    text.setTextStyle(SkitchDomText.TextStyle.valueOf(json.getString("textStyle")));
                }
                node = text;
                break;
            }
            case SkitchDomStampImpl.TYPE: {
                SkitchDomStampImpl stamp = new SkitchDomStampImpl();
                stamp.setFrame(rect(json.optJSONObject("frame")));
                stamp.setStampName(json.isNull("stampName") ? null : json.optString("stampName", null));
                if (json.has("tailAngle")) {
                    // Read as an int only when present, the form the serializer writes when an
                    // angle is set.
                    stamp.setTailAngleInDegrees(json.getInt("tailAngle"));
                }
                stamp.setText(json.isNull("text") ? null : json.optString("text", null));
                node = stamp;
                break;
            }
            default:
                node = new SkitchDomNodeImpl();
                break;
        }
        // Applied after the type-specific fields, for every node kind including unrecognised ones.
        if (json.has("guid") && !json.isNull("guid")) {
            node.setGuid(json.getString("guid"));
        }
        JSONArray children = json.optJSONArray("children");
        // Children are read recursively in array order and are skipped for a node whose child list
        // is null.
        if (children != null && node.getChildren() != null) {
            for (int i = 0; i < children.length(); i++) {
                node.getChildren().add(node(children.getJSONObject(i)));
            }
        }
        return node;
    }

    private static void vector(SkitchDomVectorImpl vector, JSONObject json) {
        // Shared by every vector-based type; a missing path reads as null and a missing line width
        // as 0.
        vector.setPath(json.isNull("path") ? null : json.optString("path", null));
        vector.setLineWidth((float) json.optDouble("lineWidth", 0d));
        vector.setStrokeColor(color(json, "strokeColor"));
        vector.setFillColor(color(json, "fillColor"));
    }

    private static SkitchDomColor color(JSONObject json, String key) {
        // A colour is present only when the key exists and is not null; the int is the packed ARGB
        // value the serializer wrote with argb().
        return json.has(key) && !json.isNull(key) ? new SkitchDomColor(json.optInt(key)) : null;
    }

    private static SkitchDomPoint point(JSONObject json) {
        // No object gives a null point, while missing coordinates inside an object read as 0.
        return json == null ? null : new SkitchDomPoint((float) json.optDouble("x", 0d), (float) json.optDouble("y", 0d));
    }

    private static SkitchDomRect rect(JSONObject json) {
        // Same rule as point: no object gives null, absent fields give 0.
        return json == null ? null : new SkitchDomRect((float) json.optDouble("x", 0d), (float) json.optDouble("y", 0d),
                (float) json.optDouble("width", 0d), (float) json.optDouble("height", 0d));
    }
}

package app.tortavex;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes XML/HTML markup piece by piece onto a character stream ({@link #out}): the caller
 * appends "&lt;tag" itself, then attributes, then closes the start tag or the empty tag. Attribute
 * values and text are escaped. It is itself a Writer that passes everything on to {@link #out}.
 */
public class XmlWriter extends Writer {

    /** The stream everything is written to. */
    public final Writer out;

    /**
     * A start tag opened by {@link #startTag(String)} still lacks its closing bracket; whatever is
     * then written through this writer itself (its caller's closing '&gt;') closes it.
     */
    private boolean startTagOpen;

    public XmlWriter(Writer out) {
        this.out = out;
    }

    /** Appends text with &amp;, &lt;, &gt; and &quot; escaped. */
    public static void escapeText(Writer out, String text) throws IOException {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
    }

    /** Appends escaped text. */
    public static void writeText(Writer out, String text) throws IOException {
        escapeText(out, text);
    }

    /** Appends ` name="value"`, the value escaped when escape is true. A null name or value writes nothing. */
    public static void writeAttribute(Writer out, String name, String value, boolean escape) throws IOException {
        if (name == null || value == null) {
            return;
        }
        out.append(' ').append(name).append("=\"");
        if (escape) {
            escapeText(out, value);
        } else {
            out.append(value);
        }
        out.append('"');
    }

    /** Appends every attribute of the map, escaped. */
    public static void writeAllAttributes(Writer out, Map<String, String> attributes) throws IOException {
        if (attributes == null) {
            return;
        }
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            writeAttribute(out, entry.getKey(), entry.getValue(), true);
        }
    }

    /** Same as {@link #writeAllAttributes(Writer, Map)}. */
    public static void writeAttributes(Writer out, Map<String, String> attributes) throws IOException {
        writeAllAttributes(out, attributes);
    }

    /** Appends an escaped attribute to the open start tag. */
    public void writeAttribute(String name, String value) throws IOException {
        writeAttribute(this.out, name, value, true);
    }

    /** Same as {@link #writeAttribute(String, String)}. */
    public void addAttribute(String name, String value) throws IOException {
        writeAttribute(this.out, name, value, true);
    }

    /** Same as {@link #writeAttribute(String, String)}. */
    public void attribute(String name, String value) throws IOException {
        writeAttribute(this.out, name, value, true);
    }

    /** Appends a class attribute. */
    public void writeClass(String classes) throws IOException {
        writeAttribute(this.out, "class", classes, true);
    }

    /** Closes the start tag; content follows. */
    public void closeStartTag() throws IOException {
        this.out.append('>');
        this.startTagOpen = false;
    }

    /** Closes the start tag that the caller opened by appending "&lt;tag" and its attributes. */
    public void endStartTag() throws IOException {
        closeStartTag();
    }

    /** Appends the lines as escaped text, one br element between two lines. */
    public void writeLines(String[] lines) throws IOException {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                this.out.append("<br/>");
            }
            escapeText(this.out, lines[i]);
        }
    }

    /** Closes the start tag before text content. */
    public void closeStartTagBeforeText() throws IOException {
        closeStartTag();
    }

    /** Closes the open tag as an empty element. */
    public void closeEmptyTag() throws IOException {
        this.out.append("/>");
        this.startTagOpen = false;
    }

    /** Appends the end tag of an element. */
    public void endElement(String tagName) throws IOException {
        this.out.append("</").append(tagName).append('>');
    }

    /** Opens a start tag; attributes may follow. */
    public void startTag(String tagName) throws IOException {
        this.out.append('<').append(tagName);
        this.startTagOpen = true;
    }

    /** Ends the element: an open start tag becomes an empty element, else the end tag is written. */
    public void endTag(String tagName) throws IOException {
        if (this.startTagOpen) {
            closeEmptyTag();
        } else {
            endElement(tagName);
        }
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        this.startTagOpen = false;
        this.out.write(cbuf, off, len);
    }

    @Override
    public void flush() throws IOException {
        this.out.flush();
    }

    @Override
    public void close() throws IOException {
        this.out.close();
    }
}

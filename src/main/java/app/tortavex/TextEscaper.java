package app.tortavex;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Text escaped for markup (&amp;, &lt;, &gt; and &quot;), as {@link XmlWriter#escapeText} writes it.
 */
public final class TextEscaper {

    private TextEscaper() {
    }

    /** The escaped text, in a StringBuilder. */
    public static CharSequence escapeText(String text) {
        StringWriter out = new StringWriter(text == null ? 0 : text.length() + 16);
        try {
            XmlWriter.escapeText(out, text);
        } catch (IOException e) {
            // A StringWriter does not fail.
            throw new IllegalStateException(e);
        }
        return new StringBuilder(out.getBuffer());
    }
}

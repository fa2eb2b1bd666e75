package com.evernote.note.composer.richtext;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.tortavex.EnmlConverter;

/**
 * Decides whether note content (ENML) can be edited in the native rich-text editor: every element
 * must be one its views can show (text blocks and inline formatting, lists, check boxes, media,
 * rules, tables, links, encrypted text). On the first other element the label is set to its
 * tag name and index (counting elements from 0) and the answer is false.
 */
public final class RichTextParser {

    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "en-note", "div", "p", "br", "span", "font", "b", "strong", "i", "em", "u", "s", "strike",
            "sub", "sup", "a", "ul", "ol", "li", "en-todo", "en-media", "en-crypt", "hr", "blockquote",
            "h1", "h2", "h3", "h4", "h5", "h6", "table", "tbody", "thead", "tr", "td", "th", "col",
            "colgroup", "pre", "code", "tt", "small", "big", "abbr", "cite", "del", "ins", "q", "center"));

    private RichTextParser() {
    }

    public static boolean parse(Reader reader, EnmlConverter.IndexedLabel source) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            parser.setInput(reader);
            int index = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName().toLowerCase(Locale.US);
                if (!SUPPORTED.contains(tag)) {
                    if (source != null) {
                        source.index = index;
                        source.label = tag;
                    }
                    return false;
                }
                index++;
            }
            return true;
        } catch (XmlPullParserException e) {
            if (source != null) {
                source.index = -1;
                source.label = "parse error";
            }
            return false;
        }
    }

    /** Same check, for content a new note starts from. */
    public static boolean isSimpleRichText(Reader reader, EnmlConverter.IndexedLabel source) throws IOException {
        return parse(reader, source);
    }
}

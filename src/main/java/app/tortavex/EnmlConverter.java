/*
 * Rewrites and reads ENML note markup by streaming it through an XmlPullParser from the inherited
 * factory and writing the result to an XmlWriter or a StringBuilder. Most rewriting methods share
 * one loop: write the XML declaration and DOCTYPE, then copy start tags, text and end tags,
 * changing them at chosen points (a media hash swap, inserted content, to-do checked states,
 * filled-in text). The read-only methods walk the same events to build plain text, collect media
 * hashes or decide whether a note is simple. The static tag sets classify tag names for those
 * walks. writeFile reads a file twice: once for isSimpleContent, then again for insertContent.
 */
package app.tortavex;

import encoding.ConverterTypes;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnmlConverter extends XmlHelper {
    /**
     * textToHtml uses this with matches(), so a whole linkPattern match counts as an address only
     * if it is entirely an e-mail address. The local part allows the usual special characters, and
     * the domain must end in a label of two or more letters.
     */
    private static final Pattern emailPattern = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})");
    private static final Pattern linkPattern = Pattern.compile("(\\b[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})\\b|\\b((ht|f)tp(s?)\\:\\/\\/|~/|/)?([\\w-]+:\\w+@)?([a-zA-Z]{1}([\\w-]*\\.)+([\\w]{2,5}))(:[\\d]{1,5})?((/?[\\w.-]+/)+|/?)[\\w.-]*((\\?[\\w-]+=[\\w-]+)?((&|&amp;)[\\w-]+=[\\w]+)*)?\\b)", Pattern.CASE_INSENSITIVE);

    /**
     * Plain holder that pairs a position with a text; both fields start as null, so a caller must
     * check index before unboxing it.
     */
    public static class IndexedLabel {
        public Integer index = null;
        public String label = null;
    }

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing elements throws at runtime.
     */
    public static final List<String> inlineTags = Arrays.asList("em", "i", "u");
    /**
     * isSimpleContent reads only the keys, as the formatting tags that still count as simple
     * content: br, p, div, font, span, pre and en-note.
     */
    private final static Map<String, String> tagReplacements = new HashMap<>();
    static {
        tagReplacements.put("br", "\n");
        tagReplacements.put("p", "\n");
        tagReplacements.put("div", "\n");
        tagReplacements.put("font", "");
        tagReplacements.put("span", "");
        tagReplacements.put("pre", "");
        tagReplacements.put("en-note", "");
    }
    /**
     * Works as a set of tag names; every value is the empty string.
     */
    private final static Map<String, String> knownTags = new HashMap<>();
    static {
        knownTags.put("br", "");
        knownTags.put("p", "");
        knownTags.put("div", "");
        knownTags.put("font", "");
        knownTags.put("span", "");
        knownTags.put("b", "");
        knownTags.put("i", "");
        knownTags.put("u", "");
        knownTags.put("em", "");
        knownTags.put("strong", "");
        knownTags.put("a", "");
        knownTags.put("pre", "");
        knownTags.put("ul", "");
        knownTags.put("ol", "");
        knownTags.put("li", "");
        knownTags.put("strike", "");
        knownTags.put("sup", "");
        knownTags.put("sub", "");
        knownTags.put("en-todo", "");
        knownTags.put("en-note", "");
        knownTags.put("hr", "");
        knownTags.put("table", "");
        knownTags.put("tbody", "");
        knownTags.put("tr", "");
        knownTags.put("td", "");
        knownTags.put("th", "");
        knownTags.put("en-crypt", "");
        knownTags.put("h1", "");
        knownTags.put("h2", "");
        knownTags.put("h3", "");
        knownTags.put("h4", "");
        knownTags.put("h5", "");
        knownTags.put("h6", "");
        knownTags.put("blockquote", "");
        knownTags.put("colgroup", "");
        knownTags.put("col", "");
    }

    /**
     * Describes one attachment. Each time an en-media tag is written, the hash bytes become a hex
     * string through ConverterTypes.toHex, and the MIME type is used as given.
     */
    public static class MediaResource {
        public final byte[] hash;
        public final String mimeType;

        public MediaResource(byte[] hash, String mimeType) {
            // The array is stored by reference, so a caller that changes it later changes this
            // resource too.
            this.hash = hash;
            this.mimeType = mimeType;
        }
    }

    private final static HashMap<String, String> todoPlaceholders = new HashMap<>();

    static {
        todoPlaceholders.put("en-todo", "_en_todo_");
        todoPlaceholders.put("en-crypt", "_en_crypt_");
    }

    /**
     * extractText adds a space at the start and end of each of these tags, so text from adjacent
     * blocks does not run together.
     */
    public final static Set<String> blockTags = new HashSet<>();

    static {
        blockTags.add("br");
        blockTags.add("p");
        blockTags.add("br");
        blockTags.add("td");
        blockTags.add("th");
        blockTags.add("li");
        blockTags.add("div");
        blockTags.add("hr");
        blockTags.add("dd");
        blockTags.add("dt");
        blockTags.add("img");
        blockTags.add("en-todo");
        blockTags.add("en-crypt");
        blockTags.add("en-note");
        blockTags.add("en-media");
    }

    /**
     * In fillTextItems, when one of these closes after a multi-line insert, each remaining line
     * becomes a new sibling element with the same tag name.
     */
    private static Set<String> lineTags = new HashSet<>();

    static {
        lineTags.add("p");
        lineTags.add("div");
        lineTags.add("li");
        lineTags.add("dd");
        lineTags.add("p");
        lineTags.add("br");
    }

    /**
     * In fillTextItems, when a table cell closes after a multi-line insert, the remaining lines
     * are written as divs inside the cell before it closes.
     */
    private static Set<String> cellTags = new HashSet<>();

    static {
        cellTags.add("th");
        cellTags.add("td");
    }

    /**
     * truncateText sets a pending space whenever one of these tags opens or closes; the space is
     * written before the next text.
     */
    private final static Set<String> breakTags = new HashSet<>();

    static {
        String[] tags = {"br", "p", "th", "tr", "hr", "div", "table", "li", "dd"};
        for (String tag : tags) {
            breakTags.add(tag);
        }
    }

    /**
     * The constructor does nothing, but it declares IOException, so writeFile has to handle it
     * when it creates a second converter.
     */
    public EnmlConverter() throws IOException {
    }

    /**
     * Copies one note's tags and text into writer without an XML declaration, turning en-note into
     * div so that mergeNotes can nest several notes in one new en-note. Because it uses next(),
     * entity references arrive already expanded in the text and are escaped again on output.
     */
    private void parseNote(Reader in, XmlWriter writer) throws XmlPullParserException, IOException {
        XmlPullParser parser = factory.newParser();
        parser.setInput(in);
        // Maps &nbsp; to a plain space, so the copied text holds ordinary spaces where the input
        // had that entity.
        parser.defineEntityReplacementText("nbsp", " ");

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName().toLowerCase();
                    if (tag.equals("en-note")) {
                        tag = "div";
                        // Written by hand because the output name differs from the parsed one; the
                        // en-note attributes move to the div unchanged.
                        writer.out.append('<');
                        writer.out.append(tag);
                        XmlWriter.writeAttributes(writer, XmlHelper.getAttributes(parser));
                        writer.endStartTag();
                    } else {
                        copyTag(writer, parser);
                    }
                    break;
                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    XmlWriter.escapeText(writer.out, text);
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = parser.getName().toLowerCase();
                    // The closing en-note is renamed too, so the div opened above is the one that
                    // is closed.
                    if (endTag.equals("en-note")) {
                        endTag = "div";
                    }
                    writer.endTag(endTag);
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Builds the fragment that insertContent and writeFile add to a note: a non-empty comment goes
     * through textToHtml with linking and is wrapped in a div, and each attachment then gets a
     * self-closing en-media with its type and hex hash. For example, comment "hi\nyou" and no
     * attachments give "<div>hi<br/>you</div>". Null or empty input on both sides gives "".
     */
    private static String buildContent(String comment, List<MediaResource> attachments) {
        StringBuilder content = new StringBuilder("");
        if (comment != null && comment.length() > 0) {
            content.append("<div>");
            content.append(EnmlConverter.textToHtml(comment, true));
            content.append("</div>");
        }
        if (attachments != null && attachments.size() > 0) {
            for (MediaResource image : attachments) {
                content.append("<");
                content.append("en-media");
                content.append(" type=\"");
                content.append(image.mimeType);
                content.append("\" hash=\"");
                content.append(ConverterTypes.toHex(image.hash));
                content.append("\"/>");
            }
        }
        return content.toString();
    }

    /**
     * Works out the newline string that toPlainText holds back until the next non-blank text. Each
     * br adds one more newline, so breaks stack. A div adds a newline only when none is pending
     * and some text has already been written, so a note that opens with a div does not start with
     * a blank line. A p adds one only when none is pending. Example: two br tags give "\n\n", and
     * a following p leaves it as "\n\n".
     */
    private String handleTagNewline(String tagName, StringBuilder parsedText, String newlineStr) {
        tagName = tagName.toLowerCase();
        if ("br".equals(tagName)) {
            newlineStr += "\n";
        } else if ("div".equals(tagName) && newlineStr.length() == 0) {
            if (parsedText.length() > 0) {
                newlineStr = "\n";
            }
        } else if ("p".equals(tagName)) {
            if (newlineStr.length() < 1) {
                newlineStr += "\n";
            }
        }
        return newlineStr;
    }

    /**
     * Copies an en-media start tag but takes the hash and type values from resource. All other
     * attributes keep their parsed values, and names are matched case-sensitively.
     */
    private void copyMediaTag(XmlWriter writer, XmlPullParser parser, MediaResource resource) throws IOException, XmlPullParserException {
        writer.startTag(parser.getName());

        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            final String name = parser.getAttributeName(i);
            if (name.equals("hash")) {
                String hash = ConverterTypes.toHex(resource.hash);
                XmlWriter.writeAttribute(writer.out, name, hash, true);
            } else if (name.equals("type")) {
                String mimeType = resource.mimeType;
                XmlWriter.writeAttribute(writer.out, name, mimeType, true);
            } else {
                String value = parser.getAttributeValue(i);
                XmlWriter.writeAttribute(writer.out, name, value, true);
            }
        }
        // The tag is closed with a plain '>', not "/>", so the matching end tag comes from the
        // END_TAG event that replaceMedia handles next.
        writer.append('>');
    }

    /**
     * Splits on newlines, escapes each line and joins the lines with <br/>; null gives "".
     * String.split drops trailing empty strings, so "a\n\n" gives "a" while "a\n\nb" gives
     * "a<br/><br/>b". When linkify is set, the escaped result is scanned again and the link
     * matches are wrapped in anchors.
     */
    public static String textToHtml(String text, boolean linkify) {
        if (text == null) {
            return "";
        }
        String[] splits = text.split("[\\n]");
        String result = "";
        if (splits != null) {
            boolean first = true;
            StringBuffer buffer = new StringBuffer();
            for (String s : splits) {
                if (!first) {
                    buffer.append("<br/>");
                } else {
                    first = false;
                }
                // Each line is escaped before linking, so the link pattern also accepts &amp;
                // inside query strings.
                buffer.append(TextEscaper.escapeText(s));
            }

            if (linkify) { // identify email addresses and URLs and turn them into HTML links
                // The matcher reads the old buffer while its output goes into a new one, so the
                // old text stays intact during the scan.
                Matcher matcher = linkPattern.matcher(buffer);
                buffer = new StringBuffer();
                while (matcher.find()) {
                    String email = matcher.group();
                    if (EnmlConverter.emailPattern.matcher(email).matches()) {
                        email = "<a href=\"mailto:" + email + "\">" + email + "</a>";
                    } else {
                        try {
                            URL url = new URL(email);
                            email = "<a href=\"" + email + "\">" + email + "</a>";
                        } catch (Exception e) {
                        }
                    }

                    // The replacement is quoted, so any $ or backslash in it is kept as literal
                    // text by appendReplacement.
                    matcher.appendReplacement(buffer, Matcher.quoteReplacement(email));
                }
                // Copies the text after the last match, or the whole buffer when nothing matched.
                matcher.appendTail(buffer);
            }
            result = buffer.toString();
        }
        return result;
    }

    /**
     * Writes a self-closing en-media for resource. The writer is cast to XmlWriter, so any other
     * Writer fails with ClassCastException.
     */
    private void writeMediaTag(Writer writer, MediaResource resource) throws IOException {
        StringBuilder r = new StringBuilder("<");
        r.append("en-media");
        r.append(" type=\"");
        r.append(resource.mimeType);
        r.append("\" hash=\"");
        r.append(ConverterTypes.toHex(resource.hash));
        r.append("\"/>");

        ((XmlWriter) writer).out.append(r);
    }

    /**
     * Writes the start tag and its attributes through the XmlWriter, then closes the tag with '>'
     * and leaves the end tag to the caller's END_TAG handling.
     */
    private void copyTag(XmlWriter writer, XmlPullParser parser) throws IOException, XmlPullParserException {
        String name = parser.getName();
        writer.startTag(name);

        int attrCount = parser.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            writer.attribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        // empty br/hr tags are written self-closing and their end tag is skipped
        if ((name.equalsIgnoreCase("br") || name.equalsIgnoreCase("hr")) && parser.isEmptyElementTag()) {
            // For <br/> or <hr/>, nextTag moves onto the element's END_TAG, and the caller's loop
            // then steps past it, so no separate </br> or </hr> is written. Other empty elements
            // still produce an end tag.
            parser.nextTag();
            writer.append('/');
        }
        writer.append('>');
    }

    /**
     * Copies a note and swaps the type and hash of each en-media whose hash attribute equals hash
     * exactly, which is case-sensitive, then returns how many were swapped. With a null hash
     * nothing matches, and replaceWith is written as a new en-media just before the note closes.
     * Because it reads with nextToken, entity references come as their own events and are written
     * back by name. Token types without a case below are not written.
     */
    public final int replaceMedia(Reader in, Writer out, String hash, MediaResource replaceWith) throws IOException {
        XmlWriter writer = new XmlWriter(out);
        int mCount = 0;
        // getTextCharacters fills this pair with the start offset and length of the text in the
        // array it returns.
        int[] holderForStartAndLength = new int[2];

        // The declaration and DOCTYPE are written here; any DOCTYPE in the input comes as a token
        // with no case below, so the output has only this one.
        writer.out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        try {
            XmlPullParser parser = factory.newParser();
            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", " ");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("en-media".equals(parser.getName().toLowerCase())) {
                            String selectHash = parser.getAttributeValue(null, "hash");
                            if (selectHash != null && selectHash.equals(hash)) {
                                copyMediaTag(writer, parser, replaceWith);
                                mCount++;
                            } else {
                                copyTag(writer, parser);
                            }
                        } else {
                            copyTag(writer, parser);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // The returned array belongs to the parser and may change on the next
                        // call, so the text is copied into a String at once.
                        char[] textCharacters = parser.getTextCharacters(holderForStartAndLength);
                        String text = new String(textCharacters, holderForStartAndLength[0], holderForStartAndLength[1]);
                        XmlWriter.escapeText(writer.out, text);
                        break;
                    // Entities are written back by name, so a reference like &amp; stays escaped
                    // in the output.
                    case XmlPullParser.ENTITY_REF:
                        writer.append('&');
                        writer.append(parser.getName());
                        writer.append(';');
                        break;
                    case XmlPullParser.END_TAG:
                        // A null hash means append mode: the new media goes inside the note,
                        // before its end tag.
                        if ("en-note".equals(parser.getName().toLowerCase()) && hash == null) {
                            writeMediaTag(writer, replaceWith);
                        }
                        writer.endTag(parser.getName());
                        break;
                }
                eventType = parser.nextToken();
            }
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
        return mCount;
    }

    /**
     * With no file, or a file that does not exist, writes a new note: declaration, DOCTYPE, a
     * styled en-note, then buildContent, with newMediaHash as its comment text and existingImages
     * as its media. For an existing file, it first checks whether the content is simple, then
     * copies the file through insertContent with the new content placed according to that result.
     */
    public final void writeFile(File file, Writer out, String newMediaHash, List<MediaResource> existingImages) throws IOException {
        if (file == null || !file.exists()) {
            out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                    "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            String newPart = buildContent(newMediaHash, existingImages);
            out.append(newPart);
            out.append("</en-note>");
        } else {
            BufferedReader in = null;
            try {
                // skim over the file to check if it is simple
                in = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 1024);
                final EnmlConverter fileConverter = new EnmlConverter();
                final boolean isSimpleContent = fileConverter.isSimpleContent(in);
                // A reader cannot be rewound, so it is closed and the file is opened again for the
                // copying pass.
                in.close();

                in = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 1024);
                insertContent(in, out, newMediaHash, isSimpleContent, existingImages);
                // Errors on close are ignored; the finally block closes the same reader again,
                // which has no further effect on an already closed stream.
                try {
                    in.close();
                } catch (Exception e) {
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Copies a note and adds the buildContent fragment to it. In simple mode the fragment goes
     * before the first en-media, or before the closing en-note if there is none. Otherwise it goes
     * before the closing en-note. It uses next(), so entity references arrive expanded in the text
     * and are escaped again on output.
     */
    public final void insertContent(Reader in, Writer out, String newMediaHash, boolean simpleContent, List<MediaResource> existingImages) throws IOException {
        final boolean modeMedia = simpleContent;
        final String tag = modeMedia ? "en-media" : "en-note";
        XmlWriter writer = new XmlWriter(out);
        boolean replaced = false;

        writer.out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        try {
            XmlPullParser parser = factory.newParser();
            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", " ");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String tagName = parser.getName().toLowerCase();
                        // In simple mode the new content is placed once, before the first
                        // en-media.
                        // Otherwise it is placed once, just before the note closes.
                        if (modeMedia && tag.equals(tagName) && !replaced) {
                            final String newPart = buildContent(newMediaHash, existingImages);
                            writer.append(newPart);
                            replaced = true;
                        }
                        copyTag(writer, parser);
                        break;
                    case XmlPullParser.TEXT:
                        final String text = parser.getText();
                        XmlWriter.escapeText(writer.out, text);
                        break;
                    case XmlPullParser.END_TAG:
                        final String endTagName = parser.getName().toLowerCase();
                        if (!modeMedia && tag.equals(endTagName)) {
                            final String newPart = buildContent(newMediaHash, existingImages);
                            writer.append(newPart);
                            replaced = true;
                        }
                        // Fallback for simple mode when no en-media was found: the fragment still
                        // goes in, once, before the note closes.
                        if ("en-note".equalsIgnoreCase(endTagName) && !replaced) {
                            final String newPart = buildContent(newMediaHash, existingImages);
                            writer.append(newPart);
                            replaced = true;
                        }
                        writer.endTag(parser.getName());
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
    }

    /**
     * Copies a note token by token like replaceMedia and writes mediaTag as a new en-media before
     * each closing en-note. Entity references keep their names, and text is copied from the
     * parser's character buffer.
     */
    public final void writeWithMedia(Reader in, Writer out, MediaResource mediaTag) throws IOException {
        final XmlWriter writer = new XmlWriter(out);
        int[] holderForStartAndLength = new int[2];

        writer.out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        try {
            XmlPullParser parser = factory.newParser();
            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", " ");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        final String tagName = parser.getName().toLowerCase();
                        copyTag(writer, parser);
                        break;
                    case XmlPullParser.TEXT:
                        char[] textCharacters = parser.getTextCharacters(holderForStartAndLength);
                        String text = new String(textCharacters, holderForStartAndLength[0], holderForStartAndLength[1]);
                        XmlWriter.escapeText(writer.out, text);
                        break;
                    case XmlPullParser.ENTITY_REF:
                        writer.append('&');
                        writer.append(parser.getName());
                        writer.append(';');
                        break;
                    case XmlPullParser.END_TAG:
                        if ("en-note".equals(parser.getName().toLowerCase())) {
                            writeMediaTag(writer, mediaTag);
                        }
                        writer.endTag(parser.getName());
                        break;
                }
                eventType = parser.nextToken();
            }
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
    }

    public void applyTodoChecks(Map<Integer, Boolean> todoStatus, Writer out, Reader in) throws IOException {
        XmlWriter writer = new XmlWriter(out);
        writer.out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        try {
            XmlPullParser parser = factory.newParser();
            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", " ");

            int[] holderForStartAndLength = new int[2];
            int todoEncounter = 0;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("en-todo".equals(parser.getName().toLowerCase())) {
                            writer.out.append('<');
                            writer.out.append("en-todo");
                            if (todoStatus.containsKey(todoEncounter)) {
                                String status = todoStatus.get(todoEncounter).toString().toLowerCase();
                                XmlWriter.writeAttribute(writer.out, "checked", status, true);
                            } else {
                                XmlWriter.writeAttributes(writer, XmlHelper.getAttributes(parser));
                            }
                            // The to-do start tag is closed here, and its end tag is written when
                            // the parser reaches it.
                            writer.endStartTag();
                            todoEncounter++;
                        } else {
                            copyTag(writer, parser);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        char[] textCharacters = parser.getTextCharacters(holderForStartAndLength);
                        String text = new String(textCharacters, holderForStartAndLength[0], holderForStartAndLength[1]);
                        XmlWriter.escapeText(writer.out, text);
                        break;
                    case XmlPullParser.ENTITY_REF:
                        writer.append('&');
                        writer.append(parser.getName());
                        writer.append(';');
                        break;
                    case XmlPullParser.END_TAG:
                        writer.endTag(parser.getName());
                        break;
                }
                eventType = parser.nextToken();
            }
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
    }

    public StringBuilder extractText(Reader in) throws IOException {
        StringBuilder b = new StringBuilder();
        try {
            XmlPullParser parser = factory.newParser();
            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", " ");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName().toLowerCase();
                        String text = EnmlConverter.todoPlaceholders.get(name);
                        if (text != null) {
                            b.append(' ');
                            b.append(text);
                            if ("en-todo".equals(name)) {
                                String checked = parser.getAttributeValue(null, "checked");
                                if (checked == null) {
                                    checked = "false";
                                }
                                b.append(checked);
                            }
                            final String v = parser.getAttributeValue(null, "alt");
                            if (v != null) {
                                b.append(' ');
                                b.append(v.trim());
                            }
                        }
                        if (blockTags.contains(name)) {
                            b.append(' ');
                        }
                        break;
                    case XmlPullParser.TEXT:
                        b.append(parser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        String n = parser.getName().toLowerCase();
                        if (blockTags.contains(n)) {
                            b.append(' ');
                        }
                        break;

                }
                // next() merges entity references into the surrounding TEXT events, so no
                // ENTITY_REF case is needed.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        } catch (Error e) {
            // errors are ignored; the text collected so far is returned
        }
        return b;
    }

    /**
     * return text representation of the given ENML. content of pre tags is kept as is
     * and en-crypt tags are skipped.
     */
    public CharSequence toPlainText(Reader in) throws IOException {
        // Builds the text in parsedText, and newlineStr holds the line breaks that are due but not
        // yet written. Those breaks are written only in front of the next non-blank text, so
        // trailing breaks never reach the result.
        try {
            XmlPullParser parser = factory.newParser();

            parser.setInput(in);
            // Here &nbsp; becomes U+00A0. Java's \s does not match that character, so these spaces
            // survive the whitespace replacement below.
            parser.defineEntityReplacementText("nbsp", "\u00A0");

            StringBuilder parsedText = new StringBuilder();
            boolean preCode = false;
            String newlineStr = "";
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName().toLowerCase();
                        // A single flag, not a depth counter, so a nested pre that closes ends pre
                        // mode for the outer one as well.
                        if ("pre".equals(tagName)) {
                            preCode = true;
                        } else if ("en-crypt".equalsIgnoreCase(tagName)) {
                            // this is a tag that is not needed for plain text
                            parser.nextText();
                        } else {
                            // Every other tag goes through handleTagNewline; only br, div and p
                            // change the pending newlines.
                            newlineStr = handleTagNewline(tagName, parsedText, newlineStr);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText();
                        if (preCode) {
                            parsedText.append(text);
                        } else {
                            // Blank text outside pre is dropped, and any pending newlines stay
                            // pending for the next real text.
                            if (text.length() > 0 && !parser.isWhitespace()) {
                                parsedText.append(newlineStr);
                                // replace each whitespace character with a plain space
                                text = text.replaceAll("\\s", " ");
                                parsedText.append(text);
                                newlineStr = "";
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String closingEndTagName = parser.getName().toLowerCase();
                        if ("pre".equals(closingEndTagName)) {
                            preCode = false;
                        } else if ("div".equals(closingEndTagName) && newlineStr.length() == 0
                                || "p".equals(closingEndTagName) && newlineStr.length() < 1) {
                            // Closing a div or p adds one pending newline when none is due. For
                            // example, "<div>a</div><div>b</div>" gives "a\nb", since the second
                            // div start finds a newline already pending.
                            newlineStr = "\n";
                        }
                        break;
                }
                eventType = parser.next();
            }
            return parsedText;
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
    }

    /**
     * check if an enml consists only of simple text and simple links with text of the link be like
     * the link or simple media.
     *
     * @return true if the content is simple
     */
    public boolean isSimpleContent(Reader in) {
        // Any exception, including an I/O failure, gives false. The text checks apply to every
        // text run, not only to the text inside links.
        try {
            XmlPullParser parser = factory.newParser();
            parser.setInput(in);

            int eventType = parser.getEventType();
            String linkHref = null;
            boolean hasSimpleMedia = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName().toLowerCase();
                        if (tagName.equals("en-media")) {
                            // After any en-media, any non-blank text later in the document makes
                            // the note not simple. Text before the first media is allowed.
                            hasSimpleMedia = true;
                        } else if (EnmlConverter.tagReplacements.containsKey(tagName)) {
                            // simple formatting tag, allowed
                        } else if (tagName.equals("a")) {
                            linkHref = parser.getAttributeValue(null, "href");
                        } else {
                            return false;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText().trim();
                        if (hasSimpleMedia && text.length() > 0) {
                            return false;
                        }

                        if (linkHref != null) {
                            linkHref = linkHref.toLowerCase();
                            text = text.toLowerCase();
                            if (!text.equals(linkHref) && !linkHref.equals("http://" + text) && !linkHref.equals("https://" + text) && !linkHref.equals("mailto:" + text)) {
                                return false;
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String closingEndTagName = parser.getName().toLowerCase();
                        if (closingEndTagName.equals("a")) {
                            // The href is cleared at </a>, so text after the link is no longer
                            // compared with it.
                            linkHref = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Collects the hash attribute of each en-media in document order, lowercased; duplicates are
     * kept, and tags without a hash are skipped.
     */
    public final List<String> extractHashes(Reader in) throws IOException {
        try {
            XmlPullParser parser = factory.newParser();
            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", " ");

            List<String> hashes = new ArrayList<>();

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "en-media".equals(parser.getName().toLowerCase())) {
                    String hash = parser.getAttributeValue(null, "hash");
                    if (hash != null) {
                        hashes.add(hash.toLowerCase());
                    }
                }
                eventType = parser.next();
            }
            return hashes;
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
    }

    /**
     * merge two snippets into one and join them with a text.
     * result is put into out
     */
    public void mergeNotes(Reader fileA, String joiner, Reader fileB, Writer out) throws IOException {
        // Writes one new note: the declaration, an en-note, the content of fileA as a div, a
        // separator div holding "<br/>" + escaped joiner + "<br/><br/>", the content of fileB as a
        // div, then the closing en-note. parseNote copies only tags and text, so the XML
        // declarations of the inputs are not repeated.
        XmlWriter writer = new XmlWriter(out);
        writer.out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
        try {
            writer.out.append('<');
            writer.out.append("en-note");
            writer.endStartTag();

            parseNote(fileA, writer);

            writer.out.append('<');
            writer.out.append("div");
            writer.endStartTag();
            writer.out.append("<br/>");
            XmlWriter.escapeText(writer.out, joiner);
            writer.out.append("<br/>");
            writer.out.append("<br/>");
            writer.endTag("div");

            parseNote(fileB, writer);

            writer.endTag("en-note");
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
    }

    /**
     * Counts TEXT events from 0 and replaces the text at insertIndex with fillText. fillText[0]
     * takes the old text's place, and any further lines follow in a form that depends on the
     * surrounding element. When fillText is null or empty, the text at that position is dropped.
     * insertIndex -1 writes all lines in a div right after the en-note start; -2 writes them just
     * before en-note closes. Since the count is never negative, those two modes replace no text.
     */
    public void fillTextItems(int insertIndex, String[] fillText, Writer out, Reader in) throws IOException {
        XmlWriter writer = new XmlWriter(out);
        writer.out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");

        try {
            XmlPullParser parser = factory.newParser();

            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", "\u00A0");

            int nodeIndex = 0;
            String name = "";
            boolean inserted = false;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName().toLowerCase();
                        copyTag(writer, parser);
                        if (insertIndex == -1 && "en-note".equalsIgnoreCase(name)) {
                            writer.out.append('<');
                            writer.out.append("div");
                            writer.endStartTag();
                            writer.writeLines(fillText);
                            writer.endTag("div");
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (nodeIndex != insertIndex || "en-crypt".equalsIgnoreCase(name)) {
                            String text = parser.getText();
                            XmlWriter.escapeText(writer.out, text);
                        } else if (fillText != null && fillText.length != 0) {
                            // the text at the insert position is replaced by the fill text
                            if ("en-todo".equalsIgnoreCase(name)) {
                                writer.append(fillText[0]);
                                for (int i = 1; i < fillText.length; i++) {
                                    writer.out.append('<');
                                    writer.out.append("div");
                                    writer.endStartTag();
                                    if (fillText[i] != null && fillText[i].length() > 0) {
                                        writer.out.append('<');
                                        writer.out.append("en-todo");
                                        writer.endStartTag();
                                        writer.endTag("en-todo");
                                    } else {
                                        writer.out.append("<br/>");
                                    }
                                    writer.append(fillText[i]);
                                    writer.endTag("div");
                                }
                            } else {
                                writer.append(fillText[0]);
                                // The remaining lines are held until the next end tag, where the
                                // element type decides how they are written.
                                inserted = fillText.length > 1;
                            }
                        }
                        // Text inside en-crypt does not advance the count, so encrypted text takes
                        // up no index.
                        if (!"en-crypt".equalsIgnoreCase(name)) {
                            nodeIndex++;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Unlike start tags, the name is not lowercased, so cellTags and lineTags
                        // match only lowercase tag names in the input.
                        name = parser.getName();
                        if (inserted) {
                            if (EnmlConverter.cellTags.contains(name)) {
                                for (int i = 1; i < fillText.length; i++) {
                                    writer.out.append('<');
                                    writer.out.append("div");
                                    writer.endStartTag();
                                    writer.append(fillText[i]);
                                    writer.endTag("div");
                                }
                                writer.endTag(name);
                                inserted = false;
                            } else if (EnmlConverter.lineTags.contains(name)) {
                                // The current element closes first, then each further line gets
                                // its own copy of it. For example, "<p>old</p>" with index 0 and
                                // ["a","b"] gives "<p>a</p><p>b</p>".
                                writer.endTag(name);
                                for (int i = 1; i < fillText.length; i++) {
                                    writer.startTag(name);
                                    writer.endStartTag();
                                    writer.append(fillText[i]);
                                    writer.endTag(name);
                                }
                                inserted = false;
                            } else {
                                // For other end tags, inserted stays set, so the next end tag is
                                // checked again until a cell or line tag closes.
                                writer.endTag(name);
                            }
                        } else {
                            if ("en-note".equalsIgnoreCase(name) && insertIndex == -2) {
                                writer.out.append('<');
                                writer.out.append("div");
                                writer.endStartTag();
                                writer.writeLines(fillText);
                                writer.endTag("div");
                            }
                            writer.endTag(name);
                        }
                        name = "";
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
    }

    /**
     * Returns the note's text with no tags: whitespace is collapsed, encrypted text is skipped,
     * and a space is added at break tags. It stops after about maxLetters counted characters and
     * appends "..." if cut. Example: maxLetters 10, "Hello<br/>World wide": "Hello" counts 5, the
     * br adds an uncounted space, "World wide" would reach 10, so diff is 5 and substring(0, 4)
     * keeps "Worl", giving "Hello Worl...". A maxLetters of 0 or less gives "".
     */
    public final String truncateText(Reader in, int maxLetters) throws IOException {
        try {
            XmlPullParser parser = factory.newParser();
            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", " ");
            StringWriter stringWriter = new StringWriter();
            Stack<String> openTags = new Stack<String>();
            XmlWriter writer = new XmlWriter(stringWriter);

            int characterCount = 0;
            boolean shortened = false;
            boolean inCrypt = false;
            boolean addEmptySpace = false;

            int eventType = parser.getEventType();
            // The loop stops as soon as the count reaches maxLetters, so later text is never read.
            while (eventType != XmlPullParser.END_DOCUMENT && (characterCount < maxLetters)) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String startName = parser.getName().toLowerCase();
                        if (startName.equals("en-crypt")) {
                            inCrypt = true;
                        }
                        if (EnmlConverter.breakTags.contains(startName)) {
                            addEmptySpace = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // skip text inside en-crypt
                        if (!inCrypt) {
                            String currentText = parser.getText();
                            if (addEmptySpace) {
                                writer.append(' ');
                                addEmptySpace = false;
                            }
                            // Runs of whitespace, including U+00A0, become a single space before
                            // counting.
                            String normText = currentText.replaceAll("[\\s\u00A0]+", " ");
                            if (characterCount + normText.length() >= maxLetters) {
                                shortened = true;
                                int diff = maxLetters - characterCount;
                                // Within the loop the count is below maxLetters, so diff is at
                                // least 1 and the substring end is never negative.
                                normText = normText.substring(0, diff - 1);
                                characterCount = characterCount + diff;
                            } else {
                                characterCount = characterCount + normText.length();
                            }
                            // The text goes straight to the underlying writer with no escaping,
                            // since entities are already expanded and the result is plain text.
                            writer.out.append(normText);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endName = parser.getName().toLowerCase();
                        if (endName.equals("en-crypt")) {
                            inCrypt = false;
                        }
                        if (EnmlConverter.breakTags.contains(endName)) {
                            addEmptySpace = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
            if (shortened) {
                writer.out.append("...");
            }
            // add closing tags
            for (String tag : openTags) {
                writer.endTag(tag);
            }
            // Closing a StringWriter has no effect, so toString still returns everything written.
            writer.out.close();
            return stringWriter.toString();
        } catch (XmlPullParserException e) {
            String s = "Parsing value:";
            String f = s + e.getMessage();
            throw new IOException(f);
        }
    }
}

/*
 * Validates and rewrites note content against ENML's element and attribute rules, and uses
 * NoteRepair for every per-element lookup. Validation streams the input through an XmlPullParser
 * and stops at the first violation without building a tree. Repair parses the whole input with
 * jsoup's lenient XML parser, moves the content of the first en-note (or of body, or of the whole
 * document) under a fresh en-note, then prunes it recursively with clean before writing it out.
 * repair(String) writes to a sibling file and renames it over the original, and NoteRepairer calls
 * isValid, then repair, then a strict isValid.
 */
package com.evernote.android.edam.note.repair;

import android.util.Xml;

import androidx.annotation.NonNull;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Entities;
import org.jsoup.parser.Parser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import logging.Logger2;

/**
 * Checks note content (ENML) against the ENML rules and repairs it: ENML is well-formed XML whose
 * root is en-note, with only the elements and attributes of {@link AllowedAttributes}, no event
 * handler attributes and no script urls.
 */
public final class EnmlRepairer {

    /**
     * Written ahead of every repaired document, and used by NoteHealer's plain-text rewrite, so
     * the output always starts with a UTF-8 XML declaration and the ENML doctype.
     */
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
    public static final String DOCTYPE = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

    /** Elements dropped together with their content; other unknown elements keep their content. */
    private static final Set<String> DROPPED_WITH_CONTENT = new HashSet<>(Arrays.asList(
            "script", "style", "head", "title", "meta", "link", "base", "iframe", "frame", "frameset", "object",
            "embed", "applet", "form", "input", "button", "select", "option", "textarea", "noscript", "param"));

    /** The XHTML entities ENML's DTD defines that notes use most; the parser needs them declared. */
    private static final String[][] ENTITIES = {
            {"nbsp", "\u00a0"}, {"copy", "\u00a9"}, {"reg", "\u00ae"}, {"trade", "\u2122"}, {"hellip", "\u2026"},
            {"mdash", "\u2014"}, {"ndash", "\u2013"}, {"lsquo", "\u2018"}, {"rsquo", "\u2019"}, {"ldquo", "\u201c"},
            {"rdquo", "\u201d"}, {"bull", "\u2022"}, {"middot", "\u00b7"}, {"laquo", "\u00ab"}, {"raquo", "\u00bb"},
            {"times", "\u00d7"}, {"divide", "\u00f7"}, {"deg", "\u00b0"}, {"euro", "\u20ac"}, {"yen", "\u00a5"},
            {"pound", "\u00a3"}, {"cent", "\u00a2"}, {"sect", "\u00a7"}, {"para", "\u00b6"}, {"shy", "\u00ad"},
            {"ensp", "\u2002"}, {"emsp", "\u2003"}, {"thinsp", "\u2009"}, {"zwnj", "\u200c"}, {"zwj", "\u200d"}};

    /** How {@link #repairStream} treats what ENML does not allow. */
    public static final class Options {
        /** Unknown elements are unwrapped (their content stays); false drops them with their content. */
        public boolean unwrapUnknownElements = true;
        /** Attributes ENML does not allow on an element are removed. */
        public boolean removeUnknownAttributes = true;
        /** on* handlers and javascript: urls are removed. */
        public boolean removeScripts = true;
    }

    private EnmlRepairer() {
    }

    /**
     * Returns a new Options on each call, so a caller can change its public fields without
     * affecting other callers; all three flags start true.
     */
    @NonNull
    public static Options defaultOptions() {
        return new Options();
    }

    /**
     * @param strict also reject attribute values that are script urls and empty en-media hashes
     *               (the check after a repair)
     * @return whether the file is valid ENML
     */
    public static boolean isValid(File file, boolean strict) {
        // A null, missing or non-regular file such as a directory counts as invalid and is never
        // opened.
        if (file == null || !file.isFile()) {
            return false;
        }
        try (Reader reader = new InputStreamReader(new BufferedInputStream(new FileInputStream(file), 8192), StandardCharsets.UTF_8)) {
            return isValid(reader, strict);
        } catch (IOException e) {
            // A read failure is logged as a warning and reported as invalid instead of being
            // thrown.
            Logger2.log(android.util.Log.WARN, null, e, "cannot read " + file);
            return false;
        }
    }

    /** Same as {@link #isValid(File, boolean)}. */
    public static boolean validate(File file, boolean strict) {
        return isValid(file, strict);
    }

    /**
     * Only start tags are examined, in document order, and the method returns false at the first
     * violation. Example: "<div><en-note/></div>" fails at once because the first tag is not
     * en-note, and "<en-note><div onclick='x'/></en-note>" fails at the div's attribute.
     */
    static boolean isValid(Reader reader, boolean strict) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, names come back exactly as written, and the attribute lookups
            // below use the null namespace.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Entities can only be defined on a parser that does not process the DOCTYPE itself
            // (Xml.newPullParser's does); ENML's external DTD is never read anyway.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            parser.setInput(reader);
            for (String[] entity : ENTITIES) {
                parser.defineEntityReplacementText(entity[0], entity[1]);
            }
            boolean rootSeen = false;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // The first start tag must be en-note, and any later en-note fails, so exactly one
                // en-note, as the root, is accepted.
                if (!rootSeen) {
                    if (!"en-note".equals(name)) {
                        return false;
                    }
                    rootSeen = true;
                } else if ("en-note".equals(name)) {
                    return false;
                }
                // NoteRepair.isAllowedTag lower-cases before it looks the name up, so this second
                // test is what rejects "DIV" even though "div" is allowed.
                if (!NoteRepair.isAllowedTag(name) || !name.equals(name.toLowerCase(Locale.US))) {
                    return false;
                }
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String attr = parser.getAttributeName(i);
                    // Script attributes fail here in both modes; strict adds only the en-media
                    // check below.
                    if (!NoteRepair.isAttributeAllowed(name, attr) || isScriptAttribute(attr, parser.getAttributeValue(i))) {
                        return false;
                    }
                }
                // NoteRepair.isBlank also treats a value made only of non-breaking spaces as
                // blank.
                if (strict && "en-media".equals(name)) {
                    String hash = parser.getAttributeValue(null, "hash");
                    String type = parser.getAttributeValue(null, "type");
                    if (NoteRepair.isBlank(hash) || NoteRepair.isBlank(type)) {
                        return false;
                    }
                }
            }
            // An input with no start tag at all, such as an empty file, ends here with rootSeen
            // false.
            return rootSeen;
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            return false;
        }
    }

    /** Repairs the ENML file at path in place. */
    public static void repair(String path) throws IOException {
        File source = new File(path);
        // Writing to a sibling file leaves the original untouched if parsing or writing throws.
        File repaired = new File(path + ".repair");
        try (InputStream in = new BufferedInputStream(new FileInputStream(source), 8192);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(repaired), 8192)) {
            repairStream(in, out, defaultOptions());
        }
        // Both streams are closed by this point, so the renamed file is complete; if the rename
        // fails, the temporary file is deleted and the original is kept.
        if (!repaired.renameTo(source)) {
            repaired.delete();
            throw new IOException("cannot replace " + path);
        }
    }

    /** Same as {@link #repairStream}. */
    public static void repair(InputStream in, OutputStream out, Options options) throws IOException {
        repairStream(in, out, options);
    }

    /**
     * Reads (possibly broken) note content and writes valid ENML: a document with the XML header,
     * the ENML doctype and one en-note element holding the content that ENML allows.
     */
    public static void repairStream(InputStream in, OutputStream out, Options options) throws IOException {
        Options opts = options != null ? options : defaultOptions();
        Document source = Jsoup.parse(in, "UTF-8", "", Parser.xmlParser());
        // Only the first en-note supplies the root's attributes and content: en-note elements
        // nested inside it are unwrapped by clean, and anything outside it is not copied.
        Element note = source.getElementsByTag("en-note").first();
        Element root = new Element("en-note");
        if (note != null) {
            for (Attribute attribute : note.attributes()) {
                String key = attribute.getKey();
                if ((opts.removeUnknownAttributes && !NoteRepair.isAttributeAllowed("en-note", key))
                        || (opts.removeScripts && isScriptAttribute(key, attribute.getValue()))) {
                    continue;
                }
                root.attr(key, attribute.getValue());
            }
            moveChildren(note, root);
        } else {
            // Without an en-note the children of body are used, or else those of the whole
            // document; moveChildren leaves out the declaration and doctype.
            Element body = source.getElementsByTag("body").first();
            moveChildren(body != null ? body : source, root);
        }
        clean(root, opts);

        Document.OutputSettings settings = new Document.OutputSettings()
                .syntax(Document.OutputSettings.Syntax.xml)
                .escapeMode(Entities.EscapeMode.xhtml)
                .charset(StandardCharsets.UTF_8)
                .prettyPrint(false);
        // Appending root to this shell makes the shell root's owner document, so root.outerHtml()
        // below uses these settings: XML syntax, XHTML escaping and no pretty-printing. The
        // shell's own html and body wrappers are never written.
        Document target = Document.createShell("");
        target.outputSettings(settings);
        target.body().appendChild(root);
        String text = XML_HEADER + DOCTYPE + root.outerHtml();
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * The loop runs over a copy because removing a child changes from.childNodes().
     */
    private static void moveChildren(org.jsoup.nodes.Node from, Element to) {
        List<org.jsoup.nodes.Node> children = new ArrayList<>(from.childNodes());
        for (org.jsoup.nodes.Node child : children) {
            if (child instanceof org.jsoup.nodes.XmlDeclaration || child instanceof org.jsoup.nodes.DocumentType) {
                continue;
            }
            child.remove();
            to.appendChild(child);
        }
    }

    /**
     * The loop runs over a snapshot because unwrap and remove change the child list. A nested
     * en-note, or an unknown element that may be unwrapped, is cleaned and then unwrapped. Any
     * other unknown element is removed with its content. An allowed element is lower-cased, loses
     * its disallowed attributes and is cleaned recursively.
     */
    private static void clean(Element element, Options options) {
        for (Element child : new ArrayList<>(element.children())) {
            String name = child.tagName().toLowerCase(Locale.US);
            if ("en-note".equals(name) || (!NoteRepair.isAllowedTag(name) && options.unwrapUnknownElements
                    && !DROPPED_WITH_CONTENT.contains(name))) {
                // Cleaning comes before unwrapping because the lifted children are not in the
                // snapshot, so this loop would never visit them. Example: for "<x-tag><b
                // onclick='y'>t</b></x-tag>" with x-tag unknown, b is cleaned first and "<b>t</b>"
                // takes x-tag's place.
                clean(child, options);
                child.unwrap();
                continue;
            }
            if (!NoteRepair.isAllowedTag(name)) {
                // This is reached for elements in DROPPED_WITH_CONTENT, and for every unknown
                // element when unwrapping is off.
                child.remove();
                continue;
            }
            if (!name.equals(child.tagName())) {
                child.tagName(name);
            }
            // Keys are collected first and removed after the loop, so the attribute set is not
            // changed while it is being iterated.
            List<String> removed = new ArrayList<>();
            for (Attribute attribute : child.attributes()) {
                String key = attribute.getKey();
                boolean unknown = options.removeUnknownAttributes && !NoteRepair.isAttributeAllowed(name, key);
                boolean script = options.removeScripts && isScriptAttribute(key, attribute.getValue());
                if (unknown || script) {
                    removed.add(key);
                }
            }
            for (String key : removed) {
                child.removeAttr(key);
            }
            clean(child, options);
        }
    }

    private static boolean isScriptAttribute(String name, String value) {
        if (name != null && name.toLowerCase(Locale.US).startsWith("on")) {
            return true;
        }
        return value != null && value.trim().toLowerCase(Locale.US).startsWith("javascript:");
    }
}

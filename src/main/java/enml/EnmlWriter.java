package enml;

import app.tortavex.EnmlRenderer;
import app.tortavex.EnmlToHtmlParser;

import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a note's ENML file as the HTML body of the note view: ordinary elements are copied,
 * en-todo, en-media and en-crypt are drawn by the given renderer. The media hashes prepared before
 * writing are handed to the renderer with every en-media element.
 */
public class EnmlWriter {

    private final List<String> mediaHashes = new ArrayList<>();

    /** Keeps the media hashes of enmlFile that are passed on to the renderer. */
    public void prepareHashes(File enmlFile, List<String> hashes) {
        mediaHashes.clear();
        if (hashes != null) {
            mediaHashes.addAll(hashes);
        }
    }

    /** Writes the HTML of enmlFile to out (the caller writes the page head and closing tags). */
    public void write(File enmlFile, EnmlRenderer renderer, Writer out) throws IOException {
        EnmlToHtmlParser parser = new EnmlToHtmlParser("", "");
        parser.hashes = mediaHashes;
        try (Reader in = new BufferedReader(new FileReader(enmlFile), 8 * 1024)) {
            parser.parseTo(renderer, out, in);
        } catch (XmlPullParserException e) {
            throw new IOException("could not parse " + enmlFile, e);
        }
    }
}

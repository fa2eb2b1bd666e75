package app.tortavex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Walks a note's markup (ENML) with a pull parser and writes it out through {@link #writer}:
 * subclasses turn the note's own elements (en-note, en-todo, en-media, en-crypt) into output;
 * other elements and text are copied as they are (text escaped).
 */
public abstract class EnmlParserBase extends XmlHelper {

	/** Hashes of the media the note shows, for the media renderer. */
	public List<String> hashes = new ArrayList<String>();

	protected XmlPullParser parser;
	protected XmlWriter writer;
	protected ElementRenderer renderer;

	protected EnmlParserBase() throws IOException {
		super();
	}

	/** Reads the markup from {@code in} and writes the result to {@code out}, rendering note elements with {@code renderer}. */
	public void parseTo(ElementRenderer renderer, Writer out, Reader in) throws XmlPullParserException, IOException {
		this.renderer = renderer;
		this.writer = new XmlWriter(out);
		this.parser = factory.newParser();
		this.parser.setInput(in);
		parseDocument();
		this.writer.flush();
	}

	/** Walks the whole document: start tags, end tags and text. */
	public void parseDocument() throws XmlPullParserException, IOException {
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_TAG:
					handleStartTag();
					break;
				case XmlPullParser.END_TAG:
					handleEndTag();
					break;
				case XmlPullParser.TEXT:
					handleText(parser.getText(), true);
					break;
				default:
					break;
			}
			event = parser.next();
		}
	}

	protected abstract void handleStartTag() throws XmlPullParserException, IOException;

	protected abstract void handleEndTag() throws IOException;

	/** Writes text, escaped unless {@code escape} is false. */
	protected void handleText(String text, boolean escape) throws IOException {
		if (escape) {
			XmlWriter.escapeText(writer.out, text);
		} else {
			writer.out.append(text);
		}
	}

	/** Copies an element that is not one of the note's own: its start tag with its attributes. */
	protected void handleUnknown() throws IOException {
		writer.startTag(parser.getName());
		XmlWriter.writeAllAttributes(writer.out, getAttributes(parser));
		writer.closeStartTag();
	}
}

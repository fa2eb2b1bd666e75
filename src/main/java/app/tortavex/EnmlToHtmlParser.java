/*
 * Converts a note to HTML by walking pull-parser events and writing through the inherited writer.
 * The note root becomes body; to-do, media and encrypted elements go to the EnmlRenderer, and
 * other end tags are closed through the writer. When editableWriter is set, the body is framed by
 * start and end buttons, and each text run becomes a numbered editable span instead of going
 * through handleText.
 */
package app.tortavex;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EnmlToHtmlParser extends EnmlParserBase {
	private String startText;
	private String endText;
	public EditableSpanWriter editableWriter;
	
	/**
	 * Both labels get a trailing run of no-break spaces.
	 */
	public EnmlToHtmlParser(String start, String end) throws IOException {
		super();		
		startText = start + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
		endText = end + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
	}
	
	@Override
	protected void handleStartTag() throws XmlPullParserException, IOException {
		String tagName = parser.getName().toLowerCase();
		if (tagName.equals("en-note")) {
			if (editableWriter != null) {
				XmlWriter xw = writer;
				String tagName1 = "div";
				xw.out.append('<');
				xw.out.append(tagName1);
				XmlWriter.writeAttribute(xw.out, "id", "edit--1", true);
				XmlWriter.writeAttribute(xw.out, "class", "editableButton", true);
				XmlWriter.writeAttribute(xw.out, "style", "padding: 0.3em; background-color:Gainsboro; color:white; font-size:0.9em", true);
				XmlWriter.writeAttribute(xw.out, "onClick", "edit(this)", true);
				xw.closeStartTagBeforeText();
				xw.out.write(startText);
				xw.out.append("</div>");
			}
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			// Attributes named with "on" in any case are not copied from the root onto body.
			for (Map.Entry<String, String> e : XmlHelper.getAttributes(parser).entrySet()) {
				if (e.getKey() != null && !e.getKey().toLowerCase(Locale.ROOT).startsWith("on"))
					attrs.put(e.getKey(), e.getValue());
			}
			// The renderer must be an EnmlRenderer; a null one fails here before body is written.
			Objects.requireNonNull((EnmlRenderer) renderer);
			writer.out.append("<body onload=\"init()\" ");
			XmlWriter.writeAllAttributes(writer, attrs);
			writer.append('>');
		}
		else if (tagName.equals("en-todo")) {
			renderer.renderTodo(writer, XmlHelper.getAttributes(parser));
			// nextTag moves onto the element's end tag so the loop's next call steps past it; it
			// throws if non-whitespace content comes first.
			parser.nextTag();
		}
		else if (tagName.equals("en-media")) {			
			((EnmlRenderer) renderer).renderMedia(writer, XmlHelper.getAttributes(parser), hashes);		
			parser.nextTag();
		}
		else if (tagName.equals("en-crypt")) {
			String hint = parser.getAttributeValue(null, "hint");
			String cipher = parser.getAttributeValue(null, "cipher");
			((EnmlRenderer) renderer).writeEncrypted(writer, parser.nextText(), hint, cipher);			
		}
		else { 
			handleUnknown();
		}
	}

	@Override
	public void parseDocument() throws XmlPullParserException, IOException {
		int event = parser.getEventType();
		// XML predefines no nbsp entity, so this maps &nbsp; to a no-break space before any text
		// is read.
		parser.defineEntityReplacementText("nbsp", "\u00A0");
		int offsets[] = new int[2];
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				handleStartTag();
				break;
			case XmlPullParser.END_TAG:
				handleEndTag();
				break;
			case XmlPullParser.TEXT:
				char[] text = parser.getTextCharacters(offsets);
				// The returned buffer holds this text at offsets[0] for offsets[1] characters.
				String s = new String(text, offsets[0], offsets[1]);
				if (editableWriter == null) {
					handleText(s, true);
				}
				else 
					editableWriter.writeEditable(((StringBuilder) TextEscaper.escapeText(s)).toString(), writer);
			}		
			event = parser.next();
		}
	}

	@Override
	protected void handleEndTag() throws IOException {
		String tagName = parser.getName().toLowerCase();
		if (tagName.equals("en-note")) {
			if (editableWriter != null) {
				XmlWriter xw = writer;
				String tagName1 = "div";
				xw.out.append('<');
				xw.out.append(tagName1);
				XmlWriter.writeAttribute(xw.out, "id", "edit--2", true);
				XmlWriter.writeAttribute(xw.out, "class", "editableButton", true);
				XmlWriter.writeAttribute(xw.out, "style", "padding: 0.3em; background-color:Gainsboro; color:white; font-size:0.9em", true);
				XmlWriter.writeAttribute(xw.out, "onClick", "edit(this)", true);
				xw.closeStartTagBeforeText();
				xw.out.write(endText);
				xw.out.append("</div>");
			}
			Objects.requireNonNull((EnmlRenderer) renderer);
			writer.out.append("</body>");
		}
		else if (tagName.equals("en-todo")) {
			// nothing
		}
		else if (tagName.equals("en-media")) {
			// nothing
		}
		else if (tagName.equals("en-crypt")) {
			// nothing
		}
		else {
			// Ordinary elements close here; to-do, media and crypt end tags are normally consumed
			// by the start handler already.
			writer.endElement(tagName);
		}
	}
}

/*
 * Wraps already escaped text in a clickable span whose id is "edit-" plus a per-instance counter,
 * so successive calls give edit-0, edit-1 and onward; the text is written exactly as passed.
 */
package app.tortavex;

import java.io.IOException;

public class EditableSpanWriter {
	private int editCount = 0;

	public EditableSpanWriter() {
		super();
	}

	public void writeEditable(String escapedText, XmlWriter writer) throws IOException {
		XmlWriter xw = writer;
		String tagName = "span";
		xw.out.append('<');
		xw.out.append(tagName);
		String editId = "edit-"+editCount;
		XmlWriter.writeAttribute(xw.out, "id", editId, true);
		XmlWriter.writeAttribute(xw.out, "class", "editable", true);
		XmlWriter.writeAttribute(xw.out, "onClick", "edit(this)", true);
		xw.closeStartTagBeforeText();
		xw.out.write(escapedText);
		xw.endElement(tagName);
		editCount++;
	} 
}

/*
 * Holds a configured parser factory and copies the current start tag's attributes into a map keyed
 * by name; call getAttributes only on a START_TAG, since elsewhere the attribute count is -1.
 */
package app.tortavex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlHelper {
	protected final ParserFactoryHolder factory;
	public XmlHelper() throws IOException {
		factory = new ParserFactoryHolder();
	}
	public final static Map<String, String> getAttributes(XmlPullParser parser) {
		HashMap<String, String> attrs = new HashMap<String, String>(parser.getAttributeCount());
		for (int i = 0, n = parser.getAttributeCount(); i < n; i += 1) {
			attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		return attrs;
	}
}

/*
 * Builds one pull-parser factory that is non-validating, namespace-unaware, skips DOCTYPE
 * processing and parses in relaxed mode, then hands out fresh parsers from it; setup errors
 * surface from the constructor as an IOException.
 */
package app.tortavex;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParserFactoryHolder {
	private XmlPullParserFactory factory;
	public ParserFactoryHolder() throws IOException {
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			factory.setNamespaceAware(false);
			factory.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
			factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		}
	}

	public XmlPullParser newParser() throws XmlPullParserException {
		return factory.newPullParser();
	}
}

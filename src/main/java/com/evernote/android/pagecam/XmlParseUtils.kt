/*
 * Small pull-parser helpers that read an element's text or an integer attribute.
 */
package com.evernote.android.pagecam

import org.xmlpull.v1.XmlPullParser

internal object XmlParseUtils {

    /**
     * Expects the parser on a start tag. If text follows, it returns that text and leaves the
     * parser on the next event. Otherwise it returns null and leaves the parser on whatever event
     * it reached.
     */
    fun readText(xmlPullParser: XmlPullParser): String? = if (xmlPullParser.next() == XmlPullParser.TEXT) {
        val text = xmlPullParser.text
        xmlPullParser.next()
        text
    } else null

    /**
     * A missing attribute gives argDefault, and non-numeric text throws NumberFormatException.
     */
    fun readIntAttribute(xmlPullParser: XmlPullParser, argName: String, argDefault: Int = 0): Int {
        return xmlPullParser.getAttributeValue(null, argName)?.toInt() ?: argDefault
    }
}

/*
 * Turns a PageCam XML report into a PageCamXmlResult, parsing only on the first access to result.
 * A pull parser visits every start tag under the PageCamera root and collects the processing type
 * and unit, the document type, the subtype, the document area with its confidence and corners, the
 * stickers and the document features. The area confidence is then measured against a threshold of
 * 60, or 0 for titled or queried printed text, to pick the final document type. When ProcType,
 * ProcUnit or DocType is missing or empty, the parse throws.
 */
package com.evernote.android.pagecam

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.ByteArrayInputStream

internal class PageCamXmlParser(private val xml: String) {

    /**
     * The result is computed once on first access and then cached. If parsing throws, lazy does
     * not store the exception, so the next access parses again.
     */
    val result: PageCamXmlResult by lazy {
        parseXml(xml)
    }

    /**
     * toByteArray encodes as UTF-8. setInput gets a null encoding, so the parser picks one from
     * the stream itself.
     */
    private fun parseXml(xml: String): PageCamXmlResult = ByteArrayInputStream(xml.toByteArray()).use { inputStream ->
        val parser = Xml.newPullParser()
        // With namespace processing off, tag names are matched exactly as written, including any
        // prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(inputStream, null)
        // Moves off START_DOCUMENT, so the require check in parseDocument can see the root start
        // tag.
        parser.next()

        parseDocument(parser)
    }

    private fun parseDocument(parser: XmlPullParser): PageCamXmlResult {
        // Throws XmlPullParserException unless the parser sits on the PageCamera start tag.
        parser.require(XmlPullParser.START_TAG, null, "PageCamera")

        var processingModeString: String? = null
        var processingUnitString: String? = null
        var documentTypeString: String? = null
        var subType: String? = null
        var docArea: DocArea? = null
        var docFeatures = PageCamDocFeatures.EMPTY
        // Raw Sticker texts, which are turned into smart tags after the loop.
        val stickers: MutableList<String> = ArrayList()

        // Every start tag in the document is examined, not only direct children of the root, so a
        // known name is handled at any depth. A repeated tag overwrites the earlier value.
        loop@ while (true) {
            val event = parser.next()

            if (event == XmlPullParser.END_DOCUMENT) {
                break@loop
            }

            // eventType equals event here. Text, end tags and other events are passed over.
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            // A null name skips the event, and any name not listed below is ignored.
            when (parser.name ?: continue) {
                "ProcType" -> {
                    // readText also consumes the closing tag. An empty element gives null.
                    processingModeString = XmlParseUtils.readText(parser)
                }
                "ProcUnit" -> {
                    processingUnitString = XmlParseUtils.readText(parser)
                }
                "DocArea" -> {
                    parser.require(XmlPullParser.START_TAG, null, "DocArea")

                    // Corners run clockwise from the top left: x0,y0 is top-left, x1,y1 top-right,
                    // x2,y2 bottom-right and x3,y3 bottom-left. A missing attribute reads as 0,
                    // and a non-numeric one throws NumberFormatException.
                    docArea = DocArea.obtain(
                        confLevel = XmlParseUtils.readIntAttribute(parser, "Conf", 0),
                        topLeftX = XmlParseUtils.readIntAttribute(parser, "x0", 0),
                        topLeftY = XmlParseUtils.readIntAttribute(parser, "y0", 0),
                        topRightX = XmlParseUtils.readIntAttribute(parser, "x1", 0),
                        topRightY = XmlParseUtils.readIntAttribute(parser, "y1", 0),
                        bottomRightX = XmlParseUtils.readIntAttribute(parser, "x2", 0),
                        bottomRightY = XmlParseUtils.readIntAttribute(parser, "y2", 0),
                        bottomLeftX = XmlParseUtils.readIntAttribute(parser, "x3", 0),
                        bottomLeftY = XmlParseUtils.readIntAttribute(parser, "y3", 0)
                    )
                }
                "DocType" -> {
                    documentTypeString = XmlParseUtils.readText(parser)
                }
                "Stickers" -> {
                    parser.require(XmlPullParser.START_TAG, null, "Stickers")
                    // readText consumes each Sticker's own end tag, so the END_TAG that stops this
                    // loop closes Stickers. Whitespace between children is skipped. Any other
                    // child element stops the loop at its end tag and makes the require below
                    // throw.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Sticker") {
                            XmlParseUtils.readText(parser)?.let {
                                stickers.add(it)
                            }
                        }
                    }
                    parser.require(XmlPullParser.END_TAG, null, "Stickers")
                }
                "SubType" -> {
                    subType = XmlParseUtils.readText(parser)
                }
                "DocFeatures" -> {
                    parser.require(XmlPullParser.START_TAG, null, "DocFeatures")

                    var textTypeString: String? = null
                    var neverBlankPage: Boolean = false
                    var resFormatType: String? = null
                    var title: String? = null
                    var titleConf = 0
                    var query: String? = null

                    // Walks forward to the DocFeatures end tag, picking known children and
                    // ignoring the rest. If the document ends first, the require below throws.
                    mainLoop@ while (parser.next() != XmlPullParser.END_DOCUMENT) {
                        val name = parser.name
                        val eventType = parser.eventType

                        if (eventType == XmlPullParser.START_TAG && name == "TextType") {
                            textTypeString = XmlParseUtils.readText(parser)
                        } else if (eventType == XmlPullParser.START_TAG && name == "Title") {
                            // A Conf attribute that is not a number throws NumberFormatException.
                            // When Conf is absent, titleConf stays 0.
                            parser.getAttributeValue(null, "Conf")?.let { titleConf = it.toInt() }
                            title = XmlParseUtils.readText(parser)
                        } else if (eventType == XmlPullParser.START_TAG && name == "Query") {
                            query = XmlParseUtils.readText(parser)
                        } else if (eventType == XmlPullParser.START_TAG && name == "ResFormat") {
                            parser.require(XmlPullParser.START_TAG, null, "ResFormat")
                            // Only the type attribute is read. The loop then steps through any
                            // ResFormat content without using it.
                            resFormatType = parser.getAttributeValue(null, "type")
                        } else if (eventType == XmlPullParser.START_TAG && name == "BlankPage") {
                            // Any BlankPage start tag sets blankPage to true, whatever its
                            // content.
                            neverBlankPage = true
                        } else if (eventType == XmlPullParser.END_TAG && name == "DocFeatures") {
                            break@mainLoop
                        }
                    }
                    parser.require(XmlPullParser.END_TAG, null, "DocFeatures")

                    // Title and query are trimmed of surrounding whitespace. A later DocFeatures
                    // block replaces an earlier one wholesale.
                    docFeatures = PageCamDocFeatures(
                        title = title?.trim(),
                        titleConfidence = titleConf,
                        query = query?.trim(),
                        textType = TextType.fromString(textTypeString),
                        resFormat = OutputFormat.fromString(resFormatType),
                        blankPage = neverBlankPage
                    )
                }
            }
        }

        // Sticker texts for which PageCamSmartTag.fromString returns null are dropped.
        val smartTags = stickers.mapNotNull { PageCamSmartTag.fromString(it) }

        // checkNotNull throws IllegalStateException when a tag was absent or empty. valueOf also
        // throws IllegalArgumentException when the ProcUnit text is not an exact ProcessingUnit
        // name.
        val processingType = ProcessingType.fromString(checkNotNull(processingModeString))
        val processingUnit = ProcessingUnit.valueOf(checkNotNull(processingUnitString))
        val docString = checkNotNull(documentTypeString)
        val textType = docFeatures.textType

        // This is null for Unspecified or Undefined, and PHOTO for any unknown name.
        val mDocumentType = DocumentType.fromString(docString)

        // A missing DocArea counts as confidence 0.
        val mAreaConf = docArea?.confLevel ?: 0

        // Printed text with a title or query is trusted regardless of the area confidence
        val minConfidence = if (textType == TextType.PRINTED && (docFeatures.title?.isNotEmpty() == true || docFeatures.query?.isNotEmpty() == true)) 0 else 60

        // With a threshold of 60, a confidence of 25 is below 30 and takes this branch. With a
        // threshold of 0, no non-negative confidence is below 0 or 0, so the last branch runs.
        if (mAreaConf < minConfidence / 2) {
            // At low confidence, the GPU unit always yields PHOTO. The CPU unit yields DOCUMENT
            // only for printed text.
            if (processingUnit == ProcessingUnit.GPU) {
                return PageCamXmlResult(DocumentType.PHOTO, processingType, subType, smartTags, docArea, docFeatures, processingUnit, xml)
            } else {
                return PageCamXmlResult(if (textType == TextType.PRINTED) DocumentType.DOCUMENT else DocumentType.PHOTO, processingType, subType, smartTags, docArea, docFeatures, processingUnit, xml)
            }
        } else if (mAreaConf < minConfidence) {
            // For confidence 30 to 59, the reported type is kept unless it is null, or the CPU
            // reported PenDoc or Poster. In those cases, handwritten or printed text gives
            // DOCUMENT and anything else gives PHOTO.
            val finalDocType = if ((processingUnit == ProcessingUnit.CPU && (docString == "PenDoc" || docString == "Poster")) || mDocumentType == null) {
                if (textType == TextType.HANDWRITTEN || textType == TextType.PRINTED) DocumentType.DOCUMENT else DocumentType.PHOTO
            } else mDocumentType
            return PageCamXmlResult(finalDocType, processingType, subType, smartTags, docArea, docFeatures, processingUnit, xml)
        } else {
            // At or above the threshold, the type is the reported one, then the processing type's
            // docType, then DOCUMENT. For example, Undefined with a processing type that has no
            // docType gives DOCUMENT.
            return PageCamXmlResult(mDocumentType ?: processingType.docType ?: DocumentType.DOCUMENT, processingType, subType, smartTags, docArea, docFeatures, processingUnit, xml)
        }
    }

}

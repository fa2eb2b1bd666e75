/*
 * Streams note XML through a pull parser and hands each finished note and resource to a NoteSaver
 * as their closing tags are reached. parseNoteStream walks the events in one loop and keeps the
 * note and the resource that are currently open. A note tag creates a fresh Note, later child tags
 * fill its fields or those of the open resource, and the end tags trigger saveResource and
 * saveNote and then clear the slot. Helpers read text children as UTC timestamps, doubles, shorts
 * or resource bodies that may be base64 encoded. Constructor flags and an auth token decide
 * whether each new note gets a corrected former service level.
 */
package com.evernote.util;

import android.text.TextUtils;

import app.auth.ApplicationData;
import app.auth.Note;
import app.auth.NoteAttributes;
import app.auth.Resource2;
import app.auth.ResourceAttributes;
import model.ResourceData;
import app.auth.ServiceLevel;
import app.velvitra.VelviTraStore;
import app.tortavex.ParserFactoryHolder;

import logging.Logger2;
import com.evernote.android.edam.EdamClients;
import com.obnevio.supernote.paywall.apiservice.PaywallInfoStore;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import usage.UsageState;

/**
 * Class for parsing XML streams that represent notes, contents, and
 * attributes. Parsing is a callback mechanism as notes are found.
 */
public class NoteXmlParser {
    protected static final Logger2 LOGGER = Logger2.getLogger(NoteXmlParser.class);

    /**
     * Shared by all instances. It is fixed to UTC because the trailing Z in the pattern is only a
     * literal, so the text is read as UTC rather than in the device zone.
     */
    static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
    static {
        ISO_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Supplies a new XmlPullParser for each parseNoteStream call; it is created in the
     * constructor.
     */
    protected final ParserFactoryHolder parserFactory;
    /**
     * When true, each new note gets a former service level computed from the active account; see
     * the note branch of parseNoteStream.
     */
    private boolean correctServiceLevel = false;
    /**
     * Forces the BASIC level, but only when no auth token is set.
     */
    private boolean forceBasicLevel = false;

    /**
     * When non-empty, space ownership for this token decides whether the level drops to BASIC, and
     * forceBasicLevel is then ignored.
     */
    private String authToken = null;


    /**
     * Creates a parser with service-level correction turned off.
     */
    public NoteXmlParser() throws IOException {
        this(false, false, null);
    }

    /**
     * Reads the body of the current element, which is expected to be at its START_TAG. An
     * encoding="base64" attribute marks the text as base64, and an element with no content gives
     * an empty body. The size is then taken from the stored bytes and the hash from
     * EdamClients.hashBytes, so both always match the body.
     */
    protected ResourceData readResourceBody(XmlPullParser parser) throws XmlPullParserException, IOException {
        boolean isEncoded = false;
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if ("encoding".equals(parser.getAttributeName(i)) &&
                    "base64".equals(parser.getAttributeValue(i))) {
                isEncoded = true;
                break;
            }
        }

        // nextToken moves to the first child token; if that token is the END_TAG, the element was
        // empty.
        parser.nextToken();
        final ResourceData data = new ResourceData();
        if (parser.getEventType() == XmlPullParser.END_TAG) {
            data.setBody(new byte[0]);
        } else if (isEncoded) {
            // getTextCharacters fills loc2 with the start offset and length of the text inside the
            // returned array. That array may hold more than this text, so only that slice is
            // decoded.
            int[] loc2 = new int[2];
            char[] chars = parser.getTextCharacters(loc2);

            data.setBody(Base64.decode(String.valueOf(chars).getBytes(), loc2[0], loc2[1], 0));
            LOGGER.debug("Decoding data of length: " + loc2[1] + " decoded size:" + data.getSize(), null);
        } else {
            // Plain text is stored as its UTF-8 bytes.
            byte[] plainBytes = parser.getText().getBytes("UTF-8");
            data.setBody(plainBytes);
        }
        data.setSize(data.getBody().length);
        data.setBodyHash(EdamClients.hashBytes(data.getBody()));
        return data;
    }

    /**
     * Returns epoch milliseconds; text that does not match the pattern throws ParseException.
     */
    protected long parseDate(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
        return ISO_DATE_FORMAT.parse(parser.nextText()).getTime();
    }

    protected double parseDouble(XmlPullParser parser) throws XmlPullParserException, IOException {
        return Double.parseDouble(parser.nextText());
    }

    /**
     * Text outside the short range, such as 40000, throws NumberFormatException, and that
     * exception propagates out of parseNoteStream.
     */
    protected short parseShort(XmlPullParser parser) throws XmlPullParserException, IOException {
        return Short.parseShort(parser.nextText());
    }

    /**
     * saver must be a NoteSaver, because every callback casts it. The stream is read as UTF-8, and
     * tags are matched case-insensitively by lowercasing. Child tags assume their parent element
     * was opened first: note fields need an open note, and resource fields need an open resource.
     * Otherwise a NullPointerException ends the loop.
     */
    public void parseNoteStream(InputStream stream, MarkerInterface saver)
            throws XmlPullParserException, IOException, ParseException {
        XmlPullParser parser = parserFactory.newParser();
        parser.setInput(stream, "UTF-8");

        int eventType = parser.getEventType();
        // Hold the elements currently open. They are set on start tags and cleared after the
        // matching end tag saves them.
        Note note = null;
        Resource2 resource = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName().toLowerCase();
                if ("note".equals(tag)) {
                    note = new Note();
                    note.setAttributes(new NoteAttributes());
                    NoteAttributes na = note.getAttributes();
                    // The level starts as the synced user's level and becomes PRO while the free
                    // trial is in use. It drops to BASIC if a token is set and the ownership check
                    // fails or errors, or, when there is no token, if forceBasicLevel is set. For
                    // example, with the trial active, no token and force off, the level is PRO.
                    // Any exception is logged and leaves the former service level unset.
                    if (correctServiceLevel) {
                        try {
                            int level = AppComponents.accountManager().getActiveAccountOrDefault().getInfo().getSyncedUser().getValue();
                            if (PaywallInfoStore.getInstance().loadInfo().getFreeTrialStatus() == UsageState.USING.getCode()) {
                                level = ServiceLevel.PRO.getValue();
                            }
                            if (!TextUtils.isEmpty(authToken)) {
                                // Blocks the parsing thread until the first result arrives; an
                                // error or an empty result counts as not being the owner.
                                if (!new VelviTraStore().isSpaceOwner(authToken).onErrorReturnItem(false).blockingFirst(false)) {
                                    level = ServiceLevel.BASIC.getValue();
                                }
                            } else if (forceBasicLevel) {
                                level = ServiceLevel.BASIC.getValue();
                            }
                            na.setFormerServiceLevel(level);
                        } catch (Exception e) {
                            LOGGER.error("Error correctNoteServiceLevel: " + e, null);
                        }
                    }
                    ((NoteSaver) saver).assignGuid(note);
                } else if ("title".equals(tag)) {
                    note.setTitle(parser.nextText());
                } else if ("tag".equals(tag)) {
                    note.addToTagNames(parser.nextText());
                } else if ("content".equals(tag)) {
                    // Moves past the start tag to the text. For an empty element next() lands on
                    // the end tag, getText returns null, and the content becomes an empty string.
                    // The hash and length are then derived from the stored string.
                    parser.next();
                    note.setContent(parser.getText() == null ? "" : parser.getText());
                    note.setContentHash(EdamClients.hashString(note.getContent()));
                    note.setContentLength(note.getContent().length());
                } else if ("created".equals(tag)) {
                    note.setCreated(parseDate(parser));
                } else if ("updated".equals(tag)) {
                    note.setUpdated(parseDate(parser));
                } else if ("timestamp".equals(tag)) {
                    // The timestamp belongs to the open resource and requires resource-attributes
                    // to have been seen first.
                    resource.getAttributes().setTimestamp(parseDate(parser));
                } else if ("altitude".equals(tag)) {
                    note.getAttributes().setAltitude(parseDouble(parser));
                } else if ("longitude".equals(tag)) {
                    note.getAttributes().setLongitude(parseDouble(parser));
                } else if ("latitude".equals(tag)) {
                    note.getAttributes().setLatitude(parseDouble(parser));
                } else if ("author".equals(tag)) {
                    note.getAttributes().setAuthor(parser.nextText());
                } else if ("source-application".equals(tag)) {
                    note.getAttributes().setSourceApplication(parser.nextText());
                } else if ("source-url".equals(tag)) {
                    note.getAttributes().setSourceURL(parser.nextText());
                } else if ("longitude".equals(tag)) {
                    note.getAttributes().setLatitude(parseDouble(parser));
                } else if ("longitude".equals(tag)) {
                    note.getAttributes().setLatitude(parseDouble(parser));
                } else if ("source".equals(tag)) {
                    note.getAttributes().setSource(parser.nextText());
                } else if ("subject-date".equals(tag)) {
                    note.getAttributes().setSubjectDate(parseDate(parser));
                } else if ("content-class".equals(tag)) {
                    note.getAttributes().setContentClass(parser.nextText());
                } else if ("application-data".equals(tag)) {
                    // Each application-data element adds one key/value entry, merging it into any
                    // map already on the note's attributes.
                    ApplicationData data = note.getAttributes().getApplicationData();
                    String key = null;
                    for (int j = 0; j < parser.getAttributeCount(); j++) {
                        if ("key".equals(parser.getAttributeName(j))) {
                            key = parser.getAttributeValue(j);
                            break;
                        }
                    }
                    // Without a key nothing is stored, and data becomes null, so the note's
                    // existing application data is left untouched.
                    if (TextUtils.isEmpty(key)) {
                        data = null;
                    } else {
                        // Moves to the element's text; an empty element would store a null value
                        // for the key.
                        parser.nextToken();
                        if (data == null) {
                            data = new ApplicationData();
                        }
                        data.putToFullMap(key, parser.getText());
                    }
                    if (data != null) {
                        note.getAttributes().setApplicationData(data);
                    }
                } else if ("place-name".equals(tag)) {
                    note.getAttributes().setPlaceName(parser.nextText());
                } else if ("resource".equals(tag)) {
                    // A resource gets a guid tied to its note at its start tag, before any of its
                    // fields are read.
                    resource = new Resource2();
                    ((NoteSaver) saver).assignResourceGuid(note, resource);
                } else if ("resource-attributes".equals(tag)) {
                    // Must come before the file-name, reco-type, camera and attachment tags, which
                    // all write into these attributes.
                    resource.setAttributes(new ResourceAttributes());
                } else if ("mime".equals(tag)) {
                    resource.setMime(parser.nextText());
                } else if ("width".equals(tag)) {
                    resource.setWidth(parseShort(parser));
                } else if ("duration".equals(tag)) {
                    resource.setDuration(parseShort(parser));
                } else if ("height".equals(tag)) {
                    resource.setHeight(parseShort(parser));
                } else if ("file-name".equals(tag)) {
                    resource.getAttributes().setFileName(parser.nextText());
                } else if ("recognition".equals(tag)) {
                    resource.setRecognition(readResourceBody(parser));
                } else if ("data".equals(tag)) {
                    resource.setData(readResourceBody(parser));
                } else if ("alternate-data".equals(tag)) {
                    resource.setAlternateData(readResourceBody(parser));
                } else if ("reco-type".equals(tag)) {
                    resource.getAttributes().setRecoType(parser.nextText());
                } else if ("camera-make".equals(tag)) {
                    resource.getAttributes().setCameraMake(parser.nextText());
                } else if ("camera-model".equals(tag)) {
                    resource.getAttributes().setCameraModel(parser.nextText());
                } else if ("attachment".equals(tag)) {
                    // Only an exact lowercase "true" or "false" sets the flag; any other text
                    // leaves it unchanged.
                    final String attachmentVal = parser.nextText();
                    if ("true".equals(attachmentVal)) {
                        resource.getAttributes().setAttachment(true);
                    } else if ("false".equals(attachmentVal)) {
                        resource.getAttributes().setAttachment(false);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String tag = parser.getName().toLowerCase();
                // Resources close inside their note, so each resource is saved before its note,
                // and each slot is cleared once saved.
                if ("resource".equals(tag)) {
                    ((NoteSaver) saver).saveResource(note, resource);
                    resource = null;
                } else if ("note".equals(tag)) {
                    ((NoteSaver) saver).saveNote(note);
                    note = null;
                }
            }
            // next() reports only start, end, text and document-end events, so comments and other
            // tokens never reach the checks.
            eventType = parser.next();
        }
    }

    /**
     * The no-argument constructor delegates here, so every instance gets its own parser factory.
     */
    public NoteXmlParser(boolean correctServiceLevel, boolean forceBasicLevel, String authToken) throws IOException {
        this.correctServiceLevel = correctServiceLevel;
        this.forceBasicLevel = forceBasicLevel;
        this.authToken = authToken;
        parserFactory = new ParserFactoryHolder();
    }
}

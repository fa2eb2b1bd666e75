/*
 * Holds one ink page's identity and layout, and hands out an Attributes view that encodes them as
 * JSON. Attributes keeps a reference to its page, so encode reads the page's values at the moment
 * it is called, not when getAttributes was called. Callers set the binary file and its has-data
 * flag separately; the two are not tied together here.
 */
package com.evernote.eninkcontrol.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

/**
 * The stored description of one ink page: its uuid, number and size, and the binary file that
 * holds its ink data once written.
 */
public class InkStroke {

    /** Page attributes written next to the page data. */
    public static class Attributes {
        private final InkStroke mPage;

        Attributes(InkStroke page) {
            mPage = page;
        }

        public JSONObject encode() {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", mPage.mUuid);
                json.put("pageNumber", mPage.mPageNumber);
                // Width and height are left out when the page has no size.
                if (mPage.mSize != null) {
                    // The floats are widened to double so that JSONObject's put(String, double)
                    // takes them.
                    json.put("width", (double) mPage.mSize.x);
                    json.put("height", (double) mPage.mSize.y);
                }
                json.put("whiteBackground", mPage.needsWhiteBackground());
            } catch (JSONException e) {
                // The checked exception is rethrown unchecked, so encode needs no throws clause.
                throw new IllegalStateException(e);
            }
            return json;
        }
    }

    private String mUuid;
    private int mPageNumber;
    private PUSizeF mSize;
    private boolean mHasBinaryData;
    private File mBinaryFile;
    private boolean mNeedsWhiteBackground;

    public InkStroke() {
        this(null);
    }

    public InkStroke(PUSizeF size) {
        // Each new page gets a fresh random uuid, which setUuid can replace.
        mUuid = UUID.randomUUID().toString();
        // The size is copied so that later changes to the caller's object do not resize the page;
        // setSize, by contrast, keeps the object it is passed.
        mSize = size == null ? null : new PUSizeF(size);
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public PUSizeF getSize() {
        return mSize;
    }

    public void setSize(PUSizeF size) {
        mSize = size;
    }

    public Attributes getAttributes() {
        return new Attributes(this);
    }

    public boolean hasBinaryData() {
        return mHasBinaryData;
    }

    public void setHasBinaryData(boolean hasBinaryData) {
        mHasBinaryData = hasBinaryData;
    }

    public File getBinaryFile() {
        return mBinaryFile;
    }

    public void setBinaryFile(File binaryFile) {
        mBinaryFile = binaryFile;
    }

    public boolean needsWhiteBackground() {
        return mNeedsWhiteBackground;
    }

    public void setNeedsWhiteBackground(boolean needsWhiteBackground) {
        mNeedsWhiteBackground = needsWhiteBackground;
    }
}

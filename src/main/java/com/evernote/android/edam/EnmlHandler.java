package com.evernote.android.edam;

/**
 * Tells the ENML renderer how to show a non-image resource (an attachment): the labels of its
 * attachment box. {@link AttachmentHandler} is the app's implementation.
 */
public interface EnmlHandler {

    /**
     * @param mimeType    the resource's mime type
     * @param label       the label written in the note (e.g. the file name)
     * @param displayName the resource's display name, or null
     * @return position 0 the primary label, position 1 the subtext
     */
    String[] getAttachmentLabels(String mimeType, String label, String displayName);
}

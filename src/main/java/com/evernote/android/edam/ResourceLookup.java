package com.evernote.android.edam;

import java.util.List;

import app.tortavex.Dimensions;

/**
 * What the ENML renderer needs to know about the resources (attachments, images) of the note it
 * renders, looked up by the resource hash. {@link ResourceProvider} is the app's implementation.
 */
public interface ResourceLookup {

    /** The resource's file name (or guid plus extension), null for an unknown hash. */
    String getFileName(String hash);

    /** The css class of the attachment icon for the mime type ("attachment-type-pdf", ...). */
    String getAttachmentTypeClass(String mime);

    /** The image's stored size, null when unknown. */
    Dimensions getImageDimensions(String hash);

    /**
     * @param nodeAttributeOrder the en-media tag's attributes in file order
     * @param targetSize         requested size, may be null
     * @return the uri the rendered note loads the resource from, null for an unknown hash
     */
    String getResourceUri(String hash, List<String> nodeAttributeOrder, Dimensions targetSize);
}

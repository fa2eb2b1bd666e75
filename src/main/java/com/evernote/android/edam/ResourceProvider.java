/*
 * Serves resource details for note rendering from an in-memory map keyed by content hash, filled
 * once in the constructor from the given list. Each hash lookup returns null when the hash is
 * unknown, while the attachment class lookup works from a mime type and falls back to an unknown
 * class. URIs are built from the account's user id, the shared flag and the resource guid, with
 * ink resources sent to a separate PNG URI.
 */
package com.evernote.android.edam;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.tortavex.Dimensions;
import logging.Logger2;

import com.evernote.client.BaseAccount;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.ProviderContract.ResourceUris;
import com.evernote.util.MimeUtils;
import com.evernote.util.SystemUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
  Most resources can be asked for via a uri.
 */
public class ResourceProvider implements ResourceLookup {
    protected static final Logger2 log = Logger2.forClass(ResourceProvider.class);

    private final BaseAccount account;

    /**
     * Passed into both URI builders along with the user id and guid.
     */
    private boolean shared = false;

    /**
     * Keyed by hash; a later resource with the same hash replaces an earlier one, and the map is
     * only written in the constructor.
     */
    private Map<String, Resource> resourcesByHash = new HashMap<String, Resource>();

    /**
     * Lower-case file extension to CSS class; extensions not listed here map to
     * attachment-type-unknown.
     */
    private static final Map<String, String> typeClassByExtension =
            Collections.unmodifiableMap(
                    new HashMap<String, String>() {
                        {
                            put("key", "attachment-type-pres");
                            put("pages", "attachment-type-doc");
                            put("numbers", "attachment-type-xls");
                            put("pptx", "attachment-type-pres");
                            put("ppt", "attachment-type-pres");
                            put("pps", "attachment-type-pres");
                            put("ppsx", "attachment-type-pres");
                            put("pptm", "attachment-type-pres");
                            put("xlsx", "attachment-type-xls");
                            put("xls", "attachment-type-xls");
                            put("csv", "attachment-type-xls");
                            put("xlsm", "attachment-type-xls");
                            put("docx", "attachment-type-doc");
                            put("doc", "attachment-type-doc");
                            put("rtf", "attachment-type-doc");
                            put("txt", "attachment-type-doc");
                            put("log", "attachment-type-doc");
                            put("docm", "attachment-type-doc");
                            put("pdf", "attachment-type-pdf");
                        }
                    });

    /*
        Resources is needed to construct the list of valid resource and their specifications.
        The resourceProvider provides resource specifications.
    */
    public ResourceProvider(
            Context context, List<? extends Resource> resources, boolean shared, BaseAccount account) {
        this.shared = shared;
        this.account = account;
        // A null list leaves the map empty, so every hash lookup then yields null.
        if (resources != null) {
            Iterator<? extends Resource> it = resources.iterator();
            while (it.hasNext()) {
                Resource r = it.next();
                resourcesByHash.put(r.getHash(), r);
            }
        }
    }

    @Override
    public String getFileName(String hash) {
        String retVal = null;
        Resource resource = resourcesByHash.get(hash);
        if (resource == null) {
            retVal = null;
        } else {
            retVal = resource.mFileName;
            // Without a stored file name the guid is used, with the mime subtype appended as
            // extension; for example guid abc with mime audio/amr gives abc.amr.
            if (TextUtils.isEmpty(retVal)) {
                retVal = resource.mGuid;

                final String filetype_marker = "/";
                String mime = resource.mMime;
                if (mime != null) {
                    int seperator_loc = mime.indexOf(filetype_marker.charAt(0));
                    // A mime with no slash, or one starting with a slash, leaves the bare guid.
                    if ((seperator_loc > 0) && (mime.length() > seperator_loc)) {
                        retVal = retVal + "." + mime.substring(seperator_loc + 1);
                    }
                }
            }
        }

        return retVal;
    }

    @Override
    public String getAttachmentTypeClass(String mime) {
        String extension = MimeUtils.getExtension(mime);
        String cssClass = null;
        if (!TextUtils.isEmpty(extension)) {
            // Lowercasing lets PDF and pdf both map to attachment-type-pdf; an empty extension
            // skips the lookup.
            extension = extension.toLowerCase();
            cssClass = typeClassByExtension.get(extension);
        }

        if (TextUtils.isEmpty(cssClass)) {
            return "attachment-type-unknown";
        } else {
            return cssClass;
        }
    }

    @Override
    public Dimensions getImageDimensions(String hash) {
        Resource resource = resourcesByHash.get(hash);
        if (resource == null) {
            return null;
        } else {
            Dimensions dim = new Dimensions(resource.mWidth, resource.mHeight);
            // Zero width or height means no usable size, so callers get null as for an unknown
            // hash; 640 by 0 gives 640*0 = 0 and returns null.
            if (resource.mWidth * resource.mHeight == 0) return null;

            return dim;
        }
    }

    /**
     * Raw lookup used by ImageResourceWriter in this package; null for an unknown hash.
     */
    protected Resource getResource(String hash) {
        return resourcesByHash.get(hash);
    }

    /**
     * @param hash - hash value of resource that should paint
     * @param nodeAttributeOrder - attributes within the en-media tag, in the file's order
     * @param targetSize - requested size, not used for the uri
     * @return A URI to get the resource from the file.
     */
    @Override
    public String getResourceUri(
            String hash, List<String> nodeAttributeOrder, Dimensions targetSize) {
        Resource resource = resourcesByHash.get(hash);
        String s = null;
        String mimeType = null;

        // If no resource, there is no uri
        if (resource == null) {
            androidx.appcompat.app.a_2.s("Resource hash has no resource. Hash:", hash, log, null);
            // An unknown hash yields no URI, so the caller gets null.
            return null;
        }

        // Ink resources are exact-matched on their mime and get the ink PNG URI instead of the
        // plain resource URI.
        if ("application/vnd.evernote.ink".equals(resource.mMime)) {
            Uri u = ResourceUris.getInkPngUri(account.getUserId(), shared, resource.mGuid);
            log.info("Resource URI " + u + " rendered as ink.", null);
            s = u.toString();
        } else {
            mimeType = resource.mMime;

            // Neither the sdk version nor the mime type check changes the uri.
            int sdkVersion = SystemUtils.SDK_VERSION;
            boolean urlMimeType =
                    "image/jpeg".equals(mimeType)
                            || "image/gif".equals(mimeType)
                            || "image/png".equals(mimeType)
                            || "audio/wav".equals(mimeType)
                            || "audio/x-wav".equals(mimeType)
                            || "audio/amr".equals(mimeType)
                            || "audio/mpeg".equals(mimeType)
                            || "text/plain".equals(mimeType)
                            || "audio/3gp".equals(mimeType);

            // All other mime types, including any not in the list above, get the plain resource
            // URI for the guid.
            Uri u =
                    ResourceUris.getResourceUri(account.getUserId(), shared, resource.mGuid);

            s = u.toString();
        }

        return s;
    }
}

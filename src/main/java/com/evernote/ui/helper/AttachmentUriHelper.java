package com.evernote.ui.helper;

import android.net.Uri;

import com.evernote.publicinterface.ProviderContract;

/** Tells saved attachments (served by the app's provider) from ones still in temporary files. */
public final class AttachmentUriHelper {

    private AttachmentUriHelper() {
    }

    /** True when the attachment's uri points into the app's content provider. */
    public static boolean isPersisted(Uri uri) {
        return uri != null
                && "content".equals(uri.getScheme())
                && ProviderContract.CONTENT_AUTHORITY_URI.getAuthority().equals(uri.getAuthority());
    }
}

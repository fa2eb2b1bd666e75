/*
 * Declares no methods, so it serves only to tag the types that implement it.
 */
package com.evernote.sharing.qzone;

public interface QzoneMarker {
}

/*
 * Exposes a content item's URI string and its guid.
 */
package com.evernote.ui.helper;

public  interface ContentSource {
    String getUri();
    String getGuid();
}

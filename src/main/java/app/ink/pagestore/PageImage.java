package app.ink.pagestore;

import android.net.Uri;

/**
 * One page image of an ink note as the editor receives and returns it: a name, where the image
 * is (a null uri stands for a blank page), its mime type and the hash of the resource it came
 * from, if any.
 */
public class PageImage {
    public final String name;
    public final Uri uri;
    public final String mimeType;
    public final byte[] hash;

    public PageImage(String name, Uri uri, String mimeType, byte[] hash) {
        this.name = name;
        this.uri = uri;
        this.mimeType = mimeType;
        this.hash = hash;
    }
}

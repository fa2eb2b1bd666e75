package com.evernote.android.multishotcamera;

/**
 * What the camera hands back to the app: the captured images, a PDF made of them, both, or a request to open the album.
 * The id is the ordinal; it is stored in preferences and crosses the binder, so the order is fixed.
 */
public enum ResultType {
    IMAGES,
    PDF,
    IMAGES_AND_PDF,
    OPEN_ALBUM;

    public static final ResultType DEFAULT = IMAGES;

    public final int id;

    ResultType() {
        this.id = ordinal();
    }

    /**
     * @return the type with the given id, or {@link #DEFAULT} for an unknown id
     */
    public static ResultType fromId(int id) {
        ResultType[] values = values();
        if (id < 0 || id >= values.length) {
            return DEFAULT;
        }
        return values[id];
    }
}

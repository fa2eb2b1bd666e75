package imaging;

/**
 * How the bytes of an in-memory image are stored: an encoded JPEG or PNG, or raw RGBA pixels (4 bytes a pixel).
 */
public enum ImageFormat {
    JPEG("jpg", "image/jpeg", true),
    PNG("png", "image/png", true),
    RGBA("rgba", "application/octet-stream", false);

    private final String mExtension;
    private final String mMimeType;
    private final boolean mCompressed;

    ImageFormat(String extension, String mimeType, boolean compressed) {
        mExtension = extension;
        mMimeType = mimeType;
        mCompressed = compressed;
    }

    public String getExtension() {
        return mExtension;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public boolean isCompressed() {
        return mCompressed;
    }

    /**
     * Recognises an encoded image by its first bytes.
     *
     * @return JPEG or PNG, or null for anything else
     */
    public static ImageFormat detect(byte[] data) {
        if (data == null) {
            return null;
        }
        if (data.length >= 3 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8 && (data[2] & 0xFF) == 0xFF) {
            return JPEG;
        }
        if (data.length >= 8 && (data[0] & 0xFF) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G'
                && data[4] == '\r' && data[5] == '\n' && (data[6] & 0xFF) == 0x1A && data[7] == '\n') {
            return PNG;
        }
        return null;
    }
}

package app.ink.pagestore;

import com.evernote.eninkcontrol.model.InkStroke;

import storedata.DataDictionary;

/**
 * A page kept in the ink store: the pad it belongs to, its uuid (its meta file is named after it),
 * the image it came from or was last exported to, and the type and background of its resource.
 */
class StoredPage extends PageEntry {
    final long padId;
    String uuid;
    /** The uuid of the page this one was added after, "" for none. */
    String lastUuid;
    int index;
    PageImage image;
    String mimeType;
    boolean needsWhiteBackground;
    boolean isPrivate;

    StoredPage(long padId, InkStroke pageMeta, String lastUuid, int index) {
        this(padId, pageMeta.getUuid(), lastUuid, index);
    }

    StoredPage(long padId, String uuid, String lastUuid, int index) {
        this.padId = padId;
        this.uuid = uuid;
        this.lastUuid = lastUuid;
        this.index = index;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isPrivate() {
        return isPrivate;
    }

    DataDictionary toDictionary() {
        DataDictionary dict = new DataDictionary();
        dict.put("uuid", uuid);
        dict.put("lastUuid", lastUuid == null ? "" : lastUuid);
        dict.put("mimeType", mimeType);
        dict.put("needsWhiteBackground", needsWhiteBackground);
        dict.put("private", isPrivate);
        if (image != null) {
            dict.put("imageName", image.name);
            dict.put("imageUri", image.uri == null ? null : image.uri.toString());
            dict.put("imageMimeType", image.mimeType);
        }
        return dict;
    }

    static StoredPage fromDictionary(long padId, int index, DataDictionary dict) {
        StoredPage page = new StoredPage(padId, (String) dict.get("uuid", null), (String) dict.get("lastUuid", ""), index);
        page.mimeType = (String) dict.get("mimeType", null);
        page.needsWhiteBackground = Boolean.TRUE.equals(dict.get("needsWhiteBackground", Boolean.FALSE));
        page.isPrivate = Boolean.TRUE.equals(dict.get("private", Boolean.FALSE));
        String uri = (String) dict.get("imageUri", null);
        String name = (String) dict.get("imageName", null);
        if (uri != null || name != null) {
            page.image = new PageImage(name, uri == null ? null : android.net.Uri.parse(uri),
                    (String) dict.get("imageMimeType", null), null);
        }
        return page;
    }
}

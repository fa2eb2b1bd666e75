package app.ink.pagestore;

import java.util.ArrayList;
import java.util.List;

import storedata.DataArray;
import storedata.DataDictionary;

/**
 * A pad of the ink store: its 1-based id (PageStore.getPage(id) is pads[id - 1]), uuid, page size in
 * points and its pages in order, with one of them current.
 */
class NotebookPad extends PageInfo {
    long id;
    String uuid;
    int width;
    int height;
    int currentIndex;
    private final ArrayList<PageEntry> pages = new ArrayList<>();

    NotebookPad() {
    }

    /** Reads a pad that toDictionary wrote. */
    NotebookPad(DataDictionary dict) {
        this.id = ((Number) dict.get("id", 0L)).longValue();
        this.uuid = (String) dict.get("uuid", null);
        this.width = ((Number) dict.get("width", 0L)).intValue();
        this.height = ((Number) dict.get("height", 0L)).intValue();
        this.currentIndex = ((Number) dict.get("currentIndex", 0L)).intValue();
        Object list = dict.get("pages", null);
        if (list instanceof DataArray) {
            int index = 0;
            for (Object entry : (DataArray) list) {
                if (entry instanceof DataDictionary) {
                    pages.add(StoredPage.fromDictionary(id, index++, (DataDictionary) entry));
                }
            }
        }
    }

    /** A pad without uuid or size, or with a page that has no uuid, cannot be used. */
    boolean isInvalid() {
        if (uuid == null || width <= 0 || height <= 0) {
            return true;
        }
        for (PageEntry page : pages) {
            if (page.getUuid() == null) {
                return true;
            }
        }
        return false;
    }

    List<StoredPage> getStoredPages() {
        List<StoredPage> result = new ArrayList<>();
        for (PageEntry page : pages) {
            result.add((StoredPage) page);
        }
        return result;
    }

    ArrayList<PageEntry> getPageEntries() {
        return pages;
    }

    StoredPage findPage(String pageUuid) {
        for (PageEntry page : pages) {
            if (page.getUuid() != null && page.getUuid().equals(pageUuid)) {
                return (StoredPage) page;
            }
        }
        return null;
    }

    /** Inserts at index (-1 or past the end appends); makeCurrent makes the page the current one. */
    void insertPage(int index, StoredPage page, boolean makeCurrent) {
        if (page == null) {
            return;
        }
        int at = index < 0 || index > pages.size() ? pages.size() : index;
        pages.add(at, page);
        for (int i = 0; i < pages.size(); i++) {
            ((StoredPage) pages.get(i)).index = i;
        }
        if (makeCurrent) {
            currentIndex = at;
        } else if (at <= currentIndex && pages.size() > 1) {
            currentIndex++;
        }
    }

    DataDictionary toDictionary() {
        DataDictionary dict = new DataDictionary();
        dict.put("id", id);
        dict.put("uuid", uuid);
        dict.put("width", (long) width);
        dict.put("height", (long) height);
        dict.put("currentIndex", (long) currentIndex);
        DataArray list = new DataArray();
        for (PageEntry page : pages) {
            list.add(((StoredPage) page).toDictionary());
        }
        dict.put("pages", list);
        return dict;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public long getPageId() {
        return id;
    }

    @Override
    public int getHeight() {
        return height;
    }
}

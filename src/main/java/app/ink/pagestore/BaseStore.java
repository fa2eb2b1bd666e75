package app.ink.pagestore;

import com.evernote.eninkcontrol.InkControlHost;
import com.evernote.eninkcontrol.model.InkStroke;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageSnapshot;

import java.io.File;
import java.util.List;

/**
 * The store of an ink note's pads and pages (PageStore keeps them in files): it creates pads,
 * adds and saves pages, gives their snapshot and resource files and tells the control's page
 * manager about every change.
 */
public abstract class BaseStore {
    final InkControlHost control;
    /** Which kind of store this is (PageStore is kind 3). */
    final int storeType;

    protected BaseStore(InkControlHost control, int storeType) {
        this.control = control;
        this.storeType = storeType;
    }

    public abstract boolean addPage3(long pageId, InkStroke inkStroke, int index, String lastUuid, boolean makeCurrent);

    public abstract void clearStore();

    /** Tells listeners about event on a pad or page (2 added, 3 saved, 5 store filled, 6 cleared). */
    abstract void notifyListener(long pageId, String pageName, int event);

    public abstract void flush();

    public abstract PageInfo createPage(String name, PUSizeF size, boolean notify);

    public abstract File generateResourceFile(long padId, InkStroke pageMeta, File snapshotFile);

    public abstract List<PageInfo> getPages();

    public abstract List<PageImage> getPageImages(boolean onlyPublic);

    public abstract PageInfo getPage(long pageId);

    public abstract File getSnapshotFile(long pageId, String pageName);

    public abstract InkStroke getPageMeta(long pageId, String pageName);

    public abstract void savePageSnapshot(PageSnapshot pageInfo, boolean immediate, boolean replace);
}

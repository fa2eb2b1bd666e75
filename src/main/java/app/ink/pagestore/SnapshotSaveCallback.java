/*
 * Completes a deferred page save. Once the meta file is written, it tells the engine's parent view
 * the page was saved, fires event 3, queues the resource update and removes the stroke from the
 * host, but only while the engine view is still shown.
 */
package app.ink.pagestore;

import com.evernote.eninkcontrol.ENInkHuaWeiControl;
import com.evernote.eninkcontrol.pageview.HuaWeiParentView;
import com.evernote.eninkcontrol.pageview.PageSnapshot;

class SnapshotSaveCallback implements PageWriter.SaveListener {
    final PageStore store;
    final long pageId;
    final String pageName;
    final boolean replace;
    final PageSnapshot pageView;

    SnapshotSaveCallback(PageStore store, long pageId, String pageName, boolean replace, PageSnapshot pageView) {
        this.store = store;
        this.pageId = pageId;
        this.pageName = pageName;
        this.replace = replace;
        this.pageView = pageView;
    }

    @Override
    public void onSaved(boolean success) {
        try {
            if (!((HuaWeiParentView) ((ENInkHuaWeiControl) this.store.control).parentView).getEngineView().isShown()) {
                return;
            }
            ((HuaWeiParentView) ((ENInkHuaWeiControl) this.store.control).parentView).onPageSaved();
            this.store.notifyListener(this.pageId, this.pageName, 3);
            PageStore.updatePageResources(this.store, this.pageId, this.pageName, this.replace);
            this.store.control.removeStroke(this.pageView.stroke);
        } catch (Exception e) {
        }
    }
}

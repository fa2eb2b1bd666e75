/*
 * Save listener for the immediate snapshot path in savePageSnapshot(). After the page's meta file
 * is written, it fires event 3, refreshes the page's rendered resource and removes the saved
 * stroke from the host control.
 */
package app.ink.pagestore;

import com.evernote.eninkcontrol.pageview.PageSnapshot;

class PageSaveCallback implements PageWriter.SaveListener {
    final PageStore store;
    final long pageId;
    final String pageName;
    final boolean replace;
    final PageSnapshot pageView;

    PageSaveCallback(PageStore store, long pageId, String pageName, boolean replace, PageSnapshot pageView) {
        this.store = store;
        this.pageId = pageId;
        this.pageName = pageName;
        this.replace = replace;
        this.pageView = pageView;
    }

    @Override
    public void onSaved(boolean success) {
        this.store.notifyListener(this.pageId, this.pageName, 3);
        PageStore.updatePageResources(this.store, this.pageId, this.pageName, this.replace);
        this.store.control.removeStroke(this.pageView.stroke);
    }
}

/*
 * Declares the abstract fragment contract for an ink editor. It has setters for configuration and
 * pages, accessors for the page list and the page controller, and dispatchAction, which receives a
 * host, item id, pages path and save reason.
 */
package com.evernote.eninkcontrol;

import androidx.fragment.app.Fragment;

import com.evernote.eninkcontrol.model.PUSizeF;

import app.errors2.EventTracker;
import app.errors2.PageController;
import app.ink.pagestore.PageImage;

import java.util.List;

public abstract class ENInkBaseControlFragment  extends Fragment {
	public abstract void setGATracker(EventTracker ga);
	public abstract void setTitle(String title);
	public abstract void setPageSize(PUSizeF pageSize);
	public abstract void setReadOnly(boolean readOnly);
	public abstract void setPageIndex(int pageIndex);
	
	public abstract void setPages(List<PageImage> pages);
	public abstract PageController getPageController();
	public abstract List<PageImage> getPages(boolean ignoreBackground);
	/**
	 * The empty default body means subclasses that need no owner do not have to override this.
	 */
	public void setOwner(InkSessionController owner) {}
	public abstract void dispatchAction(InkControlHost owner, long itemId, String fullPagesPath, InkSessionController.SaveReason reason);
}

package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.model.InkStroke;

/**
 * A page handed to the page store for saving: the page, the pad it belongs to, the uuid of the
 * page before it, and whether it is saved as the current page.
 */
public class PageSnapshot {

    public final InkStroke stroke;
    public final long padId;
    public final String uuid;
    public final String lastUuid;
    public final boolean makeCurrent;

    public PageSnapshot(InkStroke stroke, long padId, String lastUuid, boolean makeCurrent) {
        this.stroke = stroke;
        this.padId = padId;
        this.uuid = stroke == null ? null : stroke.getUuid();
        this.lastUuid = lastUuid;
        this.makeCurrent = makeCurrent;
    }
}

package com.evernote.android.ce.event;

import androidx.annotation.Nullable;

/**
 * A mind-map node was tapped: where its menu goes (x, y, width) and whether the node can be cut. A Java class so
 * that Moshi reads it by its fields.
 */
public class NodeClickEvent extends CeEvent {

    @Nullable
    private Double x;
    @Nullable
    private Double y;
    @Nullable
    private Double width;
    @Nullable
    private Boolean canCut;

    @Nullable
    public Double getX() {
        return x;
    }

    @Nullable
    public Double getY() {
        return y;
    }

    @Nullable
    public Double getWidth() {
        return width;
    }

    @Nullable
    public Boolean getCanCut() {
        return canCut;
    }

    @Override
    public String toString() {
        return "NodeClickEvent(x=" + x + ", y=" + y + ", width=" + width + ", canCut=" + canCut + ")";
    }
}

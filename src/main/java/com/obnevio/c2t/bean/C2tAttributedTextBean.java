/*
 * Pairs two text variants, normal and highlighted, each a bilingual C2tTextBaseBean filled by Gson
 * from the matching JSON key. Either one is null when its key is absent.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tAttributedTextBean {

    @SerializedName("normal")
    private C2tTextBaseBean normal;

    @SerializedName("highlighted")
    private C2tTextBaseBean highlighted;

    public C2tTextBaseBean getHighlighted() {
        return highlighted;
    }

    public C2tTextBaseBean getNormal() {
        return normal;
    }

    public void setHighlighted(C2tTextBaseBean highlighted) {
        this.highlighted = highlighted;
    }

    public void setNormal(C2tTextBaseBean normal) {
        this.normal = normal;
    }
}

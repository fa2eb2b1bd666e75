/*
 * Gson bean for text with an enable flag, a url and bilingual text; enable stays false when its
 * key is missing.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 多状态文字
 */

public class C2tMultipleTextBean {
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("url")
    private String url;
    /**
     * Filled from the JSON key attributedText, though the field and its accessors are named text.
     */
    @SerializedName("attributedText")
    private C2tTextBaseBean text;

    public C2tTextBaseBean getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setText(C2tTextBaseBean text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Gson bean for a single text entry: an enable flag, a url and bilingual text read from the text
 * key.
 */
package com.obnevio.c2t.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * 单状态文字
 */

public class C2tSingleTextBean {
    @SerializedName("enable")
    private boolean enable;
    @SerializedName("url")
    private String url;
    @SerializedName("text")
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

    /**
     * Delegates to Object.toString, so the result is the class name and hash code, not the field
     * values.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}

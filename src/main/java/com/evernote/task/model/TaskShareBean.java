package com.evernote.task.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Server answer to a task-list share request: a result code and the share link.
 */
public class TaskShareBean implements Serializable {

    @SerializedName("code")
    private String code;

    @SerializedName("url")
    private String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

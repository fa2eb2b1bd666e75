package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * The limits of a space; an empty bean stands for "none known".
 */
@Keep
public class SpaceLimitBean extends CommonResponseBean {
    private int notebookLimit;

    public int getNotebookLimit() {
        return notebookLimit;
    }

    public void setNotebookLimit(int notebookLimit) {
        this.notebookLimit = notebookLimit;
    }
}

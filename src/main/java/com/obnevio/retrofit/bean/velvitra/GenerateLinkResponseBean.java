/*
 * Adds the invitation URL to the shared status object; url stays null until it is set.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * The invitation link of a space.
 */
@Keep
public class GenerateLinkResponseBean extends CommonResponseBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

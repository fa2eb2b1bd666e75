/*
 * Holds one text in English and Chinese, read by Gson from the keys en and cn; a missing key
 * leaves that string null.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tTextBaseBean {
    @SerializedName("en")
    private String en;
    @SerializedName("cn")
    private String cn;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }
}

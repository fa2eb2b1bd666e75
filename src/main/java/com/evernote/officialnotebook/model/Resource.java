/*
 * Gson model mapping a resource's JSON keys value, src and hash to public string fields.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Resource
{

    @SerializedName("value")
    public String value;
    @SerializedName("src")
    public String src;
    @SerializedName("hash")
    public String hash;
}

/*
 * Gson model reading the integer resourceAmount key; an absent key leaves zero.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ResourceAmount
{

    @SerializedName("resourceAmount")
    public int resourceAmount;
}

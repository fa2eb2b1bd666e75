package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import json.SerializedName;

@Keep
public class ResourceAmount
{

    @SerializedName("resourceAmount")
    public int resourceAmount;
}

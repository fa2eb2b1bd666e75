package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import json.SerializedName;

@Keep
public class ShareIconVisibility
{

    @SerializedName("visibility")
    public boolean visibility;
}

/*
 * Gson model for a note's JSON fields title, enml and notebookGuid; absent keys leave fields null.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoteInfo
{

    @SerializedName("title")
    public String title;
    @SerializedName("enml")
    public String enml;
    @SerializedName("notebookGuid")
    public String notebookGuid;
}

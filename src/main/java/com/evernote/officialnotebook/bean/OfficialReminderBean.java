/*
 * Serializable Gson bean holding one JSON boolean, isOpenHomeDrawer, which stays false when the
 * JSON omits it.
 */
package com.evernote.officialnotebook.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class OfficialReminderBean implements Serializable {
    @SerializedName("isOpenHomeDrawer")
    public boolean isOpenHomeDrawer = false;//首页是否打开官方笔记提示
}

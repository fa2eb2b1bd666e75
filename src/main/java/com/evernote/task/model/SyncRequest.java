/*
 * Wraps the sync payload for upload. The user id, authorization and user agent fields are
 * transient, so Gson and Java serialization skip them despite their @SerializedName keys.
 */
package com.evernote.task.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SyncRequest implements Serializable {

  @SerializedName("syncDataObject")
  public SyncData syncData;

  @SerializedName("userId")
  public transient long userId;
  @SerializedName("authorization")
  public transient String authorization;
  @SerializedName("userAgent")
  public transient String userAgent;

}

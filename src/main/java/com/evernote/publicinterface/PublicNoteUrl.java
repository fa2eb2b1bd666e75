package com.evernote.publicinterface;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.evernote.client.BaseAccount;
import com.evernote.constants.WebUrls;

import java.util.List;

import logging.Logger2;
/**
 * Represents a public note url.
 */
public class PublicNoteUrl implements Parcelable{
  protected static final Logger2 LOG = Logger2.forClass(PublicNoteUrl.class);

  /**
   * Holds at most 10 parsed urls, keyed by the full Uri. LruCache does not store a null returned
   * by create(), so an invalid Uri is re-checked on every lookup and never evicts a valid entry.
   */
  private static final LruCache<Uri, PublicNoteUrl> CACHE = new LruCache<Uri, PublicNoteUrl>(10){
    @Override
    protected PublicNoteUrl create(Uri key) {
      // Only a Uri that passes isValidUri reaches the constructor, which relies on there being
      // exactly five path segments.
      return isValidUri(key) ? new PublicNoteUrl(key) : null;
    }
  };

  private final Uri mUri;
  private final String mNoteGuid;
  private final String mNoteKey;
  private final String mShardId;
  private final Uri mNoteStoreUrl;
  private Boolean mUserNote;


  /**
   * Assumes the layout shard/[shard id]/sh/[note guid]/[note key]; a Uri with fewer than five
   * segments throws IndexOutOfBoundsException here.
   */
  protected PublicNoteUrl(Uri uri) {
    List<String> firstLevelPaths = uri.getPathSegments();
    mUri = uri;
    mNoteGuid = firstLevelPaths.get(3);
    mNoteKey = firstLevelPaths.get(4);
    mShardId = firstLevelPaths.get(1);
    // Keeps scheme, host, query and fragment but replaces the path, so .../shard/s1/sh/g/k becomes
    // .../shard/s1/notestore.
    mNoteStoreUrl = uri.buildUpon().path(firstLevelPaths.get(0)).appendPath(firstLevelPaths.get(1)).appendPath("notestore").build();
  }

  /**
   * Generates a public url object from a uri
   * @param uri The uri that <b>may</b> be formatted as {@code https://[host]/shard/[shard id]/sh/[note guid]/[note key]}.
   * @return Null if it is invalid, the public url object otherwise.
   */
  public static PublicNoteUrl get(Uri uri) {
    // A null Uri returns null without touching the cache, because LruCache rejects null keys.
    return null == uri ? null : CACHE.get(uri);
  }


  /**
   * Accepts only https urls on a host WebUrls.isTrustedHost approves, with exactly five path
   * segments where the first is "shard" and the third is "sh".
   */
  public static boolean isValidUri(Uri uri) {
    if(null == uri) {
      return false;
    }
    final String baseUrl = WebUrls.defaultUrl;
    if(!WebUrls.isTrustedHost(uri.getHost())) {
      return false;
    } else if(!"https".equals(uri.getScheme())) {
      return false;
    }
    List<String> firstLevelPaths = uri.getPathSegments();
    if(firstLevelPaths.size() != 5) {
      return false;
    }
    return firstLevelPaths.get(0).equals("shard") && firstLevelPaths.get(2).equals("sh");
  }

  public String getNoteGuid() {
    return mNoteGuid;
  }

  public String getNoteKey() {
    return mNoteKey;
  }

  public Uri getNoteStoreUrl() {
    return mNoteStoreUrl;
  }

  public String getShardId() {
    return mShardId;
  }

  public Uri getUri() {
    return mUri;
  }

  /**
   * Is this a note owned by the account
   * @param account the account to check
   * @return true iff the note is a user note, false otherwise
   */
  public boolean isUserNote(@NonNull BaseAccount account) {

    // A note the account does not store is not the user's.
    if(account.notes().getNoteSourceType(mNoteGuid) == com.evernote.ui.helper.NoteListCursor.NoteSourceType.UNKNOWN) {
      return mUserNote = false;
    } else {
      boolean value = false;
      try {
        // Stored outside a linked notebook: the user's own note.
        value = TextUtils.isEmpty(account.notes().getLinkedNotebookGuidForNote2(mNoteGuid));
      } catch (Exception e) {
        LOG.error("Could not read value from db", e);
      }
      return mUserNote = value;
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.mUri, flags);
    dest.writeString(this.mNoteGuid);
    dest.writeString(this.mNoteKey);
    dest.writeString(this.mShardId);
    dest.writeParcelable(this.mNoteStoreUrl, flags);
    // A null mUserNote is written as 0, so after unparcelling it comes back as false rather than
    // null.
    dest.writeByte((byte) (Boolean.TRUE.equals(this.mUserNote) ? 1 : 0));
  }

  /**
   * Fields must be read in the same order writeToParcel writes them.
   */
  protected PublicNoteUrl(Parcel in) {
    this.mUri = in.readParcelable(Uri.class.getClassLoader());
    this.mNoteGuid = in.readString();
    this.mNoteKey = in.readString();
    this.mShardId = in.readString();
    this.mNoteStoreUrl = in.readParcelable(Uri.class.getClassLoader());
    this.mUserNote = 1 == in.readByte();
  }

  public static final Parcelable.Creator<PublicNoteUrl> CREATOR = new Parcelable.Creator<PublicNoteUrl>() {
    @Override
    public PublicNoteUrl createFromParcel(Parcel source) {
      return new PublicNoteUrl(source);
    }

    @Override
    public PublicNoteUrl[] newArray(int size) {
      return new PublicNoteUrl[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }
}

package com.evernote.android.edam;

import android.content.Context;

import logging.Logger2;

import com.evernote.util.MimeUtils;
import com.obnevio.evertask.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** This handler applies to non-image resources. */
public class AttachmentHandler implements EnmlHandler {
  // Injected:
  private Context context;

  /**
   * Group 1 keeps everything after the first hyphen, so "abc-song.mp3" yields "song.mp3"; a name
   * with no hyphen, or one that starts with a hyphen, does not match.
   */
  private static String fileNamePattern = "[^-]+-(.+)";

  private Pattern namePattern = null;

  /**
   * @param context - Used to get context for resources
   */
  public AttachmentHandler(Context context) {
    this.context = context;
    // Compiled once per handler so each label lookup reuses the same pattern.
    namePattern = Pattern.compile(fileNamePattern);
  }

  /**
   * Given a mime type, get the uri for the icon that should be used on open. In the future, this
   * could ask applications that can handle the items.
   *
   * <p>TODO: remove code duplication.
   *
   * @param mimeType - string that identifies mime type
   * @return icon used when opening file
   */
  public static String getIconUri(String mimeType, boolean editStatus) {
    // A null or empty mime type falls through to the generic open icon.
    if ((mimeType != null) && (mimeType.length() > 0)) {
      // Audio and video both get the play icon, checked before editability, so a media type never
      // shows the edit icon.
      if (mimeType.toLowerCase().startsWith("audio")) {
        return "content://com.obnevio.evertask.yinxiangprovider/playicon";
      } else if (mimeType.toLowerCase().startsWith("video")) {
        return "content://com.obnevio.evertask.yinxiangprovider/playicon";
      } else if (editStatus && (MimeUtils.isEditable((String) null, mimeType))) {
        return "content://com.obnevio.evertask.yinxiangprovider/editicon";
      } else {
        return "content://com.obnevio.evertask.yinxiangprovider/openicon";
      }
    } else {
      return "content://com.obnevio.evertask.yinxiangprovider/openicon";
    }
  }

  /**
   * An icon used to represent this file's mime type
   *
   * @param mimeType - string that identifies mime type
   * @return URI used for the particular mime type icon
   */
  public static String getMimeIconUri(String mimeType) {
    // Matching is by lowercase prefix, so "AUDIO/mpeg" and "audio/x-wav" both count as audio.
    if ((mimeType != null) && (mimeType.length() > 0)) {
      if (mimeType.toLowerCase().startsWith("audio")) {
        return "content://com.obnevio.evertask.yinxiangprovider/audioicon";
      } else if (mimeType.toLowerCase().startsWith("video")) {
        return "content://com.obnevio.evertask.yinxiangprovider/videoicon";
      } else if (mimeType.toLowerCase().startsWith("en-todo/checked")) {
        return "content://com.obnevio.evertask.yinxiangprovider/checkboxicon_checked";
      } else if (mimeType.toLowerCase().startsWith("en-todo/unchecked")) {
        return "content://com.obnevio.evertask.yinxiangprovider/checkboxicon_unchecked";
      } else if (MimeUtils.isArchive(mimeType)) {
        return "content://com.obnevio.evertask.yinxiangprovider/archiveicon";
      } else {
        return "content://com.obnevio.evertask.yinxiangprovider/attachmenticon";
      }
    } else {
      return "content://com.obnevio.evertask.yinxiangprovider/attachmenticon";
    }
  }

  /**
   * Get the first and second labels for attachments.
   *
   * @param mimeType - string used to identify mime type
   * @param label - label to print for attachment
   * @param displayName - label to print for resource (might be null)
   * @return an array of strings to paint the attachment. Position 0 is the primary label, position
   *     1 is subtext.
   */
  public String[] getAttachmentLabels(String mimeType, String label, String displayName) {
    // A non-null display name always replaces the label, even when it is empty.
    if (displayName != null) {
      label = displayName;
    }

    String[] labels = null;

    // Without a mime type only one label is returned and no subtext, so callers must check the
    // array length.
    if ((mimeType == null) || (mimeType.length() <= 0)) {
      labels = new String[1];
      labels[0] = label;
    } else {

      if (mimeType.toLowerCase().startsWith("audio")
          || mimeType.toLowerCase().startsWith("video")) {

        // Media names lose the prefix up to the first hyphen; other attachments keep their full
        // label.
        Matcher namInnerMatch = namePattern.matcher(label);
        // find() is used, so a label with no hyphen is left unchanged.
        if (namInnerMatch.find()) {
          label = namInnerMatch.group(1);
        }

        labels = new String[2];
        labels[0] = label;
        if (mimeType.toLowerCase().startsWith("audio")) {
          labels[1] = context.getResources().getString(R.string.audio_clip);
        } else {
          labels[1] = context.getResources().getString(R.string.video_clip);
        }
      } else {
        labels = new String[2];
        labels[0] = label;
        labels[1] = context.getResources().getString(R.string.attachment_desc);
      }
    }

    return labels;
  }

  private final static Logger2 log = new Logger2(AttachmentHandler.class.getSimpleName(), null);
}

/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or "" for null or empty input
 * or when MD5 is unavailable.
 */
package com.obnevio.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

  public static String md5(String plainText) {
    if(TextUtils.isEmpty(plainText)) {
      return "";
    }
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(plainText.getBytes());
      byte b[] = md.digest();

      int i;

      StringBuilder buf = new StringBuilder();
      for (byte value : b) {
        i = value;
        // Maps a signed byte to 0–255 and then pads it: -1 becomes 255 and gives "ff", 10 gives
        // "0a", so each digest yields 32 characters.
        if (i < 0)
          i += 256;
        if (i < 16)
          buf.append("0");
        buf.append(Integer.toHexString(i));
      }
      return buf.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return "";
    }
  }
}

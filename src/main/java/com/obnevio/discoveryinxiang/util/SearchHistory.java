/*
 * Keeps a search history as one preference string, oldest first, with each entry followed by the
 * separator >-<. addSearch moves a repeated term to the end and caps the list at 50 terms.
 * removeSearch drops a term. getRecent reads a fresh copy, reverses it and returns at most the
 * five newest terms.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.AppPreferences2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchHistory {

  /**
   * 获取最新的历史记录。
   * 此方法不会影响原始的顺序。
   */
  public static List<String> getRecent(Context context) {
    List<String> list = loadHistory(context);
    // 反转
    Collections.reverse(list);
    if (list.size() > 5) {
      // With eight stored terms, the reversed list starts with the newest and this returns the
      // first five of it.
      return list.subList(0, 5);
    } else {
      return list;
    }
  }

  private static List<String> loadHistory(Context context) {
    SharedPreferences appPreferences = AppPreferences2.getAppPreferences(context);
    String history = appPreferences.getString("everhub_search_history", null);
    String[] array = {};
    if (!TextUtils.isEmpty(history)) {
      // String.split drops the trailing empty piece left by the last separator, so "a>-<b>-<"
      // gives [a, b].
      array = history.split(">-<");
    }
    return new ArrayList<>(Arrays.asList(array));
  }

  public static void addSearch(Context context, String history) {
    if (TextUtils.isEmpty(history)) {
      return;
    }
    List<String> list = loadHistory(context);
    // 重复出现的元素移除，并添加到集合的末尾
    if (!list.isEmpty() && list.contains(history)) {
      list.remove(history);
    }
    // Only this method adds terms and duplicates are removed first, so the list never exceeds 50.
    // Dropping index 0 discards the oldest term to make room.
    if (list.size() == 50) { // 保持历史记录的数量
      list.remove(0);
    }
    // 添加到集合的末尾
    list.add(history);
    saveHistory(context, list);
  }

  public static void removeSearch(Context context, String history) {
    if (TextUtils.isEmpty(history)) {
      return;
    }
    List<String> list = loadHistory(context);
    if (list.size() > 0 && list.contains(history)) {
      list.remove(history);
    }
    saveHistory(context, list);
  }

  private static void saveHistory(Context context, List<String> list) {
    StringBuffer sb = new StringBuffer();
    for (String s : list) {
      sb.append(s);
      sb.append(">-<");
    }
    AppPreferences2.getAppPreferences(context).edit().putString("everhub_search_history", sb.toString()).apply();
  }
}

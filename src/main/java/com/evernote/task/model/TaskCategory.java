/*
 * Groups child items under a named, expandable header that also carries a level and divider flags.
 */
package com.evernote.task.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TaskCategory implements Serializable {

  public String categoryId;
  public String categoryName;
  public boolean isExpanded = true;
  public List<? extends  Object> childItems = new ArrayList<>();
  public int categoryLevel =1;
  public boolean hasChildCategory =false;
  public boolean showTopDivider =false;
  private int childCount =0;
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TaskCategory that = (TaskCategory) o;
    // Two categories match on name and id alone, so the flags and children affect neither equality
    // nor hashing.
    return Objects.equals(categoryName, that.categoryName) && Objects.equals(categoryId, that.categoryId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(categoryName, categoryId);
  }


  /**
   * When hasChildCategory is set, the stored childCount is returned; otherwise the size of
   * childItems is used, so three items give 3 whatever childCount holds.
   */
  public int getChildCount() {
    if (hasChildCategory) {
      return childCount;
    } else {
      return childItems.size();
    }
  }

  public void setChildCount(int childCount) {
    this.childCount = childCount;
  }
}

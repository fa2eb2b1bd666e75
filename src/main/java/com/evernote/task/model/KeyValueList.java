/*
 * Groups KeyValue pairs under an enabled flag, and items stays null until it is assigned.
 */
package com.evernote.task.model;

import java.util.List;

public class KeyValueList {

  public boolean enabled;
  public List<KeyValue> items;
}

/*
 * Holds one string pair in public fields, and each field may be null.
 */
package com.evernote.task.model;

public class KeyValue {

  public String key;
  public String value;
}

/*
 * Mutable holder: an optional label plus a modifiable, initially empty attribute map.
 */
package com.evernote;

import java.util.HashMap;
import java.util.Map;

public class ExtraData {

  public String label = null;
  public Map<String, Object> attributes = new HashMap<>();
}

/*
 * Wraps one JSONObject in a fluent builder: put and putOptional return the builder for chaining,
 * and a nested builder is stored as its JSONObject. Any checked JSONException is rethrown
 * unchecked.
 */
package com.evernote.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

  public final static JSONObject of(String key, Object value) {
    JsonBuilder jsonBuilder = new JsonBuilder();
    jsonBuilder.put(key, value);
    return jsonBuilder.json;
  }

  public static JsonBuilder create() {
    return new JsonBuilder();
  }

  public JSONObject getJson() {
    return json;
  }

  private JsonBuilder() {

  }

  private final JSONObject json = new JSONObject();

  public JsonBuilder put(String key, Object value) {
    try {
      json.put(key, value instanceof JsonBuilder ? ((JsonBuilder) value).json : value);
      return this;
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public JsonBuilder putOptional(String key, Object value) {
    try {
      // putOpt skips the entry when the key or the value is null, whereas put with a null value
      // removes the key.
      json.putOpt(key, value instanceof JsonBuilder ? ((JsonBuilder) value).json : value);
      return this;
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}

/*
 * Reads a ShowFullscreenBackgroundEvent from any JSON object, ignoring every member, and writes it
 * back as an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "RedundantVisibilityModifier", "RedundantUnitReturnType")
internal class ShowFullscreenBackgroundEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<ShowFullscreenBackgroundEvent>() {
  /**
   * The empty name table makes selectName return -1 for each name, so every member is skipped. The
   * input must still be an object, or beginObject throws.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): ShowFullscreenBackgroundEvent {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Nothing is read, so the event is built with no arguments whatever the input held.
    return ShowFullscreenBackgroundEvent()
  }

  override fun toJson(writer: JsonWriter, value: ShowFullscreenBackgroundEvent?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ShowFullscreenBackgroundEvent)"
}

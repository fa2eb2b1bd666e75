/*
 * Reads a SelectTimeEvent from any JSON object and writes it as an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused", "RedundantVisibilityModifier", "RedundantUnitReturnType")
internal class SelectTimeEventJsonAdapter(moshi: Moshi) : JsonAdapter<SelectTimeEvent>() {
  /**
   * With no names listed, selectName returns -1 for every name, so each member of the input is
   * skipped and contributes nothing to the result.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun fromJson(reader: JsonReader): SelectTimeEvent {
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
    return SelectTimeEvent()
  }

  override fun toJson(writer: JsonWriter, value: SelectTimeEvent?) {
    // Null is rejected; wrap the adapter with nullSafe() to write JSON null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(SelectTimeEvent)"
}

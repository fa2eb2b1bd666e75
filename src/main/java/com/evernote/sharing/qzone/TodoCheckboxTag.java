package com.evernote.sharing.qzone;

import com.evernote.android.edam.EnmlHandler;
import app.tortavex.EnmlRenderer;
import com.evernote.android.edam.ResourceLookup;
import app.tortavex.XmlWriter;
import util.ApiHelpers;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class TodoCheckboxTag extends EnmlRenderer {
   public TodoCheckboxTag(ResourceLookup resourceLookup, EnmlHandler handler) {
      super(resourceLookup, handler);
   }

   @Override
   public void renderTodo(Writer writer, Map<String, String> attributes) throws IOException {
      XmlWriter xmlWriter = new XmlWriter(writer);
      xmlWriter.startTag("input");
      xmlWriter.attribute("name", ApiHelpers.newBuilderWith("todo-").append(this.todoCount).toString());
      xmlWriter.attribute("type", "checkbox");
      // The counter is incremented after the name is written, so names follow document order
      // starting from the counter's current value.
      ++this.todoCount;
      if("true".equals(attributes.get("checked"))) {
         xmlWriter.attribute("checked", "checked");
      }

      xmlWriter.endTag("input");
   }
}

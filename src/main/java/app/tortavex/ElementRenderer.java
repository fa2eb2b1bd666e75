/*
 * Callback that writes the markup for one to-do element from its attributes.
 */
package app.tortavex;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public interface ElementRenderer {
	abstract public void renderTodo(Writer out, Map<String, String> attrs) throws IOException;
}

/*
 * Checked exception with an optional message and cause; each of its four constructors passes its
 * arguments unchanged to Exception.
 */
package app.error;

public class ConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigException() {
		super();
	}

	public ConfigException(String message) {
		super(message);
	}

	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConfigException(Throwable cause) {
		super(cause);
	}
}

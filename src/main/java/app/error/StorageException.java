/*
 * Checked exception with an optional message and cause; each of its four constructors passes its
 * arguments unchanged to Exception.
 */
package app.error;

public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	public StorageException() {
		super();
	}

	public StorageException(String message) {
		super(message);
	}

	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}

	public StorageException(Throwable cause) {
		super(cause);
	}

}

/*
 * Unchecked exception that Reflector uses to wrap lookup and invocation failures, so its callers
 * handle no checked reflection exceptions.
 */
package reflection;

public class ReflectionException extends RuntimeException {

  private static final long serialVersionUID = -6213149635297151442L;

  public ReflectionException() {
    super();
  }

  public ReflectionException(String message) {
    super(message);
  }

  public ReflectionException(String message, Throwable cause) {
    super(message, cause);
  }

  public ReflectionException(Throwable cause) {
    super(cause);
  }

}

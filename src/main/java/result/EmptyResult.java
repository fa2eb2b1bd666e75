package result;

/**
 * A result that carries nothing; it only signals that a step finished.
 */
public final class EmptyResult {

  public static final EmptyResult INSTANCE = new EmptyResult();

  private EmptyResult() {
  }

  @Override
  public String toString() {
    return "EmptyResult";
  }
}

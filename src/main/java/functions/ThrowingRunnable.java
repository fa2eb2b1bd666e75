package functions;

/**
 * A step that may throw.
 */
public interface ThrowingRunnable {
    void run() throws Exception;
}

package functions;

/**
 * A function that may throw; raw callers receive and return plain objects.
 */
public interface ThrowingFunction<T, R> {
    R apply(T value) throws Exception;
}

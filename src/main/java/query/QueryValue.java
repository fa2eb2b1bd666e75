/*
 * Wraps a query result that may be missing, with null standing for absent, so a present value is
 * never null.
 */
package query;

import java.util.NoSuchElementException;

/**
 * A value that a query may or may not have found.
 */
public final class QueryValue<T> {
    /**
     * All empty results share this instance; the unchecked cast in empty() holds because it never
     * holds a value of any type.
     */
    private static final QueryValue<?> EMPTY = new QueryValue<>(null);

    private final T value;

    private QueryValue(T value) {
        this.value = value;
    }

    /**
     * of rejects null up front, while ofNullable maps null to the empty value.
     */
    public static <T> QueryValue<T> of(T value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
        return new QueryValue<>(value);
    }

    public static <T> QueryValue<T> ofNullable(T value) {
        return value == null ? empty() : new QueryValue<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> QueryValue<T> empty() {
        return (QueryValue<T>) EMPTY;
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("no value");
        }
        return value;
    }

    public T orNull() {
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public String toString() {
        return value == null ? "QueryValue.empty" : "QueryValue[" + value + "]";
    }
}

package app.contract;

/**
 * A value built on the first get() and kept after that; subclasses build it in compute() (or
 * create()). get() is synchronized, so the value is built once.
 */
public abstract class LazyValue<T> {
    private boolean computed;
    private T value;

    public synchronized T get() {
        if (!computed) {
            value = compute();
            computed = true;
        }
        return value;
    }

    /** Builds the value; by default through create(). */
    protected T compute() {
        return create();
    }

    /** Builds the value for subclasses that do not override compute(). */
    protected T create() {
        throw new IllegalStateException(getClass().getName() + " overrides neither compute() nor create()");
    }
}

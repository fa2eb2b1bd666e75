package app.contract;

/**
 * Receives one result of an asynchronous call (for example a value the rich-text editor reports
 * back), on the thread that delivers it.
 */
public interface ResultCallback<T> {
    void accept(T result);
}

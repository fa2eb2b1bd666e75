package callback;

/**
 * Receives the result of a check that finishes later (e.g. whether a note may be discarded).
 */
public interface ResultConsumer {

    void accept(Object result);
}

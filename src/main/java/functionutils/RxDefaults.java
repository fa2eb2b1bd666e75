package functionutils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * The default callbacks passed to subscribe(): an action that does nothing, a consumer that ignores
 * its value, and error consumers that hand the error to RxJavaPlugins.onError. Several names stand
 * for each; all are RxJava's own {@link Functions} instances.
 */
public final class RxDefaults {

    public static final Action EMPTY_ACTION = Functions.EMPTY_ACTION;
    public static final Action completeHandler = Functions.EMPTY_ACTION;

    /** Passes the error to RxJavaPlugins.onError. */
    public static final Consumer<Throwable> ERROR_CONSUMER = Functions.ERROR_CONSUMER;
    public static final Consumer<Throwable> DEFAULT_ERROR_CONSUMER = Functions.ERROR_CONSUMER;
    public static final Consumer<Throwable> ERROR_HANDLER = Functions.ERROR_CONSUMER;
    public static final Consumer<Throwable> DEFAULT_ERROR_HANDLER = Functions.ERROR_CONSUMER;
    public static final Consumer<Throwable> errorConsumer = Functions.ERROR_CONSUMER;
    public static final Consumer<Throwable> errorHandler = Functions.ERROR_CONSUMER;

    /** For subscribe() calls that give no error callback: wraps the error in OnErrorNotImplementedException. */
    public static final Consumer<Throwable> ON_ERROR_MISSING = Functions.ON_ERROR_MISSING;
    public static final Consumer<Throwable> MISSING_ERROR_HANDLER = Functions.ON_ERROR_MISSING;

    private RxDefaults() {
    }

    public static <T> Consumer<T> emptyConsumer() {
        return Functions.emptyConsumer();
    }

    /** The onSubscribe callback that ignores the Disposable. */
    public static Consumer<Disposable> subscribeHandler() {
        return Functions.emptyConsumer();
    }

    public static Consumer<Disposable> getOnSubscribe() {
        return Functions.emptyConsumer();
    }
}

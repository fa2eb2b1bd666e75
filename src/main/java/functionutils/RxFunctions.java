package functionutils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

/**
 * RxJava's default callbacks: EMPTY_ACTION does nothing, EMPTY_CONSUMER ignores its value,
 * ERROR_CONSUMER hands errors to RxJavaPlugins, ON_ERROR_MISSING is the missing-error handler;
 * emptyConsumer() gives an empty consumer, identity() the identity function.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class RxFunctions {
    private RxFunctions() {
    }

    public static final Function IDENTITY = Functions.identity();
    public static final Runnable EMPTY_RUNNABLE = Functions.EMPTY_RUNNABLE;
    public static final Action EMPTY_ACTION = Functions.EMPTY_ACTION;
    public static final Consumer EMPTY_CONSUMER = Functions.emptyConsumer();
    public static final Consumer<Throwable> ERROR_CONSUMER = Functions.ERROR_CONSUMER;
    public static final Consumer<Throwable> ON_ERROR_MISSING = Functions.ON_ERROR_MISSING;

    public static <T> Consumer<T> emptyConsumer() {
        return Functions.emptyConsumer();
    }

    public static <T> Function<T, T> identity() {
        return Functions.identity();
    }
}

package functionutils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;

/**
 * RxJava's default callbacks under the short names callers use: c = do-nothing action, d = do-nothing
 * consumer, e = error consumer that hands errors to RxJavaPlugins, f = missing-error handler;
 * e() = an empty consumer, f() = the identity function.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class a_2 {
    private a_2() {
    }

    public static final Function a = Functions.identity();
    public static final Runnable b = Functions.EMPTY_RUNNABLE;
    public static final Action c = Functions.EMPTY_ACTION;
    public static final Consumer d = Functions.emptyConsumer();
    public static final Consumer<Throwable> e = Functions.ERROR_CONSUMER;
    public static final Consumer<Throwable> f = Functions.ON_ERROR_MISSING;

    public static <T> Consumer<T> e() {
        return Functions.emptyConsumer();
    }

    public static <T> Function<T, T> f() {
        return Functions.identity();
    }
}

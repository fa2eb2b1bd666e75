package handlers;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * Stream callbacks that do nothing, for the slots a subscriber has no use for.
 */
public final class NoOpHandlers {

    public static final Action NO_OP_ACTION = Functions.EMPTY_ACTION;

    private NoOpHandlers() {
    }

    public static <T> Consumer<T> noOpConsumer() {
        return Functions.emptyConsumer();
    }
}

package proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * An invocation handler that hands every call to {@link #handleInvocation} with a non-null
 * argument array.
 */
public abstract class AbstractInvocationHandler implements InvocationHandler {

    private static final Object[] NO_ARGS = new Object[0];

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return handleInvocation(proxy, method, args == null ? NO_ARGS : args);
    }

    protected abstract Object handleInvocation(Object proxy, Method method, Object[] args) throws Throwable;
}

/*
 * Forwards each proxied call to the wrapped view, but hands void methods that are declared on an
 * MvpView interface, annotated @MainThread and called off the main thread to a Handler bound to
 * the main looper. A posted call returns null at once and runs later, so its exceptions are thrown
 * on the main thread and not to the caller.
 */
package app.mainthread;

import util.ApiHelpers;

import android.os.Handler;
import android.os.Looper;

import mvp.MvpView;
import proxy.AbstractInvocationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class MainThreadProxyHandler<V> extends AbstractInvocationHandler {

    private final V target;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadProxyHandler(V target) {
        this.target = target;
    }

    @Override
    protected Object handleInvocation(Object proxy, final Method method, final Object[] args) throws Throwable {
        try {
            Class<?> clazz = method.getDeclaringClass();
            if (clazz == Object.class) {
                // Object methods such as toString and hashCode run on this handler, not on the
                // target, so the proxy's text comes from the toString override below.
                return method.invoke(this, args);
            }

            if (Looper.getMainLooper() == Looper.myLooper()) {
                return method.invoke(target, args);
            }

            // A non-void call needs its result now, so it runs synchronously on the calling thread
            // even when annotated.
            if (!method.getReturnType().equals(Void.TYPE)) {
                return method.invoke(target, args);
            }

            if (!MvpView.class.isAssignableFrom(clazz)) {
                return method.invoke(target, args);
            }

            MainThread mainThread = method.getAnnotation(MainThread.class);
            if (mainThread == null) {
                return method.invoke(target, args);
            }

            // void view methods marked @MainThread called off the main thread are posted to it
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            // Unwrapping gives the caller the view's own exception, not the reflection wrapper.
            throw e.getCause();
        } catch (IllegalAccessException e) {
            throw e;
        }
        return null;
    }

    @Override
    public String toString() {
        return ApiHelpers.newBuilderWith("MainThreadProxy@")
            .append(Integer.toHexString(hashCode()))
            .append("-")
            .append(target.toString())
            .toString();
    }
}

/*
 * Decorates a view by wrapping it in a dynamic proxy backed by MainThreadProxyHandler when the
 * view has a @MainThread method, and otherwise returns the view itself.
 */
package app.mainthread;

import mvp.MvpView;
import mvp.ViewDecorator;
import proxy.ProxyUtils;

import java.lang.reflect.Proxy;
import java.util.Objects;

public class MainThreadProxyFactory implements ViewDecorator {

    @Override
    public <V extends MvpView> V decorate(V view) {
        // The proxy implements only this one interface, so methods from any other interface of the
        // view cannot be reached through it.
        final Class<?> interfaceClass = ProxyUtils.findInterface(view.getClass(), MvpView.class);
        if (interfaceClass == null) {
            throw new IllegalStateException("the interface extending View could not be found");
        }

        final V proxy;
        if (ProxyUtils.hasAnnotatedMethod(view, MainThread.class)) {
            proxy = (V) Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class<?>[]{
                interfaceClass}, new MainThreadProxyHandler<>(view));
        } else {
            proxy = view;
        }
        view.toString();
        Objects.toString(proxy);
        return proxy;
    }
}

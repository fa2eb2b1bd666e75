/*
 * The bus keeps three pieces of shared state: a serialized PublishSubject for the Rx streams, a
 * map from each registered object to its annotated one-argument methods, and a map from event
 * class to the last sticky event of that class. Each post goes first to the subject and then, by
 * reflection, to every matching method, which runs directly when the caller is on the main thread
 * and is queued through a Handler otherwise. An object gets events only after register, and
 * unregister also stops calls that are already queued.
 */
package com.obnevio.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus. Objects register themselves; their {@link RxBusSubscribe} methods get
 * each posted event whose type fits their parameter, on the main thread. Sticky events are kept
 * per type and handed to sticky subscribers when they register. {@link #toObservable(Class)}
 * gives the events of one type as an Rx stream.
 */
public final class RxBus {

    /**
     * getDefault and getInstance both return this one shared instance.
     */
    private static final RxBus DEFAULT = new RxBus();

    /**
     * toSerialized lets post be called from several threads at once without breaking the Subject's
     * one-at-a-time rule.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();
    /**
     * Keyed by the subscriber object, so its equals and hashCode decide identity, and two equal
     * objects count as one registration.
     */
    private final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();
    /**
     * One event per exact class: a later postSticky of the same class replaces the earlier event.
     */
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public static RxBus getInstance() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        // Registering the same object twice is ignored, so its methods are not added twice and its
        // sticky events are not delivered again.
        if (subscriber == null || subscribers.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new CopyOnWriteArrayList<>();
        Class<?> type = subscriber.getClass();
        // Walks up the superclasses, so annotated methods inherited from them count too; methods
        // with any parameter count other than one are skipped without notice.
        while (type != null && type != Object.class) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(RxBusSubscribe.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
            type = type.getSuperclass();
        }
        // The object must be in the map before sticky delivery, because deliver checks containsKey
        // and would otherwise drop the call.
        subscribers.put(subscriber, methods);
        for (Method method : methods) {
            if (method.getAnnotation(RxBusSubscribe.class).sticky()) {
                // Boxing lets a primitive parameter match its wrapper key; for example, an int
                // method matches a stored Integer.
                Class<?> eventType = box(method.getParameterTypes()[0]);
                for (Map.Entry<Class<?>, Object> sticky : stickyEvents.entrySet()) {
                    // Subclasses also match, so a sticky method taking Object receives one call
                    // for every stored class.
                    if (eventType.isAssignableFrom(sticky.getKey())) {
                        deliver(subscriber, method, sticky.getValue());
                    }
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        if (subscriber != null) {
            subscribers.remove(subscriber);
        }
    }

    public boolean isRegistered(Object subscriber) {
        return subscriber != null && subscribers.containsKey(subscriber);
    }

    public void post(Object event) {
        if (event == null) {
            return;
        }
        subject.onNext(event);
        // Loops over a copy of the entries, so objects that register or unregister during delivery
        // do not change this pass.
        for (Map.Entry<Object, List<Method>> entry : new ArrayList<>(subscribers.entrySet())) {
            for (Method method : entry.getValue()) {
                // isInstance also accepts subtypes: a method taking Object gets every event, and
                // one taking int gets Integer events.
                if (box(method.getParameterTypes()[0]).isInstance(event)) {
                    deliver(entry.getKey(), method, event);
                }
            }
        }
    }

    public void postSticky(Object event) {
        if (event == null) {
            return;
        }
        // Stored under the event's runtime class, so getStickyEvent and removeStickyEvent find it
        // only by that exact class, not by a parent class.
        stickyEvents.put(event.getClass(), event);
        // Also posted at once, so objects already registered receive it whether their method is
        // sticky or not.
        post(event);
    }

    public <T> T getStickyEvent(Class<T> type) {
        return type.cast(stickyEvents.get(type));
    }

    public <T> T removeStickyEvent(Class<T> type) {
        return type.cast(stickyEvents.remove(type));
    }

    public void removeAllStickyEvents() {
        stickyEvents.clear();
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return subject.ofType(type);
    }

    private void deliver(Object subscriber, Method method, Object event) {
        Runnable call = () -> {
            // Checked when the call runs, not when it is queued, so an object unregistered in the
            // meantime gets nothing.
            if (!subscribers.containsKey(subscriber)) {
                return;
            }
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // A RuntimeException from the subscriber is rethrown as it is, and anything else
                // is wrapped in IllegalStateException; on the direct path this reaches the caller
                // of post or register and skips the remaining methods.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        };
        // From a background thread, delivery happens later on the main looper, after post has
        // already returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // char is the only primitive left once the other seven are tested, since void cannot be a
        // parameter type.
        return Character.class;
    }
}

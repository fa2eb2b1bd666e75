package proxy;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Reflection helpers for building dynamic proxies of view interfaces.
 */
public final class ProxyUtils {

    private ProxyUtils() {
    }

    /**
     * The first interface implemented by {@code type} (or a superclass) that extends
     * {@code base}; null when there is none.
     */
    public static Class<?> findInterface(Class<?> type, Class<?> base) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Class<?> candidate : c.getInterfaces()) {
                if (candidate != base && base.isAssignableFrom(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /** Whether any public method of {@code target}'s class carries {@code annotation}. */
    public static boolean hasAnnotatedMethod(Object target, Class<? extends Annotation> annotation) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                return true;
            }
            for (Class<?> iface : target.getClass().getInterfaces()) {
                try {
                    if (iface.getMethod(method.getName(), method.getParameterTypes()).isAnnotationPresent(annotation)) {
                        return true;
                    }
                } catch (NoSuchMethodException ignored) {
                    // Not declared by this interface.
                }
            }
        }
        return false;
    }
}

/*
 * Fluent reflection helper: forName wraps a class, call finds a method by name and argument types
 * and invokes it, and get unwraps the current value. Each call returns a new Reflector around its
 * result so that calls can chain. Lookup first tries exact parameter types, then a looser match
 * that boxes primitives and lets null arguments fit any parameter.
 */
package reflection;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Objects;

public class Reflector {
    /**
     * For a class-level Reflector, target is the Class object itself, which method.invoke ignores
     * for static methods. Otherwise target is the instance and clazz is its runtime class or
     * Object.
     */
    private final Class<?> clazz;
    private final Object target;

    private Reflector(Class<?> clazz) {
        this.clazz = clazz;
        target = clazz;
    }

    private Reflector(Class<?> clazz, Object target) {
        this.clazz = clazz;
        this.target = target;
    }

    /**
     * Any Throwable from Class.forName, including linkage errors, is wrapped in a
     * ReflectionException.
     */
    public static Reflector forName(String clazz) {
        Class<?> forName = null;
        try {
            forName = Class.forName(clazz);
        } catch (Throwable t) {
            throw new ReflectionException(t);
        }
        return new Reflector(forName);
    }

    public Reflector call(String name, Object... args) {
        // Argument types come from runtime classes, so a boxed 5 is seen as Integer and a null as
        // the NullArg marker. No real method declares NullArg, so calls with a null argument
        // always fall through to findMethod.
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] == null ? NullArg.class : args[i].getClass();
        }
        try {
            Method method;
            Class<?> clazz = this.clazz;
            // Exact lookup first checks public methods, including inherited ones, then the
            // declared methods of each class up the superclass chain.
            try {
                method = clazz.getMethod(name, types);
            } catch (NoSuchMethodException e) {
                while (true) {
                    try {
                        method = clazz.getDeclaredMethod(name, types);
                        break;
                    } catch (NoSuchMethodException ex) {
                        clazz = clazz.getSuperclass();
                        if (clazz == null) {
                            // The search has passed the top of the hierarchy, so the outer catch
                            // tries the looser findMethod.
                            throw new NoSuchMethodException();
                        }
                    }
                }
            }
            return invokeMethod(method, target, args);
        } catch (NoSuchMethodException ex) {
            try {
                // Example: call("setCount", 5) on a class with setCount(int) fails exact lookup
                // with Integer.class, but findMethod wraps int to Integer and matches.
                return invokeMethod(findMethod(name, types), target, args);
            } catch (NoSuchMethodException e) {
                throw new ReflectionException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }

    private static Reflector invokeMethod(Method method, Object target, Object... args) {
        try {
            if (method != null) {
                // A non-public method, or a public one in a non-public class, is made accessible
                // before it is invoked.
                if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                }
            }
            // A non-void call moves the chain onto its result, with Object.class as the class when
            // the result is null.
            if (method.getReturnType() != void.class) {
                Object result = method.invoke(target, args);
                return new Reflector(result != null ? result.getClass() : Object.class, result);
            } else {
                method.invoke(target, args);
                // A void static call on a class-level Reflector keeps it class-level. Any other
                // void call keeps the same target, so further calls chain on it.
                if (Modifier.isStatic(method.getModifiers()) && target instanceof Class) {
                    return new Reflector((Class<?>) target);
                }
                return new Reflector(target != null ? target.getClass() : Object.class, target);
            }
        } catch (Throwable throwable) {
            // Invocation errors, including InvocationTargetException thrown from the called
            // method, are wrapped as well.
            throw new ReflectionException(throwable);
        }
    }

    /**
     * The first match wins, so with overloads the order of getMethods and getDeclaredMethods
     * decides, and the JDK does not specify that order.
     */
    private Method findMethod(String name, Class<?>[] args) throws NoSuchMethodException {
        Class<?> searchType = clazz;
        for (Method method : searchType.getMethods()) {
            if (matchesMethod(method, name, args)) {
                return method;
            }
        }

        // Declared methods are searched class by class up to Object, which reaches private and
        // protected methods that the public scan missed.
        do {
            for (Method method : searchType.getDeclaredMethods()) {
                if (matchesMethod(method, name, args)) {
                    return method;
                }
            }
            searchType = searchType.getSuperclass();
        } while (searchType != null);
        throw new NoSuchMethodException(
                "No similar method " + name + " with params " + Arrays.toString(args) + " could be found on type " + clazz + ".");
    }

    /**
     * Counts must be equal, and each argument fits if it is null or its boxed type is assignable
     * to the boxed parameter type. There is no widening: an Integer argument does not match a long
     * parameter. A zero-argument call matches a zero-parameter method because the loop never runs.
     */
    private boolean matchesMethod(Method method, String name, Class<?>[] params) {
        if (!method.getName().equals(name)) {
            return false;
        }
        Class<?>[] types = method.getParameterTypes();
        boolean parameterMatch = false;
        if (types.length == params.length) {
            parameterMatch = true;
            for (int i = 0; i < params.length; i++) {
                if (params[i] != NullArg.class &&
                        !wrapPrimitive(types[i]).isAssignableFrom(wrapPrimitive(params[i]))) {
                    parameterMatch = false;
                    break;
                } else {
                    parameterMatch = true;
                }
            }
        }
        return parameterMatch;
    }

    @Override
    public int hashCode() {
        // Equality and hash depend only on the wrapped target, so two class-level Reflectors of
        // the same class are equal.
        return Objects.hashCode(this.target);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Reflector) {
            return Objects.equals(this.target, ((Reflector) o).target);
        }
        return false;
    }

    @Override
    public String toString() {
        return String.valueOf(this.target);
    }

    /**
     * Returns the wrapper for a primitive, for example int.class to Integer.class, and any other
     * class unchanged. This lets isAssignableFrom treat int and Integer as compatible.
     */
    public static Class<?> wrapPrimitive(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        if (clazz.isPrimitive()) {
            if (Boolean.TYPE.equals(clazz)) {
                clazz = Boolean.class;
            } else if (Integer.TYPE.equals(clazz)) {
                clazz = Integer.class;
            } else if (Long.TYPE.equals(clazz)) {
                clazz = Long.class;
            } else if (Short.TYPE.equals(clazz)) {
                clazz = Short.class;
            } else if (Byte.TYPE.equals(clazz)) {
                clazz = Byte.class;
            } else if (Double.TYPE.equals(clazz)) {
                clazz = Double.class;
            } else if (Float.TYPE.equals(clazz)) {
                clazz = Float.class;
            } else if (Character.TYPE.equals(clazz)) {
                clazz = Character.class;
            } else if (Void.TYPE.equals(clazz)) {
                clazz = Void.class;
            }
        }
        return clazz;
    }

    /**
     * Marker type standing for a null argument during method lookup.
     */
    private static class NullArg {
    }
}

/*
 * Named property of objects of type T with value type V; it is read-only unless a subclass
 * overrides setValueOrThrow, which otherwise throws.
 */
package app.property;

public abstract class Property2<T, V> {

    private final String name;

    public Property2(Class<V> type, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValueOrThrow(T object, V value) {
        throw new UnsupportedOperationException("Property " + name + " is read-only");
    }

    public abstract V getValue(T object);
}

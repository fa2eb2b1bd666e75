/*
 * Integer-typed property whose boxed setters, setValueOrThrow and the final setValue(Integer),
 * both unbox and forward to the primitive setValue; a null value throws.
 */
package app.property;

public abstract class IntegerProperty<T> extends Property2<T, Integer> {

    public IntegerProperty(String name) {
        super(Integer.class, name);
    }

    public abstract void setValue(T object, int value);

    @Override
    public void setValueOrThrow(T object, Integer value) {
        setValue(object, value.intValue());
    }

    public final void setValue(T object, Integer value) {
        setValue(object, value.intValue());
    }

}

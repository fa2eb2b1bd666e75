/*
 * Float-typed property whose boxed setter unboxes and forwards to the primitive setValue; a null
 * value throws.
 */
package app.property;

public abstract class FloatProperty<T> extends Property2<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(T object, float value);

    @Override
    public void setValueOrThrow(T object, Float value) {
        setValue(object, value.floatValue());
    }
}

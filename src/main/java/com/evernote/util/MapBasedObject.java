/*
 * Stores an enum-keyed object's field values in an EnumMap and keeps one change bit per field in a
 * long bitmask. Subclasses pass their field enum class to the constructor and read values through
 * the typed getters, which return a default when a field has no value. Writes go through
 * putIfChanged, which sets the field's bit, or put2, which clears it. Every stored value and every
 * default is checked against the field's declared type.
 */
package com.evernote.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public abstract class MapBasedObject<FieldT extends Enum<FieldT> & MapBasedObject.TypedField, SelfT extends MapBasedObject<FieldT, SelfT>> {
    private final Map<FieldT, Object> values;
    /**
     * One bit per field ordinal. putIfChanged sets a bit, put2 clears one bit and clear4 clears
     * them all, and none of these clears touch the stored values.
     */
    private long setFlags;

    public interface TypedField {
        Class<?> type();
    }

    protected MapBasedObject(Class<FieldT> valuesType) {
        values = new EnumMap<FieldT, Object>(valuesType);
    }

    protected abstract SelfT self();

    /**
     * Null passes through without a check. Any other value must be an instance of the field's
     * type(), or an IllegalArgumentException is thrown.
     */
    private <T> T checkType(FieldT field, T value) {
        if (value == null) {
            return null;
        }

        if (!field.type().isInstance(value)) {
            throw new IllegalArgumentException("expected a " + field.type() + " for field " + field + " but got a " + value
                    .getClass());
        }

        return value;
    }

    /**
     * Bit that marks the given field as changed in the flags.
     */
    private long bitFor(FieldT field) {
        // For example, ordinal 3 gives 1 << 3 = 8.
        return 1 << field.ordinal();
    }

    protected final boolean getBoolean(FieldT field) {
        return getBooleanOrDefault(field, false);
    }

    protected final boolean getBooleanOrDefault(FieldT field, boolean defaultValue) {
        Object value = values.get(field);
        if (value != null) {
            return (Boolean) value;
        }

        // The default also goes through checkType, so asking a field whose type is not Boolean for
        // a boolean throws IllegalArgumentException rather than a cast error.
        return (Boolean) checkType(field, defaultValue);
    }

    protected final int getInt(FieldT field) {
        Object value = values.get(field);
        if (value != null) {
            return (Integer) value;
        }

        return (Integer) checkType(field, 0);
    }

    protected final long getLong(FieldT field) {
        return getLongOrDefault(field, 0);
    }

    protected final long getLongOrDefault(FieldT field, long defaultValue) {
        Object value = values.get(field);
        if (value != null) {
            return (Long) value;
        }

        return (Long) checkType(field, defaultValue);
    }

    @SuppressWarnings("unchecked")
    protected final <T> T getObject(FieldT field) {
        Object value = values.get(field);
        return value == null ? (T) checkType(field, null) : (T) value;
    }

    @SuppressWarnings("unchecked")
    protected final <T> T getObjectOrDefault(FieldT field, T defaultValue) {
        Object value = values.get(field);
        return value == null ? checkType(field, defaultValue) : (T) value;
    }

    public final boolean hasValues() {
        return setFlags != 0;
    }

    protected final boolean isSet(FieldT field) {
        return (setFlags & bitFor(field)) == bitFor(field);
    }

    public final Set<FieldT> getKeys() {
        return values.keySet();
    }

    /**
     * Only the change flags are reset; the stored values stay, so hasValues turns false while
     * getKeys still lists those fields.
     */
    public final void clear4() {
        setFlags = 0;
    }

    protected final SelfT putIfChanged(FieldT field, Object value) {
        Object oldValue = values.get(field);
        Object newValue = value;

        // If there's the same old value do nothing
        if (oldValue != newValue) {
            if (oldValue == null || newValue == null || !oldValue.equals(newValue)) {
                // Value changed: set it and mark the field dirty
                values.put(field, checkType(field, newValue));
                // Setting a field back to null also counts as a change: null is stored and the
                // field's bit is set.
                setFlags |= bitFor(field);
            }
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    protected final SelfT put2(FieldT field, Object value) {
        values.put(field, checkType(field, value));
        // Unlike putIfChanged, this stores the value even when it is equal and clears the field's
        // bit, so isSet reports false for it afterwards.
        setFlags &= ~bitFor(field);
        return (SelfT) this;
    }

    @Override
    public String toString() {
        return "MapBasedObject{" +
                "mValues=" + values +
                '}';
    }
}

package query;

import android.database.Cursor;

/**
 * Turns the current row of a cursor into a value. The constants read column 0 and give null for
 * a NULL column.
 */
public interface StringConverter<T> {

    T convert(Cursor cursor);

    StringConverter<String> STRING = c -> c.isNull(0) ? null : c.getString(0);
    StringConverter<Integer> INTEGER = c -> c.isNull(0) ? null : c.getInt(0);
    StringConverter<Long> LONG = c -> c.isNull(0) ? null : c.getLong(0);
    StringConverter<Boolean> BOOLEAN = c -> c.isNull(0) ? null : c.getInt(0) != 0;

    StringConverter<String> STRING_VALUE = STRING;
    StringConverter<String> STRING_CONVERTER = STRING;
    StringConverter<String> INSTANCE = STRING;
    StringConverter<Integer> INT_VALUE = INTEGER;
    StringConverter<Integer> INT = INTEGER;
    StringConverter<Integer> DEFAULT = INTEGER;
}

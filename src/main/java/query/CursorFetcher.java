package query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the rows of a query's cursor through a converter. Each read closes the cursor; a null
 * cursor (the query could not run) reads as no rows.
 */
public class CursorFetcher {
    private final Cursor cursor;
    private boolean skipNulls;

    public CursorFetcher(Cursor cursor) {
        this.cursor = cursor;
    }

    public static CursorFetcher of(Cursor cursor) {
        return new CursorFetcher(cursor);
    }

    public static CursorFetcher query(Cursor cursor) {
        return new CursorFetcher(cursor);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Moves before the first row, so a read starts at the top. */
    public CursorFetcher prepare() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(-1);
        }
        return this;
    }

    private void close() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** The first row converted, or empty when there is none. */
    public <T> QueryValue<T> fetchValue(StringConverter<T> converter) {
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return QueryValue.ofNullable(converter.convert(cursor));
            }
            return QueryValue.empty();
        } finally {
            close();
        }
    }

    public <T> QueryValue<T> getFirst(StringConverter<T> converter) {
        return fetchValue(converter);
    }

    public <T> QueryValue<T> first(StringConverter<T> converter) {
        return fetchValue(converter);
    }

    public <T> QueryValue<T> mapFirst(StringConverter<T> converter) {
        return fetchValue(converter);
    }

    public <T> T firstOrNull(StringConverter<T> converter) {
        return fetchValue(converter).orNull();
    }

    public <T> T firstOrDefault(StringConverter<T> converter, T defaultValue) {
        return fetchValue(converter).orElse(defaultValue);
    }

    /** Every row converted, in cursor order. */
    public <T> List<T> fetchList(StringConverter<T> converter) {
        List<T> result = new ArrayList<>();
        addTo(converter, result);
        return result;
    }

    public <T> List<T> toList(StringConverter<T> converter) {
        return fetchList(converter);
    }

    public <T> List<T> getList(StringConverter<T> converter) {
        return fetchList(converter);
    }

    public <T> List<T> list(StringConverter<T> converter) {
        return fetchList(converter);
    }

    public <T> List<T> mapAll(StringConverter<T> converter) {
        return fetchList(converter);
    }

    public <T> Set<T> toSet(StringConverter<T> converter) {
        Set<T> result = new LinkedHashSet<>();
        addTo(converter, result);
        return result;
    }

    /** Rows that convert to null are left out of the lists and sets read afterwards. */
    public CursorFetcher filterNulls() {
        skipNulls = true;
        return this;
    }

    /** Adds every converted row to the collection and returns it. */
    public <T, C extends Collection<? super T>> C addTo(StringConverter<T> converter, C collection) {
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    T value = converter.convert(cursor);
                    if (value != null || !skipNulls) {
                        collection.add(value);
                    }
                } while (cursor.moveToNext());
            }
            return collection;
        } finally {
            close();
        }
    }

    /** Number of rows. */
    public int count() {
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            close();
        }
    }
}

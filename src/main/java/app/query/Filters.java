/*
 * Static factories for filters. and wraps the given filters in an AndFilter, while equal and in
 * each build a ColumnFilter over one value or many values.
 */
package app.query;

import java.util.Arrays;
import java.util.Collections;

public final class Filters {

    public static Filter and(Filter... filters) {
        return new AndFilter(" AND ", filters);
    }

    public static Filter equal(String key, String val) {
        return new ColumnFilter(key, Collections.singleton(val));
    }

    public static Filter in(String key, String... vals) {
        return new ColumnFilter(key, Arrays.asList(vals));
    }
}

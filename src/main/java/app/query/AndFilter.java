/*
 * Combines several filters into one SQL clause. toSql joins each filter's SQL with AND, wrapping
 * each one in parentheses, and getArgs concatenates their arguments in the same order so the
 * placeholders and values line up.
 */
package app.query;

import java.util.ArrayList;
import java.util.Collection;

final class AndFilter implements Filter {
    private final Filter[] filters;

    public AndFilter(String sql, Filter[] filters) {
        // At least one filter is required, so toSql never returns an empty clause.
        if (filters == null || filters.length == 0) {
            throw new IllegalArgumentException("Cannot build an empty list");
        }
        this.filters = filters;
    }

    @Override public String toSql() {
        StringBuilder sql = new StringBuilder();
        boolean first = true;
        for (Filter filter : filters) {
            if (first) {
                first = false;
            } else {
                sql.append(" AND ");
            }
            // For the filters a = ? and b IN (?,?), the result is (a = ?) AND (b IN (?,?)).
            sql.append('(').append(filter.toSql()).append(')');
        }
        return sql.toString();
    }

    @Override public Collection<String> getArgs() {
        Collection<String> args = new ArrayList<>();
        for (Filter filter : filters) {
            args.addAll(filter.getArgs());
        }
        return args;
    }
}

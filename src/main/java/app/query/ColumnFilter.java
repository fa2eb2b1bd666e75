/*
 * Builds a condition on one column with one ? placeholder per value. It uses equality for a single
 * value and an IN list otherwise, and it returns the values themselves as the arguments.
 */
package app.query;

import java.util.Collection;

final class ColumnFilter implements Filter {
    private final String col;
    private final Collection<String> vals;

    public ColumnFilter(String col, Collection<String> vals) {
        // An empty collection is rejected, so toSql always sees a size of at least 1.
        if (vals == null || vals.size() == 0) {
            throw new IllegalArgumentException("Cannot filter without values");
        }
        this.col = col;
        this.vals = vals;
    }

    @Override public String toSql() {
        StringBuilder sql = new StringBuilder().append(col);
        final int size = vals.size();
        if (size == 1) {
            sql.append(" = ?");
        } else {
            // The capacity 5 + 2 * size is the exact length: " IN (?" is 6 characters, each of the
            // size - 1 extra ",?" adds 2, and ")" adds 1. Three values give " IN (?,?,?)", which
            // is 11 characters.
            StringBuilder ins = new StringBuilder(5 + size * 2);
            ins.append(" IN (?");
            for (int i = 1; i < size; i++) {
                ins.append(",?");
            }
            ins.append(")");
            sql.append(ins.toString());
        }
        return sql.toString();
    }

    @Override public Collection<String> getArgs() {
        return vals;
    }
}

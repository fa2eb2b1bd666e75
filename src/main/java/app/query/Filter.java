package app.query;

import java.util.Collection;

/**
 * A SQL condition with ? placeholders, plus the values that fill them in order.
 */
public interface Filter {
    String toSql();
    Collection<String> getArgs();
}

package query;

/**
 * Which tasks a filtered task query returns. EXPIRED: unfinished tasks whose due time has passed.
 */
public enum TaskFilter {
    EXPIRED
}

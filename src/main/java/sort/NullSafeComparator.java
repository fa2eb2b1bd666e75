package sort;

import java.util.Comparator;

/**
 * A comparator taking null into account: null sorts before any non-null value.
 */
public abstract class NullSafeComparator<R> implements Comparator<R> {
    @Override
    public int compare(R o1, R o2) {
        int result = 0;
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        // Reached only when both arguments are non-null, so subclasses never need their own null
        // checks.
        result = compareValues(o1, o2);
        return result;
    }

    public abstract int compareValues(R o1, R o2);
}

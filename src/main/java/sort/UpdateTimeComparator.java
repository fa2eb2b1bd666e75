/*
 * Orders any HasUpdateTime values by getUpdateTime, earliest first; the base class places nulls
 * before all non-null values.
 */
package sort;

public class UpdateTimeComparator<M extends HasUpdateTime> extends NullSafeComparator {
    public UpdateTimeComparator(boolean ascending) {
    }

    @Override
    public int compareValues(Object o1, Object o2) {
        M t1 = (M) o1;
        M t2 = (M) o2;
        int result = Long.compare(t1.getUpdateTime(), t2.getUpdateTime());
        return result;
    }
}

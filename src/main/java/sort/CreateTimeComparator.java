/*
 * Orders Task objects by createTime, oldest first when ascending is true and newest first
 * otherwise. The base class sorts nulls first, so compareValues only sees non-null tasks.
 */
package sort;

import com.evernote.task.model.Task;

public class CreateTimeComparator extends NullSafeComparator {
    private boolean ascending;

    public CreateTimeComparator(boolean ascending) {

        this.ascending = ascending;
    }

    @Override
    public int compareValues(Object o1, Object o2) {
        Task t1 = (Task) o1;
        Task t2 = (Task) o2;
        int result = ascending
                ? Long.compare(t1.createTime, t2.createTime)
                : Long.compare(t2.createTime, t1.createTime);
        return result;
    }
}

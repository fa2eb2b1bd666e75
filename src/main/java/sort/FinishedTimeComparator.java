/*
 * Orders Task objects by finishedTime with the latest first; the base class places nulls ahead
 * before compareValues runs.
 */
package sort;

import com.evernote.task.model.Task;

public class FinishedTimeComparator extends NullSafeComparator {
    public FinishedTimeComparator(boolean ascending) {
    }

    @Override
    public int compareValues(Object o1, Object o2) {
        Task t1 = (Task) o1;
        Task t2 = (Task) o2;
        int result = Long.compare(t2.finishedTime, t1.finishedTime);
        return result;
    }
}

/*
 * Gives UpdateTimeComparator the timestamp it compares for any implementing model.
 */
package sort;

public interface HasUpdateTime {
    long getUpdateTime();
}

package app.sync;

import java.util.List;

import reactive.Observable2;

/**
 * Sets sync bookkeeping fields on items before storing or deleting them; each call emits the
 * store's result.
 */
public interface SyncStateMarker<T> {

  Observable2<Boolean> syncChanges(List<T> items, boolean activate);

  Observable2<Boolean> syncDeletions(List<T> items, boolean activate);

  Observable2<Boolean> syncAll(List<T> items, boolean activate);
}

/*
 * Marks a batch of items with sync state and stores them, returning the store's result as an
 * Observable.
 */
package app.sync;

import java.util.List;

import io.reactivex.Observable;

public interface SyncStateMarker<T> {

  Observable<Boolean> syncChanges(List<T> items, boolean activate);

  Observable<Boolean> syncDeletions(List<T> items, boolean activate);

  Observable<Boolean> syncAll(List<T> items, boolean activate);
}

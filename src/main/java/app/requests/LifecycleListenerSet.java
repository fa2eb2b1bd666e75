/*
 * Forwards start, stop and destroy lifecycle events to every registered Target, holding the
 * targets in a weakly keyed set.
 */
package app.requests;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.request.target.Target;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleListenerSet implements com.bumptech.glide.manager.LifecycleListener {
  /**
   * Weak keys let a Target that is referenced nowhere else drop out of the set without
   * removeListener being called.
   */
  private final Set<Target<?>> listeners = Collections.newSetFromMap(
      new WeakHashMap<Target<?>, Boolean>());

  public void clear() {
    listeners.clear();
  }

  @NonNull
  public List<Target<?>> getLifecycleListeners() {
    return Util.getSnapshot(listeners);
  }

  public void addListener(@NonNull Target<?> listener) {
    listeners.add(listener);
  }

  public void removeListener(@NonNull Target<?> listener) {
    listeners.remove(listener);
  }

  @Override
  public void onDestroy() {
    // Iterating a snapshot lets a target add or remove listeners during its callback without
    // disturbing the loop; onStart and onStop rely on the same pattern.
    for (Target<?> target : Util.getSnapshot(listeners)) {
      target.onDestroy();
    }
  }

  @Override
  public void onStart() {
    for (Target<?> target : Util.getSnapshot(listeners)) {
      target.onStart();
    }
  }

  @Override
  public void onStop() {
    for (Target<?> target : Util.getSnapshot(listeners)) {
      target.onStop();
    }
  }
}

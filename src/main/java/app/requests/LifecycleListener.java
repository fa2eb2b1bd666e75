package app.requests;

import androidx.annotation.NonNull;

/** Registers and unregisters lifecycle listeners. */
public interface LifecycleListener {

  /** Adds the given listener. */
  void addListener(@NonNull Lifecycle2 listener);

  /** Removes the given listener. */
  void removeListener(@NonNull Lifecycle2 listener);
}

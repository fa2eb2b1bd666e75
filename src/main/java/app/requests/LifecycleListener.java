package app.requests;

import androidx.annotation.NonNull;

/** Registers and unregisters lifecycle listeners. */
public interface LifecycleListener {

  /** Adds the given listener. */
  void addListener(@NonNull com.bumptech.glide.manager.LifecycleListener listener);

  /** Removes the given listener. */
  void removeListener(@NonNull com.bumptech.glide.manager.LifecycleListener listener);
}

package app.requests;

import android.content.Context;

import androidx.annotation.NonNull;

/** Makes the connectivity monitor of a screen. */
public interface ConnectivityMonitorFactory {

  @NonNull
  ConnectivityMonitor build(@NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener);
}

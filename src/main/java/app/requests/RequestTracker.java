package app.requests;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Util;
import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A class for tracking, canceling, and restarting in progress, completed, and failed requests.
 */
public class RequestTracker {
  // Weakly held, so requests referenced nowhere else drop out on their own.
  private final Set<Request> requests =
      Collections.newSetFromMap(new WeakHashMap<Request, Boolean>());
  // Requests held back while tracking is paused.
  private final List<Request> pendingRequests = new ArrayList<>();
  /**
   * While true, new and restarted requests are cleared and queued in pendingRequests instead of
   * begun.
   */
  private boolean isPaused;

  public boolean removeRequest(@Nullable Request request) {
    if (request == null) {
      // A null request counts as already removed.
      return true;
    }

    // A request paused while tracked sits in both collections. It is cleared only if either one
    // held it, so requests this tracker never saw are left alone.
    boolean isOwnedByUs = requests.remove(request);
    // Avoid short circuiting.
    isOwnedByUs = pendingRequests.remove(request) || isOwnedByUs;
    if (isOwnedByUs) {
      request.clear();
    }
    return isOwnedByUs;
  }

  /**
   * Stops any in progress requests and clears any pending requests.
   */
  public void clearRequests() {
    // Iterates a snapshot because removeRequest removes from requests during the loop.
    for (Request request : Util.getSnapshot(requests)) {
      removeRequest(request);
    }
    pendingRequests.clear();
  }

  public void pauseRequests() {
    isPaused = true;
    // Only running requests are paused and queued. Others keep their current state.
    for (Request request : Util.getSnapshot(requests)) {
      if (request.isRunning()) {
        request.pause();
        pendingRequests.add(request);
      }
    }
  }

  public void restartRequests() {
    for (Request request : Util.getSnapshot(requests)) {
      // Only unfinished, uncleared requests restart. While paused they are queued for
      // resumeRequests instead of begun.
      if (!request.isComplete() && !request.isCleared()) {
        request.clear();
        if (!isPaused) {
          request.begin();
        } else {
          pendingRequests.add(request);
        }
      }
    }
  }

  public void resumeRequests() {
    isPaused = false;
    // Begins every tracked request that is neither complete nor running, not just those in
    // pendingRequests. The queue is then emptied.
    for (Request request : Util.getSnapshot(requests)) {
      // Ignore completed and running requests.
      if (!request.isComplete() && !request.isRunning()) {
        request.begin();
      }
    }
    pendingRequests.clear();
  }

  /**
   * Starts tracking the given request and begins it, or clears and queues it while paused.
   */
  public void runRequest(@NonNull Request request) {
    requests.add(request);
    if (!isPaused) {
      request.begin();
    } else {
      request.clear();
      if (Log.isLoggable("RequestTracker", Log.VERBOSE)) {
        Log.v("RequestTracker", "Paused, delaying request");
      }
      pendingRequests.add(request);
    }
  }


  @Override
  public String toString() {
    return super.toString() + "{numRequests=" + requests.size() + ", isPaused=" + isPaused + "}";
  }
}

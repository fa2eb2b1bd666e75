package broadcast;

import android.content.Context;
import android.content.Intent;

import app.broadcast.ContextDeviceKt;

/**
 * Sends an app-internal broadcast (limited to this app's package and event permission).
 */
public final class BroadcastSender {

  private BroadcastSender() {
  }

  public static void send(Context context, Intent intent) {
    ContextDeviceKt.sendEvernoteBroadcast(context, intent);
  }
}

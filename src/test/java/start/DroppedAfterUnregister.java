package start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.concurrent.atomic.AtomicBoolean;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/**
 * Delivers a broadcast as Android does: a receiver unregistered after the broadcast was sent
 * (from its own onReceive, say) no longer gets it. Robolectric delivers what was queued before.
 */
@Implements(BroadcastReceiver.class)
public class DroppedAfterUnregister extends ShadowBroadcastReceiver {

    @RealObject private BroadcastReceiver receiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver == receiver) {
                try {
                    super.onReceive(context, intent, abort);
                } catch (IllegalStateException e) {
                    // Robolectric keeps one pending result per receiver: an ordered broadcast queued for it
                    // before the previous one was delivered had its result finished by that delivery
                    // (Android keeps one per delivery)
                    if (!"Broadcast already finished".equals(e.getMessage())) {
                        throw e;
                    }
                }
                return;
            }
        }
    }
}

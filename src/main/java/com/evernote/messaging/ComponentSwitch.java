package com.evernote.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.evernote.client.MessageSyncService;

/**
 * Turns the app's messaging entry points on while at least one account is signed in and off when
 * none is, so no message sync is started for a signed-out app. The account manager calls
 * {@link #enable()} / {@link #disable()} whenever its account list changes.
 */
public class ComponentSwitch {

    private static final Class<?>[] COMPONENTS = {
            MessageSyncService.StartMessageSyncServiceReceiver.class,
    };

    private final Context context;

    public ComponentSwitch(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Enables the messaging components (an account is signed in). */
    public void enable() {
        set(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    /** Disables the messaging components (no account is signed in). */
    public void disable() {
        set(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private void set(int state) {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return;
        }
        for (Class<?> component : COMPONENTS) {
            ComponentName name = new ComponentName(context, component);
            try {
                if (pm.getComponentEnabledSetting(name) != state) {
                    pm.setComponentEnabledSetting(name, state, PackageManager.DONT_KILL_APP);
                }
            } catch (RuntimeException e) {
                // The component is missing from this build's manifest: nothing to switch.
            }
        }
    }
}

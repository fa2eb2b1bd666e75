/*
 * Relays login and logout broadcasts to the LoginStateListener objects held in a static list
 * guarded by the class lock. A logout also sends the visible activity, if there is one, to
 * TaskHomeActivity.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.task.ui.activity.TaskHomeActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class LoginStateChangeReceiver extends BroadcastReceiver {
    private static final Collection<LoginStateListener> listeners = new ArrayList();

    public interface LoginStateListener {
        void onLoginResult(int status);

        void onLogoutDone();
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals("com.obnevio.action.LOGOUT_DONE.V2")) {
            Activity activity = AppComponents.visibility().getVisibleActivity();
            if (activity != null) {
                Intent intent2 = new Intent();
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing TaskHomeActivity in
                // the task comes forward and the activities above it are cleared. With no visible
                // activity the navigation is skipped, but listeners are still told.
                intent2.setFlags(67108864);
                intent2.setClass(activity, TaskHomeActivity.class);
                intent2.putExtra("OPENED_FROM_LOGOUT", true);
                activity.startActivity(intent2);
            }
            synchronized (LoginStateChangeReceiver.class) {
                // Listeners are called on a copy taken under the lock, so a listener that adds or
                // removes itself during its callback cannot break the iteration.
                Iterator it = new ArrayList(listeners).iterator();
                while (it.hasNext()) {
                    ((LoginStateListener) it.next()).onLogoutDone();
                }
            }
        } else if (action.equals("com.obnevio.action.LOGIN_RESULT") && intent.hasExtra("status")) {
            // The status is dispatched only when the extra exists, so the 0 default never reaches
            // listeners.
            int intExtra = intent.getIntExtra("status", 0);
            synchronized (LoginStateChangeReceiver.class) {
                Iterator it2 = new ArrayList(listeners).iterator();
                while (it2.hasNext()) {
                    ((LoginStateListener) it2.next()).onLoginResult(intExtra);
                }
            }
        }
    }
}

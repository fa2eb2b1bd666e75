/*
 * Keeps a connection to the app's own analytics service for one activity, following that
 * activity's start and stop through lifecycle callbacks registered in the constructor. bind and
 * unbind drive the connection. The binding flag marks a bind that has not connected yet, and
 * stopRequested records a stop that arrived during that window. Once connected, the service is
 * handed to the shared AnalyticsDispatcher, told which activity started, and queued events are
 * flushed. Unbinding reports the stop and detaches the dispatcher again.
 */
package com.evernote.markup.appservice;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MarkupEvernoteAppHelper {
    protected final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("MarkupEvernoteAppHelper", "onServiceConnected: Service connected");
            MarkupEvernoteAppHelper.this.binding = false;

            IMarkupEvernoteAppService iService;
            if (service == null) {
                iService = null;
            } else {
                IInterface localInterface = service.queryLocalInterface("com.evernote.markup.appservice.IMarkupEvernoteAppService");
                // Uses the object directly when the service runs in the same process; otherwise it
                // wraps the binder in a proxy that makes the calls across processes.
                iService = localInterface != null && localInterface instanceof IMarkupEvernoteAppService
                        ? (IMarkupEvernoteAppService) localInterface
                        : new IMarkupEvernoteAppService.Stub.Proxy2(service);
            }
            MarkupEvernoteAppHelper.this.service = iService;
            AnalyticsDispatcher.attachService(MarkupEvernoteAppHelper.this.service);
            try {
                MarkupEvernoteAppHelper.this.service.pinLockOnStart(MarkupEvernoteAppHelper.this.activity.getLocalClassName());
            } catch (RemoteException re) {
                Log.e("MarkupEvernoteAppHelper", "onServiceConnected: ", re);
            }
            // the activity was stopped while the connection was being established
            if (MarkupEvernoteAppHelper.this.stopRequested) {
                MarkupEvernoteAppHelper.this.stopRequested = false;
                // With binding now false and the service set, unbind takes its second branch. It
                // reports the stop, unbinds and clears the service, so every start report is
                // paired with a stop and nothing is flushed.
                MarkupEvernoteAppHelper.this.unbind();
                return;
            }
            MarkupEvernoteAppHelper.this.getTracker().flushPending(MarkupEvernoteAppHelper.this.service);
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d("MarkupEvernoteAppHelper", "onServiceDisconnected: Service disconnected");
        }
    };
    /**
     * True from the bindService call until onServiceConnected runs. While true, it blocks a second
     * bind and makes unbind only record the request.
     */
    private boolean binding;
    /**
     * Set when unbind arrives during a pending bind. bind clears it, so a restart before the
     * connection arrives cancels the deferred stop.
     */
    private boolean stopRequested;
    /**
     * Also re-attaches this helper's current service, possibly null, to the shared dispatcher on
     * every call.
     */
    public AnalyticsDispatcher getTracker() {
        return AnalyticsDispatcher.attachService(service);
    }
    protected final Activity activity;
    public MarkupEvernoteAppHelper(@NonNull Activity activity, @Nullable ConnectionCallback callback, boolean bindPerActivity) {
        this.activity = activity;
        Log.d("MarkupEvernoteAppHelper", "MarkupEvernoteAppHelper: Created");

        // Registered on the application, so callbacks arrive for every activity and are filtered
        // below by comparison with this helper's activity.
        activity.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);

        this.bind();

    }
    /**
     * Does nothing while a bind is pending or a service is already held, so repeated starts bind
     * only once.
     */
    protected void bind() {
        this.stopRequested = false;
        if (!this.binding && this.service == null) {
            // The action is the service class name and the package is this app's own, so the
            // intent resolves within this app.
            Intent intent = new Intent(MarkupEvernoteAppService.class.getName());
            intent.setPackage(this.activity.getPackageName());
            this.activity.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
            this.binding = true;
            Log.d("MarkupEvernoteAppHelper", "bindService: Service start connection");
        }
    }
    private IMarkupEvernoteAppService service;


    /**
     * If called before the connection arrives, it only records the request. Otherwise it tells the
     * service which activity stopped, then unbinds and clears the service here and in the
     * dispatcher.
     */
    protected void unbind() {
        if (this.binding) {
            this.stopRequested = true;
        } else if(!this.stopRequested && this.service != null) {
            try {
                this.service.pinLockOnStop(this.activity.getLocalClassName());
            } catch (RemoteException ex) {
                Log.e("MarkupEvernoteAppHelper", "unbindService: ", ex);
            }
            this.activity.unbindService(this.connection);
            Log.d("MarkupEvernoteAppHelper", "unbindService: Service stop connection");
            this.service = null;
            AnalyticsDispatcher.attachService((IMarkupEvernoteAppService)null);
        }
    }
    protected final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
            if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                MarkupEvernoteAppHelper.this.bind();
            }

        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
            if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                MarkupEvernoteAppHelper.this.unbind();
            }

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
            if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                // After the tracked activity is destroyed, this helper gets no further start or
                // stop callbacks.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

        }
    };

    public interface ConnectionCallback {
    }
}

/*
 * Keeps the best recent location from the GPS and network providers while at least one client
 * needs it. A process-wide instance counts active requests: the first activation registers one
 * listener per provider on a background looper and seeds the stored fix from each provider's last
 * known location, and the last deactivation unregisters them. Each new fix is weighed against the
 * stored one by pickBetterLocation, and getLastLocation reads the result without locking.
 */
package preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

import logging.Logger2;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LocationTracker {
    private static final long TWO_MINUTES_MILLIS = TimeUnit.MINUTES.toMillis(2L);
    private static LocationTracker instance;
    /**
     * Hash codes of activities already counted in activeRequests, so one activity is never added
     * or removed twice.
     */
    private final Set<Integer> activityIds;
    /**
     * Number of setActive(true) calls not yet matched by setActive(false); updates run while it is
     * above zero.
     */
    private int activeRequests;
    private final ProviderListener[] listeners;
    private final Looper looper;
    private final LocationManager locationManager;
    private final String[] providers;
    private volatile Location lastLocation;

    /**
     * Returns which of two fixes to keep, the first being the candidate and the second the current
     * one; when either is null the other is returned, so two nulls give null.
     */
    private Location pickBetterLocation(Location myLocation1, Location myLocation2) {
        boolean isMoreAccurate;
        Location newerMoreAccurateIsKnown;
        if (myLocation2 == null) {
            newerMoreAccurateIsKnown = myLocation1;
        } else if (myLocation1 == null) {
            newerMoreAccurateIsKnown = myLocation2;
        } else {
            long timeDelta = myLocation1.getTime() - myLocation2.getTime();
            // A fix more than two minutes newer wins outright and one more than two minutes older
            // loses, whatever their accuracy.
            boolean isMuchNewer = timeDelta > TWO_MINUTES_MILLIS;
            boolean isMuchOlder = timeDelta < -TWO_MINUTES_MILLIS;
            // Despite its name this only means the first fix is newer.
            isMoreAccurate = timeDelta > 0;
            if (isMuchNewer) {
                newerMoreAccurateIsKnown = myLocation1;
            } else if (isMuchOlder) {
                newerMoreAccurateIsKnown = myLocation2;
            } else {
                // Accuracy is a radius in metres, so smaller is better; the difference is cut to
                // an int, so 20.7 against 20.2 counts as equal.
                int accuracyDelta = (int) (myLocation1.getAccuracy() - myLocation2.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate_ = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                boolean  mySameProvider = TextUtils.equals(myLocation1.getProvider(), myLocation2.getProvider());
                // The more accurate fix wins; a newer one wins on equal accuracy; a newer one up
                // to 200 worse still wins if both come from the same provider. A fix 30 seconds
                // newer with accuracy 50 against 20 wins only when the providers match.
                if (isMoreAccurate_)
                    newerMoreAccurateIsKnown = myLocation1;
                else if (isMoreAccurate && !isLessAccurate)
                    newerMoreAccurateIsKnown = myLocation1;
                else if (isMoreAccurate && !isSignificantlyLessAccurate && mySameProvider)
                    newerMoreAccurateIsKnown = myLocation1;
                else
                    newerMoreAccurateIsKnown = myLocation2;
            }
        }
        return newerMoreAccurateIsKnown;
    }
    private final class ProviderListener implements LocationListener {
        private ProviderListener() {
        }

        public void onLocationChanged(Location location) {
            // requestUpdates runs under this same monitor from setActive, so the read and replace
            // of lastLocation never interleave.
            synchronized (LocationTracker.this) {
                Location myLocation1 = LocationTracker.this.lastLocation;
                LocationTracker.this.lastLocation = pickBetterLocation(location, myLocation1);
            }
        }

        public void onProviderDisabled(String provider) {}

        public void onProviderEnabled(String provider) {}

        public void onStatusChanged(String provider, int status, Bundle extras) {}
    }

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Listeners are index-aligned with this array, so each provider is registered and removed
        // with the same object.
        providers = new String[]{"gps", "network"};
        listeners = new ProviderListener[providers.length];
        for (int i = 0; i < providers.length; i++) {
            listeners[i] = new ProviderListener();
        }
        HandlerThread handlerThread = new HandlerThread(LocationTracker.class.getName());
        handlerThread.start();
        looper = handlerThread.getLooper();
        activityIds = new HashSet<>();
    }

    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the instance made by getInstance(Context) and throws IllegalStateException if that
     * was never called.
     */
    public static LocationTracker getInstance() {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    throw new IllegalStateException("You need to create the singleton first");
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates() {
        for (int i = 0; i < providers.length; i++) {
            String provider = providers[i];
            try {
                // A time and distance of 0 ask for every update; a failure for one provider is
                // logged and the loop goes on with the next.
                locationManager.requestLocationUpdates(provider, 0L, 0f, listeners[i], looper);
                Location lastLocation = locationManager.getLastKnownLocation(provider);
                this.lastLocation = pickBetterLocation(lastLocation, this.lastLocation);
            } catch (Exception e) {
                Logger2.instance.log(6, null, e, null);
            }
        }
        Logger2.log("Start receiving location updates");
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Without location permission the call returns without touching the count. The first true
     * starts updates and the matching last false stops them, so calls must be balanced.
     */
    public synchronized void setActive(boolean active) {
        PermissionManager permissionManager = PermissionManager.getInstance();
        boolean granted = permissionManager.hasPermission(Permission.LOCATION);
        if (!granted) return;
        if (active) {
            if (activeRequests == 0) {
                requestUpdates();
            }
            activeRequests += 1;
        } else if (--activeRequests == 0) {
            for (LocationListener listener : listeners) {
                try {
                    locationManager.removeUpdates(listener);
                } catch (Exception e) {
                    Logger2.instance.log(6, null, e, null);
                }
            }
            Logger2.log("Stop receiving location updates");
        }
    }

    public synchronized void setActivityListening(@NonNull Activity activity, boolean listening) {
        PermissionManager permissionManager = PermissionManager.getInstance();
        boolean granted = permissionManager.hasPermission(Permission.LOCATION);
        if (!granted) return;
        // Only the hash code is kept, so repeating the same listening value for one activity
        // changes nothing.
        Integer activityId = activity.hashCode();
        if ((listening) && (!activityIds.contains(activityId))) {
            activityIds.add(activityId);
            setActive(true);
        } else if ((!listening) && (activityIds.contains(activityId))) {
            activityIds.remove(activityId);
            setActive(false);
        }
    }
}

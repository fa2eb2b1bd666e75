package analytics;

import android.content.Context;

/**
 * Entry to the Google Analytics style trackers (see {@link Tracker}); AppComponents hands out one
 * per application context.
 */
public class GoogleAnalyticsHelper {

    private final Context context;

    public GoogleAnalyticsHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** A tracker that reports under the given tracker code. */
    public Tracker newTracker(String trackerCode) {
        return new Tracker(context, trackerCode);
    }
}

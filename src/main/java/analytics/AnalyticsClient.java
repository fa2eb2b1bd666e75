package analytics;

/**
 * The analytics client that com.evernote.client.tracker.Tracker hands out; the activity
 * lifecycle tracker starts and stops the analytics session only while it is enabled.
 */
public interface AnalyticsClient {

    boolean isEnabled();
}

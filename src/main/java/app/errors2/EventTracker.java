/*
 * Its one method records an event given by category, action, label and numeric value.
 */
package app.errors2;

public interface EventTracker {
    void trackEvent(String category, String action, String label, long value);
}

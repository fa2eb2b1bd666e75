/*
 * Holds an account type that starts as "non". setPremium(true) makes it "premium", and neither
 * setter moves it back, because setFree(true) switches to "free" only when it is not premium and
 * false arguments change nothing.
 */
package analytics;

import android.content.Context;

public class Tracker {

    protected String accountType = "non";

    public Tracker(Context ctx, String trackerCode) { }

    public void setPremium(boolean b) {
        if (b) {
            accountType = "premium";
        }
    }

    /**
     * Only update state if it's non premium
     */
    public void setFree(boolean b) {
        if (b && !accountType.equalsIgnoreCase("premium")) {
            accountType = "free";
        }
    }

    public void trackEvent(Event2 e) { }

    public void trackPage(Page2 p) { }
}

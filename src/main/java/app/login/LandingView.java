/*
 * Screen contract the presenters drive: access to the activity, a liveness check, and countdown
 * display and completion.
 */
package app.login;

import com.evernote.ui.landing.LandingActivity;

public interface LandingView {

    boolean isActive();

    LandingActivity getLandingActivity();

    void hideGenericProgressDialog2();

    void onCountdownFinished();

    void showCountdown(int seconds);
}

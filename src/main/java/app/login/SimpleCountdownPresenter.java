/*
 * Provides CountdownPresenter's SMS countdown unchanged, through its raw type, with no added
 * behaviour.
 */
package app.login;

public class SimpleCountdownPresenter<T extends LandingView> extends CountdownPresenter {
    public SimpleCountdownPresenter(LandingView view) {
        super(view);
    }
}

package app.login;

/**
 * Adds a free-text error message and a generic progress dialog to LandingView.
 */
public interface ProgressMessageView extends LandingView {

    void showErrorMessage(String message);

    void showGenericProgressDialog();
}

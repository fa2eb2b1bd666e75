package httpcallback;

/**
 * Receives the result of a JSON request to the service: the HTTP status code and the response
 * body. The request code calls {@link #onResponse} when an answer arrives and {@link #onError}
 * when none does; by default a 2xx answer goes to {@link #onSuccess}, everything else to
 * {@link #onFailure}. Subclasses override the methods they need.
 */
public abstract class JsonCallback {

    public JsonCallback() {
    }

    /** An answer arrived: 2xx is a success, any other code a failure. */
    public void onResponse(int statusCode, String body) {
        if (statusCode >= 200 && statusCode < 300) {
            onSuccess(statusCode, body);
        } else {
            onFailure(statusCode, body);
        }
    }

    /** No usable answer (network error, timeout); code is the status or -1. */
    public void onError(int statusCode, String message) {
        onFailure(statusCode, message);
    }

    public void onSuccess(int statusCode, String body) {
    }

    public void onFailure(int statusCode, String error) {
    }
}

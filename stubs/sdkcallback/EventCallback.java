// Stand-in for the Tencent open SDK's UI listener (login/share result callback).
package sdkcallback;

/**
 * Receives the outcome of an open-SDK request: completion with the response, an error, or
 * cancellation. An error event also arrives through {@link events.EventCallback#onEvent}.
 */
public interface EventCallback extends events.EventCallback {

    void onComplete(Object response);

    void onError(Event2 error);

    void onCancel();
}

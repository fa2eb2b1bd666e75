/*
 * Holds one process-wide AccountAuthenticatorResponse, created lazily by getInstance, and forwards
 * errors, continuation notices and results to it. Each send method does nothing while no response
 * is set, and none of them clears it, so the stored response stays until clearResponse or another
 * setResponse replaces it.
 */
package app.support;

import android.accounts.AccountAuthenticatorResponse;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Keeps the pending account authenticator response and forwards results to it.
 */
public class AuthResponseHolder {

    private AccountAuthenticatorResponse response = null;
    private static AuthResponseHolder instance;

    public synchronized static AuthResponseHolder getInstance() {
        if (instance == null) {
            instance = new AuthResponseHolder();
        }
        return instance;
    }

    public void setResponse(Parcelable resp) {
        // The cast throws ClassCastException for any Parcelable that is not an
        // AccountAuthenticatorResponse, while null simply clears the response.
        response = (AccountAuthenticatorResponse) resp;
    }

    public void clearResponse() {
        response = null;
    }

    public boolean hasResponse() {
        return (response != null);
    }

    public void sendError(int errorCode, String errorMessage) {
        if (response != null) {
            response.onError(errorCode, errorMessage);
        }
    }

    public void sendRequestContinued() {
        if (response != null) {
            response.onRequestContinued();
        }
    }

    public void sendResult(Bundle result) {
        if (response != null) {
            response.onResult(result);
        }
    }

}

package com.evernote.android.ce.event;

import com.evernote.android.ce.binding.ConfirmAlertResult;

/**
 * The app's answer to a {@link ConfirmAlertRequest}. A Java class so that Moshi writes it by its fields.
 */
public class ConfirmAlertResponse extends CeEvent {

    public final String correlationId;
    public final ConfirmAlertResult result;

    public ConfirmAlertResponse(String correlationId, ConfirmAlertResult result) {
        this.correlationId = correlationId;
        this.result = result;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public ConfirmAlertResult getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ConfirmAlertResponse(correlationId=" + correlationId + ", result=" + result + ")";
    }
}

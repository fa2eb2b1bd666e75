package com.obnevio.wallet.request.reply.model;

/**
 * State of a paid transcription; converStatus is the code the service sends.
 */
public enum ConvertStatus {
    CONVERTING(0),
    CONVERT_SUCCESS(1),
    CONVERT_FAILED(2);

    public final int converStatus;

    ConvertStatus(int converStatus) {
        this.converStatus = converStatus;
    }
}

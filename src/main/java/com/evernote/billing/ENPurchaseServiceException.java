/*
 * Carries an ErrorRespCode out of the purchase service client. It is built either from the
 * server's response code text or directly from an enum value.
 */
package com.evernote.billing;

import logging.Logger2;
import com.evernote.billing.ENPurchaseServiceClient.ErrorRespCode;

public class ENPurchaseServiceException extends Exception {

    private static final long serialVersionUID = 1L;
    protected static final Logger2 LOGGER = Logger2.getLogger(ENPurchaseServiceException.class);
    private ErrorRespCode respCode;

    /**
     * Matches the text to an enum name exactly, so BAD_SKU gives BAD_SKU, while any unlisted code
     * is logged and becomes UNKNOWN.
     */
    public ENPurchaseServiceException(String errRespCode) {
        super("Got error response code: " + errRespCode);
        try {
            respCode = ErrorRespCode.valueOf(errRespCode);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("Unknown errRespCode:" + errRespCode, null);
            respCode = ErrorRespCode.UNKNOWN;
        }
    }

    public ENPurchaseServiceException(ErrorRespCode errRespCode) {
        super("Got error response code: " + errRespCode);
        respCode = errRespCode;
    }

    public ErrorRespCode getErrorCode() {
        return respCode;
    }

}

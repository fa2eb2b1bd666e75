package com.obnevio.wallet.request.param.account;

/**
 * Body of the wallet's SMS-code check: the code the user received on the bound phone.
 */
public class VerifySmsConfirmationCodeRequest {
    public String code;
}

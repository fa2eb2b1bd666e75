package com.obnevio.wallet.request.param.account;

/**
 * Body of the wallet's trade-passcode check: the order being paid and the passcode, MD5-hashed
 * and then RSA-encrypted with the wallet account's key.
 */
public class VerifyTradePasscodeRequest {
    public String orderNo;
    public String encryptedCurrentTradePasscode;
}

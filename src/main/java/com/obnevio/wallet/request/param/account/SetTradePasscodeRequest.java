package com.obnevio.wallet.request.param.account;

/**
 * Body of setting the wallet's trade passcode: the sign of the SMS check that allows it and the
 * new passcode, MD5-hashed and then RSA-encrypted with the wallet account's key.
 */
public class SetTradePasscodeRequest {
    public String sign;
    public String encryptedTradePasscode;
}

/*
 * Consumes the authentication result of a QR-code login and only checks that it is non-null; a
 * null result throws NullPointerException.
 */
package com.obnevio.evertask.wxapi;

import java.util.Objects;

import io.reactivex.functions.Consumer;
import userstore.AuthenticationResult;

class LoginResultConsumer implements Consumer<AuthenticationResult> {

    LoginResultConsumer(WechatLoginPresenter wechatLoginPresenter) {
    }

    @Override
    public void accept(AuthenticationResult user) throws Exception {
        Objects.requireNonNull(user);
    }
}

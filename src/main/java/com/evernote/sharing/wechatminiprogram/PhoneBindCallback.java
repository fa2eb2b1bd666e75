package com.evernote.sharing.wechatminiprogram;

/** Told by {@link WeChatMiniProgramShare#checkPhoneThenShare} when the account has a phone number identity. */
public interface PhoneBindCallback {
    void onPhoneBound();
}

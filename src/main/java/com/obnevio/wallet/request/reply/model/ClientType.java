package com.obnevio.wallet.request.reply.model;

/**
 * The kind of client an order or payment was made on; requests send the ordinal.
 */
public enum ClientType {
    UNDEFINED,
    ANDROID,
    IOS,
    WEB;
}

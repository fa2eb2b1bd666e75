package com.obnevio.wallet.request.reply.model;

/**
 * Base of the wallet service's replies, which Gson fills from the response body.
 */
public class Reply {
}

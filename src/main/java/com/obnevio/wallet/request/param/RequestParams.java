package com.obnevio.wallet.request.param;

/**
 * Body of wallet requests that take no parameters (sent as an empty JSON object).
 */
public class RequestParams {
}

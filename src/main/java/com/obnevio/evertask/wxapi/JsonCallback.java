/*
 * Callback that receives a JSON result, used to deliver server responses.
 */
package com.obnevio.evertask.wxapi;

import org.json.JSONObject;

public interface JsonCallback {

    public void onResult(JSONObject data);
}

/*
 * Sends the current session id and a channel id as signed JSON to the loginStatusCheck endpoint
 * and returns the server's JSON reply. If the request throws, it returns an empty JSONObject
 * instead.
 */
package com.obnevio.evertask.wxapi;

import com.evernote.util.HttpJsonClient;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import util.ApiHelpers;

class LoginStatusTask implements Callable {

    LoginStatusTask(WechatLoginPresenter presenter) {
    }

    @Override
    public Object call() throws Exception {
        Request.Builder mBuilder = HttpJsonClient.newRequestBuilder(WechatLoginPresenter.getServiceUrl() + "/third/auth/v1/loginStatusCheck");
        JSONObject paramsObject = new JSONObject();
        // This put has no try around it, so a JSONException here leaves call() as an exception
        // instead of being printed.
        paramsObject.put("sessionId", WechatLoginPresenter.sessionId);
        paramsObject.put("channelId", "YOUR_WECHAT_APP_ID");
        WechatLoginPresenter.addSignature(paramsObject);
        mBuilder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsObject.toString()));
        JSONObject response;
        try {
            response = HttpJsonClient.requestForJSON(mBuilder.build());
        } catch (Exception e) {
            WechatLoginPresenter.LOG.error(ApiHelpers.newBuilderWith("verify wechat code get exception:").append(e.getMessage()).toString(), null);
            response = new JSONObject();
        }
        return response;
    }
}

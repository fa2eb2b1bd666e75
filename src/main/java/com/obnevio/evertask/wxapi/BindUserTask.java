/*
 * Sends the current WeChat login session id and an auth token as signed JSON to the
 * bindUserByAuthToken endpoint. The server's JSON reply is the result of call(). A request error
 * is logged and turned into an empty JSONObject instead of an exception.
 */
package com.obnevio.evertask.wxapi;

import com.evernote.util.HttpJsonClient;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiHelpers;

class BindUserTask implements Callable {
    final String authToken;
    BindUserTask(WechatLoginPresenter presenter, final String authToken) {
        this.authToken = authToken;
    }
    @Override
    public Object call() throws Exception {
        Request.Builder builder = HttpJsonClient.newRequestBuilder(WechatLoginPresenter.getServiceUrl() + "/third/auth/v1/bindUserByAuthToken");
        FormBody.Builder formBuilder = new FormBody.Builder();
        JSONObject paramsObject = new JSONObject();
        try {
            // sessionId is read when call() runs, not when the task is built, so it must already
            // hold the login session by then.
            paramsObject.put("sessionId", WechatLoginPresenter.sessionId);
            paramsObject.put("authToken", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // addSignature runs after every parameter is in place; a field put later would not be seen
        // by it.
        WechatLoginPresenter.addSignature(paramsObject);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsObject.toString()));
        JSONObject response;
        try {
            response = HttpJsonClient.requestForJSON(builder.build());
        } catch (Exception e) {
            WechatLoginPresenter.LOG.error(ApiHelpers.newBuilderWith("verify wechat code get exception:").append(e.getMessage()).toString(), null);
            response = new JSONObject();
        }
        return response;
    }
}
